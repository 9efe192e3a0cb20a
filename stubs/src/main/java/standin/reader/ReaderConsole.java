// Stand-in for an Impinj Speedway RFID reader (a device), written from the concentrator's calls (RFIDReader,
// ABSLLRPConnector, MultiReader, ReaderConsoleSSH, SpeedWayConnectCheckerRunnable).
package standin.reader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.AbstractCommandSupport;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * The reader's SSH console (RShell) for the account root / impinj, with a host key generated in memory at each
 * start. Exec commands: {@code show system platform} (exit 0, {@code Key='value'} lines with
 * {@code UptimeSeconds}, the seconds since the stand-in started), {@code config rfid llrp connclose} (closes the
 * open LLRP connections: exit 0, or 8 when there is none); anything else exits 1.
 */
final class ReaderConsole {

	private static final long STARTED = System.currentTimeMillis();

	private final SshServer server = SshServer.setUpDefaultServer();
	private final LlrpReader reader;

	ReaderConsole(int port, LlrpReader reader) {
		this.reader = reader;
		server.setPort(port);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, password, session) -> "root".equals(user) && "impinj".equals(password));
		server.setCommandFactory((channel, command) -> new ConsoleCommand(command));
	}

	void start() throws IOException {
		server.start();
	}

	/** One exec command: writes its output and exits. */
	private final class ConsoleCommand extends AbstractCommandSupport {

		ConsoleCommand(String command) {
			super(command.trim(), null);
		}

		@Override
		public void run() {
			String command = getCommand();
			int status;
			String output;
			if (command.equals("show system platform")) {
				long uptime = (System.currentTimeMillis() - STARTED) / 1000;
				status = 0;
				output = "Status='0,Success'\nModel='" + LlrpReader.MODEL + "'\nFirmwareVersion='" + LlrpReader.FIRMWARE
						+ "'\nUptimeSeconds='" + uptime + "'\n";
			} else if (command.equals("config rfid llrp connclose")) {
				status = reader.closeConnections() ? 0 : 8;
				output = status == 0 ? "Status='0,Success'\n" : "Status='8,No-LLRP-Connection'\n";
			} else {
				status = 1;
				output = "Status='1,Invalid-Command'\n";
			}
			SpeedwayReaderStandIn.log("SSH '" + command + "' exit " + status);
			try {
				getOutputStream().write(output.getBytes(StandardCharsets.UTF_8));
				getOutputStream().flush();
				onExit(status);
			} catch (IOException e) {
				onExit(-1, e.getMessage());
			}
		}
	}
}
