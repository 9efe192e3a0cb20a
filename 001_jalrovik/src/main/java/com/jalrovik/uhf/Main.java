/*
 * Boots the concentrator process: main reads command-line flags, loads configuration and logging,
 * builds the shared managers, threads and executors, connects to the application server, then
 * starts the background work and the console HTTP server. initializeVariables must run before
 * startThreadsAndRunnables, because the static thread, executors and runnables it creates are used
 * there and again by shutdown. The JVM shutdown hook and shutdownAndExit both lead into shutdown,
 * where an AtomicBoolean lets only the first call do the work. Any Throwable during startup is
 * only logged, so main returns without stopping threads that were already started.
 */
package com.jalrovik.uhf;

import obvatia.bl.Version;
import obvatia.bl.VersionDto;
import obvatia.bl.VersionEnum;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.AppServerNotFoundException;
import obvatia.util.ABSFolders;
import obvatia.util.SingletonException;

import com.jalrovik.config.ConfigurationManager;
import com.jalrovik.db.LocalDatabaseHandler;
import com.jalrovik.http.java.JettyServerRestartRunnable;
import com.jalrovik.http.java.UhfConsoleHeaderInfo;
import com.jalrovik.log.Logger;
import com.jalrovik.proxy.ConnectionRetryThread;
import com.jalrovik.proxy.ProxyUhfAppServer;
import com.jalrovik.test.RmiCallsGeneratorThread;
import com.jalrovik.util.LicenseCheckerRunnable;
import com.jalrovik.util.NamedThreadFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main class of console responsible with initialization of the components required in process
 * and starting the reader communication and the console HTTP server.
 *
 */
public class Main {

	/**
	 * Set by the -D argument; when true, the version lookup is skipped and the flag is passed to
	 * UhfServerManager.initialize.
	 */
	private static boolean developerMode;

	private static ConnectionRetryThread recconectionThread;
	private static JettyServerRestartRunnable jettyServer;
	private static LicenseCheckerRunnable	licenseCheckerRunnable;
	private static ScheduledExecutorService jettyExecutorService;
	private static ScheduledExecutorService licenseCheckerService;	
	/**
	 * Lets the shutdown sequence run once, whether it is triggered by the hook or by an explicit
	 * shutdownAndExit call.
	 */
	private static AtomicBoolean wasShutdown = new AtomicBoolean(false);
	/**
	 * Stays null in developer mode, since fetchUhfVersion is not called then.
	 */
	private static VersionDto version;
	
	public static void main(String[] args) {
		try {
			Logger.info("Start Concentrator");

			// Registered before anything else, so a JVM stop at any later point runs
			// shutdown(false), which closes resources without calling System.exit.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> shutdownNoExit()));
			
			// Flags must be read before initializeVariables, because developerMode is passed into
			// UhfServerManager there.
			readArguments(args);
			Logger.info("Starting application using classpath: " +"\r\n"+ System.getProperty("java.class.path"));			
			initializeVariables();

			if(!developerMode)
			{
				fetchUhfVersion();
			}

			connectToAppServer();
			UhfConsoleHeaderInfo.getInstance().refreshUhfHeaderInfo();
			startThreadsAndRunnables();
		} catch (Throwable e) {
			Logger.log(e);
		}

	}

	private static void fetchUhfVersion() throws ClassNotFoundException, ServerArchipelException {

		Class.forName(VersionEnum.UHFSERVER.getClassToInstantiate());
		ArrayList<VersionDto> uhfServerVersion = Version.getInstance().fillVersionGeneric(Logger.getErrorLog(), VersionEnum.UHFSERVER);	
		// Only the first entry is kept; an empty list throws here, and main just logs it.
		version = uhfServerVersion.get(0);
		Logger.log("UhfServer started with version:" + version.toString(), Logger.LogSeverity.INFO);

	}

	private static void connectToAppServer() {
		try {
			// A missing application server is logged and not rethrown, so startup goes on without
			// a connection.
			ProxyUhfAppServer.getInstance().connectToAppServer(false);
		} catch (AppServerNotFoundException anf) {
			Logger.log(anf);
		}
	}

	private static void startThreadsAndRunnables() {
		recconectionThread.start();
		new RmiCallsGeneratorThread(5000).start();
		// The first license check runs at once, then again every 24 hours on its own named single
		// thread.
		licenseCheckerService.scheduleAtFixedRate(licenseCheckerRunnable, 0, 24, TimeUnit.HOURS);
		startJettyServerAndVerifyPort();
	}

