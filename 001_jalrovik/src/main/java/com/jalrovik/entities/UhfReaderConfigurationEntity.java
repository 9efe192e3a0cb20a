/*
 * Stores a UHF reader's connection and radio settings as a JPA row, and converts both ways between
 * that row and the library's UhfReaderConfiguration. Converting to the entity copies the settings
 * one by one and flattens the region object to its numeric id. Converting back rebuilds the
 * library object and wraps that id in a new UhfRegion. A setting survives a round trip only if
 * both converters copy it. AntennaEntity rows point here only through the id number, so antennas
 * are read and written separately.
 */
package com.jalrovik.entities;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfRegion;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class UhfReaderConfigurationEntity {

    /**
     * Not generated; copied from UhfReaderConfiguration.getID(), the same number AntennaEntity's
     * converter stores as uhfReaderConfigurationId.
     */
    @Id
    private long uhfReaderConfigurationId;
    private String ipAddress;
    private int portNumber;
    private String description;
    /**
     * Only the region's id is kept; the rest of the UhfRegion is not stored in this row.
     */
    private long regionId;
    private int freqAutoSet;
    private int maxNumberOfAntennas;
    private int readerMode;
    private int searchMode;
    private int sessionNumber;
    private int minPower;
    private int maxPower;
    private double incrementPower;
    private int timeoutPeriod;
    private int readerStartStopControl;
    private long ldcEmptyFieldTimeout;
    private long ldcFieldPingInterval;
    private boolean antennaHub;

    public long getUhfReaderConfigurationId()
    {
        return this.uhfReaderConfigurationId;
    }

    public void setUhfReaderConfigurationId(long value)
    {
        this.uhfReaderConfigurationId = value;
    }

    public String getIpAddress()
    {
        return this.ipAddress;
    }

    public void setIpAddress(String value)
    {
        this.ipAddress = value;
    }

    public int getPortNumber()
    {
        return this.portNumber;
    }

    public void setPortNumber(int value)
    {
        this.portNumber = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getRegionId()
    {
        return this.regionId;
    }

    public void setRegionId(long value)
    {
        this.regionId = value;
    }

    public int getFreqAutoSet()
    {
        return this.freqAutoSet;
    }

    public void setFreqAutoSet(int value)
    {
        this.freqAutoSet = value;
    }

    public int getMaxNumberOfAntennas()
    {
        return this.maxNumberOfAntennas;
    }

    public void setMaxNumberOfAntennas(int value)
    {
        this.maxNumberOfAntennas = value;
    }

    public int getReaderMode()
    {
        return this.readerMode;
    }

    public void setReaderMode(int value)
    {
        this.readerMode = value;
    }

    public int getSearchMode()
    {
        return this.searchMode;
    }

    public void setSearchMode(int value)
    {
        this.searchMode = value;
    }

    public int getSessionNumber()
    {
        return this.sessionNumber;
    }

    public void setSessionNumber(int value)
    {
        this.sessionNumber = value;
    }

    public int getMinPower()
    {
        return this.minPower;
    }

    public void setMinPower(int value)
    {
        this.minPower = value;
    }

    public int getMaxPower()
    {
        return this.maxPower;
    }

    public void setMaxPower(int value)
    {
        this.maxPower = value;
    }

    public double getIncrementPower()
    {
        return this.incrementPower;
    }

    public void setIncrementPower(double value)
    {
        this.incrementPower = value;
    }

    public int getTimeoutPeriod()
    {
        return this.timeoutPeriod;
    }

    public void setTimeoutPeriod(int value)
    {
        this.timeoutPeriod = value;
    }

    public int getReaderStartStopControl()
    {
        return this.readerStartStopControl;
    }

    public void setReaderStartStopControl(int value)
    {
        this.readerStartStopControl = value;
    }

    public long getLdcEmptyFieldTimeout()
    {
        return this.ldcEmptyFieldTimeout;
    }

    public void setLdcEmptyFieldTimeout(long value)
    {
        this.ldcEmptyFieldTimeout = value;
    }

    public long getLdcFieldPingInterval()
    {
        return this.ldcFieldPingInterval;
    }

    public void setLdcFieldPingInterval(long value)
    {
        this.ldcFieldPingInterval = value;
    }

    public boolean isAntennaHub()
    {
        return this.antennaHub;
    }

    public void setAntennaHub(boolean value)
    {
        this.antennaHub = value;
    }

    /**
     * Copies the library object's settings into a new entity. Several getter names differ from the
     * entity's (getFreqAutoset, getMaxNumberAntennas, getTimeOutPeriod, hasAntennaHub), so pair
     * them by the setter they feed rather than by name. A null getUhfRegion() makes the chained
     * getID() throw NullPointerException, so a configuration needs a region before it can be
     * stored.
     */
    public static UhfReaderConfigurationEntity convertUhfReaderConfigToUhfReaderConfigEntity(UhfReaderConfiguration uhfReaderConfiguration)
    {
        UhfReaderConfigurationEntity uhfReaderConfigurationEntity = new UhfReaderConfigurationEntity();
        uhfReaderConfigurationEntity.setUhfReaderConfigurationId(uhfReaderConfiguration.getID());
        uhfReaderConfigurationEntity.setAntennaHub(uhfReaderConfiguration.hasAntennaHub());
        uhfReaderConfigurationEntity.setDescription(uhfReaderConfiguration.getDescription());
        uhfReaderConfigurationEntity.setFreqAutoSet(uhfReaderConfiguration.getFreqAutoset());
        uhfReaderConfigurationEntity.setIpAddress(uhfReaderConfiguration.getIpAddress());
        uhfReaderConfigurationEntity.setLdcEmptyFieldTimeout(uhfReaderConfiguration.getLDCEmptyFieldTimeout());
        uhfReaderConfigurationEntity.setLdcFieldPingInterval(uhfReaderConfiguration.getLDCFieldPingInterval());
        uhfReaderConfigurationEntity.setMaxNumberOfAntennas(uhfReaderConfiguration.getMaxNumberAntennas());
        uhfReaderConfigurationEntity.setMaxPower(uhfReaderConfiguration.getMaxPower());
        uhfReaderConfigurationEntity.setMinPower(uhfReaderConfiguration.getMinPower());
        uhfReaderConfigurationEntity.setPortNumber(uhfReaderConfiguration.getPortNumber());
        uhfReaderConfigurationEntity.setReaderMode(uhfReaderConfiguration.getReaderMode());
        uhfReaderConfigurationEntity.setReaderStartStopControl(uhfReaderConfiguration.getReaderStartStopControl());
        // The region is flattened to its id here and rebuilt from that id by the reverse
        // converter. For example, a region whose getID() is 2 is stored as regionId 2 and read
        // back as new UhfRegion(2).
        uhfReaderConfigurationEntity.setRegionId(uhfReaderConfiguration.getUhfRegion().getID());
        uhfReaderConfigurationEntity.setSearchMode(uhfReaderConfiguration.getSearchMode());
        uhfReaderConfigurationEntity.setSessionNumber(uhfReaderConfiguration.getSessionNumber());
        uhfReaderConfigurationEntity.setTimeoutPeriod(uhfReaderConfiguration.getTimeOutPeriod());
        return uhfReaderConfigurationEntity;
    }

    /**
     * Rebuilds a library configuration from a loaded row, mirroring the forward converter setter
     * for setter. No antenna settings are set here; they are stored as AntennaEntity rows and
     * converted by that class's own methods.
     */
    public static UhfReaderConfiguration convertUhfReaderConfigEntityToUhfReaderConfig(UhfReaderConfigurationEntity uhfReaderConfigurationEntity)
    {
        UhfReaderConfiguration uhfReaderConfiguration = new UhfReaderConfiguration();
        uhfReaderConfiguration.setID(uhfReaderConfigurationEntity.getUhfReaderConfigurationId());
        uhfReaderConfiguration.setAntennaHub(uhfReaderConfigurationEntity.isAntennaHub());
        uhfReaderConfiguration.setDescription(uhfReaderConfigurationEntity.getDescription());
        uhfReaderConfiguration.setFreqAutoset(uhfReaderConfigurationEntity.getFreqAutoSet());
        uhfReaderConfiguration.setIpAddress(uhfReaderConfigurationEntity.getIpAddress());
        uhfReaderConfiguration.setLDCEmptyFieldTimeout(uhfReaderConfigurationEntity.getLdcEmptyFieldTimeout());
        uhfReaderConfiguration.setLDCFieldPingInterval(uhfReaderConfigurationEntity.getLdcFieldPingInterval());
        uhfReaderConfiguration.setMaxNumberAntennas(uhfReaderConfigurationEntity.getMaxNumberOfAntennas());
        uhfReaderConfiguration.setMaxPower(uhfReaderConfigurationEntity.getMaxPower());
        uhfReaderConfiguration.setMinPower(uhfReaderConfigurationEntity.getMinPower());
        uhfReaderConfiguration.setPortNumber(uhfReaderConfigurationEntity.getPortNumber());
        uhfReaderConfiguration.setReaderMode(uhfReaderConfigurationEntity.getReaderMode());
        uhfReaderConfiguration.setReaderStartStopControl(uhfReaderConfigurationEntity.getReaderStartStopControl());
        // The new UhfRegion gets only the stored id, since no other region data is held by this
        // entity.
        uhfReaderConfiguration.setUhfRegion(new UhfRegion(uhfReaderConfigurationEntity.getRegionId()));
        uhfReaderConfiguration.setSearchMode(uhfReaderConfigurationEntity.getSearchMode());
        uhfReaderConfiguration.setSessionNumber(uhfReaderConfigurationEntity.getSessionNumber());
        uhfReaderConfiguration.setTimeOutPeriod(uhfReaderConfigurationEntity.getTimeoutPeriod());
        return uhfReaderConfiguration;
    }
}
