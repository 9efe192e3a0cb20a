/*
 * Keeps the application server's single state. initialize must run first: it loads
 * server.properties from the config folder and the server's versions, and the property and version
 * getters read the fields it fills. retrieveVersions reads the database's version later, from the
 * DBToolSQLHelper bean through Main's context, so that context must exist by then. stopping
 * changes the volatile state for threads that poll getServerState.
 */
package obvatia.bl;

import obvatia.dal.session.DBToolSQLHelper;
import obvatia.dal.session.DBToolUtils;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppServerMgr;
import obvatia.util.ABSFolders;
import obvatia.util.ABSProperties;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The application server itself: its settings (config/server.properties), its state, its version.
 */
public class ServerMgr implements IAppServerMgr, IServerMgr {

	public static final String PROPERTIES_FILENAME = "server.properties";

	/** Server states: running, stopping. */
	public static final int STATE_RUNNING = 0;
	public static final int STATE_STOPPING = 1;

	/**
	 * Created when the class loads; the private constructor keeps it the only instance.
	 */
	private static final ServerMgr INSTANCE = new ServerMgr();

	private ABSProperties properties;
	/**
	 * Volatile so that a thread reading the state sees the change made by stopping without
	 * locking.
	 */
	private volatile int serverState = STATE_RUNNING;
	private volatile Timestamp serverShutDownTime;
	private ArrayList<VersionDto> serverVersion;
	private VersionDto dbVersion;

	private ServerMgr() {
	}

	public static ServerMgr getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads config/server.properties and the server's version.
	 */
	public void initialize() throws IOException, ServerArchipelException {
		properties = new ABSProperties();
		properties.load(ABSFolders.getInstance().getConfigFolder() + PROPERTIES_FILENAME);
		serverVersion = Version.getInstance().fillServerVersion(ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_API);
	}

	public String getServerProperty(String name) {
		return properties.getProperty(name);
	}

	/** The report server's host, RMI port and HTTP port (ReportServerHost, ReportServerRMIPort, ReportServerHttpPort). */
	public String getReportServerHost() {
		return getServerProperty("ReportServerHost");
	}

	public int getReportServerRMIPort() {
		// Throws NumberFormatException when the property is missing or not a number.
		return Integer.parseInt(getServerProperty("ReportServerRMIPort"));
	}

	public int getReportServerHttpPort() {
		return Integer.parseInt(getServerProperty("ReportServerHttpPort"));
	}

	public int getServerState() {
		return serverState;
	}

	/**
	 * Marks the server as stopping, from now on.
	 */
	public void stopping() {
		// The time is written before the state, both volatile, so any thread that sees
		// STATE_STOPPING also sees the shutdown time.
		serverShutDownTime = new Timestamp(System.currentTimeMillis());
		serverState = STATE_STOPPING;
	}

	@Override
	public Timestamp getServerShutDownTime() {
		return serverShutDownTime;
	}

	@Override
	public VersionDto getServerVer() {
		// Throws while initialize has not run, because serverVersion is still null; the first
		// element is the main version.
		return serverVersion.get(0);
	}

	@Override
	public VersionDto getPatchServerVer() {
		return serverVersion.size() > 1 ? serverVersion.get(1) : null;
	}

	@Override
	public VersionDto getDBVersion() {
		return dbVersion;
	}

	/**
	 * Reads the database's version: that of the last update script (Script_MM.mm.uu.NN.sql) SQLSCRIPT holds as
	 * run, 0.0.0 when it holds none.
	 */
	@Override
	public void retrieveVersions() throws ServerArchipelException {
		long script = DBToolUtils.convertScriptNameToNumber(Main.getBean(DBToolSQLHelper.class).getLastScriptRunIntoDB());
		// The number holds the version in decimal digits. For example, 1020300 gives major 1
		// (1020300 / 1000000), minor 2 (1020300 / 10000 = 102, 102 % 100 = 2) and micro 3 (1020300
		// / 100 = 10203, 10203 % 100 = 3); the last two digits are dropped.
		dbVersion = new VersionDto(String.valueOf(script / 1000000), String.valueOf(script / 10000 % 100),
				String.valueOf(script / 100 % 100), null);
	}

	/** The last update script SQLSCRIPT holds as run of each version, by the name's start ("Script_01.00.00"). */
	@Override
	public TreeMap<String, String> getLastScriptList() throws ServerArchipelException {
		TreeMap<String, String> list = new TreeMap<>();
		for (String script : Main.getBean(DBToolSQLHelper.class).getSuccesScriptsIntoDB()) {
			// For each version key, merge keeps the script with the larger number; when two
			// numbers are equal, the script read later wins.
			list.merge(DBToolUtils.getVersionOfScript(script), script, (a, b) ->
					DBToolUtils.convertScriptNameToNumber(a) > DBToolUtils.convertScriptNameToNumber(b) ? a : b);
		}
		return list;
	}

	@Override
	public String getDatabaseHomeDir() {
		return getServerProperty("OracleHome");
	}

	@Override
	public String getDBConnectionURL() {
		return getServerProperty("DBConnectionURL");
	}

	@Override
	public String getDBUpdateType() {
		return getServerProperty("DBUpdateType");
	}

	@Override
	public boolean isNoPlSqlLog() {
		// A missing value, or any value other than "true" in any case, reads as false.
		return Boolean.parseBoolean(getServerProperty("NoPlSqlLog"));
	}

	@Override
	public int afterScriptExecutionAction(File script) throws ServerArchipelException {
		return Main.getBean(DBToolSQLHelper.class).afterScriptExecutionAction(script);
	}

	@Override
	public void addToLog(String message) {
		ExceptionHandlerServer.addToLog(message);
	}

	@Override
	public void handle(Exception e) {
		ExceptionHandlerServer.handle(e);
	}

	@Override
	public void handleWithLogOnly(Exception e, String message) {
		ExceptionHandlerServer.handleWithLogOnly(e, message);
	}
}
