/*
 * Carries out the database update tool's user, role, grant and table-listing work as SQL on H2,
 * over JDBC connections opened with dbUser and dbPassword; each strings or execute call opens a
 * connection of its own. setDatabaseParameters replaces those credentials for later connections.
 * At server start, updateWhenBehind compares the database and server versions and runs the pending
 * update when the database is older. Administration with no H2 counterpart throws the exception
 * built by lacks.
 */
package obvatia.dal.session;

import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * The database update tool on the server's H2 database (DBConnectionURL, DBUser, DBPassword of server.properties);
 * its statements run on a connection of its own as that user. Oracle's administration that H2 has no counterpart
 * for (tablespaces, public synonyms, backup directories, Data Pump, SCN, PL/SQL compilation) throws
 * UnsupportedOperationException.
 */
public class DBToolH2 extends DBTool {

	public DBToolH2() throws RemoteException, NamingException, ServerArchipelException {
		super(null);
		// The credentials come from the server properties at construction time;
		// setDatabaseParameters can replace them later.
		dbUser = ServerMgr.getInstance().getServerProperty("DBUser");
		dbPassword = ServerMgr.getInstance().getServerProperty("DBPassword");
	}

	/**
	 * At the server's start: when the database is behind the server's version (IServerMgr.getDBVersion), runs the
	 * pending update scripts through the database client, without dialogs.
	 */
	public static void updateWhenBehind() throws Exception {
		ServerMgr serverMgr = ServerMgr.getInstance();
		// The versions are read afresh so that getDBVersion and getServerVer reflect the database
		// as it is now.
		serverMgr.retrieveVersions();
		VersionDto dbVersion = serverMgr.getDBVersion();
		VersionDto serverVersion = serverMgr.getServerVer();
		// Both versions are compared as single numbers, as computed by number; an equal or newer
		// database is left alone.
		if (number(dbVersion) < number(serverVersion)) {
			ExceptionHandlerServer.addToLog("The database (version " + dbVersion + ") is behind the server (version "
					+ serverVersion + "): updating it");
			// A new tool is built here, so the credentials are read from the server properties at
			// this point.
			new DBToolH2().updateDB(dbVersion, serverVersion, false, true);
		}
	}

	private static long number(VersionDto version) {
		// Packs major, minor and micro into one number with two decimal digits each: 3.12.5 gives
		// (3*100+12)*100+5 = 31205, and a null micro counts as 0. Each part must stay below 100
		// for the order to hold, and a non-numeric part throws NumberFormatException.
		return (Long.parseLong(version.getMajor()) * 100 + Long.parseLong(version.getMinor())) * 100
				+ (version.getMicro() == null ? 0 : Long.parseLong(version.getMicro()));
	}

	private Connection connect() throws SQLException {
		// Opens a new connection to the server's database URL as dbUser; each caller closes it
		// with try-with-resources.
		return DriverManager.getConnection(ServerMgr.getInstance().getDBConnectionURL(), dbUser, dbPassword);
	}

	private ArrayList<String> strings(String sql) throws ServerArchipelException {
		ArrayList<String> values = new ArrayList<>();
		// The connection and the result set close after reading; only the first column of each row
		// is kept, as a string.
		try (Connection connection = connect(); ResultSet rs = connection.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				values.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new ServerArchipelException(e.getMessage());
		}
		return values;
	}

	/**
	 * All statements run in order on one connection, and the first failure stops the rest and is
	 * rethrown with only its message. A new JDBC connection auto-commits, so statements that
	 * already ran stay done.
	 */
	private void execute(String... statements) throws ServerArchipelException {
		try (Connection connection = connect()) {
			for (String sql : statements) {
				try (PreparedStatement ps = connection.prepareStatement(sql)) {
					ps.execute();
				}
			}
		} catch (SQLException e) {
			throw new ServerArchipelException(e.getMessage());
		}
	}

	/**
	 * The exception is returned, not thrown, so each caller writes throw lacks(...) and the
	 * compiler sees the method end there.
	 */
	private static UnsupportedOperationException lacks(String what) {
		return new UnsupportedOperationException("H2 has no " + what);
	}

