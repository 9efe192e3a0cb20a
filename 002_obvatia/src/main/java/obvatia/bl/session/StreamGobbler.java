package obvatia.bl.session;

import obvatia.util.MessageQueueThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Copies, line by line, an output stream of a process (the database client UpdateDBTool runs) into a log, so that
 * the process never blocks on a full pipe.
 */
public class StreamGobbler extends Thread {

	private final MessageQueueThread log;
	private final InputStream stream;

	public StreamGobbler(MessageQueueThread log, InputStream stream) {
		this.log = log;
		this.stream = stream;
	}

	@Override
	public void run() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.defaultCharset()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				log.add(line);
			}
		} catch (IOException e) {
			log.add(getName(), "ERROR", "Reading the output of a process: " + e.getMessage(), e);
		}
	}
}
