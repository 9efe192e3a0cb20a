package obvatia.exceptions;

import obvatia.util.ABSFolders;
import obvatia.util.MessageQueueThread;

import java.awt.Component;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The application server's log (log/ABSServer.log under the server's home): messages and the errors
 * the server handles.
 */
public final class ExceptionHandlerServer {

	/** Oracle's error numbers of a duplicate key (ORA-00001) and of a missing parent or existing child row (ORA-02291, ORA-02292). */
	public static final int DUP_VAL_ON_INDEX = 1;
	public static final int INTEGRITY_CONSTRAINT_PARENT = 2291;
	public static final int INTEGRITY_CONSTRAINT_CHILD = 2292;
	/** Oracle's error number of a query that finds no row (ORA-01403). */
	public static final int NO_DATA_FOUND = 1403;

	private static final String LOG_FILE_NAME = "ABSServer";

	private static MessageQueueThread errorLog;

	private ExceptionHandlerServer() {
	}

	public static synchronized MessageQueueThread getErrorLog() {
		if (errorLog == null) {
			try {
				errorLog = new MessageQueueThread(ABSFolders.getInstance().getLogFolder(), LOG_FILE_NAME, false, false);
			} catch (ServerArchipelException e) {
				throw new IllegalStateException(e.getOriginalMessage(), e);
			}
		}
		return errorLog;
	}

	public static void addToLog(String message) {
		addToLog(message, 1);
	}

	/**
	 * Writes a message with its level (1 information ... 5 fatal).
	 */
	public static void addToLog(String message, int level) {
		getErrorLog().add(DateTimeFormatter.ofPattern("HH:mm:ss.SSS").format(LocalDateTime.now())
				+ " \tLEVEL " + level + " \t" + message);
	}

	public static void addToLogOnly(String message, int level) {
		addToLog(message, level);
	}

	public static void handle(Exception e) {
		handle(e, "");
	}

	public static void handle(Exception e, String message) {
		handleWithLogOnly(e, message);
	}

	/**
	 * Handles an error that a window would show; the server has none, so the error is logged.
	 */
	public static void handleWithDialog(Component parent, Exception e, String message) {
		handleWithLogOnly(e, message);
	}

	/**
	 * Writes the error with its stack trace.
	 */
	public static void handleWithLogOnly(Exception e, String message) {
		getErrorLog().add("", "ERROR", message == null || message.isBlank() ? String.valueOf(e.getMessage()) : message, e);
	}
}
