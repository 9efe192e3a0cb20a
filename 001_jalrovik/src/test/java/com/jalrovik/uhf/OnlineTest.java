/*
 * Starts TestAppServer on free ports and points the concentrator's properties at its bridge port.
 * It runs Main.main and checks the online state, the reader and general configuration stored in
 * the local database, and the version and online lines in the day log. The finally block stops the
 * concentrator and then the application server.
 */
package com.jalrovik.uhf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.util.ABSFolders;

import com.jalrovik.db.LocalDatabaseHandler;
import com.jalrovik.proxy.TestAppServer;

import org.junit.jupiter.api.Test;

/**
 * The concentrator started with its application server running: it checks the versions, goes online and
 * stores the configuration it receives in its local database.
 */
class OnlineTest {

	@Test
	void goesOnlineAndStoresItsConfiguration() throws Exception {
		int bridgePort = TestAppServer.freePort();
		// Two ports are used: the bridge port the concentrator connects to, and a second one
		// passed to the server.
		TestAppServer.start(bridgePort, TestAppServer.freePort());
		Path config = Path.of(ABSFolders.getInstance().getConfigFolder());
		// Unlike MainTest, this does not create the config folder, so the folder must already
		// exist. lightsEnabled=N is added to the properties.
		Files.writeString(config.resolve("ABSUHFConcentrator.properties"),
				"ConcentratorCode=CONC01\nNSServer=127.0.0.1:" + bridgePort + "\nlightsEnabled=N\n");
		try {
			Main.main(new String[0]);

			assertFalse(UhfServerManager.getInstance().isOffline());
			// Takes the first reader in the local database. The expected IP address, antenna count
			// and port are what TestAppServer hands over.
			WorkstationUHFReader reader = LocalDatabaseHandler.getInstance().getReaders().get(0);
			assertEquals("127.0.0.1", reader.getUhfReaderConfiguration().getIpAddress());
			assertEquals(2, reader.getUhfReaderConfiguration().getAllUhfAntennaConfiguration().size());
			assertEquals(8095, LocalDatabaseHandler.getInstance().getGeneralConfiguration().getPort());
			File dayLog = new File(ABSFolders.getInstance().getLogFolder())
					.listFiles((dir, name) -> name.startsWith("ABSUHFConcentrator_CONC01_"))[0];
			String log = Files.readString(dayLog.toPath());
			assertTrue(log.contains("Remote Server Version: 1.0.0"), log);
			assertTrue(log.contains("Switch to ONLINE mode"), log);
		} finally {
			Main.shutdownNoExit();
			// Stopping the application server returns at once when it has no context, so this is
			// harmless if its start failed.
			obvatia.bl.Main.stop();
		}
	}
}
