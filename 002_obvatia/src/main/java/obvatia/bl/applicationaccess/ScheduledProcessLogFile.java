package obvatia.bl.applicationaccess;

import obvatia.bl.plant.Plant;
import obvatia.util.ABSFolders;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The log of a plant process's run: time-stamped lines appended to the process's log file in the destination
 * folder, after a first line naming the run's log job and the previous run.
 */
public class ScheduledProcessLogFile {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final PrintWriter writer;

	/**
	 * dialogCode, debugLevel and callback belong to runs started from a client's dialog; a scheduled run has none.
	 */
	public ScheduledProcessLogFile(String logFileName, String lastRun, String dialogCode, int debugLevel,
			long absLogProcessJobID, String destinationFolder, Object callback) throws IOException {
		new File(destinationFolder).mkdirs();
		writer = new PrintWriter(new FileWriter(destinationFolder + logFileName, true), true);
		addMessageLinePlusNewLine("Job " + absLogProcessJobID + ", previous run " + lastRun);
	}

	/** The folder the plant's process logs go to: the server's log folder, for every plant. */
	public static String getSettingLogDestination(Plant plant) {
		return ABSFolders.getInstance().getLogFolder();
	}

	public void addMessageLinePlusNewLine(String message) {
		addMessageLinePlusNewLine(message, 1);
	}

	/** Writes the message; level 3 and above is an error. */
	public void addMessageLinePlusNewLine(String message, int level) {
		writer.println(LocalDateTime.now().format(TIME) + (level >= 3 ? " ERROR " : " ") + message);
	}

	public void end() {
		writer.close();
	}
}
