/*
 * Data access for antenna entities over an EntityManager passed in by the caller; getEntityManager
 * hands that manager to AbstractDao, whose create method persists through it.
 */
package com.jalrovik.dao;

import com.jalrovik.entities.AntennaEntity;

import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

public class AntennaDao extends AbstractDao<AntennaEntity>
{
    private EntityManager entityManager;
    
    public AntennaDao(EntityManager entityManager)
    {
        super(AntennaEntity.class);
        this.entityManager = entityManager;
    }

    @Override
    protected EntityManager getEntityManager()
    {
        return entityManager;
    }

    public void addAntennaConfigurations(Collection<AntennaEntity> antennaConfigurations)
    {
        // Persists each antenna in the collection's iteration order through create; no transaction
        // is begun here.
        antennaConfigurations.forEach(antenna -> create(antenna));
    }

    public List<AntennaEntity> findAntennasForUhfReaderConfiguration(long uhfReaderConfigurationId)
    {
        // Returns every antenna bound to the given reader configuration id, or an empty list when
        // none match.
        String sql = "SELECT a FROM AntennaEntity a WHERE a.uhfReaderConfigurationId = :uhfReaderConfigurationId";
        TypedQuery<AntennaEntity> query = entityManager.createQuery(sql, AntennaEntity.class);
        query.setParameter("uhfReaderConfigurationId", uhfReaderConfigurationId);
        return query.getResultList();
    }
}
