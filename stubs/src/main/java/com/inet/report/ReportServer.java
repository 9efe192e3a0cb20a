// Stand-in for the HTTP listener of i-net Clear Reports' report server (the host the engine factory is registered
// with), written for the report server's start (MainReportServer). Uses the JDK's HTTP server.
package com.inet.report;

import com.inet.report.cache.EngineFactoryImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * Serves report requests: the query parameters of a request become properties (a parameter given more than once
 * gets its values joined by ','), the engine factory creates the engine, the engine renders the page. A print
 * request ({@code cmd=print}) writes the page as a new file into the printer folder and answers its name; any other
 * request gets the page. A failure answers status 500 with the exception's message.
 */
public final class ReportServer {

	private ReportServer() {
	}

	public static HttpServer start(int port, EngineFactoryImpl factory, File printerFolder) throws IOException {
		printerFolder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> serve(exchange, factory, printerFolder.toPath()));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private static void serve(HttpExchange exchange, EngineFactoryImpl factory, Path printerFolder) throws IOException {
		int status = 200;
		byte[] answer;
		try {
			Properties request = new Properties();
			String query = exchange.getRequestURI().getRawQuery();
			for (String parameter : query == null ? new String[0] : query.split("&")) {
				String[] pair = parameter.split("=", 2);
				String name = URLDecoder.decode(pair[0], StandardCharsets.UTF_8);
				String value = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "";
				String before = request.getProperty(name);
				request.setProperty(name, before == null ? value : before + "," + value);
			}
			byte[] page = factory.createEngine(request).execute();
			if ("print".equals(request.getProperty("cmd"))) {
				String report = Path.of(request.getProperty("report")).getFileName().toString().replaceFirst("\\.rpt$", "");
				Path printed = Files.write(Files.createTempFile(printerFolder, report + "_", ".txt"), page);
				answer = ("printed " + printed.getFileName()).getBytes(StandardCharsets.UTF_8);
			} else {
				answer = page;
			}
		} catch (Exception e) {
			System.err.println("Report request " + exchange.getRequestURI() + " failed: " + e);
			status = 500;
			answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}
}
