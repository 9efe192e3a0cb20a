/*
 * Tests the database update that runs when the test application server starts in the home given by
 * abs.home, and the Oracle command files UpdateDBTool writes. Scripts are written into sqlscripts;
 * a script that runs is recorded in the SQLSCRIPT table, moved to completed, and spooled to a .log
 * file under log. Every test begins with no script files, and after each one the server is stopped
 * and the files removed. Results are checked through direct JDBC queries, the server log and the
 * generated command.file.
 */
package com.jalrovik.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import obvatia.bl.Main;
import obvatia.bl.Version;
import obvatia.bl.VersionDto;
import obvatia.bl.VersionEnum;
import obvatia.bl.session.UpdateDBTool;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The database update at the server's start (DBToolH2 through the sqlplus stand-in), and the command files and
 * conversion scripts of UpdateDBTool.
 */
class DBToolStartUpTest {

	private static final Path HOME = Path.of(System.getProperty("abs.home"));
	private static final Path SCRIPTS = HOME.resolve("sqlscripts");

	private VersionDto server;
	private String scriptPrefix;

	@BeforeEach
	void clean() throws Exception {
		deleteScripts();
		server = Version.getInstance().fillServerVersion(null, VersionEnum.SERVER_API).get(0);
		// Each version part is padded to two digits, e.g. major 5, minor 2, micro 0 give
		// "Script_05.02.00.", so the scripts written here match the running version; each part
		// must parse as a number.
		scriptPrefix = String.format("Script_%02d.%02d.%02d.", Integer.parseInt(server.getMajor()),
				Integer.parseInt(server.getMinor()), Integer.parseInt(server.getMicro()));
	}

	/** Stops the server and removes the scripts, which the other tests' servers in this home would run. */
	@AfterEach
	void stop() throws IOException {
		try {
			Main.stop();
		} finally {
			deleteScripts();
		}
	}

	/**
	 * Creates each of the three folders if missing and deletes only regular files, so completed
	 * and log survive as folders inside sqlscripts.
	 */
	private static void deleteScripts() throws IOException {
		for (Path dir : List.of(SCRIPTS, SCRIPTS.resolve("completed"), SCRIPTS.resolve("log"))) {
			Files.createDirectories(dir);
			try (var files = Files.list(dir)) {
				// The method reference lets the for loop walk the stream, which the
				// try-with-resources closes afterwards.
				for (Path file : (Iterable<Path>) files::iterator) {
					if (Files.isRegularFile(file)) {
						Files.delete(file);
					}
				}
			}
		}
	}

	@Test
	void scriptOfTheServerVersionRunsOnceThroughTheStandIn() throws Exception {
		String script = write(scriptPrefix + "01.sql", "CREATE TABLE DBTOOL_TEST (ID NUMBER);\nINSERT INTO DBTOOL_TEST VALUES (7);\n");
		start();
		// The script's table and row exist, its run is recorded as successful, and the file sits
		// in completed with its spooled log beside.
		assertEquals("7", query("SELECT ID FROM DBTOOL_TEST"));
		assertEquals("Y", query("SELECT ISSUCCESSFUL FROM SQLSCRIPT WHERE SCRIPTNAME = '" + script + "'"));
		assertFalse(Files.exists(SCRIPTS.resolve(script)));
		assertTrue(Files.exists(SCRIPTS.resolve("completed/" + script)));
		assertTrue(Files.readString(SCRIPTS.resolve("log/" + script.replace(".sql", ".log"))).contains("CREATE TABLE DBTOOL_TEST"));

		Main.stop();
		// The log is read from the length it had before the restart, so only the second start's
		// lines are checked: a recorded script is not run again.
		long logged = serverLog().length();
		Main.start();
		String secondStart = serverLog().substring((int) logged);
		assertFalse(secondStart.contains("... running") || secondStart.contains("behind"), secondStart);
	}

