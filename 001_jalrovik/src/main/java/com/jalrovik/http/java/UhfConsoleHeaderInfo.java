/*
 * Holds the values shown in the concentrator console page header as one shared instance, created
 * lazily by a holder class. refreshUhfHeaderInfo copies plant code, plant name and concentrator
 * description from the local database's general configuration and the concentrator code from
 * ConfigurationManager, while the last connection time, license info and reader IP change only
 * through their setters. UhfConsoleStatusServlet reads these getters each time it builds the
 * console page.
 */
package com.jalrovik.http.java;

import obvatia.dto.uhf.LicenseCheckerUHFConcentratorDTO;

import com.jalrovik.config.ConfigurationManager;
import com.jalrovik.db.LocalDatabaseHandler;

import java.text.SimpleDateFormat;

/**
 * Contains information to be displayed in the heder of the Concentrator console status web page
 */
@SuppressWarnings("PMD.UnusedPrivateMethod")
public class UhfConsoleHeaderInfo {

    private String plantCode;

    private String plantName;
    private String concentratorCode;
    private String concentratorDescription;
    /**
     * Epoch milliseconds; the servlet shows the formatted value only while UhfServerManager
     * reports offline.
     */
    private long timeOfLastConnection;

    /**
     * Non-null means the console reports the UHF license as exceeded, showing its max and exceeded
     * values.
     */
    private LicenseCheckerUHFConcentratorDTO licenseConcentratorInfo;

    private String speedWayConnectReaderIp;

    private UhfConsoleHeaderInfo() {
        //hide constructor for singleton
    }

    /**
     * The JVM initializes this class, creating INSTANCE, once and thread-safely on the first
     * getInstance call.
     */
    private static class UhfConsoleHeaderInfoInstanceHelper{

        private static final UhfConsoleHeaderInfo INSTANCE = new UhfConsoleHeaderInfo();
    }

    public static UhfConsoleHeaderInfo getInstance() {

        return UhfConsoleHeaderInfoInstanceHelper.INSTANCE;
    }

    public String getPlantName() {
        return plantName;
    }

    public void setPlantName(String plantName) {
        this.plantName = plantName;
    }

    public String getConcentratorCode() {
        return concentratorCode;
    }

    public void setConcentratorCode(String concentratorCode) {
        this.concentratorCode = concentratorCode;
    }

    public long getTimeOfLastConnection() {
        return timeOfLastConnection;
    }

    public String getTimeOfLastConnectionBeatufied() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; it uses the default
        // locale and time zone, and a value of 0 formats as the epoch start.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd MMM yyyy");
        return sdf.format(getTimeOfLastConnection());
    }

    public void setTimeOfLastConnection(long timeOfLastConnection) {
        this.timeOfLastConnection = timeOfLastConnection;
    }

    public LicenseCheckerUHFConcentratorDTO getLicenseConcentratorInfo() {
        return licenseConcentratorInfo;
    }

    public void setLicenseConcentratorInfo(LicenseCheckerUHFConcentratorDTO licenseConcentratorInfo) {
        this.licenseConcentratorInfo = licenseConcentratorInfo;
    }

    public String getPlantCode() {
        return plantCode;
    }

    public void setPlantCode(String plantCode) {
        this.plantCode = plantCode;
    }

    public String getConcentratorDescription() {
        return concentratorDescription;
    }

    public void setConcentratorDescription(String concentratorDescription) {
        this.concentratorDescription = concentratorDescription;
    }

    public void refreshUhfHeaderInfo() {
        // Without a general configuration nothing changes and earlier values stay. The writes go
        // through getInstance, which returns this same object because the constructor is private.
        if (LocalDatabaseHandler.getInstance().getGeneralConfiguration() != null) {
            UhfConsoleHeaderInfo.getInstance().setPlantCode(LocalDatabaseHandler.getInstance().getGeneralConfiguration().getPlantCode());
            UhfConsoleHeaderInfo.getInstance().setPlantName(LocalDatabaseHandler.getInstance().getGeneralConfiguration().getPlantName());
            UhfConsoleHeaderInfo.getInstance().setConcentratorCode(ConfigurationManager.getInstance().getConcentratorCode());
            UhfConsoleHeaderInfo.getInstance().setConcentratorDescription(LocalDatabaseHandler.getInstance().getGeneralConfiguration().getConcentratorDescription());
        }
    }

    public String getSpeedWayConnectReaderIp() {
        return speedWayConnectReaderIp;
    }

    public void setSpeedWayConnectReaderIp(String speedWayConnectReaderIp) {
        this.speedWayConnectReaderIp = speedWayConnectReaderIp;
    }
}
