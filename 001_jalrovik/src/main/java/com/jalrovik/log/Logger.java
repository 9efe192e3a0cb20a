/*
 * Static logging facade that turns each call into one line of time, severity and text. The line
 * goes to the UhfServerMessageQueueThread once initialize has created one, and to standard output
 * before that. A Throwable is logged as an ERROR line and then passed whole to the queue, or
 * printed as a stack trace when there is no queue.
 */
package com.jalrovik.log;

import obvatia.exceptions.ServerArchipelException;

import com.jalrovik.config.ConfigurationManager;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Logger {

	public static enum LogSeverity {
		INFO, WARNING, ERROR, DEBUG;
	}

	private static UhfServerMessageQueueThread errorLog = null;
	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

	public static void initialize(String uhfServerIDCode) throws ServerArchipelException {
		errorLog = new UhfServerMessageQueueThread(uhfServerIDCode);
	}

	/**
	 * debug itself never checks this flag; callers guard their debug calls with it, as the other
	 * classes here do.
	 */
	public static boolean isDebugEnabled() {
		return ConfigurationManager.getInstance().isDebugMode();
	}

	public static void debug(String message) {
		log(message, LogSeverity.DEBUG);
	}

	public static void log(Throwable e) {
		if (e.getMessage() == null && e.toString() == null) {
			return;
		}
		// Falls back to toString when there is no message, so an exception without text still
		// yields a line, such as its class name.
		log((e.getMessage() == null ? e.toString() : e.getMessage()), LogSeverity.ERROR);
		if (errorLog != null) {
			errorLog.add("", LogSeverity.ERROR.toString(), e.getMessage(), e);
		} else {
			e.printStackTrace();
		}
	}

	public static void info(String message) {
		log(message, LogSeverity.INFO);
	}

	public static void warning(String message) {
		log(message, LogSeverity.WARNING);
	}

	public static void error(String message) {
		log(message, LogSeverity.ERROR);
	}

	public static void error(Throwable ex) {
		log(ex);
	}

	/**
	 *
	 * AddToMessageQueue
	 * @param message the error message
	 */
	public static void log(String message, LogSeverity logSeverity) {
		String msg;

		msg = DateTimeFormatter.ofPattern("HH:mm:ss.SSS").format(LocalDateTime.now());
		msg += " \t" + logSeverity + " \t" + message;

		addToErrorLog(msg);
	}

	private static void addToErrorLog(String msg) {
		if (errorLog != null) {
			errorLog.add(msg);
		} else {
			System.out.println(msg);
		}
	}

	public static UhfServerMessageQueueThread getErrorLog() {
		return errorLog;
	}

}