	@Override
	public void setDatabaseParameters(String DB_SID, String DB_USER, String DB_PASS, String DB_SERV, String SYS_PASS_ORA,
			String SYS_USR, int port, String serviceName) {
		// Only the SID, user, password and server name are kept; the system credentials, port and
		// service name are ignored. The new user and password apply to every connection opened
		// from now on.
		dbSID = DB_SID;
		dbUser = DB_USER;
		dbPassword = DB_PASS;
		dbServerName = DB_SERV;
	}

	/** The databases to choose from: H2's one. */
	@Override
	public String[] initDatabases() throws ServerArchipelException {
		// SELECT DATABASE() returns a single row, so the array has exactly one entry.
		return strings("SELECT DATABASE()").toArray(new String[0]);
	}

	@Override
	public String getHostName() {
		return dbServerName;
	}

	@Override
	public boolean connectToDatabase(String userName, String password, String sid, boolean showMessage) {
		// The connection is opened only to test the login and closes at once; sid is not used.
		try (Connection connection = DriverManager.getConnection(ServerMgr.getInstance().getDBConnectionURL(), userName, password)) {
			return true;
		} catch (SQLException e) {
			if (showMessage) {
				ExceptionHandlerServer.handleWithDialog(parentFrame, e, "Cannot connect as " + userName);
			}
			return false;
		}
	}

	/** The database's users; the owner (userName) only when includeDbo. */
	@Override
	public Vector getDatabaseUsers(String userName, boolean includeDbo, String userType) throws ServerArchipelException {
		// H2 keeps unquoted user names in upper case, so userName is upper-cased before it is
		// removed from the list.
		Vector<String> users = new Vector<>(strings("SELECT USER_NAME FROM INFORMATION_SCHEMA.USERS ORDER BY 1"));
		if (!includeDbo) {
			users.remove(userName.toUpperCase());
		}
		return users;
	}

	/** Creates the user; the messages of the run (none: an error throws). */
	@Override
	public Vector createUserInDatabase(String userName, String password, String defaultTablespace, boolean importAsSys)
			throws ServerArchipelException {
		// Single quotes in the password are doubled so that the string literal stays intact; the
		// user name goes in as given.
		execute("CREATE USER " + userName + " PASSWORD '" + password.replace("'", "''") + "'");
		return new Vector();
	}

	/** Creates a sorting user, who reads through the role ABSSOLUTE; the messages of the run (none: an error throws). */
	@Override
	public Vector createSortingUserInDatabase(String userName, String password, String sortTablespace, String dataTS)
			throws ServerArchipelException {
		// The user, the role if it is absent, and the grant run in that order on one connection;
		// if a later statement fails, the earlier ones stay done.
		execute("CREATE USER " + userName + " PASSWORD '" + password.replace("'", "''") + "'",
				"CREATE ROLE IF NOT EXISTS ABSSOLUTE", "GRANT ABSSOLUTE TO " + userName);
		return new Vector();
	}

	@Override
	public Vector dropUserFromDatabase(String userName, String selectedUserName, boolean isSortingUser, boolean isDboUser)
			throws ServerArchipelException {
		// Only selectedUserName is dropped; the other arguments are not used.
		execute("DROP USER " + selectedUserName);
		return new Vector();
	}

	@Override
	public String getDataTS(String userName, String schemaName) {
		throw lacks("tablespaces");
	}

	@Override
	public void rebuildIndexes(String userName, String schemaName) {
		throw lacks("index rebuild");
	}

	@Override
	public void analyseSchema(String userName, String schemaName) throws ServerArchipelException {
		// ANALYZE updates the statistics of the whole database, not only the named schema.
		execute("ANALYZE");
	}

	/** The database's version, as the server reads it (IServerMgr.getDBVersion). */
	@Override
	public String getUserDatabaseVersion(String userName, String password) throws Exception {
		ServerMgr.getInstance().retrieveVersions();
		// This is the same version that updateWhenBehind compares; the user name and password are
		// not used.
		return ServerMgr.getInstance().getDBVersion().toString();
	}

	@Override
	public String getUserCustomerCode(String userName, String schemaName) {
		throw lacks("customer code in its schema");
	}

	@Override
	public String getDatabaseHomeDir() {
		return ServerMgr.getInstance().getDatabaseHomeDir();
	}

