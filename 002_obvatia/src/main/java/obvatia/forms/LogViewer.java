package obvatia.forms;

import obvatia.exceptions.ExceptionHandlerServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a log file (the spool log of a failed script) over the given window; the server, which has no window,
 * names the file in its log instead.
 */
public class LogViewer {

	public LogViewer(JFrame frame, String fileName) {
		if (frame == null) {
			ExceptionHandlerServer.addToLog("See the log " + fileName, 3);
			return;
		}
		try {
			JOptionPane.showMessageDialog(frame, new JScrollPane(new JTextArea(Files.readString(Path.of(fileName)), 30, 100)),
					fileName, JOptionPane.PLAIN_MESSAGE);
		} catch (IOException e) {
			ExceptionHandlerServer.handleWithDialog(frame, e, "Cannot read the log " + fileName);
		}
	}
}
