/*
 * Exercises the singleton LocalDatabaseHandler against its persistent local database, which all
 * tests share. Each test therefore works on its own reader and workstation IDs, and counts are
 * compared with the count taken before the test. One test runs the offline uploader on its own
 * thread with no application server, to show that a failed upload keeps the scan stored without
 * retrying at full speed. The read helper opens a separate entity manager to check what was
 * persisted.
 */
package com.jalrovik.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.uhf.UHFTagFilter;
import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfRegion;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dto.uhf.ConcentratorConfigurationDTO;
import obvatia.dto.uhf.UniqueItemDTO;

import com.jalrovik.dao.RegionDao;
import com.jalrovik.dao.TagFilterDao;
import com.jalrovik.entities.RegionEntity;
import com.jalrovik.entities.TagFilterEntity;
import com.jalrovik.entities.UniqueItemEntity;
import com.jalrovik.uhf.LocalItemsProcessorRunnable;

import org.junit.jupiter.api.Test;

/**
 * The local database as the concentrator uses it: offline scans, and the configuration received from the server.
 */
class LocalDatabaseHandlerTest {

	private static final LocalDatabaseHandler DB = LocalDatabaseHandler.getInstance();

	private static Workstation workstation(long id) {
		Workstation w = new Workstation(id);
		w.setDescription("Washer " + id);
		w.setBusinessUnit(new BusinessUnit(7));
		return w;
	}

	private static UhfReaderConfiguration reader(long id) {
		UhfReaderConfiguration config = new UhfReaderConfiguration(id);
		config.setIpAddress("127.0.0.1");
		config.setPortNumber(5084);
		config.setUhfRegion(new UhfRegion(3));
		return config;
	}

	private static UniqueItemDTO item(String idCode) {
		return new UniqueItemDTO(idCode, System.currentTimeMillis(), false);
	}

	@Test
	void offlineScansAreStoredOncePerReaderReadBackAndDeleted() {
		DB.addReader(workstation(100), reader(100));
		int storedBefore = DB.countStoredUniqueItemsInLocalDatabase();

		// Item A is in both sets for workstation 100 but is kept once, so the stored count grows
		// by three, not four.
		DB.addUniqueItemSet(Set.of(item("A"), item("B")), 100);
		DB.addUniqueItemSet(Set.of(item("A"), item("C")), 100);

		assertEquals(storedBefore + 3, DB.countStoredUniqueItemsInLocalDatabase());
		assertEquals(3, DB.getNumberOfOfflineScansForReader(100));
		// The workstation is rebuilt from what was stored with its reader, including business unit
		// 7 set in workstation().
		Workstation stored = DB.findWorkstationsForStoredReaders().stream().filter(w -> w.getID() == 100).findFirst().get();
		assertEquals(7, stored.getBusinessUnit().getID());
		List<UniqueItemEntity> toProcess = DB.getUniqueItemsToBeProcessed(100);
		assertEquals(Set.of("A", "B", "C"), toProcess.stream().map(UniqueItemEntity::getIdCode).collect(Collectors.toSet()));

		// Deleting exactly the items handed back for processing brings the count back to where it
		// started.
		DB.deleteItemCollection(toProcess);

		assertEquals(storedBefore, DB.countStoredUniqueItemsInLocalDatabase());
	}

	@Test
	void offlineScansThatCannotBeUploadedWaitForTheNextUpload() throws Exception {
		DB.addReader(workstation(400), reader(400));
		DB.addUniqueItemSet(Set.of(item("D")), 400);
		LocalItemsProcessorRunnable processor = new LocalItemsProcessorRunnable();
		Thread uploader = new Thread(processor);
		uploader.setDaemon(true);
		uploader.start();
		// notifyAll may only be called while holding DB's monitor; the flag is set inside the same
		// block, so a thread woken on DB already sees it.
		synchronized (DB) {
			processor.setShouldProcessItems(true); // no application server: the upload fails
			DB.notifyAll();
		}
		// The first two seconds let the failing upload begin; the uploader's CPU time is then
		// sampled across one more second.
		Thread.sleep(2000);
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		long cpu = threads.getThreadCpuTime(uploader.getId());
		Thread.sleep(1000);
		processor.setShouldStop(true);

		// The limit is 50 ms of CPU time, given in nanoseconds, over that one-second window.
		assertTrue(threads.getThreadCpuTime(uploader.getId()) - cpu < 50_000_000L, "retried at once, again and again");
		// The scan that could not be uploaded is still stored for workstation 400.
		assertEquals(1, DB.getNumberOfOfflineScansForReader(400));
	}