	@Override
	public void actionsAfterImport(String userName, String schemaName) {
		throw lacks("schema import");
	}

	/** The tables of the user's schema. */
	@Override
	public ArrayList getAllTableNames(String userName, String schemaName) throws ServerArchipelException {
		// SCHEMA() is the current schema of the connection opened as dbUser, so the userName and
		// schemaName arguments do not choose the schema.
		return strings("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = SCHEMA() "
				+ "AND TABLE_TYPE = 'BASE TABLE' ORDER BY 1");
	}

	/** The interface tables (ERP_I_...) of the user's schema. */
	@Override
	public ArrayList getAllI_TableNames(String userName, String schemaName) throws ServerArchipelException {
		return strings("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = SCHEMA() "
				+ "AND TABLE_TYPE = 'BASE TABLE' AND TABLE_NAME LIKE '%\\_I\\_%' ORDER BY 1");
	}

	@Override
	protected void createPublicSynonyms() {
		throw lacks("public synonyms");
	}

	@Override
	protected void grantToAbssoluteSelectViews() throws ServerArchipelException {
		// Grants select on every view of the current schema to ABSSOLUTE.
		grantSelect("VIEW");
	}

	@Override
	protected void grantToAbssoluteSelectTables() throws ServerArchipelException {
		// Grants select on every base table of the current schema to ABSSOLUTE.
		grantSelect("BASE TABLE");
	}

	/** The sorting users read through the role ABSSOLUTE: it gets select on the tables and views. */
	@Override
	public void grantToSortingUsers(String schemaName) throws ServerArchipelException {
		// Tables and views are both granted; schemaName is not used.
		grantSelect("BASE TABLE");
		grantSelect("VIEW");
	}

	private void grantSelect(String tableType) throws ServerArchipelException {
		// The role is created when absent, so the grants below have a target even before any
		// sorting user exists.
		execute("CREATE ROLE IF NOT EXISTS ABSSOLUTE");
		// The table names are read once, and then each grant runs on its own connection through
		// execute.
		for (String table : strings("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = SCHEMA() "
				+ "AND TABLE_TYPE = '" + tableType + "'")) {
			// Quoting the name keeps its exact case as stored in INFORMATION_SCHEMA.
			execute("GRANT SELECT ON \"" + table + "\" TO ABSSOLUTE");
		}
	}

	@Override
	public String retrieveBackupLocation(String dumpType, String instance) {
		throw lacks("backup directories");
	}

	@Override
	public void updateBackupLocation(String dumpType, String instance, String directory) {
		throw lacks("backup directories");
	}

	@Override
	public boolean retreiveBeckupDirectoryAccessForNormalConnection(String dbUserName, String schemaName,
			boolean backupToExternal) {
		throw lacks("backup directories");
	}

	@Override
	public String[] retreiveBackupFileNamesFromBackupLocation(String resetCode, String backupToExternal, String instance) {
		throw lacks("backup directories");
	}

	@Override
	public boolean retrieveBackupPermission(String directory, String permission, String dbOwner, int checkPrivType) {
		throw lacks("backup directories");
	}

	@Override
	public void grantOrRevokeBackupPermission(boolean grant, String directory, String permission, String dbOwner) {
		throw lacks("backup directories");
	}

	@Override
	public String retrieveDatabaseSCN(String schemaName) {
		throw lacks("system change number");
	}

	/** The version of the database engine. */
	@Override
	public String retrieveDBVersion(String schemaName) throws ServerArchipelException {
		// H2VERSION() returns a single row; schemaName is not used.
		return strings("SELECT H2VERSION()").get(0);
	}

	@Override
	public void startDataPumpExport(String dbUserName, String dbUserOwner, String sqlPath, String dumpFile, String resetCode,
			boolean exportToExternal, boolean estimation, String instance, String metadata) {
		throw lacks("Data Pump");
	}

	@Override
	public void startDataPumpImport(String dbUserName, String dbUserOwner, String tbname, String dumpFile,
			String backupDirectory, String options, boolean importFromExternal, String parameters) {
		throw lacks("Data Pump");
	}

	@Override
	public int compileInvalidObjectsWrapper() {
		throw lacks("PL/SQL objects to compile");
	}
}
