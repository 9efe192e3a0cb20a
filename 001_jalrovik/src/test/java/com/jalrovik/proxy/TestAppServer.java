package com.jalrovik.proxy;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Starts the application server in this JVM, in the test home, on a fresh copy of the sample database.
 */
public final class TestAppServer {

	/**
	 * The path is relative to the working directory. prepareHome deletes this file only when that
	 * directory is the server's home.
	 */
	public static final String DB_URL = "jdbc:h2:./data/abs;MODE=Oracle;AUTO_SERVER=TRUE";

	private TestAppServer() {
	}

	public static int freePort() throws IOException {
		// Port 0 picks a free port. The socket is closed on return, so the port is free again but
		// not held.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Writes server.properties (bridge on the given port, mail to the given SMTP port, cluster TEST whose failover
	 * master refreshes every 2 seconds, a report server that does not run, the sqlplus stand-in), copies the database
	 * creation scripts and starts the server.
	 */
	public static void start(int bridgePort, int smtpPort) throws Exception {
		Path home = Path.of(System.getProperty("abs.home"));
		Files.createDirectories(home.resolve("config"));
		// The file is rewritten on every start, so each run gets its own ports.
		Files.writeString(home.resolve("config/server.properties"), "NSServer=127.0.0.1\nNSPort=" + bridgePort
				+ "\nDBConnectionURL=" + DB_URL + "\nDBUser=ABS\nDBPassword=abs\nSMTPHost=127.0.0.1\nSMTPPort=" + smtpPort
				+ "\nMailFrom=abs@localhost\nAppServerCluster=TEST\nFailoverRefreshSeconds=2"
				+ "\nReportServerHost=127.0.0.1\nReportServerRMIPort=" + freePort()
				+ "\nReportServerHttpPort=" + freePort() + "\n"
				+ "OracleHome=" + home.resolve("../../../stubs/sqlplus").normalize() + "\nDBUpdateType=script\n");
		// The database must be deleted before Main.start opens it.
		prepareHome(home);
		obvatia.bl.Main.start();
	}

	/**
	 * Makes the sqlscripts folders of a server's home (completed/, log/, createdatabase/ with the database creation
	 * scripts) and deletes its database, so that the server creates the sample database anew.
	 */
	public static void prepareHome(Path home) throws IOException {
		Files.createDirectories(home.resolve("sqlscripts/completed"));
		Files.createDirectories(home.resolve("sqlscripts/log"));
		Path scripts = home.resolve("sqlscripts/createdatabase");
		Files.createDirectories(scripts);
		// The scripts are taken three levels above abs.home.
		try (var sources = Files.list(Path.of(System.getProperty("abs.home")).resolve("../../../002_obvatia/sqlscripts/createdatabase").normalize())) {
			for (Path script : (Iterable<Path>) sources::iterator) {
				// REPLACE_EXISTING lets a home that was used before be prepared again.
				Files.copy(script, scripts.resolve(script.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Only the .mv.db file is removed; it is where the sample database is recreated.
		Files.deleteIfExists(home.resolve("data/abs.mv.db"));
	}

	/**
	 * Starts the server on a free bridge port and connects to it as the concentrator does.
	 */
	public static ProxyUhfAppServer startAndConnect(int smtpPort) throws Exception {
		int bridgePort = freePort();
		start(bridgePort, smtpPort);
		ProxyUhfAppServer proxy = new ProxyUhfAppServer(java.util.List.of(new obvatia.util.ServerConfiguration("127.0.0.1", bridgePort)));
		proxy.connectToAppServer(false);
		return proxy;
	}

	public static Connection database() throws SQLException {
		return DriverManager.getConnection(DB_URL, "ABS", "abs");
	}
}
