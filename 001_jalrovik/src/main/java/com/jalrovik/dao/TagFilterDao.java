/*
 * Data access for tag filter entities; it passes the caller's EntityManager to AbstractDao and
 * adds a bulk insert.
 */
package com.jalrovik.dao;

import com.jalrovik.entities.TagFilterEntity;

import java.util.Collection;

import javax.persistence.EntityManager;

public class TagFilterDao extends AbstractDao<TagFilterEntity>
{
    private EntityManager entityManager;
    
    public TagFilterDao(EntityManager entityManager)
    {
        super(TagFilterEntity.class);
        this.entityManager = entityManager;    
    }
    
    @Override
    protected EntityManager getEntityManager()
    {
        return entityManager;
    }

    public void addTagFilters(Collection<TagFilterEntity> tagFilters)
    {
        // Persists each filter through create in iteration order; no transaction is begun here.
        tagFilters.forEach(tagFilter -> create(tagFilter));
    }
}
