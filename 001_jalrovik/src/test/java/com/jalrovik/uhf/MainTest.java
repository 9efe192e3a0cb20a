/*
 * Runs the concentrator's Main.main with a properties file whose server port has nothing
 * listening. It then asserts offline mode, the local database file and lines in the day log named
 * after ConcentratorCode, and finally that shutdownNoExit logs its completion.
 */
package com.jalrovik.uhf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import obvatia.util.ABSFolders;

import org.junit.jupiter.api.Test;

/**
 * The concentrator started with no application server: it logs its start, goes offline, opens its
 * local database and shuts down cleanly.
 */
class MainTest {

	@Test
	void startsOfflineWithoutServerAndShutsDown() throws Exception {
		int closedPort;
		// Binding port 0 obtains a port number. Closing the socket at once leaves nothing
		// listening there when the concentrator tries it.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Path config = Path.of(ABSFolders.getInstance().getConfigFolder());
		Files.createDirectories(config);
		// The file is written before main runs, since main reads it at start. Any existing file is
		// overwritten.
		Files.writeString(config.resolve("ABSUHFConcentrator.properties"),
				"ConcentratorCode=MAIN01\nNSServer=127.0.0.1:" + closedPort + "\n");

		Main.main(new String[0]);

		assertTrue(UhfServerManager.getInstance().isOffline());
		assertTrue(new File("data/localdb/uhfserver.mv.db").exists());
		// Takes the first log whose name starts with the concentrator code. The lookup throws if
		// the log folder or such a file is missing.
		File dayLog = new File(ABSFolders.getInstance().getLogFolder())
				.listFiles((dir, name) -> name.startsWith("ABSUHFConcentrator_MAIN01_") && name.endsWith(".log"))[0];
		String log = Files.readString(dayLog.toPath());
		assertTrue(log.contains("Concentrator started"), log);
		assertTrue(log.contains("Switch to OFFLINE mode"), log);
		assertTrue(log.contains("Cannot find any AppServer for connecting."), log);

		Main.shutdownNoExit();
		// The log is read again because "Shutdown finished" is written during the shutdown call.
		assertTrue(Files.readString(dayLog.toPath()).contains("Shutdown finished"));
	}
}
