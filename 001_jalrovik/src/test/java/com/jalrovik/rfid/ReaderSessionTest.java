/*
 * Runs the concentrator's reader classes against a SpeedwayReaderStandIn process started from the
 * stubs build. The application server points at a port with nothing listening, so scanned tags end
 * up as offline scans in the local database. One shared process on a free LLRP port serves most
 * tests. The late-reader tests create the reader first and start their own process on its port
 * afterwards. Tags are fed by writing EPC lines to a process's standard input, and results are
 * read back per workstation id from the LocalDatabaseHandler singleton.
 */
package com.jalrovik.rfid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfRegion;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.util.ServerConfiguration;

import com.jalrovik.db.LocalDatabaseHandler;
import com.jalrovik.proxy.ProxyUhfAppServer;
import com.jalrovik.proxy.TestAppServer;
import com.jalrovik.uhf.MultiReader;
import com.jalrovik.uhf.UhfServerManager;
import com.jalrovik.util.Utils;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The concentrator's reader classes against the reader stand-in (stubs/), started as its users start it.
 */
class ReaderSessionTest {

	/**
	 * Shared by every test that uses llrpPort, and destroyed once in stopReader.
	 */
	private static Process standIn;
	private static int llrpPort;

	@BeforeAll
	static void startReader() throws Exception {
		llrpPort = TestAppServer.freePort();
		standIn = startStandIn("reader-standin.log", "--llrp-port", String.valueOf(llrpPort), "--ssh-port",
				String.valueOf(TestAppServer.freePort()));
		// A fixed pause gives the process time to open its ports. Nothing here checks that it is
		// ready.
		Thread.sleep(3000);
		// no application server: batches cannot be created, the items go to the local database
		new ProxyUhfAppServer(java.util.List.of(new ServerConfiguration("127.0.0.1", TestAppServer.freePort())));
		UhfServerManager.getInstance().initialize(true);
	}

	private static Process startStandIn(String log, String... options) throws Exception {
		// Resolves the stubs folder three levels above the abs.home system property. This needs
		// abs.home to be set and the stubs module to be built with its target/classpath.txt.
		Path stubs = Path.of(System.getProperty("abs.home")).resolve("../../../stubs").normalize();
		// Combines the compiled stub classes with the dependency classpath read from
		// classpath.txt. The trim drops the file's trailing newline.
		String classpath = stubs.resolve("target/classes") + File.pathSeparator
				+ Files.readString(stubs.resolve("target/classpath.txt")).trim();
		java.util.List<String> command = new java.util.ArrayList<>(
				java.util.List.of("java", "-cp", classpath, "standin.reader.SpeedwayReaderStandIn"));
		command.addAll(java.util.List.of(options));
		// Standard output and standard error both go to the log file in the working directory,
		// which the tests later search for "started". Standard input stays a pipe that the tests
		// write EPCs into.
		return new ProcessBuilder(command).redirectOutput(new File(log)).redirectErrorStream(true).start();
	}

	/** A reader of workstation {@code id} on this machine's LLRP port {@code port}, started as the concentrator starts it. */
	private static MultiReader startMultiReader(long id, int port) throws Exception {
		// The workstation, reader configuration and antenna derive their ids from the same id. The
		// antenna gets id*10+1, so workstation 7 has antenna 71.
		Workstation workstation = new Workstation(id);
		workstation.setBusinessUnit(new BusinessUnit(1));
		UhfReaderConfiguration config = new UhfReaderConfiguration(id);
		config.setIpAddress("127.0.0.1");
		config.setPortNumber(port);
		config.setUhfRegion(new UhfRegion(1));
		UhfAntennaConfiguration antenna = new UhfAntennaConfiguration(id * 10 + 1);
		antenna.setActive(true);
		antenna.setAntennaNumber(1);
		antenna.setTxPowerIndex(81);
		antenna.setRxSensitivityIndex(1);
		config.setAllUhfAntennaConfiguration(new java.util.ArrayList<>(java.util.List.of(antenna)));
		WorkstationUHFReader wur = new WorkstationUHFReader();
		wur.setWorkstation(workstation);
		wur.setUhfReaderConfiguration(config);
		// The reader is registered in the local database before the MultiReader is created from
		// it. Offline scans are later counted under the workstation id.
		LocalDatabaseHandler.getInstance().addReader(workstation, config);
		MultiReader reader = Utils.createMultiReader(wur);
		reader.startReader();
		return reader;
	}

	private static void waitForOfflineScans(long workstationID, int count) throws Exception {
		// Polls at most 50 times, 200 ms apart, which is about 10 s. On timeout it returns without
		// failing and leaves the caller's assertion to report.
		for (int i = 0; i < 50 && LocalDatabaseHandler.getInstance().getNumberOfOfflineScansForReader(workstationID) < count; i++) {
			Thread.sleep(200);
		}
	}

	@AfterAll
	static void stopReader() {
		standIn.destroy();
	}

