/*
 * Runs one check as a command-line program. It parses the options, fetches the figures for the
 * chosen mode, turns them into a status with functions.metric, prints readable text and
 * performance data after a pipe, and exits with that status. Each mode branch ends in System.exit,
 * so at most one branch runs, and a mode matched by none reaches the unknown-mode message with
 * status 3. Values arrive as strings and are parsed as floats here, so a missing key or a
 * non-numeric value throws.
 */
package main;

import db.progress;

import java.util.Locale;
import java.util.Map;

import utils.functions;

public class main_2 {
	public static void main(String[] args) throws Exception {

		Map<String, String> param = functions.getoptions(args);
		// progress exits the process itself on an SQL error, so data is non-null past this point.
		Map<String, String> data = progress.progress(param);

		if (param.get("mode").equals("connection-time")) {
			int code = functions.metric(Float.parseFloat(data.get("Time")),
					Float.parseFloat(param.get("warning")),
					Float.parseFloat(param.get("critical")));
			System.out.println("Connection-time: " + data.get("Time")
					+ "s Connection-valid: " + data.get("Connection-valid")
					+ " | " + "connection-time=" + data.get("Time") + "s;"
					+ param.get("warning") + ";" + param.get("critical")
					+ ";0;");
			System.exit(code);
		}

		if (param.get("mode").equals("buffer-hits")) {
			// Percentage of accesses that needed no read: Accesses 1000 and Reads 50 give (1000 -
			// 50) / 1000 * 100 = 95.00. With zero accesses and zero reads the result is NaN, and
			// metric then ends with status 3.
			float value = ((Float.parseFloat(data.get("Accesses")) - Float
					.parseFloat(data.get("Reads"))) / Float.parseFloat(data
					.get("Accesses"))) * 100;
			int code = functions.metric(value,
					Float.parseFloat(param.get("warning")),
					Float.parseFloat(param.get("critical")));
			// Locale.ROOT keeps a dot as decimal separator whatever the default locale, so the
			// performance data stays machine-readable.
			String result = String.format(Locale.ROOT, "%.2f", value);
			System.out.println("Buffer Hits: " + result + "% | " + "buffer-hits="
					+ result + ";" + param.get("warning") + ";"
					+ param.get("critical") + ";0;100");
			System.exit(code);
		}

		if (param.get("mode").equals("buffer-flushed")) {
			// Thresholds come as value1,value2: the first pair applies to flushed buffers and the
			// second to checkpoints; without a comma, index 1 is out of bounds.
			String w[] = param.get("warning").split(",");
			String c[] = param.get("critical").split(",");

			int flushed = functions.metric(Float.parseFloat(data.get("Flushed")),
					Float.parseFloat(w[0]), Float.parseFloat(c[0]));
			int chkp = functions.metric(Float.parseFloat(data.get("Chkpts")),
					Float.parseFloat(w[1]), Float.parseFloat(c[1]));
			int code;

			// The combined status is the worse of the two, critical over warning over ok; e.g.
			// flushed 1 and checkpoints 0 give 1.
			if (flushed == 2 || chkp == 2) {
				code = 2;
			} else if (flushed == 1 || chkp == 1) {
				code = 1;
			} else if (flushed == 0 || chkp == 0) {
				code = 0;
			} else {
				code = 3;
			}
			System.out.println("Buffer Flushed: " + data.get("Flushed")
					+ " Checkpoints: " + data.get("Chkpts") + " | "
					+ "buffer-flushed=" + data.get("Flushed") + ";" + w[0]
					+ ";" + c[0] + ";0;" + " checkpoints=" + data.get("Chkpts")
					+ ";" + w[1] + ";" + c[1] + ";0;");
			System.exit(code);
		}

		if (param.get("mode").equals("connections")) {
			int code = functions.metric(
					Float.parseFloat(data.get("Connections")),
					Float.parseFloat(param.get("warning")),
					Float.parseFloat(param.get("critical")));
			System.out.println("Connections: " + data.get("Connections") + " | "
					+ "connections=" + data.get("Connections") + ";"
					+ param.get("warning") + ";" + param.get("critical")
					+ ";0;");
			System.exit(code);
		}

		if (param.get("mode").equals("users")) {
			int code = functions.metric(Float.parseFloat(data.get("users")),
					Float.parseFloat(param.get("warning")),
					Float.parseFloat(param.get("critical")));
			System.out.println("Users: " + data.get("users") + " | " + "users="
					+ data.get("users") + ";" + param.get("warning") + ";"
					+ param.get("critical") + ";0;");
			System.exit(code);
		}

		if (param.get("mode").equals("startup")) {
			int code = functions.metric(Float.parseFloat(data.get("Startup")),
					Float.parseFloat(param.get("warning")),
					Float.parseFloat(param.get("critical")));
			System.out.println("Startup: " + data.get("Startup") + " | "
					+ "startup=" + data.get("Startup") + ";"
					+ param.get("warning") + ";" + param.get("critical")
					+ ";0;");
			System.exit(code);
		}

		if (param.get("mode").equals("locks")) {
			// Same comma pairs as buffer-flushed: the first for the current lock count, the second
			// for the most locks.
			String w[] = param.get("warning").split(",");
			String c[] = param.get("critical").split(",");

			int numlocks = functions.metric(Float.parseFloat(data.get("Numlocks")),
					Float.parseFloat(w[0]), Float.parseFloat(c[0]));
			int mostlocks = functions.metric(Float.parseFloat(data.get("MostLocks")),
					Float.parseFloat(w[1]), Float.parseFloat(c[1]));
			int code;

			// Worst of the two statuses, ranked as for buffer-flushed.
			if (numlocks == 2 || mostlocks == 2) {
				code = 2;
			} else if (numlocks == 1 || mostlocks == 1) {
				code = 1;
			} else if (numlocks == 0 || mostlocks == 0) {
				code = 0;
			} else {
				code = 3;
			}
			System.out.println("Num. Locks: " + data.get("Numlocks")
					+ " Most Locks: " + data.get("MostLocks") + " | "
					+ "num-locks=" + data.get("Numlocks") + ";" + w[0] + ";"
					+ c[0] + ";0;" + " most-locks=" + data.get("MostLocks")
					+ ";" + w[1] + ";" + c[1] + ";0;");
			System.exit(code);
		}

		if (param.get("mode").equals("database-size")) {
			// The summed size is divided by 1024 and rounded to three decimals. The rounded text
			// is parsed again, so the checked value equals the printed one; e.g. 2048000 gives
			// 2000.000.
			float value = Float.parseFloat(data.get("Database")) / 1024;
			String result = String.format(Locale.ROOT, "%.3f", value);
			int code = functions.metric(Float.parseFloat(result),
					Float.parseFloat(param.get("warning")),
					Float.parseFloat(param.get("critical")));
			System.out.println("Database Size: " + result + "Mb | "
					+ "database-size=" + result + ";" + param.get("warning")
					+ ";" + param.get("critical") + ";0;");
			System.exit(code);
		}

		if (param.get("mode").equals("before-image")) {
			// Uses the Size of the last row progress kept, scaled as for database-size, and the
			// performance label is database-size here too.
			float value = Float.parseFloat(data.get("Size")) / 1024;
			String result = String.format(Locale.ROOT, "%.3f", value);
			int code = functions.metric(Float.parseFloat(result),
					Float.parseFloat(param.get("warning")),
					Float.parseFloat(param.get("critical")));
			System.out.println("Number: " + data.get("Number") + " Name: "
					+ data.get("Name") + " Path: " + data.get("Path")
					+ " Database Size: " + result + "Mb | " + "database-size="
					+ result + ";" + param.get("warning") + ";"
					+ param.get("critical") + ";0;");
			System.exit(code);
		}
		// Reached only when no branch above matched the mode.
		functions
				.quit("Unknown mode, verify the options using --help", 3);
	}
}