	private static void initializeVariables() throws IOException, ServerArchipelException, SingletonException {
		ConfigurationManager.getInstance().initialize();

		Logger.initialize(ConfigurationManager.getInstance().getConcentratorCode());
		Logger.info("Concentrator started");

		UhfServerManager.getInstance().initialize(developerMode);
		recconectionThread = new ConnectionRetryThread();
		recconectionThread.setName("ReconnectionThread");

		ThreadFactory jettyFactory = new NamedThreadFactory("JettyExecutorService-");
		jettyExecutorService = Executors.newSingleThreadScheduledExecutor(jettyFactory);

		ThreadFactory licenseFactory = new NamedThreadFactory("LicenseExecutorService-");
		licenseCheckerService = Executors.newSingleThreadScheduledExecutor(licenseFactory);

		jettyServer = new JettyServerRestartRunnable();

		licenseCheckerRunnable = new LicenseCheckerRunnable();

		// The new instance is not kept here; the following lines reach the proxy through
		// ProxyUhfAppServer.getInstance().
		new ProxyUhfAppServer(ConfigurationManager.getInstance().getAvailableServers());

		ProxyUhfAppServer.getInstance().addConnectionAwareListener(UhfServerManager.getInstance());
		ProxyUhfAppServer.getInstance().addConnectionAwareListener(recconectionThread);

		UhfConsoleHeaderInfo.getInstance().setConcentratorCode("");
		UhfConsoleHeaderInfo.getInstance().setConcentratorDescription("");

		UhfConsoleHeaderInfo.getInstance().setPlantCode("");
		UhfConsoleHeaderInfo.getInstance().setPlantName("");
	}

	static void startJettyServerAndVerifyPort() {
		// With no stored general configuration, the console server is not started at all and only
		// a message is logged.
		if (LocalDatabaseHandler.getInstance().getGeneralConfiguration() != null) {
			int consolePort = LocalDatabaseHandler.getInstance().getGeneralConfiguration().getPort();
			// Valid TCP ports are 1 to 65535; an unset port such as 0 throws, which aborts
			// startThreadsAndRunnables and is logged by main.
			if ((consolePort < 1) || (consolePort > 65535))
				throw new RuntimeException("Console http port is not set or the value is out of range!");
			// A delay of 0 runs the Jetty runnable as soon as the executor's thread picks it up.
			jettyExecutorService.schedule(jettyServer, 0, TimeUnit.MICROSECONDS);
		}
		else
		{
			//if the database doesn't have any data about the console then the connection to the ABSSolute server will be requested
			Logger.info("The first time when the console starts, it needs to established a connection to the ABSSolute server.");
		}
	}

	public static void shutdownNoExit()
	{
		shutdown(false);
	}
	
	public static void shutdownAndExit()
	{		
		shutdown(true);
	}

	private static void shutdown(boolean exit) {
		
		// Any call after the first returns at once.
		if ( wasShutdown.get() )
			return;
		
		wasShutdown.set(true);
		
		Logger.info("Shutdown started");

		// Reader status is updated first, while the readers, executors and local database are
		// still open.
		UhfServerManager.getInstance().updateReadersStatusForShutdown();
		
		UhfServerManager.getInstance().stopReaders();
		UhfServerManager.getInstance().shutdownUhfReaderStatusExecutor();
		UhfServerManager.getInstance().shutdownLocalItemsProcessor();
		UhfServerManager.getInstance().shutdownLightExecutorService();
		UhfServerManager.getInstance().shutdownSpeedwayConnectChecker();

		LocalDatabaseHandler.getInstance().closeDatabase();

		jettyServer.shutdown();
		jettyExecutorService.shutdown();
	
		recconectionThread.shutdown();

		try {
			// Waits at most 5 seconds for the reconnection thread; if it is still running,
			// shutdown carries on regardless.
			recconectionThread.join(5000);
		} catch (InterruptedException e) {
			Logger.log(e);
		}
		
		Logger.info("Shutdown finished");
		Logger.info("Concentrator stopped");
		
		if ( exit )
		{
			// Exits with status 1 even when the shutdown was requested.
			System.exit(1);
		}
	}

	private static void readArguments(String[] args) {
		if (args.length > 0) {
			for (String argument : args) {
				// Both flags may be given together; any other argument is ignored.
				if ("-I".equals(argument))
					ABSFolders.getInstance().setInstalled(true);
				if ("-D".equals(argument))
					developerMode = true;
				
			}
		}

	}
	
	public static VersionDto getVersion() {
		return version;
	}
	
}
