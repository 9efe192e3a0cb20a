package obvatia.bl;

import obvatia.bl.applicationaccess.PlantProcessScheduler;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactionAspect;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.session.DBToolH2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.loadbalancer.LoadBalancerService;
import obvatia.proxy.ProxyAppServerCommon;
import obvatia.proxy.RemoteBridge;
import obvatia.util.ABSFolders;

import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

import sun.misc.Signal;

/**
 * Start of the ABSSolute application server: reads config/server.properties, opens the database (creating it
 * when empty), creates the beans of package obvatia, registers this application server in its cluster
 * (AppServerCluster), exports the remote bridge that clients call and starts the load-balancer service and the
 * plant-process scheduler.
 */
public class Main {

	@Configuration
	@EnableAspectJAutoProxy(proxyTargetClass = true, exposeProxy = true)
	@ComponentScan("obvatia")
	static class SpringConfiguration {
	}

	private static AnnotationConfigApplicationContext context;
	private static Registry registry;
	private static RemoteBridge bridge;
	private static PlantProcessScheduler plantProcessScheduler;

	public static void main(String[] args) {
		try {
			start();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, "The application server could not start: " + e);
			System.exit(1);
		}
	}

	public static void start() throws Exception {
		ServerMgr serverMgr = ServerMgr.getInstance();
		serverMgr.initialize();
		ExceptionHandlerServer.addToLog("Application server starting, version " + serverMgr.getServerVer()
				+ " (build " + serverMgr.getServerVer().getHash() + ")");

		TransactionManager.initialize(serverMgr.getServerProperty("DBConnectionURL"),
				serverMgr.getServerProperty("DBUser"), serverMgr.getServerProperty("DBPassword"));
		createDatabaseWhenEmpty();

		context = new AnnotationConfigApplicationContext();
		context.getBeanFactory().registerSingleton("serverMgr", serverMgr);
		context.register(SpringConfiguration.class, AbsTransactionAspect.class, FieldInjectionPostProcessor.class);
		context.refresh();
		try {
			DBToolH2.updateWhenBehind();
		} catch (Exception e) {
			// a database behind the server's version: the server does not start
			context.close();
			context = null;
			TransactionManager.close();
			throw e;
		}

		AppServer.getInstance().setRegisteredDBObject(getBean(LoadBalancerMgr.class).registerApplicationServer(
				serverMgr.getServerProperty("NSServer") + ":" + serverMgr.getServerProperty("NSPort"),
				serverMgr.getServerProperty("AppServerCluster")));

		int port = Integer.parseInt(serverMgr.getServerProperty("NSPort"));
		System.setProperty("java.rmi.server.hostname", serverMgr.getServerProperty("NSServer"));
		registry = LocateRegistry.createRegistry(port);
		bridge = new RemoteBridge();
		registry.rebind(ProxyAppServerCommon.REMOTE_BRIDGE_NAME, UnicastRemoteObject.exportObject(bridge, 0));
		getBean(LoadBalancerService.class).start();
		plantProcessScheduler = new PlantProcessScheduler();
		plantProcessScheduler.start();
		Runtime.getRuntime().addShutdownHook(new Thread(Main::stop));
		// SIGTERM and Ctrl-C stop the server before the JVM shuts down: H2 closes the database in a shutdown hook of
		// its own (which AUTO_SERVER does not let the URL switch off), and the stop still uses the database
		for (String name : new String[] { "TERM", "INT" }) {
			Signal.handle(new Signal(name), signal -> {
				stop();
				System.exit(128 + signal.getNumber());
			});
		}

		ExceptionHandlerServer.addToLog("Application server started, version " + serverMgr.getServerVer()
				+ "; remote bridge listening on port " + port);
	}

	public static synchronized void stop() {
		if (context == null) {
			return;
		}
		ServerMgr.getInstance().stopping();
		plantProcessScheduler.stop();
		getBean(LoadBalancerService.class).stop();
		try {
			registry.unbind(ProxyAppServerCommon.REMOTE_BRIDGE_NAME);
			UnicastRemoteObject.unexportObject(bridge, true);
			UnicastRemoteObject.unexportObject(registry, true);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Stopping the remote bridge");
		}
		context.close();
		context = null;
		TransactionManager.close();
		ExceptionHandlerServer.addToLog("Application server stopped");
	}

	public static <T> T getBean(Class<T> beanClass) {
		return context.getBean(beanClass);
	}

	/**
	 * Runs the scripts of sqlscripts/createdatabase/, in name order, into a database that has no tables yet.
	 */
	private static void createDatabaseWhenEmpty() throws Exception {
		Transaction transaction = TransactionManager.getInstance().getServerTransaction("Main", "createDatabase");
		AppServer.startNestedTransaction(transaction);
		try (Statement statement = Transaction.getConnection().createStatement()) {
			try (ResultSet tables = Transaction.getConnection().getMetaData().getTables(null, null, "SQLSCRIPT", null)) {
				if (tables.next()) {
					return;
				}
			}
			File[] scripts = new File(ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder())
					.listFiles((dir, name) -> name.endsWith(".sql"));
			Arrays.sort(scripts);
			for (File script : scripts) {
				ExceptionHandlerServer.addToLog("Creating the database: " + script.getName());
				statement.execute("RUNSCRIPT FROM '" + script.getAbsolutePath().replace("'", "''") + "'");
			}
			Transaction.commit();
		} finally {
			AppServer.endNestedTransaction();
			TransactionManager.getInstance().releaseTransaction(transaction);
		}
	}
}
