/*
 * Runs the console end to end. The test stores a free port as the console port of the general
 * configuration, seeds the reader manager with one MultiReader and the header singleton with
 * licence and reader details, and starts Jetty through JettyServerRestartRunnable on its own
 * thread. It then reads the page and posts its two forms; the cookie manager keeps any session
 * cookie between requests.
 */
package com.jalrovik.http.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dto.uhf.ConcentratorConfigurationDTO;
import obvatia.dto.uhf.LicenseCheckerUHFConcentratorDTO;

import com.jalrovik.config.ConfigurationManager;
import com.jalrovik.db.LocalDatabaseHandler;
import com.jalrovik.proxy.TestAppServer;
import com.jalrovik.uhf.MultiReader;
import com.jalrovik.uhf.UhfServerManager;

import org.junit.jupiter.api.Test;

/**
 * The status console through Jetty: the page with a row per reader, and its debug and restart actions.
 */
class ConsoleTest {

	private static final HttpClient CLIENT = HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();

	/**
	 * Sends a form-encoded POST; the JDK client does not follow redirects by default, so the 302
	 * and its Location header come back as they are.
	 */
	private static HttpResponse<String> post(String url, String form) throws Exception {
		return CLIENT.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void showsReadersAndTakesDebugAndRestart() throws Exception {
		int port = TestAppServer.freePort();
		ConcentratorConfigurationDTO general = new ConcentratorConfigurationDTO();
		general.setPort(port);
		LocalDatabaseHandler.getInstance().updateGeneralConfiguration(general);
		UhfServerManager.getInstance().initialize(true);
		WorkstationUHFReader wur = new WorkstationUHFReader();
		Workstation workstation = new Workstation(42);
		workstation.setDescription("Tunnel 42");
		workstation.setBusinessUnit(new BusinessUnit(1));
		wur.setWorkstation(workstation);
		UhfReaderConfiguration reader = new UhfReaderConfiguration(42);
		reader.setIpAddress("127.0.0.1");
		reader.setPortNumber(5084);
		wur.setUhfReaderConfiguration(reader);
		MultiReader multiReader = new MultiReader(wur);
		UhfServerManager.getInstance().getMultiReaders().add(multiReader);
		LicenseCheckerUHFConcentratorDTO licence = new LicenseCheckerUHFConcentratorDTO();
		licence.setLicenseMaxValue(1);
		licence.setLicenseExceededValue(2);
		UhfConsoleHeaderInfo.getInstance().setLicenseConcentratorInfo(licence);
		UhfConsoleHeaderInfo.getInstance().setSpeedWayConnectReaderIp("127.0.0.9");
		JettyServerRestartRunnable jetty = new JettyServerRestartRunnable();
		new Thread(jetty).start();
		String console = "http://127.0.0.1:" + port + "/console/";
		try {
			HttpResponse<String> page = null;
			// Jetty starts on another thread, so a refused connection is retried every 200 ms, up
			// to 50 times, about ten seconds in all.
			for (int i = 0; i < 50 && page == null; i++) {
				try {
					page = CLIENT.send(HttpRequest.newBuilder(URI.create(console)).build(), HttpResponse.BodyHandlers.ofString());
				} catch (java.io.IOException notYet) {
					Thread.sleep(200);
				}
			}
			assertEquals(200, page.statusCode(), page.body());
			// The reader row shows the workstation description, the reader's address as ip:port
			// and the state Idle.
			assertTrue(page.body().contains("Tunnel 42") && page.body().contains("127.0.0.1:5084") && page.body().contains("Idle"), page.body());
			// The header shows the offline state, the licence numbers 1 and 2 set above, and the
			// reader IP stored in the header singleton.
			assertTrue(page.body().contains("OFFLINE since") && page.body().contains("1\n concentrators licensed, 2 over")
					&& page.body().contains("SpeedWayConnect software detected on UHF reader 127.0.0.9"), page.body());

			// A debugMode field switches debug mode on and redirects back to /console/.
			HttpResponse<String> debug = post(console, "debugMode=+");
			assertEquals(302, debug.statusCode());
			assertTrue(debug.headers().firstValue("Location").get().endsWith("/console/"));
			assertTrue(ConfigurationManager.getInstance().isDebugMode());

			// A readerID field asks that reader to reconnect, again answered with a redirect.
			assertEquals(302, post(console, "readerID=42").statusCode());
			assertTrue(multiReader.isReconnecting());
		} finally {
			// Stops Jetty even when an assertion fails, so the port is released.
			jetty.shutdown();
		}
	}
}