	@Test
	void sqlErrorStopsTheRunAndKeepsTheScript() throws Exception {
		String failing = write(scriptPrefix + "01.sql", "CREATE TABLE DBTOOL_A (ID NUMBER);\nSELECT * FROM NO_SUCH_TABLE;\n");
		String next = write(scriptPrefix + "02.sql", "CREATE TABLE DBTOOL_B (ID NUMBER);\n");
		// The second script only creates a table, so its absence below shows the run stopped at
		// the first failure.
		assertThrows(DBToolException.class, DBToolStartUpTest::start);

		Path spoolLog = SCRIPTS.resolve("log/" + failing.replace(".sql", ".log"));
		assertTrue(serverLog().contains("!!! fail to run " + failing));
		assertTrue(serverLog().contains("See the log " + spoolLog));
		assertTrue(Files.readString(spoolLog).contains("[42102-"), "H2's code of a missing table");
		assertTrue(Files.exists(SCRIPTS.resolve(failing)) && Files.exists(SCRIPTS.resolve(next)));
		// The failing script stays recorded as N, and the next one is not recorded at all.
		assertEquals("N", query("SELECT ISSUCCESSFUL FROM SQLSCRIPT WHERE SCRIPTNAME = '" + failing + "'"));
		assertEquals("0", query("SELECT COUNT(*) FROM SQLSCRIPT WHERE SCRIPTNAME = '" + next + "'"));
		assertEquals("0", query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'DBTOOL_B'"));
	}

	@Test
	void aClientThatCannotStartFailsTheStartAndAScriptsFolderWithABlankRuns() throws Exception {
		start();
		Main.stop();
		Path config = HOME.resolve("config/server.properties");
		// OracleHome is pointed at a folder with no sqlplus, so the pending script cannot be run
		// and the start fails with the script left in place.
		Files.writeString(config, Files.readString(config).replaceAll("OracleHome=.*", "OracleHome=" + HOME.resolve("no-sqlplus")));
		String script = write(scriptPrefix + "05.sql", "CREATE TABLE DBTOOL_C (ID NUMBER);\n");
		assertThrows(DBToolException.class, Main::start);
		assertTrue(Files.exists(SCRIPTS.resolve(script)));

		deleteScripts();
		// With no script left, the start succeeds although OracleHome still points at that folder.
		start();
		// A folder name containing a space; the script run from it must still be recorded as
		// successful.
		Path blank = Files.createDirectories(HOME.resolve("scripts with blank"));
		Files.writeString(blank.resolve(scriptPrefix + "04.sql"), "CREATE TABLE DBTOOL_BLANK (ID NUMBER);\n");
		new UpdateDBTool("ABS", "abs", blank.toFile(), "script").executeScripts(null,
				new ArrayList<>(List.of(blank.resolve(scriptPrefix + "04.sql").toFile())), null, false);
		assertEquals("Y", query("SELECT ISSUCCESSFUL FROM SQLSCRIPT WHERE SCRIPTNAME = '" + scriptPrefix + "04.sql'"));
	}

	@Test
	void olderScriptsMoveAwayAndThePackScriptIsRequired() throws Exception {
		start();
		update("INSERT INTO SQLSCRIPT (SCRIPTNAME, ISSUCCESSFUL, CREATEDDATE) VALUES ('Script_00.09.00.05.sql', 'Y', SYSDATE)");
		Main.stop();
		String older = write("Script_00.09.00.01.sql", "CREATE TABLE DBTOOL_OLD (ID NUMBER);\n");
		String oldVersion = write("Script_00.08.00.02.sql", "CREATE TABLE DBTOOL_OLD (ID NUMBER);\n");
		Main.start();
		for (String script : List.of(older, oldVersion)) {
			// Both older scripts end up in completed and no longer sit in sqlscripts.
			assertTrue(Files.exists(SCRIPTS.resolve("completed/" + script)) && !Files.exists(SCRIPTS.resolve(script)));
		}

		// Without the PACK_SCRIPT.sql record the next start fails with the bundle's
		// msgPackScriptMissing text.
		update("DELETE FROM SQLSCRIPT WHERE SCRIPTNAME = 'PACK_SCRIPT.sql'");
		Main.stop();
		ServerArchipelException e = assertThrows(ServerArchipelException.class, Main::start);
		assertEquals(ResourceBundle.getBundle("FrameServer_Res").getString("msgPackScriptMissing"), e.getMessage());
	}

	@Test
	void commandFilesAndConversionScripts() throws Exception {
		start();
		File dir = SCRIPTS.toFile();
		String hash = server.getHash();
		String plsqlVersion = server.getMajor() + ".00.00";
		File script = new File(dir, write(scriptPrefix + "03.sql", "UPDATE T SET C = 'x';\n/\n"));

		// The command holds the stub's sqlplus binary, the user at the database URL and the
		// command file, which carries the SQL to run.
		String[] command = new UpdateDBTool("ABS", "abs", dir, "script").executeScriptOracle(script);
		assertEquals(List.of(HOME.resolve("../../../stubs/sqlplus").normalize() + "/bin/sqlplus", "ABS@" + TestAppServer.DB_URL,
				"@" + dir + "/command.file"), List.of(command), "no password on the command line");
		String sql = commandFile();
		// Each expected line must end in \r\n: stop on SQL error, spool to the log, record the
		// script as N while tolerating a duplicate name, run it, mark it Y, then spool off and
		// exit.
		for (String line : List.of("whenever sqlerror exit sql.sqlcode", "spool " + SCRIPTS.resolve("log/" + scriptPrefix + "03.log"),
				"insert into ABS.sqlscript (scriptname, issuccessful, createddate) values ('" + script.getName() + "', 'N', sysdate);",
				"exception when dup_val_on_index then ", "@\"" + script.getAbsolutePath() + "\"",
				"update ABS.sqlscript set issuccessful = 'Y' where scriptname = '" + script.getName() + "';", "spool off", "exit")) {
			assertTrue(sql.contains(line + "\r\n"), line);
		}

		File settings = new File(dir, write("System_Settings." + hash + ".sql", "SELECT 1 FROM DUAL;\n"));
		new UpdateDBTool("ABS", "abs", dir, "script").executeScriptOracle(settings);
		// A System_Settings script gets the same command file, with only the script and log names
		// changed.
		assertEquals(sql.replace(script.getName(), settings.getName()).replace(scriptPrefix + "03.log", "System_Settings." + hash + ".log"),
				commandFile());

		File plsql = new File(dir, write("Plsql_functions_" + plsqlVersion + "." + hash + ".sql", "SELECT 1 FROM DUAL;\n"));
		new UpdateDBTool("ABS", "abs", dir, "script").executeScriptOracle(plsql);
		sql = commandFile();
		assertTrue(sql.contains("@\"" + plsql.getAbsolutePath() + "\"\r\n") && sql.contains("exception when dup_val_on_index then"));
		// A Plsql_functions script is still recorded and run, but without the stop-on-error line
		// or a commit.
		assertFalse(sql.contains("whenever sqlerror") || sql.contains("commit;"), sql);

		// In procedure mode the script is wrapped in a .tmp PL/SQL block, whose path is cut out of
		// the command file from after @" through .tmp.
		new UpdateDBTool("ABS", "abs", dir, "procedure").executeScriptOracle(script);
		sql = commandFile();
		String wrapped = sql.substring(sql.indexOf("@\"") + 2, sql.indexOf(".tmp\"") + 4);
		assertTrue(sql.contains("whenever sqlerror exit sql.sqlcode\r\n") && sql.contains("set serveroutput on size 100000\r\n"));
		// Each line is appended as c := c || '...'; with quotes doubled, so 'x' becomes ''x'', the
		// lone "/" line is left out, and the block hands c to ABS.Pack_Script.execScriptFile.
		assertEquals("declare\r\nc clob := '';\r\nbegin\r\ndbms_output.enable(100000);\r\nc := c || 'UPDATE T SET C = ''x'';\r\n"
				+ "';\r\nABS.Pack_Script.execScriptFile(c);\r\nend;\r\n/", Files.readString(Path.of(wrapped)));
		// A script file that was never written makes procedure mode throw.
		assertThrows(ServerArchipelException.class,
				() -> new UpdateDBTool("ABS", "abs", dir, "procedure").executeScriptOracle(new File(dir, scriptPrefix + "09.sql")));

		write("deleteITables." + hash + ".sql", "");
		write("EmptyITableDatabaseScript." + hash + ".sql", "");
		// The two hash-named conversion scripts written here are returned, and the missing
		// Plsql_import_packages script of the same version and hash is logged.
		assertEquals(2, new UpdateDBTool("ABS", "abs", dir, "script").getConversionScriptsToRun().size());
		assertTrue(serverLog().contains("Plsql_import_packages_" + plsqlVersion + "." + hash + ".sql is missing."));
	}

	/**
	 * Starts the test server on two free ports.
	 */
	private static void start() throws Exception {
		TestAppServer.start(TestAppServer.freePort(), TestAppServer.freePort());
	}

	private static String write(String name, String text) throws IOException {
		Files.writeString(SCRIPTS.resolve(name), text);
		return name;
	}

	private static String commandFile() throws IOException {
		return Files.readString(SCRIPTS.resolve("command.file"));
	}

	private static String serverLog() throws IOException {
		return Files.readString(HOME.resolve("log/ABSServer.log"));
	}

	/**
	 * Returns the first column of the first row as text.
	 */
	private static String query(String sql) throws SQLException {
		try (Connection c = TestAppServer.database(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	private static void update(String sql) throws SQLException {
		try (Connection c = TestAppServer.database()) {
			c.createStatement().execute(sql);
		}
	}
}
