/*
 * Static logging: info and error lines share one append-mode, autoflushing UTF-8 stream opened
 * when the class loads, while the CLI helpers write to standard output or standard error.
 */
package client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logging and console output. Info and error lines go to the log file
 * (client.log under the program path); CLI lines go to the console.
 */
public class Message {
	public static PrintStream errorStream = openLog();

	private static PrintStream openLog() {
		try {
			return new PrintStream(new FileOutputStream(
					new File(ProgramPath.getProgramPath(), "client.log"), true), true, StandardCharsets.UTF_8);
		} catch (IOException e) {
			// If the log file can't be opened, log lines go to standard error instead.
			return System.err;
		}
	}

	/**
	 * Synchronized so lines from different threads don't interleave.
	 */
	private static synchronized void log(String level, String format, Object... args) {
		// With no arguments the text is written as is, so a lone message containing % is not
		// parsed as a format.
		errorStream.printf("%s [%s] %s%n", new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()), level,
				args.length == 0 ? format : String.format(format, args));
	}

	public static void printInfo(String format, Object... args) {
		log("INFO", format, args);
	}

	public static void printError(String format, Object... args) {
		log("ERROR", format, args);
	}

	public static void printCLI(String format, Object... args) {
		System.out.println(args.length == 0 ? format : String.format(format, args));
	}

	public static void printxCLI(String format, Object... args) {
		System.out.print(args.length == 0 ? format : String.format(format, args));
		// Flushed so a prompt without a newline appears at once.
		System.out.flush();
	}

	public static void printErrCLI(String text) {
		System.err.println(text);
	}
}
