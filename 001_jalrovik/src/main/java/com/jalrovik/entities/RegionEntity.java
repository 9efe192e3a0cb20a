/*
 * Stores a UHF region as a JPA entity keyed by the region's own ID; convertRegionToRegionEntity is
 * the only way the fields are filled.
 */
package com.jalrovik.entities;

import obvatia.bl.uhf.UhfRegion;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * A UHF region as last received from the application server.
 */
@Entity
public class RegionEntity {

    /**
     * The key is not generated but copied from the region's ID, so two regions with the same ID
     * map to the same row.
     */
    @Id
    private long regionId;
    private String name;
    private boolean disableFixedFreqMode;

    public long getRegionId()
    {
        return this.regionId;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean isDisableFixedFreqMode()
    {
        return this.disableFixedFreqMode;
    }

    public static RegionEntity convertRegionToRegionEntity(UhfRegion uhfRegion)
    {
        RegionEntity region = new RegionEntity();
        region.regionId = uhfRegion.getID();
        region.name = uhfRegion.getName();
        region.disableFixedFreqMode = uhfRegion.isDisableFixedFreqMode();
        return region;
    }
}
