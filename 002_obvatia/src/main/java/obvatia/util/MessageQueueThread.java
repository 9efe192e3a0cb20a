package obvatia.util;

import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A log file written line by line. A line given to add() is appended to the file (getFileName(), which a
 * subclass may change, e.g. one file a day) and flushed before add() returns, so that even the last lines
 * logged from a JVM shutdown hook land; writers from several threads take turns under a lock.
 * The thread itself only keeps house: it calls deleteOldLogs() when it starts and then once a day.
 * It is a daemon thread, so it does not keep the program alive; interrupt it to stop it.
 */
public class MessageQueueThread extends Thread {

	private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

	/** The folder of the log files, ending with the file separator. */
	protected String path;
	/** The start of the log files' names. */
	protected String rootFileName;

	private final boolean deletesOldLogs;
	private final Object lock = new Object();

	/**
	 * @param path          the folder of the log files, ending with the file separator; created when missing
	 * @param rootFileName  the start of the log files' names
	 * @param start         whether to start the thread now
	 * @param deleteOldLogs whether the thread deletes old logs (deleteOldLogs()) at its start and then once a
	 *                      day; when false the thread has nothing to do and ends at once
	 * @throws ServerArchipelException when the folder does not exist and cannot be created
	 */
	public MessageQueueThread(String path, String rootFileName, boolean start, boolean deleteOldLogs)
			throws ServerArchipelException {
		super(rootFileName + "-Log");
		this.path = path;
		this.rootFileName = rootFileName;
		this.deletesOldLogs = deleteOldLogs;
		File folder = new File(path);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new ServerArchipelException("Cannot create the log folder " + folder.getAbsolutePath());
		}
		setDaemon(true);
		if (start) {
			start();
		}
	}

	/** Appends the line to the log file; it is written and flushed when this returns. */
	public void add(String line) {
		synchronized (lock) {
			new File(path).mkdirs();
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(getFileName(), true),
					StandardCharsets.UTF_8)) {
				writer.write(line);
				writer.write(System.lineSeparator());
				writer.flush();
			} catch (IOException e) {
				System.err.println(line);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends a line "time severity source: message" (no "source: " when the source is empty) followed by the
	 * stack trace of the throwable, all in one go.
	 */
	public void add(String source, String severity, String message, Throwable e) {
		StringWriter stackTrace = new StringWriter();
		e.printStackTrace(new PrintWriter(stackTrace));
		add(TIME_FORMAT.format(LocalDateTime.now()) + " \t" + severity + " \t" + (source.isEmpty() ? "" : source + ": ")
				+ message + System.lineSeparator() + stackTrace.toString().stripTrailing());
	}

	/** The file the lines go to: path + rootFileName + ".log". */
	protected String getFileName() {
		return path + rootFileName + ".log";
	}

	/** Deletes the log files that are too old; here nothing, a subclass decides which files go. */
	protected void deleteOldLogs() {
	}

	@Override
	public void run() {
		if (!deletesOldLogs) {
			return;
		}
		while (true) {
			try {
				deleteOldLogs();
			} catch (RuntimeException e) {
				add(getName(), "ERROR", "Deleting old logs failed: " + e.getMessage(), e);
			}
			try {
				Thread.sleep(ONE_DAY_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