	@Test
	void readerConfigurationsComeBackWithTheirAntennasAndWorkstation() {
		UhfReaderConfiguration config = reader(200);
		UhfAntennaConfiguration antenna = new UhfAntennaConfiguration(201);
		antenna.setAntennaNumber(2);
		antenna.setActive(true);
		antenna.setTxPowerIndex(81);
		antenna.setUhfReaderConfiguration(config);

		// Reader configuration first, then the antenna that points to it, then the workstation
		// link; the read-back expects antenna number 2 and power index 81 under reader 200.
		DB.updateUhfReaderConfiguration(List.of(config));
		DB.updateUhfAntennaConfiguration(List.of(antenna));
		DB.addReader(workstation(200), config);

		assertTrue(DB.hasLocalConfiguration());
		WorkstationUHFReader wur = DB.getReaders().get(0);
		assertEquals(200, wur.getUhfReaderConfiguration().getID());
		assertEquals("127.0.0.1", wur.getUhfReaderConfiguration().getIpAddress());
		assertEquals(5084, wur.getUhfReaderConfiguration().getPortNumber());
		assertEquals(3, wur.getUhfReaderConfiguration().getUhfRegion().getID());
		UhfAntennaConfiguration storedAntenna = wur.getUhfReaderConfiguration().getAllUhfAntennaConfiguration().get(0);
		assertEquals(2, storedAntenna.getAntennaNumber());
		assertEquals(81, storedAntenna.getTxPowerIndex());
		assertEquals("Washer 200", wur.getWorkstation().getDescription());
	}

	@Test
	void theOtherReadersComeBackBesideAConfigurationOfNoWorkstationOrOfTwo() {
		// Configuration 300 gets no workstation, and 302 is linked to both workstation 302 and
		// 303.
		DB.updateUhfReaderConfiguration(List.of(reader(300), reader(301), reader(302)));
		DB.addReader(workstation(301), reader(301));
		DB.addReader(workstation(302), reader(302));
		DB.addReader(workstation(303), reader(302));

		// Only 301 and 302 are expected: 300, with no workstation, is not returned, and 302 counts
		// once because the IDs are collected into a set.
		assertEquals(Set.of(301L, 302L), DB.getReaders().stream().map(r -> r.getUhfReaderConfiguration().getID()).collect(Collectors.toSet()));
	}

	@Test
	void generalConfigurationRegionsAndTagFiltersReplaceThePreviousOnes() {
		ConcentratorConfigurationDTO dto = new ConcentratorConfigurationDTO();
		dto.setPlantCode("P1");
		dto.setPort(8095);
		// The second update with the same DTO replaces the first, so the port read back is 8096
		// while plant code P1 remains.
		DB.updateGeneralConfiguration(dto);
		dto.setPort(8096);
		DB.updateGeneralConfiguration(dto);

		UhfRegion region = new UhfRegion(3);
		region.setName("ETSI_302_208");
		// Region 2 is replaced by region 3, so one region is left, carrying the second region's
		// name.
		DB.updateRegions(List.of(new UhfRegion(2)));
		DB.updateRegions(List.of(region));

		UHFTagFilter filter = new UHFTagFilter();
		filter.setID(5);
		filter.setScanPrefixFilter("3000");
		DB.updateTagFilters(List.of(filter));

		assertEquals(8096, DB.getGeneralConfiguration().getPort());
		assertEquals("P1", DB.getGeneralConfiguration().getPlantCode());
		List<RegionEntity> regions = read(em -> new RegionDao(em).findAll());
		assertEquals(1, regions.size());
		assertEquals("ETSI_302_208", regions.get(0).getName());
		List<TagFilterEntity> filters = read(em -> new TagFilterDao(em).findAll());
		assertEquals("3000", filters.get(0).getScanPrefixFilter());
	}

	/**
	 * Opens its own factory and entity manager on the handler's database file, copies the result
	 * into a new list before closing both, and closes them even when the query throws.
	 */
	private static <T> List<T> read(Function<EntityManager, List<T>> query) {
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("$objectdb/localdb/uhfserver.odb");
		EntityManager em = emf.createEntityManager();
		try {
			return new ArrayList<>(query.apply(em));
		} finally {
			em.close();
			emf.close();
		}
	}
}
