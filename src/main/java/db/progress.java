/*
 * Reads monitoring figures for one check mode from an OpenEdge database over JDBC. The method maps
 * each mode name to SQL over the database's pub system tables. It connects with the host, port,
 * database, schema and credentials from the option map. It then either times the connection or
 * runs the mode's query and copies the column values as strings into a result map, under fixed
 * keys that main_2 reads back. An SQL error prints its message and ends the process with status 3.
 */
package db;

import com.ddtek.jdbc.openedge.OpenEdgeDriver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class progress {

	public static Map<String, String> progress(Map<String, String> param)
			throws Exception {
		Map<String, String> data = new HashMap<String, String>();
		// Mode names here must match the mode strings main_2 tests, because this map decides which
		// modes reach a query.
		Map<String, String> query = new HashMap<String, String>();
		query.put("buffer-hits",
				"select pub.\"_ActSummary\".\"_Summary-DbAccesses\" "
						+ ",pub.\"_ActSummary\".\"_Summary-DbReads\" from pub.\"_ActSummary\"");
		query.put(
				"buffer-flushed",
				"select pub.\"_ActSummary\".\"_Summary-Flushed\", pub.\"_ActSummary\".\"_Summary-Chkpts\" from pub.\"_ActSummary\"");
		// Counts only connections whose type is SELF, REMC or BTCH, so other connection types are
		// left out of the total.
		query.put(
				"connections",
				"select count(*) as conn from pub.\"_connect\" where pub.\"_connect\".\"_Connect-Type\" = 'SELF'"
						+ " or pub.\"_connect\".\"_Connect-Type\" = 'REMC'"
						+ " or pub.\"_connect\".\"_Connect-Type\" = 'BTCH'");
		query.put("startup",
				"select pub.\"_startup\".\"_startup-locktable\" from pub.\"_startup\"");
		query.put(
				"locks",
				"select pub.\"_DbStatus\".\"_DbStatus-NumLocks\", pub.\"_DbStatus\".\"_DbStatus-MostLocks\" from pub.\"_DbStatus\"");
		query.put("database-size",
				"SELECT sum(\"_FileList-Size\") as dtsize FROM pub.\"_Filelist\"");
		// Joins the file list to area extents by path and extents to areas by area number, limited
		// to area number 3; each matching extent gives one row.
		query.put(
				"before-image",
				"select pub.\"_Filelist\".\"_FileList-Size\" , pub.\"_AreaExtent\".\"_Extent-path\", pub.\"_Area\".\"_Area-number\", pub.\"_Area\".\"_Area-name\" from pub.\"_Filelist\",pub.\"_AreaExtent\",pub.\"_Area\""
						+ " where pub.\"_Filelist\".\"_FileList-Name\" = pub.\"_AreaExtent\".\"_Extent-path\""
						+ " and pub.\"_AreaExtent\".\"_Area-number\" = pub.\"_Area\".\"_area-number\""
						+ " and pub.\"_Area\".\"_area-number\" = 3");
		query.put("users",
				"select \"_startup-MaxUsers\" from pub.\"_startup\"");
		// Taken before the driver is created, so the reported time covers driver setup as well as
		// the connect call.
		long t0 = System.currentTimeMillis();
		OpenEdgeDriver driver = new OpenEdgeDriver();

		Properties prop = new Properties();
		// username and password must both be given, since Properties rejects a null value with a
		// NullPointerException.
		prop.setProperty("user", param.get("username"));
		prop.setProperty("password", param.get("password"));
		try {
			Connection con = driver.connect(
					"jdbc:datadirect:openedge://" + param.get("hostname") + ":"
							+ param.get("port") + ";databaseName="
							+ param.get("base") + ";defaultSchema="
							+ param.get("schema"), prop);

			// mode must be present, or equals on null throws; this mode never looks up the query
			// table.
			if (param.get("mode").equals("connection-time")) {
				long t1 = System.currentTimeMillis();
				// Milliseconds to seconds, e.g. 1250 ms gives 1.25.
				float time = ((t1 - t0) / 1000f);
				data.put("Time", String.valueOf(time));
				data.put("Connection-valid", String.valueOf(con.isValid(5)));
				con.close();
				return data;
			}

			// A mode with no query returns no data, and main_2 reports it as unknown.
			if (!query.containsKey(param.get("mode"))) {
				con.close();
				return data;
			}
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery(query.get(param.get("mode")));
			if (param.get("mode").equals("buffer-hits")) {
				// Each row overwrites the same keys, so with several rows the last one wins, and
				// with no rows the keys stay absent.
				while (rs.next()) {
					data.put("Accesses",
							rs.getString("_Summary-DbAccesses"));
					data.put("Reads", rs.getString("_Summary-DbReads"));
				}
			}
			if (param.get("mode").equals("buffer-flushed")) {
				while (rs.next()) {
					data.put("Flushed", rs.getString("_Summary-Flushed"));
					data.put("Chkpts", rs.getString("_Summary-Chkpts"));
				}
			}

			if (param.get("mode").equals("connections")) {
				while (rs.next()) {
					data.put("Connections", rs.getString("conn"));
				}
			}

			if (param.get("mode").equals("startup")) {
				while (rs.next()) {
					data.put("Startup",
							rs.getString("_startup-locktable"));
				}
			}

			if (param.get("mode").equals("locks")) {
				while (rs.next()) {
					data.put("Numlocks",
							rs.getString("_DbStatus-NumLocks"));
					data.put("MostLocks",
							rs.getString("_DbStatus-MostLocks"));
				}
			}

			if (param.get("mode").equals("database-size")) {
				while (rs.next()) {
					data.put("Database", rs.getString("dtsize"));
				}
			}

			if (param.get("mode").equals("users")) {
				while (rs.next()) {
					data.put("users",
							rs.getString("_startup-MaxUsers"));
				}
			}

			if (param.get("mode").equals("before-image")) {
				// Several extents can match, and the map keeps only the last row's size, path,
				// number and name.
				while (rs.next()) {
					data.put("Size",
							rs.getString("_FileList-Size"));
					data.put("Path",
							rs.getString("_Extent-path"));
					data.put("Number",
							rs.getString("_Area-number"));
					data.put("Name",
							rs.getString("_Area-name"));
				}
			}
			rs.close();
			con.close();
			return data;
		} catch (SQLException e) {
			System.out.println(e.getMessage());
			// Ends the process with status 3; the return below is there only because the compiler
			// cannot know that exit does not return.
			System.exit(3);
			return null;
		}
	}
}
