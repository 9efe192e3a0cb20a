/*
 * Runs a UHF reader service that switches between an online mode, where work goes to the remote
 * server, and an offline mode, keeping one processor object that matches the current mode.
 * initialize must run first: it creates every executor and the reader list, starts the local items
 * runnable, and then goes offline, which sets the first processor. connectionEstablished refreshes
 * tag filters, goes online after a version check, and on first connect or without local
 * configuration stores the concentrator configuration and builds readers from it; reconnecting
 * builds readers from the local database instead. Barcode and batch calls go to the current
 * processor, and light signals follow the mode and the time spent offline.
 */
package com.jalrovik.uhf;

import obvatia.bl.Version;
import obvatia.bl.VersionDto;
import obvatia.bl.VersionEnum;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.uhf.UHFTagFilter;
import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dto.uhf.ConcentratorConfigurationDTO;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.RemoteInvocation;

import com.jalrovik.config.ConfigurationManager;
import com.jalrovik.db.LocalDatabaseHandler;
import com.jalrovik.http.java.UhfConsoleHeaderInfo;
import com.jalrovik.log.Logger;
import com.jalrovik.proxy.IConnectionAwareListener;
import com.jalrovik.proxy.ProxyUhfAppServer;
import com.jalrovik.util.LicenseCheckerRunnable;
import com.jalrovik.util.NamedThreadFactory;
import com.jalrovik.util.SpeedWayConnectCheckerRunnable;
import com.jalrovik.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class UhfServerManager implements IConnectionAwareListener {
	/**
	 * Monitor for mode switches, so processor, offlineMode and timeOffline change together;
	 * offlineMode itself is atomic and is read elsewhere without this lock.
	 */
	private final Object LOCK = new Object();

	/**
	 * Starts false so that the goOffline call at the end of initialize really switches and sets a
	 * processor.
	 */
	private AtomicBoolean offlineMode = new AtomicBoolean(false);

	/**
	 * Null until initialize; replaced with a new online or offline instance on each mode switch.
	 */
	private IUhfServerProcessor processor;

	/**
	 * Copy-on-write, so the loops in stopReaders and updateAllReadersStatus walk a snapshot while
	 * readers are added; the list is also the monitor that connectionEstablished and reconnecting
	 * share.
	 */
	private List<MultiReader> multiReaders;

	private ExecutorService localItemsExecutor;

	private ExecutorService lightsExecutorService;

	private ScheduledExecutorService uhfReaderStatusExecutor;

	private ScheduledExecutorService speedWayConnectCheckerExecutor;

	private ExecutorService licenseCheckerExecutor;

	private LocalItemsProcessorRunnable localItemsProcessor;

	private boolean developerMode;

	/**
	 * -1 while online, otherwise the millisecond time of the last switch to offline; signalLights
	 * subtracts it from the current time.
	 */
	private long timeOffline = -1;

	/**
	 * Workstation ID to a time; each update overwrites the previous entry for that workstation.
	 */
	private ConcurrentMap<Long, Long> lastTimeScansPerWorkstation;

	/**
	 * Null until the first successful fetch in connectionEstablished; a failed fetch keeps the
	 * previous list.
	 */
	private List<UHFTagFilter> tagFilterList;

	private UhfServerManager() {
	}

	/**
	 * Holder idiom: the instance is built on the first getInstance call, and JVM class
	 * initialization makes that creation happen once.
	 */
	private static final class SingletonHolder {
		private static final UhfServerManager INSTANCE = new UhfServerManager();
	}

	public static UhfServerManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Creates all executors and shared collections, so every other method that uses them depends
	 * on this call.
	 */
	public void initialize(boolean developerMode) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.initialize.");
		}
		multiReaders = new CopyOnWriteArrayList<>();
		localItemsProcessor = new LocalItemsProcessorRunnable();

		final ThreadFactory localItemsFactory = new NamedThreadFactory(
				"LocalItemsService-");
		localItemsExecutor = Executors.newSingleThreadExecutor(localItemsFactory);

		final ThreadFactory uhfReaderStatusFactory = new NamedThreadFactory("UHFReaderStatusService-");
		uhfReaderStatusExecutor = Executors.newSingleThreadScheduledExecutor(uhfReaderStatusFactory);

		final ThreadFactory lightsExecutorFactory = new NamedThreadFactory(
				"LightsExecutorService-");
		lightsExecutorService = Executors.newCachedThreadPool(lightsExecutorFactory);

		this.developerMode = developerMode;
		// The runnable starts on its own thread right away; whether it processes items is switched
		// later through setShouldProcessItems.
		localItemsExecutor.execute(localItemsProcessor);

		final ThreadFactory licenseCheckerFactory = new NamedThreadFactory(
				"licenseCheckerServiceUHFServerMgr-");
		licenseCheckerExecutor = Executors.newCachedThreadPool(licenseCheckerFactory);

		final ThreadFactory speedWayConnectCheckerFactory = new NamedThreadFactory(
				"SpeedWayConnectCheckerService-");
		speedWayConnectCheckerExecutor = Executors.newSingleThreadScheduledExecutor(speedWayConnectCheckerFactory);
		// First run after one minute, then six minutes after each run ends, because the delay is
		// fixed rather than the rate.
		speedWayConnectCheckerExecutor.scheduleWithFixedDelay(new SpeedWayConnectCheckerRunnable(), 1, 6,
				TimeUnit.MINUTES);
		this.lastTimeScansPerWorkstation = new ConcurrentHashMap<>();

		// offlineMode is still false here, so this really switches: the service starts offline
		// until connectionEstablished is called.
		goOffline();
	}

	/**
	 * The reader is used only for the light flicker; the barcodes go to whichever processor
	 * matches the current mode.
	 */
	public void sendBarcodesToProcess(long batchID, MultiReader mr, long workstationID,
									  int subatch, Set<UniqueItemDTO> barcodes) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.sendBarcodesToProcess. Workstation " + workstationID
					+ " subatch " + subatch + " barcodes " + barcodes);
		}
		processor.sendBarcodesToProcess(batchID, workstationID, subatch, barcodes);
		// Only the exact value "Y" starts the flicker; any other value, null included, skips it.
		if ("Y".equals(ConfigurationManager.getInstance().getLightsEnabled())) {
			// Submitted to the cached pool so the caller does not wait through the 100 ms pause in
			// dropLightsReaders.
			lightsExecutorService.submit(() -> dropLightsReaders(mr));
		}
	}

	public MultiReadScanBatch createMultiReadScanBatch(MultiReadScanBatch batch) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.createMultiReadScanBatch. " + batch);
		}
		return processor.createMultiReadScanBatch(batch);
	}

	public void deleteMultiReadScanBatch(long batchID) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.deleteMultiReadScanBatch. MultiReadScanBatch batch " + batchID);
		}
		processor.deleteMultiReadScanBatch(batchID);
	}

	/**
	 * Existing readers are stopped and cleared first, so the list ends up holding one new reader
	 * per entry in uhfReaders.
	 */
	private void createReaders(List<WorkstationUHFReader> uhfReaders, boolean online) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.createReaders " + uhfReaders + " --- " + online);
		}
		stopReaders();
		for (WorkstationUHFReader ur : uhfReaders) {
			createAndStartReader(online, ur);
		}
		// Each call adds a periodic status update on the single status thread, first after one
		// minute and then every minute.
		uhfReaderStatusExecutor.scheduleAtFixedRate(this::updateAllReadersStatus, 1, 1, TimeUnit.MINUTES);
	}

	private void createAndStartReader(boolean online, WorkstationUHFReader ur) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.createAndStartReader. online " + online
					+ " WorkstationUHFReader " + ur);
		}
		// Stored before the reader is created, so a later offline start can rebuild it from
		// LocalDatabaseHandler.getReaders.
		addReaderInLocalDatabase(online, ur);
		MultiReader mr = Utils.createMultiReader(ur);
		multiReaders.add(mr);
		mr.startReader();
	}

	private void addReaderInLocalDatabase(boolean online, WorkstationUHFReader ur) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.addReaderInLocalDatabase. online " + online
					+ " WorkstationUHFReader " + ur);
		}
		// Offline readers already come from the local database, so nothing is written back for
		// them.
		if (online) {
			LocalDatabaseHandler.getInstance().addReader(ur.getWorkstation(), ur.getUhfReaderConfiguration());
		}
	}

	public void stopReaders() {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.stopReaders.");
		}
		// Each stopReader failure is caught, so one bad reader does not keep the others running;
		// the list is cleared in every case.
		for (MultiReader mr : multiReaders) {
			try {
				mr.stopReader();
			} catch (Exception e) {
				Logger.debug("Problem stopping reader ");
			}
		}
		multiReaders.clear();
	}

	@Override
	public void connectionEstablished(boolean reconnect) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.connectionEstablished. reconnect " + reconnect);
		}
		retrieveAndUpdateUHFTagFilterListFromOnlineDB();
		goOnline();
		if (!LocalDatabaseHandler.getInstance().hasLocalConfiguration() || !reconnect) {
			updateDBConfiguration();
			// Shares the multiReaders monitor with reconnecting, so the empty check and the
			// creation cannot interleave and readers are not built twice.
			synchronized (multiReaders) {
				if (multiReaders.isEmpty()) {
					createReadersOnline();
				}
			}
			Main.startJettyServerAndVerifyPort();
		}
		// Header refresh and license check run on every connection, reconnects included.
		UhfConsoleHeaderInfo.getInstance().refreshUhfHeaderInfo();
		licenseCheckerExecutor.submit(new LicenseCheckerRunnable());
	}

	private void updateDBConfiguration() {
		String concentratorCode = ConfigurationManager.getInstance().getConcentratorCode();
		// A null configuration means the concentrator code is unknown to the server and the
		// application exits; server errors are only logged, so the stored configuration stays as
		// it was.
		try {
			ConcentratorConfigurationDTO cc = ProxyUhfAppServer.getInstance().getUhfMgr()
					.getConcentratorConfiguration(concentratorCode);
			if (cc == null) {
				Logger.error("Concentrator " + concentratorCode + " doesn't exist. Application will exit.");
				Main.shutdownAndExit();
			}
			storeConfigurations(cc);
		}
		catch (ServerArchipelException e) {
			Logger.log(e);
		}
	}

	/**
	 * Fetches and stores the concentrator configuration again, then builds online readers from it;
	 * on a server error nothing is created and the list stays empty.
	 */
	private void createReadersOnline() {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.createReadersOnline.");
		}
		try {
			String concentratorCode = ConfigurationManager.getInstance().getConcentratorCode();
			List<WorkstationUHFReader> uhfReaders = storeConfigurations(
					ProxyUhfAppServer.getInstance().getUhfMgr().getConcentratorConfiguration(concentratorCode));
			createReaders(uhfReaders, true);
		} catch (ServerArchipelException e) {
			Logger.log(e);
		}
	}

	private void createReadersOffline() {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.createReadersOffline.");
		}
		// online is false, so these readers are not written back to the local database.
		List<WorkstationUHFReader> uhfReaders = LocalDatabaseHandler.getInstance().getReaders();
		createReaders(uhfReaders, false);
	}

	/**
	 * Sets only the flag from the server check; processor, timeOffline and local items processing
	 * are left unchanged.
	 */
	public void testConnection() throws ServerArchipelException {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.testConnection.");
		}
		offlineMode.set(!processor.serverIsUpAndRunning());
	}

	@Override
	public void connectionDropped(RemoteInvocation i) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.connectionDropped.");
		}
		goOffline();
	}

	/**
	 * Returns early when already online, so repeated connection events keep the current processor.
	 * A failed version check ends the application before any state changes.
	 */
	private void goOnline() {
		synchronized (LOCK) {
			if (!offlineMode.get()) {
				return;
			}
			Logger.info("Switch to ONLINE mode");
			if (!developerMode) {
				checkVersions();
			}
			processor = new OnlineModeProcessor();
			offlineMode.set(false);
			timeOffline = -1;
			enableLocalItemsProcessor();
		}
		// Runs after the lock is released, so remote status calls do not hold LOCK; it does
		// nothing when there are no readers.
		updateAllReadersStatus();
	}

	/**
	 * Fetches every UHFTagFilter from the server and mirrors the list into the local database.
	 */
	private void retrieveAndUpdateUHFTagFilterListFromOnlineDB() {
		try {
			tagFilterList =
					ProxyUhfAppServer
							.getInstance()
							.getUhfMgr()
							.genericGetAll(null, UHFTagFilter.class);
			LocalDatabaseHandler.getInstance().updateTagFilters(tagFilterList);
		} catch (ServerArchipelException e) {
			Logger.log(e);
		}
	}

	/**
	 * notifyAll must be called while holding the monitor of the same object, which is why the flag
	 * change and the wake-up share this block.
	 */
	private void enableLocalItemsProcessor() {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.enableLocalItemsProcessor.");
		}
		synchronized (LocalDatabaseHandler.getInstance()) {
			localItemsProcessor.setShouldProcessItems(true);
			LocalDatabaseHandler.getInstance().notifyAll();
		}
	}

	/**
	 * Three checks, each ending the application on failure: local UHF server versions against
	 * local server-api versions, the remote server version and patch against local server-api,
	 * then the patch versions on their own.
	 */
	private void checkVersions() {
		try {
			// Loads the class named by the enum before reading versions; a ClassNotFoundException
			// reaches the generic catch and the application exits.
			Class.forName(VersionEnum.UHFSERVER.getClassToInstantiate());
			ArrayList<VersionDto> uhfServerVersion = Version.getInstance()
					.fillVersionGeneric(Logger.getErrorLog(), VersionEnum.UHFSERVER);
			// An empty version list throws here, and the generic catch below then exits.
			VersionDto localUhfServerApiVersion = uhfServerVersion.get(0);
			VersionDto localUhfServerPatchVersion = null;
			if (uhfServerVersion.size() > 1) {
				localUhfServerPatchVersion = uhfServerVersion.get(1);
			}

			Class.forName(VersionEnum.SERVER_API.getClassToInstantiate());
			ArrayList<VersionDto> serverApiVersion = Version.getInstance()
					.fillServerVersion(Logger.getErrorLog(), VersionEnum.SERVER_API);
			VersionDto localServerApiVersion = serverApiVersion.get(0);
			VersionDto localServerPatchVersion = null;
			if (serverApiVersion.size() > 1) {
				localServerPatchVersion = serverApiVersion.get(1);
			}

			if (!Version.compareVersions(uhfServerVersion, serverApiVersion, false)) {
				Logger.info("UHF Server Version: " + localUhfServerApiVersion +
						(localUhfServerPatchVersion != null ? " Patch: " +
								localUhfServerPatchVersion : ""));
				Logger.info("Server Version: " + localServerApiVersion +
						(localServerPatchVersion != null ? " Patch: " +
								localServerPatchVersion : ""));
				throw new InvalidVersionException("Uhf server version/hash and local server-api version aren't the same");
			}

			VersionDto remoteServerVersion = ProxyUhfAppServer.getInstance().getAppServerMgr()
					.getServerVer();
			VersionDto remoteServerPatchVersion = ProxyUhfAppServer.getInstance().getAppServerMgr()
					.getPatchServerVer();
			ArrayList<VersionDto> remoteServerApiVersion = new ArrayList<>();
			remoteServerApiVersion.add(remoteServerVersion);
			if (remoteServerPatchVersion != null) {
				remoteServerApiVersion.add(remoteServerPatchVersion);
			}

			if (!Version.compareVersions(remoteServerApiVersion, serverApiVersion,
					false)) {
				Logger.info("Local Server Version: " + localServerApiVersion +
						(localServerPatchVersion != null ? " Patch: " +
								localServerPatchVersion : ""));
				Logger.info("Remote Server Version: " + remoteServerVersion +
						(remoteServerPatchVersion != null ? " Patch: " +
								remoteServerPatchVersion : ""));
				throw new InvalidVersionException("Remote server version/hash and local server-api version aren't the same");
			}

			// The XOR is true when exactly one side has a patch: a remote patch with no local
			// patch exits, and no patch on either side passes. When both have one,
			// isVersionCompatibleTo decides.
			if (remoteServerPatchVersion != null ^ localServerPatchVersion != null || remoteServerPatchVersion != null && localServerPatchVersion != null && !remoteServerPatchVersion.isVersionCompatibleTo(localServerPatchVersion)) {
				Logger.info("Local Server Version: " + localServerApiVersion +
						(localServerPatchVersion != null ? " Patch: " +
								localServerPatchVersion : ""));
				Logger.info("Remote Server Version: " + remoteServerVersion +
						(remoteServerPatchVersion != null ? " Patch: " +
								remoteServerPatchVersion : ""));
				throw new InvalidVersionException("Invalid local server patch version vs remote server patch version!");
			}

			Logger.info("UHF Server Version: " + localUhfServerApiVersion +
					(localUhfServerPatchVersion != null ? " Patch: " +
							localUhfServerPatchVersion : ""));
			Logger.info("Server Version: " + localServerApiVersion +
					(localServerPatchVersion != null ? " Patch: " +
							localServerPatchVersion : ""));
			Logger.info("Remote Server Version: " + remoteServerVersion +
					(remoteServerPatchVersion != null ? " Patch: " +
							remoteServerPatchVersion : ""));
		}
		catch (InvalidVersionException ive) {
			// Logs the exception's original message as an error, then the full exception, before
			// exiting.
			Logger.error(ive.getOriginalMessage());
			Logger.log(ive);
			Main.shutdownAndExit();
		}
		catch (Exception e) {
			Logger.log(e);
			Main.shutdownAndExit();
		}
	}

	/**
	 * Returns early when already offline, so timeOffline keeps the time of the first drop instead
	 * of being reset.
	 */
	private void goOffline() {
		synchronized (LOCK) {
			if (offlineMode.get()) {
				return;
			}
			Logger.info("Switch to OFFLINE mode");
			processor = new OfflineModeProcessor();
			offlineMode.set(true);
			timeOffline = System.currentTimeMillis();
			// Records the moment of the drop as the last connection time shown in the console
			// header.
			UhfConsoleHeaderInfo.getInstance().setTimeOfLastConnection(System.currentTimeMillis());
			disableLocalItemsProcessor();
		}
	}

	private void disableLocalItemsProcessor() {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.disableLocalItemsProcessor.");
		}
		synchronized (LocalDatabaseHandler.getInstance()) {
			localItemsProcessor.setShouldProcessItems(false);
			LocalDatabaseHandler.getInstance().notifyAll();
		}
	}

	/**
	 * Skipped when initialize never ran or the executor is already shut down. Processing is
	 * enabled and waiting threads are woken before shutdown, then it waits up to five seconds.
	 */
	public void shutdownLocalItemsProcessor() {
		if (localItemsExecutor != null && !localItemsExecutor.isShutdown() && !localItemsExecutor.isTerminated()) {
			synchronized (LocalDatabaseHandler.getInstance()) {
				localItemsProcessor.setShouldProcessItems(true);
				LocalDatabaseHandler.getInstance().notifyAll();
			}
			localItemsExecutor.shutdown();
			try {
				localItemsExecutor.awaitTermination(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * Waits up to five seconds, then returns even if a status update is still running.
	 */
	public void shutdownUhfReaderStatusExecutor() {
		uhfReaderStatusExecutor.shutdown();
		try {
			uhfReaderStatusExecutor.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Logger.log(e);
		}
	}
	
	/**
	 * Waits up to five seconds; on interruption it logs and restores the thread's interrupt flag.
	 */
	public void shutdownLightExecutorService() {
		lightsExecutorService.shutdown();
		try {
			lightsExecutorService.awaitTermination(5L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Logger.log(e);
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Same pattern as the light shutdown: five second wait, and the interrupt flag is restored.
	 */
	public void shutdownSpeedwayConnectChecker() {
		speedWayConnectCheckerExecutor.shutdown();
		try {
			speedWayConnectCheckerExecutor.awaitTermination(5L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Logger.log(e);
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Returns the live list, not a copy; iterating it gives a snapshot because the list is
	 * copy-on-write.
	 */
	public List<MultiReader> getMultiReaders() {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.getMultiReaders. Multireaders: " + multiReaders);
		}
		return multiReaders;
	}

	public boolean isOffline() {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.isOffline. Offline " + offlineMode.get());
		}
		return offlineMode.get();
	}

	public LocalItemsProcessorRunnable getLocalItemsProcessor() {
		return localItemsProcessor;
	}

	private List<WorkstationUHFReader> storeConfigurations(ConcentratorConfigurationDTO configuration)
			throws ServerArchipelException {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.storeConfigurations. configuration " + configuration);
		}
		LocalDatabaseHandler.getInstance().updateRegions(configuration.getUhfRegions());
		LocalDatabaseHandler.getInstance().updateTagFilters(configuration.getUhfTagFilters());
		List<UhfReaderConfiguration> uhfReaderConfigurations =
				mapUhfReaderConfigurations(configuration.getUhfReaders());
		LocalDatabaseHandler.getInstance().updateUhfReaderConfiguration(uhfReaderConfigurations);
		List<UhfAntennaConfiguration> uhfAntennaConfigurations =
				mapUhfAntennaConfigurations(configuration.getUhfReaders());
		LocalDatabaseHandler.getInstance().updateUhfAntennaConfiguration(uhfAntennaConfigurations);
		LocalDatabaseHandler.getInstance().updateGeneralConfiguration(configuration);
		return configuration.getUhfReaders();
	}

	private List<UhfAntennaConfiguration> mapUhfAntennaConfigurations(List<WorkstationUHFReader> uhfReaders) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.mapUhfAntennaConfigurations. uhfReaders " + uhfReaders);
		}
		List<UhfAntennaConfiguration> uhfAntennaConfigurations =
				uhfReaders.stream()
						.flatMap(u -> u.getUhfReaderConfiguration().getAllUhfAntennaConfiguration().stream())
						.collect(Collectors.toList());

		if (Logger.isDebugEnabled()) {
			Logger.debug("Retrieved UhfServerManager.mapUhfAntennaConfigurations. uhfAntennaConfigurations " + uhfAntennaConfigurations);
		}
		return uhfAntennaConfigurations;
	}

	private List<UhfReaderConfiguration> mapUhfReaderConfigurations(List<WorkstationUHFReader> uhfReaders) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.mapUhfReaderConfigurations. uhfReaders " + uhfReaders);
		}
		List<UhfReaderConfiguration> uhfReaderConfigurations =
				uhfReaders.stream()
						.map(WorkstationUHFReader::getUhfReaderConfiguration)
						.collect(Collectors.toList());

		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.mapUhfReaderConfigurations. uhfReaderConfigurations " + uhfReaderConfigurations);
		}
		return uhfReaderConfigurations;
	}

	private void updateAllReadersStatus() {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.updateStatusReaders. offlineMode " + offlineMode
					+ " multiReaders " + multiReaders);
		}
		// Skipped while offline, before initialize has created the list, and when there are no
		// readers.
		if(!offlineMode.get() && multiReaders != null && !multiReaders.isEmpty()) {
			for (MultiReader m : multiReaders) {
				calculateAndUpdateReaderStatus(m);
			}
		}
	}

	private void calculateAndUpdateReaderStatus(MultiReader m) {
		if(Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.updateStatusForMultiReader. MultiReader " + m);
		}

		// 1 = connected, -1 = disconnected
		int readerStatus = m.isReaderConnected()?1:-1;

		if (Logger.isDebugEnabled()) {
			Logger.debug("Called UhfServerManager.updateStatusForMultiReader. status " + readerStatus);
		}
		// One remote call per reader, each with a single-element list.
		updateReaderStatus(List.of(m), readerStatus);
	}

	/**
	 * Maps each reader to its reader configuration ID and sends them all in one remote call;
	 * offline this does nothing, and server errors are only logged.
	 */
	public void updateReaderStatus(List<MultiReader> readers, int readerStatus) {
		if(!offlineMode.get()) {
			List<Long> readerConfigurations =
					readers.stream()
							.map(mr -> mr.getWorkstationUHFReader().getUhfReaderConfiguration().getID())
							.collect(Collectors.toList());
			try {
				ProxyUhfAppServer.getInstance()
						.getUhfMgr()
						.updateStatusForUnattendedUhfReaderConfiguration
								(readerConfigurations, readerStatus);
			} catch (ServerArchipelException e) {
				Logger.log(e);
			}
		}
	}

	// Yellow while offline for less than 30 minutes, red after that, green when online
	public void signalLights(MultiReader mr, boolean state) {
		if (offlineMode.get()) {
			// 1800000 ms is 30 minutes: offline for 10 minutes gives 600000, below the limit, so
			// yellow; after 45 minutes, 2700000 gives red.
			if ((System.currentTimeMillis() - timeOffline) < 1800000L) {
				signalLightDevice(mr, MultiReader.YELLOW_LIGHT, state);
			}
			else {
				signalLightDevice(mr, MultiReader.RED_LIGHT, state);
			}
		}
		else {
			signalLightDevice(mr, MultiReader.GREEN_LIGHT, state);
		}
	}
	
	/**
	 * Switches the mode's light off and back on after 100 ms; if the sleep is interrupted, the
	 * second call is skipped and the light stays off.
	 */
	private void dropLightsReaders(MultiReader mr) {
		try {
			signalLights(mr, false);
			Thread.sleep(100);
			signalLights(mr, true);
		} catch (InterruptedException ie) {
			if (Logger.isDebugEnabled()) {
				Logger.debug("Called UhfServerManager.dropLightsReaders. MultiReader " + mr);
			}
		}
	}
	
	public void signalLightDevice(MultiReader mr, int light, boolean state) {
		// Only "N" disables lights here; "Y", null or any other value drives the reader, though
		// sendBarcodesToProcess flickers only on "Y".
		if ("N".equals(ConfigurationManager.getInstance().getLightsEnabled())) {
			return;
		}
		switch (light) {
			case MultiReader.RED_LIGHT:
				mr.enableRedLight(state);
				break;
			case MultiReader.YELLOW_LIGHT:
				mr.enableYellowLight(state);
				break;
			case MultiReader.GREEN_LIGHT:
				mr.enableGreenLight(state);
				break;
			// A light code other than the three constants is ignored.
			default:
				break;
		}
	}

	@Override
	public void reconnecting() {
		synchronized (multiReaders){
			if (multiReaders.isEmpty()) {
				createReadersOffline();
			}
		}
	}

	/**
	 * Delegates to the processor for the current mode, so the online and offline cases behave
	 * differently.
	 */
	public void updateReadersStatusForShutdown() {
		processor.updateReadersStatusForShutdown();
	}

	public ConcurrentMap<Long, Long> getLastTimeScansPerWorkstation() {
		return lastTimeScansPerWorkstation;
	}

	public void updateLastTimeScansPerWorkstation(long workstationID, long time) {
		// Overwrites any earlier time for the same workstation.
		lastTimeScansPerWorkstation.put(workstationID, time);
	}

	public List<UHFTagFilter> getTagFilterList() {
		// May be null if no fetch from the server has succeeded yet.
		return tagFilterList;
	}
}
