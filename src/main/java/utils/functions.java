/*
 * Shared helpers for the check program: command-line parsing into a string map, a usage text,
 * threshold evaluation that returns a status from 0 to 3, and a print-and-exit helper. getoptions
 * stores options under the keys that progress and main_2 read, metric compares one value with a
 * warning and a critical threshold, and quit ends the process.
 */
package utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.util.HashMap;
import java.util.Map;

public class functions {

	public static Map<String, String> getoptions(String[] args) {
		Map<String, String> param = new HashMap<String, String>();
		// With no arguments the usage is shown and the process exits with status 1 before any
		// parsing.
		if (args.length == 0) {
			displayUsage();
			System.exit(1);
		}

		// A letter followed by a colon takes an argument, and the long options map to these same
		// letters, so --mode=x and -m x both land in the 'm' case.
		String sopts = "hu:p:vr:o:s:b:m:w:c:";
		LongOpt lopts[] = { new LongOpt("help", LongOpt.NO_ARGUMENT, null,
				'h'), new LongOpt("username",
				LongOpt.REQUIRED_ARGUMENT, null, 'u'), new LongOpt(
				"warning", LongOpt.REQUIRED_ARGUMENT, null, 'w'),
				new LongOpt("critical", LongOpt.REQUIRED_ARGUMENT, null,
						'c'), new LongOpt("verbose", LongOpt.NO_ARGUMENT,
						null, 'v'), new LongOpt("password",
						LongOpt.REQUIRED_ARGUMENT, null, 'p'),
				new LongOpt("database", LongOpt.REQUIRED_ARGUMENT, null,
						'b'), new LongOpt("schema",
						LongOpt.REQUIRED_ARGUMENT, null, 's'),
				new LongOpt("hostname", LongOpt.REQUIRED_ARGUMENT, null,
						'o'), new LongOpt("mode",
						LongOpt.REQUIRED_ARGUMENT, null, 'm'), new LongOpt(
						"port", LongOpt.REQUIRED_ARGUMENT, null, 'r') };

		Getopt getopt = new Getopt("plugin", args, sopts, lopts);

		int option;

		while ((option = getopt.getopt()) != -1) {
			switch (option) {
			case 'h':
				displayUsage();
				System.exit(1);
				break;
			case 'u':
				param.put("username", getopt.getOptarg());
				break;
			case 'p':
				param.put("password", getopt.getOptarg());
				break;
			case 'b':
				// Stored under base, the key progress uses for databaseName in the connection URL.
				param.put("base", getopt.getOptarg());
				break;
			case 's':
				param.put("schema", getopt.getOptarg());
				break;
			case 'o':
				param.put("hostname", getopt.getOptarg());
				break;
			case 'r':
				param.put("port", getopt.getOptarg());
				break;
			case 'w':
				param.put("warning", getopt.getOptarg());
				break;
			case 'c':
				param.put("critical", getopt.getOptarg());
				break;
			case 'v':
				param.put("verbose", getopt.getOptarg());
				break;
			case 'm':
				param.put("mode", getopt.getOptarg());
				break;
			// Getopt returns '?' for an unknown option or a missing argument, and the process then
			// exits with status 1.
			case '?':
				System.exit(1);
				break;
			case 1:
				System.err.println("unused non-option argument: "
						+ getopt.getOptarg());
			}
		}
		return param;
	}

	protected static void displayUsage() {
		System.out.println("usage: plugin [options]");
		System.out.println();
		System.out.println("options:");
		System.out.println("--help");
		System.out.println("--hostname=<hostname>");
		System.out.println("--port=<port>");
		System.out.println("--username=<username>");
		System.out.println("--password=<password>");
		System.out.println("--database=<database>");
		System.out.println("--schema=<schema>");
		System.out.println("--warning=<value>");
		System.out.println("--critical=<value>");
		System.out.println("    When the metric have with two values\u200b\u200b, one must pass "
				+ "the value of both warning and critical values, separated by commas.");
		System.out.println("--verbose");
		System.out.println("--mode=<mode>");
		System.out.println("    connection-time");
		System.out.println("    buffer-hits");
		System.out.println("    buffer-flushed");
		System.out.println("          --warning=<value1>,<value2> "
				+ "--critical=<value1>,<value2>");
		System.out.println("    connections");
		System.out.println("    users");
		System.out.println("    startup");
		System.out.println("    locks");
		System.out.println("          --warning=<value1>,<value2> "
				+ "--critical=<value1>,<value2>");
		System.out.println("    database-size");
		System.out.println("    before-image");
	}

	public static int metric(float value, float warn, float crit) {
		/* 3 = unknown ; 2 = critical ; 1 = warning; 0 = ok */
		int status = 3;
		// When crit is at least warn, higher values are worse: warn 80, crit 90, value 85 gives 1.
		// Otherwise lower values are worse: warn 90, crit 80, value 85 gives 1 and value 95 gives
		// 0. Equal thresholds take the first branch.
		if (crit >= warn) {
			// A NaN value fails all three comparisons and ends the process through quit with
			// status 3.
			if (value >= crit)
				status = 2;
			else if (value >= warn)
				status = 1;
			else if (value < warn)
				status = 0;
			else
				quit("Unable to check.",3);
		} else {
			if (value <= crit)
				status = 2;
			else if (value <= warn)
				status = 1;
			else if (value > warn)
				status = 0;
			else
				quit("Unable to check.",3);
		}
		return status;
	}


	/**
	 * Prints to standard output, where the status line goes, and exits with the given code.
	 */
	public static void quit(String message, int code) {
		System.out.println(message);
		System.exit(code);
	}
}
