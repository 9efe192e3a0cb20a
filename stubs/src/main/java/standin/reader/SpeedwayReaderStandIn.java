// Stand-in for an Impinj Speedway RFID reader (a device), written from the concentrator's calls (RFIDReader,
// ABSLLRPConnector, MultiReader, ReaderConsoleSSH, SpeedWayConnectCheckerRunnable).
package standin.reader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.varia.NullAppender;

/**
 * Main class of the reader stand-in: one Speedway reader on this machine. It starts the LLRP server
 * ({@link LlrpReader}), the reader's SSH console ({@link ReaderConsole}) and, with {@code --speedwayconnect}, a
 * listener on port 443 that accepts and closes (a reader running SpeedWayConnect). Each non-empty line typed on
 * standard input is a tag read: {@code EPC [PeakRSSI]}, the EPC in hex. The lines of {@code --epc-file} (blank
 * lines and lines starting with '#' skipped) are the tags in the field: they are read once each time a ROSpec is
 * started.
 * <p>
 * Options: {@code --llrp-port N} (5084), {@code --ssh-port N} (22), {@code --epc-file F}, {@code --speedwayconnect}.
 */
public final class SpeedwayReaderStandIn {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

	private SpeedwayReaderStandIn() {
	}

	public static void main(String[] args) throws Exception {
		int llrpPort = 5084;
		int sshPort = 22;
		List<String> fileEpcs = Collections.emptyList();
		boolean speedWayConnect = false;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--llrp-port":
				llrpPort = Integer.parseInt(args[++i]);
				break;
			case "--ssh-port":
				sshPort = Integer.parseInt(args[++i]);
				break;
			case "--epc-file":
				fileEpcs = Files.readAllLines(Paths.get(args[++i]));
				fileEpcs.removeIf(line -> line.isBlank() || line.trim().startsWith("#"));
				break;
			case "--speedwayconnect":
				speedWayConnect = true;
				break;
			default:
				System.err.println("Usage: SpeedwayReaderStandIn [--llrp-port N] [--ssh-port N] [--epc-file F] [--speedwayconnect]");
				System.exit(2);
			}
		}
		// the LLRP Toolkit logs through log4j: keep it quiet
		BasicConfigurator.configure(new NullAppender());

		LlrpReader reader = new LlrpReader(llrpPort, fileEpcs);
		new ReaderConsole(sshPort, reader).start();
		if (speedWayConnect) {
			// SpeedWayConnect's web server: the concentrator's check only looks whether port 443 accepts
			ServerSocket https = new ServerSocket(443);
			Thread thread = new Thread(() -> {
				while (true) {
					try (Socket socket = https.accept()) {
					} catch (IOException e) {
						log("port 443: " + e.getMessage());
					}
				}
			}, "SpeedWayConnect-443");
			thread.setDaemon(true);
			thread.start();
		}
		log("Speedway reader stand-in ready: LLRP on port " + llrpPort + ", SSH on port " + sshPort
				+ (speedWayConnect ? ", SpeedWayConnect on port 443" : "") + ", " + fileEpcs.size() + " EPCs from file;"
				+ " type an EPC (hex) per line");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.isBlank()) {
				reader.read(line);
			}
		}
		log("standard input closed, still running");
		Thread.currentThread().join();
	}

	static void log(String message) {
		System.out.println(LocalTime.now().format(TIME) + " " + message);
	}
}
