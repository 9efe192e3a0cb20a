/*
 * Data access for region entities; it passes the caller's EntityManager to AbstractDao and adds a
 * bulk insert.
 */
package com.jalrovik.dao;

import com.jalrovik.entities.RegionEntity;

import java.util.Collection;

import javax.persistence.EntityManager;

public class RegionDao extends AbstractDao<RegionEntity>
{
    private EntityManager entityManager;

    public RegionDao(EntityManager entityManager)
    {
        super(RegionEntity.class);
        this.entityManager = entityManager;
    }
    
    @Override
    protected EntityManager getEntityManager()
    {
        return entityManager;
    }

    public void addRegions(Collection<RegionEntity> regions)
    {
        // Persists each region through create in iteration order; no transaction is begun here.
        regions.forEach(region -> create(region));
    }
}
