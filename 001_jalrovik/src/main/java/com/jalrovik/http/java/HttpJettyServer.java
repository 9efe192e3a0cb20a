package com.jalrovik.http.java;

import com.jalrovik.db.LocalDatabaseHandler;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The HTTP server of the concentrator's status console: Jetty on the console port of the stored
 * general configuration, with the status servlet under /console/*.
 */
public final class HttpJettyServer {

	private static Server server;

	private HttpJettyServer() {
	}

	/**
	 * Starts the server and blocks until it is stopped.
	 */
	public static void startServer() throws Exception {
		LoggingUtil.config();

		Server jetty = new Server(LocalDatabaseHandler.getInstance().getGeneralConfiguration().getPort());
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.addServlet(UhfConsoleStatusServlet.class, "/console/*");
		jetty.setHandler(context);

		synchronized (HttpJettyServer.class) {
			server = jetty;
		}
		jetty.start();
		jetty.join();
	}

	public static synchronized void stopServer() throws Exception {
		if (server != null) {
			server.stop();
		}
	}
}
