package obvatia.bl;

import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.util.TreeMap;

/**
 * What the database update tool (DBTool, UpdateDBTool) asks of the application server: its and its database's
 * versions, the database settings of server.properties, the check after each script, the server log.
 */
public interface IServerMgr {

	VersionDto getServerVer();

	VersionDto getDBVersion();

	/** Reads the database's version anew. */
	void retrieveVersions() throws ServerArchipelException;

	/** The last update script run into the database of each version. */
	TreeMap<String, String> getLastScriptList() throws ServerArchipelException;

	/** The folder of the database client (its bin/sqlplus); null when not configured. */
	String getDatabaseHomeDir();

	String getDBConnectionURL();

	/** "script" (scripts run as they are) or "procedure" (run through the database's Pack_Script package). */
	String getDBUpdateType();

	boolean isNoPlSqlLog();

	/** Checks a script the database client has run; the number of errors found, 0 when it ran well. */
	int afterScriptExecutionAction(File script) throws ServerArchipelException;

	void addToLog(String message);

	void handle(Exception e);

	void handleWithLogOnly(Exception e, String message);
}
