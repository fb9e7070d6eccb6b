/*
 * Each test resets the database, changes a few rows through sql, then starts main_2 with
 * connection options through check, or with bare arguments through run, and compares the captured
 * output and exit code. The server, its port and the database URL are static and shared by all
 * tests, started once and stopped after the last test. The fields out and language belong to the
 * test instance, which JUnit creates anew for each test method by default, so language starts as
 * "en" in every test. run stores the child's output in out, and the assertions read it after each
 * call.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs main_2 as a user does, in a child JVM, against an H2 TCP server on a free loopback port
 * that serves a database made from stubs/openedge.sql, and checks the printed line and exit code.
 */
public class main_2Test {

	static Server server;
	static String url;
	String out;
	String language = "en";

	@BeforeAll
	static void start(@TempDir File dir) throws Exception {
		// Port 0 lets the system pick a free port, which check reads back through
		// server.getPort(); the base directory limits the server to databases in dir.
		server = Server.createTcpServer("-tcpPort", "0", "-baseDir",
				dir.getAbsolutePath()).start();
		// The test's own statements open this file by its path, while the child reaches the same
		// sample database through the server.
		url = "jdbc:h2:" + dir.getAbsolutePath() + "/sample";
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@BeforeEach
	void sample() throws Exception {
		// Dropping everything first means earlier tests' updates and inserts never leak into the
		// next test.
		sql("drop all objects");
		// The last argument false stops the script at its first error instead of continuing; the
		// script path is relative to the working directory.
		RunScript.execute(url, "monitor", "secret", "stubs/openedge.sql",
				StandardCharsets.UTF_8, false);
	}

	static void sql(String statement, Object... values) throws Exception {
		try (Connection con = DriverManager.getConnection(url, "monitor", "secret");
				PreparedStatement st = con.prepareStatement(statement)) {
			// JDBC parameters count from 1, so values[0] binds the first question mark.
			for (int i = 0; i < values.length; i++)
				st.setObject(i + 1, values[i]);
			st.execute();
		}
	}

	int run(String... args) throws Exception {
		// Using the test's own java and class path lets the child load main_2, the driver stub and
		// H2, while user.language sets its default locale.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Duser.language=" + language,
				"main.main_2"));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout puts usage and error text into out as well.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reading the whole output before waitFor keeps the child from blocking on a full pipe;
		// trim drops the final newline.
		out = new String(p.getInputStream().readAllBytes(),
				StandardCharsets.UTF_8).trim();
		return p.waitFor();
	}

	int check(String... options) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList(
				"--hostname=localhost", "--port=" + server.getPort(),
				"--database=sample", "--schema=pub", "--username=monitor",
				"--password=secret"));
		// Options come after the defaults, and wrongPasswordIsUnknown depends on a later
		// --password taking effect.
		args.addAll(Arrays.asList(options));
		return run(args.toArray(new String[0]));
	}

	@Test
	void usage() throws Exception {
		assertEquals(1, run());
		assertTrue(out.startsWith("usage: plugin [options]"));
		assertEquals(1, run("--help"));
		assertTrue(out.startsWith("usage: plugin [options]"));
	}

	@Test
	void wrongPasswordIsUnknown() throws Exception {
		// Exit code 3 means unknown: the connection fails, so no state is computed from the
		// thresholds.
		assertEquals(3, check("--password=wrong", "--mode=users",
				"--warning=50", "--critical=100"));
		assertTrue(out.startsWith("Wrong user name or password"));
	}

	@Test
	void connectionTime() throws Exception {
		assertEquals(0, check("--mode=connection-time", "--warning=10",
				"--critical=20"));
		assertTrue(out.startsWith("Connection-time: "));
		assertTrue(out.contains("Connection-valid: true"));
	}

	@Test
	void bufferHitsLowerIsWorse() throws Exception {
		language = "de";
		// With 150 reads of 1000 accesses, the hit rate is (1000 − 150) / 1000 = 85%. That is
		// below warning 90 but above critical 80, so the exit code is 1.
		sql("update pub.\"_ActSummary\" set \"_Summary-DbAccesses\" = ?, \"_Summary-DbReads\" = ?",
				1000, 150);
		assertEquals(1, check("--mode=buffer-hits", "--warning=90",
				"--critical=80"));
		assertEquals("Buffer Hits: 85.00% | buffer-hits=85.00;90;80;0;100", out);
	}

	@Test
	void bufferFlushedWorstWins() throws Exception {
		sql("update pub.\"_ActSummary\" set \"_Summary-Flushed\" = ?, \"_Summary-Chkpts\" = ?",
				40, 25);
		// Flushed 40 is under its warning of 50, but checkpoints 25 passes its critical of 20, so
		// the worse state, 2, is returned.
		assertEquals(2, check("--mode=buffer-flushed", "--warning=50,10",
				"--critical=100,20"));
		assertEquals("Buffer Flushed: 40 Checkpoints: 25 | buffer-flushed=40;50;100;0;"
				+ " checkpoints=25;10;20;0;", out);
	}

	@Test
	void connectionsCountsSelfRemoteAndBatch() throws Exception {
		sql("delete from pub.\"_connect\"");
		sql("insert into pub.\"_connect\" values (?), (?), (?), (?), (?)",
				"SELF", "REMC", "BTCH", "BROK", "APSV");
		assertEquals(0, check("--mode=connections", "--warning=5",
				"--critical=10"));
		// Only SELF, REMC and BTCH are counted, so the count is 3. That is under warning 5, so the
		// exit code is 0.
		assertEquals("Connections: 3 | connections=3;5;10;0;", out);
	}

	@Test
	void users() throws Exception {
		sql("update pub.\"_startup\" set \"_startup-MaxUsers\" = ?", 150);
		assertEquals(2, check("--mode=users", "--warning=50", "--critical=100"));
		assertEquals("Users: 150 | users=150;50;100;0;", out);
		// The short options -m, -w and -c must give the same result as the long forms.
		assertEquals(2, check("-m", "users", "-w", "50", "-c", "100"));
		assertEquals("Users: 150 | users=150;50;100;0;", out);
	}

	@Test
	void startup() throws Exception {
		sql("update pub.\"_startup\" set \"_startup-locktable\" = ?", 12000);
		assertEquals(1, check("--mode=startup", "--warning=10000",
				"--critical=20000"));
		assertEquals("Startup: 12000 | startup=12000;10000;20000;0;", out);
	}

	@Test
	void locksWorstWins() throws Exception {
		sql("update pub.\"_DbStatus\" set \"_DbStatus-NumLocks\" = ?, \"_DbStatus-MostLocks\" = ?",
				15, 40);
		// Num locks 15 reaches warning 10 but not critical 20, and most locks 40 is under 50, so
		// the result is 1.
		assertEquals(1, check("--mode=locks", "--warning=10,50",
				"--critical=20,100"));
		assertEquals("Num. Locks: 15 Most Locks: 40 | num-locks=15;10;20;0;"
				+ " most-locks=40;50;100;0;", out);
	}

	@Test
	void databaseSizeComparesRoundedValue() throws Exception {
		sql("delete from pub.\"_Filelist\"");
		sql("insert into pub.\"_Filelist\" values (?, ?), (?, ?)",
				"/db/a.db", 1000, "/db/a.d1", 1100);
		// 2100 / 1024 = 2.0508, printed and compared as 2.051, with a point in a German locale.
		language = "de";
		assertEquals(1, check("--mode=database-size", "--warning=2.051",
				"--critical=3"));
		assertEquals("Database Size: 2.051Mb | database-size=2.051;2.051;3;0;", out);
	}

	@Test
	void beforeImageReadsArea3() throws Exception {
		language = "de";
		sql("update pub.\"_Filelist\" set \"_FileList-Size\" = ? where \"_FileList-Name\" = ?",
				9216, "/db/sample.b1");
		assertEquals(2, check("--mode=before-image", "--warning=4",
				"--critical=8"));
		// 9216 / 1024 = 9.000, which passes critical 8, so the exit code is 2; the point appears
		// even under the German locale.
		assertEquals("Number: 3 Name: Primary Recovery Area Path: /db/sample.b1"
				+ " Database Size: 9.000Mb | database-size=9.000;4;8;0;", out);
	}
}
