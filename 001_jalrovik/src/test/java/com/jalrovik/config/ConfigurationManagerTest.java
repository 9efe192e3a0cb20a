/*
 * Tests the checks ConfigurationManager makes when it reads its properties file. Each case writes
 * the whole file into the configuration folder and re-initializes the shared singleton, so
 * whatever the last load wrote is what the assertions read.
 */
package com.jalrovik.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import obvatia.util.ABSFolders;

import org.junit.jupiter.api.Test;

/**
 * The checks on ABSUHFConcentrator.properties.
 */
class ConfigurationManagerTest {

	/**
	 * Creates the folder if needed, overwrites the properties file with the given text, re-reads
	 * it through initialize and returns that same instance.
	 */
	private static ConfigurationManager load(String properties) throws IOException {
		Path config = Path.of(ABSFolders.getInstance().getConfigFolder());
		Files.createDirectories(config);
		Files.writeString(config.resolve(ConfigurationManager.PROPERTIES_FILENAME), properties);
		ConfigurationManager.getInstance().initialize();
		return ConfigurationManager.getInstance();
	}

	@Test
	void readsCodeServersDebugAndLights() throws IOException {
		ConfigurationManager cm = load("ConcentratorCode=C1\nNSServer=host1:1099,host2:2099\nDebug=true\n");

		assertEquals("C1", cm.getConcentratorCode());
		// NSServer holds comma-separated host:port pairs in order, so the second entry is host2 on
		// port 2099.
		assertEquals(2, cm.getAvailableServers().size());
		assertEquals("host2", cm.getAvailableServers().get(1).getNSServer());
		assertEquals(2099, cm.getAvailableServers().get(1).getNSPort());
		assertTrue(cm.isDebugMode());
		// No lights key is written, so "Y" is the value the manager gives when it is absent.
		assertEquals("Y", cm.getLightsEnabled());
	}

	@Test
	void refusesMissingOrEmptyCodeAndMissingServer() {
		// A missing ConcentratorCode and one set to empty text fail with different messages, while
		// a missing NSServer is reported as not set.
		assertEquals("ConcentratorCode configuration property not found in ABSUHFConcentrator.properties",
				assertThrows(IOException.class, () -> load("NSServer=host:1099\n")).getMessage());
		assertEquals("ConcentratorCode configuration property is not set! Please check ABSUHFConcentrator.properties",
				assertThrows(IOException.class, () -> load("ConcentratorCode=\nNSServer=host:1099\n")).getMessage());
		assertEquals("NSServer configuration property is not set! Please check ABSUHFConcentrator.properties",
				assertThrows(IOException.class, () -> load("ConcentratorCode=C1\n")).getMessage());
	}
}