	@Test
	void readsTagsIntoTheLocalDatabaseWhileOffline() throws Exception {
		MultiReader reader = startMultiReader(7, llrpPort);
		// Each line written is one EPC. The first EPC appears twice, yet the test expects 2
		// offline scans for these 3 lines, so the repeated tag counts once.
		Writer epcs = new java.io.OutputStreamWriter(standIn.getOutputStream(), StandardCharsets.US_ASCII);
		epcs.write("300000000000000000000001\n300000000000000000000001\nE28011606000020500000002\n");
		epcs.flush();
		waitForOfflineScans(7, 2);

		assertTrue(reader.isReaderConnected());
		assertEquals(2, LocalDatabaseHandler.getInstance().getNumberOfOfflineScansForReader(7));
		String standInLog = Files.readString(Path.of("reader-standin.log"));
		// The log is passed as the failure message, so a failing assertion prints what the process
		// wrote.
		assertTrue(standInLog.contains("Impinj extensions enabled") && standInLog.contains("started"), standInLog);
		// Removes workstation 7's items from the shared local database after the test.
		LocalDatabaseHandler.getInstance().deleteItemCollection(LocalDatabaseHandler.getInstance().getUniqueItemsToBeProcessed(7));
	}

	@Test
	void connectsAndConfiguresAReaderThatComesUpAfterTheConnectionAttemptsGaveUp() throws Exception {
		// the reader's SSH console on its own port (22), which the reconnection reads the reader's uptime from
		lateReaderIsConfigured(8);
	}

	@Test
	void configuresAReaderThatComesUpLateWithItsConsoleOutOfReach() throws Exception {
		// its console not on port 22: the reader's uptime is not known after the reconnection
		lateReaderIsConfigured(10, "--ssh-port", String.valueOf(TestAppServer.freePort()));
	}

	/**
	 * The reader is created on a free port where nothing listens yet. The 6 s pause lets its
	 * connection attempts fail before the process starts on that port. The loop then waits up to
	 * 60 × 500 ms = 30 s for "started" in the log, and only then feeds one EPC and expects one
	 * scan for this id.
	 */
	private static void lateReaderIsConfigured(long id, String... sshOptions) throws Exception {
		int port = TestAppServer.freePort();
		MultiReader reader = startMultiReader(id, port);
		Thread.sleep(6000);
		assertFalse(reader.isReaderConnected());
		List<String> options = new java.util.ArrayList<>(List.of("--llrp-port", String.valueOf(port)));
		options.addAll(List.of(sshOptions));
		// Any extra options follow the LLRP port. With none given, the process gets no --ssh-port
		// option.
		Process lateStandIn = startStandIn("late-reader-standin.log", options.toArray(new String[0]));
		try {
			for (int i = 0; i < 60 && !Files.readString(Path.of("late-reader-standin.log")).contains("started"); i++) {
				Thread.sleep(500);
			}
			Writer epcs = new java.io.OutputStreamWriter(lateStandIn.getOutputStream(), StandardCharsets.US_ASCII);
			epcs.write("300000000000000000000003\n");
			epcs.flush();
			waitForOfflineScans(id, 1);

			assertTrue(reader.isReaderConnected());
			assertEquals(1, LocalDatabaseHandler.getInstance().getNumberOfOfflineScansForReader(id),
					Files.readString(Path.of("late-reader-standin.log")));
		} finally {
			// Destroyed in finally so that a failed assertion does not leave the process holding
			// the port.
			lateStandIn.destroy();
		}
	}

	@Test
	void aConnectorMadeWithoutPortConnectsToTheLLRPPort() throws Exception {
		// No --llrp-port is given, so the process uses its default port. The connector below gets
		// only a host, so both sides must agree on that default.
		Process standIn5084 = startStandIn("reader-standin-5084.log", "--ssh-port", String.valueOf(TestAppServer.freePort()));
		try {
			Thread.sleep(3000);
			ABSLLRPConnector connector = new ABSLLRPConnector(new RFIDReader(), "127.0.0.1");
			connector.connect();
			assertTrue(connector.isConnected());
			connector.disconnect();
		} finally {
			standIn5084.destroy();
		}
	}

	@Test
	void discoversTheReadersCapabilitiesAndConfiguration() throws Exception {
		// Queries the shared process on llrpPort with a null third argument. The expected numbers
		// are those that process reports.
		UhfReaderConfiguration discovered = new RFIDReader().discoveReaderCapabillitiesAndConfiguration("127.0.0.1", llrpPort, null);

		assertEquals(25882, discovered.getUhfreadermodel().getUhfBrand().getBrandNumber());
		assertEquals("ETSI_302_208", discovered.getUhfRegion().getName());
		assertEquals(4, discovered.getMaxNumberAntennas());
		assertEquals(1000, discovered.getMinPower());
		assertEquals(3000, discovered.getMaxPower());
		assertEquals(4, discovered.getAllUhfReaderFrequency().size());
		assertEquals(2, discovered.getAllUhfAntennaConfiguration().size());
		assertEquals(3000, discovered.getAllUhfAntennaConfiguration().get(0).getTxPowerActual());
	}
}
