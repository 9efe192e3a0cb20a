/*
 * Starts a GreenMail SMTP server, then the application server with that SMTP port, and keeps the
 * UhfMgr bridge for all tests; count checks the effects in the database through a separate JDBC
 * connection. The tests read the sample data (concentrator CONC01, plant P1, workstation 1, reader
 * 1), and some of them write to it: the licence test inserts a PLANT_MODULE row and the reader
 * test changes the reader's status. They rely on the sample database that start creates anew.
 */
package com.jalrovik.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.uhf.IUhfMgr;
import obvatia.bl.uhf.UHFTagFilter;
import obvatia.dto.uhf.ConcentratorConfigurationDTO;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.LicenseCheckerUHFConcentratorDTO;
import obvatia.dto.uhf.MonitorWorkstationDTO;
import obvatia.dto.uhf.UniqueItemDTO;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.jalrovik.util.Utils;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The application server's UhfMgr called through the remote bridge, as the concentrator calls it,
 * against the sample database.
 */
class UhfMgrBridgeTest {

	/**
	 * Started before the application server, whose properties get its SMTP port.
	 */
	private static GreenMail mailServer;
	private static IUhfMgr uhfMgr;

	@BeforeAll
	static void start() throws Exception {
		mailServer = new GreenMail(new ServerSetup(TestAppServer.freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		uhfMgr = TestAppServer.startAndConnect(mailServer.getSmtp().getPort()).getUhfMgr();
	}

	@AfterAll
	static void stop() {
		obvatia.bl.Main.stop();
		mailServer.stop();
	}

	private static int count(String sql) throws SQLException {
		// Reads column 1 of the first row; callers ask for a single count or value.
		try (Connection c = TestAppServer.database(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void givesTheSampleConcentratorsConfigurationAndNullForAnUnknownCode() throws Exception {
		// CONC01 is a concentrator of the sample data, on plant P1.
		ConcentratorConfigurationDTO config = uhfMgr.getConcentratorConfiguration("CONC01");

		assertEquals("P1", config.getPlantCode());
		assertEquals(8095, config.getPort());
		assertEquals("127.0.0.1", config.getUhfReaders().get(0).getUhfReaderConfiguration().getIpAddress());
		assertEquals(5084, config.getUhfReaders().get(0).getUhfReaderConfiguration().getPortNumber());
		assertEquals(2, config.getUhfReaders().get(0).getUhfReaderConfiguration().getAllUhfAntennaConfiguration().size());
		assertEquals(1, config.getUhfRegions().size());
		// The concentrator gets every tag filter, so the count matches all UHFTagFilter rows.
		assertEquals(config.getUhfTagFilters().size(), uhfMgr.genericGetAll(null, UHFTagFilter.class).size());
		// An unknown code gives null rather than an exception.
		assertNull(uhfMgr.getConcentratorConfiguration("UNKNOWN"));
		assertTrue(uhfMgr.serverIsUpAndRunning());
	}

	@Test
	void storesAndProcessesASubBatchThenDeletesTheBatch() throws Exception {
		Workstation workstation = new Workstation(1);
		workstation.setBusinessUnit(new BusinessUnit(1));
		// The server assigns the created batch a positive ID.
		MultiReadScanBatch batch = uhfMgr.createMultiReadScanBatch(Utils.createMultiReadScanBatch(workstation));
		assertTrue(batch.getID() > 0);

		// The third argument of each UniqueItemDTO decides CONTAINER_TAG: true is stored as 1 and
		// false as 0, as the counts below check.
		uhfMgr.registerScannedItems(batch.getID(), 1,
				Set.of(new UniqueItemDTO("C0FFEE01", 1L, true), new UniqueItemDTO("AB1234", System.currentTimeMillis(), false)));

		assertEquals(1, count("SELECT COUNT(*) FROM SCAN WHERE ID_CODE = 'C0FFEE01' AND CONTAINER_TAG = 1 AND WORKSTATION_ID = 1"));
		assertEquals(1, count("SELECT COUNT(*) FROM SCAN WHERE ID_CODE = 'AB1234' AND CONTAINER_TAG = 0"));

		uhfMgr.deleteMultiReadScanBatch(batch.getID());

		// Deleting the batch removes its MULTI_READ_SCAN_BATCH row; the SCAN rows are not checked.
		assertEquals(0, count("SELECT COUNT(*) FROM MULTI_READ_SCAN_BATCH WHERE ID = " + batch.getID()));
	}

	@Test
	void readerGoingFromConnectedToDisconnectedSendsOneMail() throws Exception {
		// Two connected reports (1), then a disconnected one (-1): only the change sends a mail,
		// and the repeated 1 sends none.
		uhfMgr.updateStatusForUnattendedUhfReaderConfiguration(List.of(1L), 1);
		uhfMgr.updateStatusForUnattendedUhfReaderConfiguration(List.of(1L), 1);
		uhfMgr.updateStatusForUnattendedUhfReaderConfiguration(List.of(1L), -1);

		// Waits up to 5 seconds for one mail, then checks that exactly one has arrived.
		assertTrue(mailServer.waitForIncomingEmail(5000, 1));
		assertEquals(1, mailServer.getReceivedMessages().length);
		// The last status reported, -1, is the one stored for reader 1.
		assertEquals(-1, count("SELECT STATUS FROM UHF_READER_STATUS WHERE UHF_READER_CONFIGURATION_ID = 1"));
	}

	@Test
	void licenceInfoOnlyWhenTheStoredValueIsExceeded() throws Exception {
		// With no licence value stored for P1, no info is given.
		assertNull(uhfMgr.getConcentratorLicenseExceedingInfo("P1"));

		try (Connection c = TestAppServer.database()) {
			// A stored maximum of 0 UHF readers against the 1 the server counts makes the info
			// appear.
			c.createStatement().executeUpdate("INSERT INTO PLANT_MODULE (PLANT_ID, MODULE, MODULE_VALUE) VALUES (1, 'UHFREADER', '0')");
		}
		LicenseCheckerUHFConcentratorDTO info = uhfMgr.getConcentratorLicenseExceedingInfo("P1");

		assertEquals(0, info.getLicenseMaxValue());
		assertEquals(1, info.getLicenseExceededValue());
	}

	@Test
	void monitorCallsAnswerFromThePlant() throws Exception {
		assertEquals("P1", uhfMgr.getPlantByCode("P1").getCode());
		assertEquals(8, uhfMgr.getNumberOfHoursForGraphDisplay(1));
		Map<TransactionType, List<MonitorWorkstationDTO>> workstations = uhfMgr.getWorkstationsForTransactionTypes(1, 0);
		// Workstation 1 must be listed under at least one transaction type.
		assertTrue(workstations.values().stream().flatMap(List::stream).anyMatch(w -> w.getWorkstationID() == 1));
		// With default filter options only a non-null answer is checked.
		assertNotNull(uhfMgr.findProductionProcessBuffersPerPlant(1, new FilterOptionsMonitorSelectionDTO()));
	}
}
