/*
 * Stores one antenna's settings within a UHF reader configuration as a JPA row, and converts
 * between that row and the library's UhfAntennaConfiguration. The two static converters mirror
 * each other field by field. One copies every value from the library object into a new entity for
 * persisting. The other rebuilds a library object from a loaded entity. The owning reader
 * configuration is kept only as a numeric id, so reading an antenna back does not bring the
 * reader's other settings with it.
 */
package com.jalrovik.entities;

import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfReaderConfiguration;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class AntennaEntity {

    /**
     * The key is not generated; it is copied from the library object's getID(), so two
     * configurations with the same id map to the same row.
     */
    @Id
    private long antennaConfigurationId;
    /**
     * Plain column holding the reader configuration's id, not a JPA relationship, so the mapping
     * adds no join or foreign-key check against UhfReaderConfigurationEntity.
     */
    private long uhfReaderConfigurationId;
    private int antennaNumber;
    private boolean active;
    private int txPowerActual;
    private int txPowerCalculated;
    private int txPowerIndex;
    private int rxSensitivity;
    private int rxSensitivityIndex;
    private int cableLoss;

    public long getAntennaConfigurationId()
    {
        return this.antennaConfigurationId;
    }

    public void setAntennaConfigurationId(long value)
    {
        this.antennaConfigurationId = value;
    }

    public long getUhfReaderConfigurationId()
    {
        return this.uhfReaderConfigurationId;
    }

    public void setUhfReaderConfigurationId(long value)
    {
        this.uhfReaderConfigurationId=value;
    }

    public int getAntennaNumber()
    {
        return this.antennaNumber;
    }

    public void setAntennaNumber(int value)
    {
        this.antennaNumber = value;
    }

    public boolean isActive()
    {
        return this.active;
    }

    public void setActive(boolean value)
    {
        this.active = value;
    }

    public int getTxPowerActual()
    {
        return this.txPowerActual;
    }

    public void setTxPowerActual(int value)
    {
        this.txPowerActual = value;
    }

    public int getTxPowerCalculated()
    {
        return this.txPowerCalculated;
    }

    public void setTxPowerCalculated(int value)
    {
        this.txPowerCalculated = value;
    }

    public int getTxPowerIndex()
    {
        return this.txPowerIndex;
    }

    public void setTxPowerIndex(int value)
    {
        this.txPowerIndex = value;
    }

    public int getRxSensitivity()
    {
        return this.rxSensitivity;
    }

    public void setRxSensitivity(int value)
    {
        this.rxSensitivity = value;
    }

    public int getRxSensitivityIndex()
    {
        return this.rxSensitivityIndex;
    }

    public void setRxSensitivityIndex(int value)
    {
        this.rxSensitivityIndex = value;
    }

    public int getCableLoss()
    {
        return this.cableLoss;
    }

    public void setCableLoss(int value)
    {
        this.cableLoss = value;
    }

    /**
     * Copies all ten fields into a fresh entity. A field added here must also be added to the
     * reverse converter, or it is lost on a round trip. If getUhfReaderConfiguration() returns
     * null, the chained getID() throws NullPointerException before any entity is returned.
     */
    public static AntennaEntity convertUhfAntennaConfigToAntennaEntity(UhfAntennaConfiguration antennaConfig)
    {
        AntennaEntity antenna = new AntennaEntity();
        antenna.setAntennaConfigurationId(antennaConfig.getID());
        antenna.setActive(antennaConfig.isActive());
        antenna.setAntennaNumber(antennaConfig.getAntennaNumber());
        antenna.setCableLoss(antennaConfig.getCableLoss());
        antenna.setRxSensitivity(antennaConfig.getRxSensitivity());
        antenna.setRxSensitivityIndex(antennaConfig.getRxSensitivityIndex());
        antenna.setTxPowerActual(antennaConfig.getTxPowerActual());
        antenna.setTxPowerCalculated(antennaConfig.getTxPowerCalculated());
        antenna.setTxPowerIndex(antennaConfig.getTxPowerIndex());
        antenna.setUhfReaderConfigurationId(antennaConfig.getUhfReaderConfiguration().getID());
        return antenna;
    }

    public static UhfAntennaConfiguration convertAntennaEntityToUhfAntennaConfig(AntennaEntity antenna)
    {
        UhfAntennaConfiguration antennaConfig = new UhfAntennaConfiguration();
        antennaConfig.setID(antenna.getAntennaConfigurationId());
        antennaConfig.setActive(antenna.isActive());
        antennaConfig.setAntennaNumber(antenna.getAntennaNumber());
        antennaConfig.setCableLoss(antenna.getCableLoss());
        antennaConfig.setRxSensitivity(antenna.getRxSensitivity());
        antennaConfig.setRxSensitivityIndex(antenna.getRxSensitivityIndex());
        antennaConfig.setTxPowerActual(antenna.getTxPowerActual());
        antennaConfig.setTxPowerCalculated(antenna.getTxPowerCalculated());
        antennaConfig.setTxPowerIndex(antenna.getTxPowerIndex());
        // The reader configuration is rebuilt from the stored id alone and none of its other
        // settings are passed, so a stored id of 7 becomes new UhfReaderConfiguration(7). Callers
        // needing the reader's settings must load UhfReaderConfigurationEntity by that id.
        antennaConfig.setUhfReaderConfiguration(new UhfReaderConfiguration(antenna.getUhfReaderConfigurationId()));
        return antennaConfig;
    }
}
