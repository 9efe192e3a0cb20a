/*
 * Data access for UHF reader configuration entities; it passes the caller's EntityManager to
 * AbstractDao and adds a bulk insert.
 */
package com.jalrovik.dao;

import com.jalrovik.entities.UhfReaderConfigurationEntity;

import java.util.Collection;

import javax.persistence.EntityManager;

public class UhfReaderConfigurationDao extends AbstractDao<UhfReaderConfigurationEntity>
{
    private EntityManager entityManager;
    
    public UhfReaderConfigurationDao(EntityManager entityManager)
    {
        super(UhfReaderConfigurationEntity.class);
        this.entityManager = entityManager;   
    }
    
    @Override
    protected EntityManager getEntityManager()
    {
        return entityManager;
    }


    public void addUhfReaderConfigurations(Collection<UhfReaderConfigurationEntity> uhfReaderConfigurations)
    {
        // Persists each configuration through create in the collection's iteration order; no
        // transaction is begun here.
        uhfReaderConfigurations.forEach(urc -> create(urc));
    }
}
