/*
 * Data access for reader entities over a caller-supplied EntityManager, with lookups by
 * workstation id and by reader configuration id that each return a single reader or null.
 */
package com.jalrovik.dao;

import com.jalrovik.entities.ReaderEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

public class ReaderDao extends AbstractDao<ReaderEntity>
{
    private EntityManager entityManager;
    
    public ReaderDao(EntityManager entityManager)
    {
        super(ReaderEntity.class);
        this.entityManager = entityManager;
    }

    @Override
    protected EntityManager getEntityManager()
    {
        return entityManager;
    }

    public ReaderEntity findReaderForWorkstation(long workstationID)
    {
        String sql = "SELECT r FROM ReaderEntity r WHERE r.workstationID = :workstationID";
        TypedQuery<ReaderEntity> query = entityManager.createQuery(sql, ReaderEntity.class);
        query.setParameter("workstationID", workstationID);
        List<ReaderEntity> readers = query.getResultList();

        // Yields null when no reader has this workstation; if several do, the first row of an
        // unordered query is returned.
        return readers.isEmpty() ? null : readers.get(0);
    }

    @Override
    public List<ReaderEntity> findAll()
    {
        String sql = "SELECT r FROM ReaderEntity r";
        // Overrides the inherited findAll with an explicit JPQL query over all readers.
        return entityManager.createQuery(sql, ReaderEntity.class).getResultList();
    }

    public ReaderEntity getEntityForConfigurationId(long configurationID)
    {
        String sql = "SELECT r FROM ReaderEntity r WHERE r.uhfReaderConfigurationID = :configurationID";
        TypedQuery<ReaderEntity> query = entityManager.createQuery(sql, ReaderEntity.class);
        query.setParameter("configurationID", configurationID);
        List<ReaderEntity> readers = query.getResultList();

        // Same one-or-null rule as findReaderForWorkstation, keyed on the configuration id
        // instead.
        return readers.isEmpty() ? null : readers.get(0);
    }

}
