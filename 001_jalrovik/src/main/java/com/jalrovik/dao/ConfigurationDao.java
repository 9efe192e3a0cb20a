/*
 * Data access for configuration entities; it only supplies the caller's EntityManager to
 * AbstractDao, whose inherited methods do all the work.
 */
package com.jalrovik.dao;

import com.jalrovik.entities.ConfigurationEntity;

import javax.persistence.EntityManager;

public class ConfigurationDao extends AbstractDao<ConfigurationEntity>
{
    private EntityManager entityManager;
    
    public ConfigurationDao(EntityManager entityManager)
    {
        super(ConfigurationEntity.class);
        this.entityManager = entityManager;
    }

    @Override
    protected EntityManager getEntityManager()
    {
        return entityManager;
    }
}
