package obvatia.bl.invgen;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSFolders;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * A log of an invoice run: its file under the server's log folder, {@code <name>_<dialog code>_<job ID>.log}, and
 * the ID of the run's job, which all the run's logs share.
 */
public class InvoiceLogger {

	private final LogProcessing logProcessing;

	private final long absLogProcessJobID;

	InvoiceLogger(String fileName, String dialogCode, long absLogProcessJobID) throws IOException {
		Path folder = Path.of(ABSFolders.getInstance().getLogFolder());
		Files.createDirectories(folder);
		this.logProcessing = new LogProcessing(folder.resolve(fileName + "_" + dialogCode + "_" + absLogProcessJobID + ".log"));
		this.absLogProcessJobID = absLogProcessJobID;
	}

	public LogProcessing getLogProcessing() {
		return logProcessing;
	}

	public long getAbsLogProcessJobID() {
		return absLogProcessJobID;
	}

	/** The log's file; each line is appended as it comes, a line that cannot be written goes to the server's log. */
	public static class LogProcessing {

		private final Path file;

		LogProcessing(Path file) {
			this.file = file;
		}

		public String getLogFileName() {
			return file.toString();
		}

		public void addMessageLine(String line) {
			try {
				Files.writeString(file, line + System.lineSeparator(), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
						StandardOpenOption.APPEND);
			} catch (IOException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Invoice log " + file + ": " + line);
			}
		}
	}
}
