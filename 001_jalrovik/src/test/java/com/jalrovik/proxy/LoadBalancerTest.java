/*
 * Tests load-balancer failover on the test database through one JDBC connection held by this JVM.
 * The tests run in @Order and build on each other: server A becomes master in 1, its record is
 * taken away and back in 2, the database is locked in 3, and 4 stops A. The await helpers poll a
 * query or A's log every 100 ms, and a log length taken before each step limits checks to new
 * text. Child servers run as separate JVMs in homes of their own, with A's properties copied and
 * the port and database URL replaced.
 */
package com.jalrovik.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import obvatia.bl.Main;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Load-balancer failover on the test database, in order: server A runs in this JVM (cluster TEST, master refresh
 * every 2 seconds), server B of the same cluster in a child JVM on the same database file (AUTO_SERVER) with a bridge
 * port of its own. This JVM keeps a connection open, so the database stays here while A is stopped.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoadBalancerTest {

	/**
	 * Home of server A; the child servers' homes lie beneath it.
	 */
	private static final Path HOME = Path.of(System.getProperty("abs.home"));

	private static int portA;
	/**
	 * ID of A's APPLICATION_SERVER row, compared as text with the failover tables.
	 */
	private static long serverA;
	/**
	 * Used by rows and execute, and closed last in stop, after both servers are down.
	 */
	private static Connection db;
	private static Process serverB;

	@BeforeAll
	static void start() throws Exception {
		portA = TestAppServer.freePort();
		// The second free port becomes the SMTP port.
		TestAppServer.start(portA, TestAppServer.freePort());
		serverA = AppServer.getInstance().getRegisteredDBObject().getID();
		db = TestAppServer.database();
	}

	@AfterAll
	static void stop() throws Exception {
		Main.stop();
		if (serverB != null) {
			// Test 4 normally ends B itself; destroyForcibly covers a run that failed before that.
			serverB.destroyForcibly().waitFor();
		}
		db.close();
	}

	@Test
	@Order(1)
	void theServerIsMasterRefreshesItsRecordAndRecordsItsProcesses() throws Exception {
		// Being alone in cluster TEST, A must become master; its refresh must then change
		// LAST_UPDATE, and processes 1 and 2 must be recorded for A.
		await("SELECT APPLICATION_SERVER_ID FROM FAILOVER_MASTER", serverA + "");
		String lastUpdate = rows("SELECT LAST_UPDATE FROM FAILOVER_MASTER");
		await("SELECT LAST_UPDATE FROM FAILOVER_MASTER", r -> !r.equals(lastUpdate));
		await("SELECT PLANT_PROCESS_ID FROM FAILOVER_PROCESS WHERE APPLICATION_SERVER_ID = " + serverA + " ORDER BY 1", "1,2");
	}

	@Test
	@Order(2)
	void theServerTakesOverTheRecordOfAnotherServerOnlyWhenItIsStale() throws Exception {
		// The log length now, so the check below reads only text written after it.
		int before = log(0).length();
		// Adds another server, 900, to A's cluster and makes it master with LAST_UPDATE an hour
		// ahead, so its record is not stale.
		execute("INSERT INTO APPLICATION_SERVER SELECT 900, 'other:1', APP_SERVER_CLUSTER_ID FROM APPLICATION_SERVER WHERE ID = " + serverA);
		execute("UPDATE FAILOVER_MASTER SET APPLICATION_SERVER_ID = 900, LAST_UPDATE = DATEADD(HOUR, 1, LOCALTIMESTAMP)");
		// Five seconds span more than two 2-second refreshes, during which A must leave the fresh
		// record alone.
		Thread.sleep(5000);
		assertEquals("900", rows("SELECT APPLICATION_SERVER_ID FROM FAILOVER_MASTER"));
		// A LAST_UPDATE five seconds back is stale for the 2-second refresh, so A takes the record
		// over and logs it.
		execute("UPDATE FAILOVER_MASTER SET LAST_UPDATE = DATEADD(SECOND, -5, LOCALTIMESTAMP)");
		await("SELECT APPLICATION_SERVER_ID FROM FAILOVER_MASTER", serverA + "");
		assertTrue(log(before).contains("The failover master's record of cluster"));
	}

	@Test
	@Order(3)
	void afterADatabaseOutageTheMasterRetriesThenRestartsTheService() throws Exception {
		int before = log(0).length();
		// Puts the database in exclusive mode for this connection, so A's refreshes fail until
		// mode 0 is set again.
		execute("SET EXCLUSIVE 2");
		try {
			await(() -> log(before).contains("UpdateFailoverMaster restarting error"));
		} finally {
			// Reset in finally, else a timeout would leave the later tests with a locked database.
			execute("SET EXCLUSIVE 0");
		}
		await(() -> log(before).contains("Load balancer: Restarted"));
		// (?s) lets .* span line breaks, so the ERROR line and the restart text may be on
		// different lines.
		assertTrue(log(before).matches("(?s).*ERROR \tLoad balancer: .*UpdateFailoverMaster restarting loadbalancing.*"));
		await("SELECT APPLICATION_SERVER_ID FROM FAILOVER_MASTER", serverA + "");
		await("SELECT PLANT_PROCESS_ID FROM FAILOVER_PROCESS WHERE APPLICATION_SERVER_ID = " + serverA + " ORDER BY 1", "1,2");
	}

	@Test
	@Order(4)
	void whenTheMasterStopsItsRecordAndProcessesGoAndTheOtherServerTakesOver() throws Exception {
		int portB = TestAppServer.freePort();
		// B shares A's database file through an AUTO_SERVER URL built from HOME.
		serverB = startChild(HOME.resolve("serverB"), portB, "jdbc:h2:" + HOME.resolve("data/abs") + ";MODE=Oracle;AUTO_SERVER=TRUE");
		// Finds B by NAME, which holds its host and bridge port.
		String ofB = " WHERE APPLICATION_SERVER_ID = (SELECT ID FROM APPLICATION_SERVER WHERE NAME = '127.0.0.1:" + portB + "')";
		await("SELECT PLANT_PROCESS_ID FROM FAILOVER_PROCESS" + ofB + " ORDER BY 1", "1,2");
		// A stays master while B only records its processes.
		assertEquals(serverA + "", rows("SELECT APPLICATION_SERVER_ID FROM FAILOVER_MASTER"));

		// Stopping A must delete its master and process rows, after which B becomes master.
		Main.stop();
		assertEquals("0,0", rows("SELECT (SELECT COUNT(*) FROM FAILOVER_MASTER WHERE APPLICATION_SERVER_ID = " + serverA
				+ "), (SELECT COUNT(*) FROM FAILOVER_PROCESS WHERE APPLICATION_SERVER_ID = " + serverA + ") FROM DUAL"));
		await("SELECT COUNT(*) FROM FAILOVER_MASTER" + ofB, "1");

		// destroy, unlike destroyForcibly, lets B run its shutdown, which must leave both tables
		// empty.
		serverB.destroy();
		serverB.waitFor();
		assertEquals("0,0", rows("SELECT (SELECT COUNT(*) FROM FAILOVER_MASTER), (SELECT COUNT(*) FROM FAILOVER_PROCESS) FROM DUAL"));
	}

	@Test
	@Order(5)
	void aServerStoppedWithSigtermRemovesItsRecordsBeforeItsOwnDatabaseCloses() throws Exception {
		// a server that opened its database itself, as the README's server does
		Path home = HOME.resolve("serverC");
		// Copies the scripts and deletes the old database file, so C creates the sample database
		// itself.
		TestAppServer.prepareHome(home);
		// Deleting the old log keeps the checks below on this run's text.
		Files.deleteIfExists(home.resolve("log/ABSServer.log"));
		// DB_URL is relative (./data/abs) and the child's working directory is its home, so C
		// opens a database file of its own there.
		Process server = startChild(home, TestAppServer.freePort(), TestAppServer.DB_URL);
		Path log = home.resolve("log/ABSServer.log");
		// "Add process 2" in the log shows that C has recorded its processes.
		await(() -> Files.exists(log) && Files.readString(log).contains("Add process 2"));

		server.destroy();
		server.waitFor();
		// The full log is the failure message when either check fails.
		assertTrue(Files.readString(log).contains("Application server stopped")
				&& !Files.readString(log).contains("Database is already closed"), Files.readString(log));
		// Opens C's database file after C has exited, to count what its shutdown left.
		try (Connection database = java.sql.DriverManager.getConnection("jdbc:h2:" + home.resolve("data/abs") + ";MODE=Oracle", "ABS", "abs");
				Statement statement = database.createStatement();
				ResultSet rs = statement.executeQuery("SELECT (SELECT COUNT(*) FROM FAILOVER_MASTER) + (SELECT COUNT(*) FROM FAILOVER_PROCESS) FROM DUAL")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	/** Starts a server of the test's cluster in a child JVM in the given home, with a bridge port and database URL of its own. */
	private static Process startChild(Path home, int port, String dbUrl) throws Exception {
		Files.createDirectories(home.resolve("config"));
		// The replace only works while A's file holds NSPort=portA and DB_URL exactly as start
		// writes them.
		Files.writeString(home.resolve("config/server.properties"), Files.readString(HOME.resolve("config/server.properties"))
				.replace("NSPort=" + portA, "NSPort=" + port).replace(TestAppServer.DB_URL, dbUrl));
		// Uses the same java binary and classpath as this JVM; output and errors go to out.txt in
		// the child's home.
		return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dabs.home=" + home,
				"-cp", System.getProperty("java.class.path"), "obvatia.bl.Main").directory(home.toFile())
				.redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
	}

	/** The rows of the query, columns and rows separated by commas. */
	private static String rows(String sql) throws SQLException {
		List<String> values = new ArrayList<>();
		try (Statement statement = db.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				// All rows go into one list, so "1,2" can be two rows of one column or one row of
				// two; SQL NULL becomes "null".
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					values.add(String.valueOf(rs.getObject(i)));
				}
			}
		}
		return String.join(",", values);
	}

	private static void execute(String sql) throws SQLException {
		try (Statement statement = db.createStatement()) {
			statement.execute(sql);
		}
	}

	/** Server A's log from the given character on. */
	private static String log(int from) throws Exception {
		// from is an offset taken earlier; the log only grows during a test, so it stays in range.
		return Files.readString(HOME.resolve("log/ABSServer.log")).substring(from);
	}

	private static void await(String sql, String expected) throws Exception {
		// The final assertEquals reports the actual value when the wait timed out.
		await(sql, expected::equals);
		assertEquals(expected, rows(sql));
	}

	private static void await(String sql, Predicate<String> condition) throws Exception {
		await(() -> condition.test(rows(sql)));
	}

	/** Waits up to 45 seconds (the master's retry waits 30) for the condition. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// 450 tries × 100 ms gives about 45 seconds, plus the time each check takes.
		for (int i = 0; i < 450 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		// One last check after the loop fails the test with "timed out".
		assertTrue(condition.call(), "timed out");
	}
}
