/*
 * Stand-in for Progress's OpenEdge JDBC driver, which no registry serves. It takes the URL that
 * db.progress builds and hands the connection on to the H2 TCP server that stubs/openedge-server
 * runs. With a real OpenEdge server, Progress's own driver jar goes ahead of this on the class path.
 */
package com.ddtek.jdbc.openedge;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class OpenEdgeDriver {

	/**
	 * Takes jdbc:datadirect:openedge://HOST:PORT;databaseName=DB;defaultSchema=SCHEMA and returns
	 * H2's connection to DB on HOST:PORT with that default schema. H2 checks the user and password
	 * in prop. OpenEdge SQL matches quoted names regardless of case, so H2 is told to do the same.
	 */
	public Connection connect(String url, Properties prop) throws SQLException {
		String part[] = url.substring("jdbc:datadirect:openedge://".length())
				.split(";");
		String base = null;
		String schema = null;
		for (String p : part) {
			if (p.startsWith("databaseName="))
				base = p.substring("databaseName=".length());
			if (p.startsWith("defaultSchema="))
				schema = p.substring("defaultSchema=".length());
		}
		return DriverManager.getConnection("jdbc:h2:tcp://" + part[0] + "/"
				+ base + ";SCHEMA=" + schema
				+ ";CASE_INSENSITIVE_IDENTIFIERS=TRUE", prop);
	}
}
