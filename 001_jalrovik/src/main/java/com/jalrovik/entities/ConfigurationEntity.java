/*
 * Holds, as a JPA entity, the concentrator's general configuration copied from a
 * ConcentratorConfigurationDTO. The static converter builds a new instance field by field, and
 * afterwards only getters read it.
 */
package com.jalrovik.entities;

import obvatia.dto.uhf.ConcentratorConfigurationDTO;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * The concentrator's general configuration as last received from the application server:
 * its plant, its description and the HTTP port of the status console.
 */
@Entity
public class ConfigurationEntity {

    /**
     * The key is generated on persist, so a converted entity keeps id 0 until the entity manager
     * stores it, and storing two converted entities gives two rows.
     */
    @Id
    @GeneratedValue
    private long id;
    private String plantCode;
    private String plantName;
    private String concentratorDescription;
    private int port;

    public String getPlantCode()
    {
        return this.plantCode;
    }

    public String getPlantName()
    {
        return this.plantName;
    }

    public String getConcentratorDescription()
    {
        return this.concentratorDescription;
    }

    public int getPort()
    {
        return this.port;
    }

    public static ConfigurationEntity convertConcentratorConfigToConfigurationEntity(ConcentratorConfigurationDTO configuration)
    {
        ConfigurationEntity config = new ConfigurationEntity();
        config.plantCode = configuration.getPlantCode();
        config.plantName = configuration.getPlantName();
        config.concentratorDescription = configuration.getConcentratorDescription();
        config.port = configuration.getPort();
        return config;
    }
}
