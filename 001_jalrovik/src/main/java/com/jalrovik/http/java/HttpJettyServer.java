package com.jalrovik.http.java;

import com.jalrovik.db.LocalDatabaseHandler;

import java.io.File;
import java.net.URLClassLoader;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The HTTP server of the concentrator's status console: Jetty on the console port of the stored
 * general configuration, with the status servlet under /console/* and the JSP page it forwards to
 * (ConcentratorConsole.jsp, from the classpath folder "console").
 */
public final class HttpJettyServer {

	/**
	 * Set by startServer before Jetty starts and read by stopServer, always under the class lock.
	 */
	private static Server server;

	private HttpJettyServer() {
	}

	/**
	 * Starts the server and blocks until it is stopped.
	 */
	public static void startServer() throws Exception {
		LoggingUtil.config();

		Server jetty = new Server(LocalDatabaseHandler.getInstance().getGeneralConfiguration().getPort());
		WebAppContext context = new WebAppContext();
		context.setContextPath("/");
		context.setParentLoaderPriority(true);
		URL pages = HttpJettyServer.class.getClassLoader().getResource("console/ConcentratorConsole.jsp");
		// Resolving "." against the page's URL gives its folder, e.g.
		// .../console/ConcentratorConsole.jsp becomes .../console/, so the JSP is then served by
		// its bare name.
		context.setResourceBase(new URL(pages, ".").toString());
		File scratch = Files.createTempDirectory("concentrator-jsp").toFile();
		scratch.deleteOnExit();
		// Jasper writes the sources and classes it compiles from the JSPs into this scratch
		// folder, which it finds through the standard tempdir attribute.
		context.setAttribute("javax.servlet.context.tempdir", scratch);
		context.setClassLoader(new URLClassLoader(new URL[0], HttpJettyServer.class.getClassLoader()));
		// The Jasper initializer is registered here and run by the starter bean when the context
		// starts; the instance manager attribute is what Jasper uses to create JSP instances.
		context.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		context.addBean(new ServletContainerInitializersStarter(context), true);
		ServletHolder jsp = new ServletHolder("jsp", JettyJspServlet.class);
		jsp.setInitOrder(0);
		jsp.setInitParameter("compilerSourceVM", "1.8");
		jsp.setInitParameter("compilerTargetVM", "1.8");
		context.addServlet(jsp, "*.jsp");
		context.addServlet(UhfConsoleStatusServlet.class, "/console/*");
		jetty.setHandler(context);

		// The field is published before start because join then holds this thread until the server
		// stops, and stopServer must already see it.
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
