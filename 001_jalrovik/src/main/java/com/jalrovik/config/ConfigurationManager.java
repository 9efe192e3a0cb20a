/*
 * Holds the concentrator's settings, read from a properties file in the config folder, in one
 * shared instance reached through getInstance. initialize must run first: it loads the file,
 * rejects a missing or empty concentrator code or an empty server list with an IOException, logs
 * the code and server string, and only then stamps the starting time.
 * refreshAvailableServersAndDebugMode reloads the same file later but updates only the server
 * list, debug flag and lights setting, so the concentrator code keeps the value read by
 * initialize.
 */
package com.jalrovik.config;

import obvatia.util.ABSFolders;
import obvatia.util.ABSProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ServerConfiguration;

import com.jalrovik.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConfigurationManager
{
    public static final String			PROPERTIES_FILENAME				= "ABSUHFConcentrator.properties";
    private static final String			PROP_NAME_CONCENTRATOR_CODE		= "ConcentratorCode";
    private static final String			PROP_NAME_DEBUG					= "Debug";
    private static final String			PROP_NAME_NSSERVER				= "NSServer";
    private static final String			PROP_NAME_LIGHTSENABLED			= "lightsEnabled";

    /**
     * Starts as an empty list, so getAvailableServers never returns null before the first load;
     * each load replaces it with whatever list the parser returns.
     */
    private List<ServerConfiguration>	availableServers		        = new ArrayList<ServerConfiguration>();
    private boolean						debugMode;

    private String						nsServer;
    private String						concentratorCode;

    /**
     * Stays 0 until initialize gets past validation.
     */
    private long						concentratorStartingTime;

    private String						lightsEnabled;

    private ConfigurationManager()
    {
    }

    /**
     * Holder class that delays creation of ConfigurationManager
     * object until getInstance method is called. Java guarantees that
     * initialization of INSTANCE will be done before any access
     * to it. This class gets loaded only when getInstance method is called
     * for the first time, and that's why it's guaranteed that we will have
     * at most one instance of ConfigurationManager through application's lifecycle.
     */
    private static class ConfigurationManagerInstanceHelper
    {
        private static final ConfigurationManager INSTANCE = new ConfigurationManager();
    }

    public static ConfigurationManager getInstance()
    {
        return ConfigurationManagerInstanceHelper.INSTANCE;
    }

    public void initialize() throws IOException
    {
        readPropertiesFile();
        validateSettings();
        printSettings();

        // Set last, so a file that fails validation leaves the starting time at 0.
        concentratorStartingTime = System.currentTimeMillis();
    }

    private void printSettings()
    {
        Logger.info("ConcentratorCode = " + concentratorCode);
        Logger.info("NSServer = " + nsServer);
    }

    private void validateSettings() throws IOException
    {
        if (concentratorCode == null)
            throw new IOException("ConcentratorCode configuration property not found in ABSUHFConcentrator.properties");

        if (concentratorCode.isEmpty())
            throw new IOException("ConcentratorCode configuration property is not set! Please check ABSUHFConcentrator.properties");

        // The null check covers a parser result of null, which setAvailableServers stores as
        // given.
        if (availableServers == null || availableServers.isEmpty())
            throw new IOException("NSServer configuration property is not set! Please check ABSUHFConcentrator.properties");
    }

    private void readPropertiesFile() throws IOException
    {
        ABSProperties prop = new ABSProperties();
        prop.load(ABSFolders.getInstance().getConfigFolder() + PROPERTIES_FILENAME);

        concentratorCode = prop.getProperty(PROP_NAME_CONCENTRATOR_CODE);

        setRefreshableProperties(prop);
    }

    /**
     * Unlike initialize, no validation runs here, so whatever server list the parser yields, even
     * an empty one, replaces the current list.
     */
    public void refreshAvailableServersAndDebugMode() throws IOException
    {
        ABSProperties prop = new ABSProperties();
        prop.load(ABSFolders.getInstance().getConfigFolder() + PROPERTIES_FILENAME);

        setRefreshableProperties(prop);
    }

    private void setRefreshableProperties(ABSProperties prop)
    {
        nsServer = prop.getProperty(PROP_NAME_NSSERVER);
        setAvailableServers(ABSUtil.parseAvailableServers(nsServer, ""));

        // Only a value equal to TRUE ignoring case turns debug on; a missing key or any other
        // text, such as yes, turns it off. setDebugMode logs the result on every load.
        setDebugMode("TRUE".equalsIgnoreCase(prop.getProperty(PROP_NAME_DEBUG)));
        
        lightsEnabled = prop.getProperty(PROP_NAME_LIGHTSENABLED);
        // A missing key defaults to Y; a key present with an empty value stays empty.
        if(lightsEnabled==null) lightsEnabled="Y";
    }

    public boolean isDebugMode()
    {
        return debugMode;
    }

    public void setDebugMode(boolean debug)
    {
        debugMode = debug;
        Logger.info("DebugMode: " + (debugMode ? "TRUE" : "FALSE"));
    }

    public void setAvailableServers(List<ServerConfiguration> availableServers)
    {
        this.availableServers = availableServers;
    }

    public List<ServerConfiguration> getAvailableServers()
    {
        return this.availableServers;
    }

    public String getConcentratorCode()
    {
        return concentratorCode;
    }

    /**
     * Always returns false; no license state is consulted.
     */
    public boolean isUhfLicenseExceeded()
    {

        return false;
    }
    public String getLightsEnabled() {
		return lightsEnabled;
	}

    public long getConcentratorStartingTime()
    {
        return concentratorStartingTime;
    }
}
