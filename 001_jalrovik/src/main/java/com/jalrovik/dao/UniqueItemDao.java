/*
 * Data access for unique item entities: counting, deleting, duplicate checks per reader, and a
 * time-windowed fetch per workstation. getMinScanTimestampFromDB returns the earliest scan time
 * for a workstation, a value that fits as the minTime argument of getUniqueItemsForReader.
 */
package com.jalrovik.dao;

import com.jalrovik.entities.ReaderEntity;
import com.jalrovik.entities.UniqueItemEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class UniqueItemDao extends AbstractDao<UniqueItemEntity>
{
    private EntityManager entityManager;
    
    public UniqueItemDao(EntityManager entityManager)
    {
        super(UniqueItemEntity.class);
        this.entityManager = entityManager;
    }

    @Override
    protected EntityManager getEntityManager()
    {
        return entityManager;
    }

    public void deleteItem(UniqueItemEntity ui)
    {
        // Looks the item up again by id so remove receives an instance managed by this
        // EntityManager rather than the possibly detached one passed in.
        ui = find(ui.getId());
        remove(ui);
    }

    public int countUniqueItems()
    {
        String sql = "SELECT ui FROM UniqueItemEntity ui";
        TypedQuery<UniqueItemEntity> query = entityManager.createQuery(sql, UniqueItemEntity.class);

        // Loads every item and counts the list in memory.
        return query.getResultList().size();
    }

    public List<UniqueItemEntity> getUniqueItemsForReader(long workstationID, int maxResults, long minTime)
    {
        // Keeps items scanned less than 30000 after minTime, and also any earlier ones since the
        // difference goes negative: with min 1000, stamps 25000 (difference 24000) and 500 pass,
        // while 31000 (difference 30000) does not.
        String sql = "SELECT ui FROM UniqueItemEntity ui WHERE (ui.scanTimeStamp - :min) < 30000 AND ui.reader.workstationID = :workstationID";
        TypedQuery<UniqueItemEntity> query = entityManager.createQuery(sql, UniqueItemEntity.class);
        query.setParameter("workstationID", workstationID);
        query.setParameter("min", minTime);
        // With no ORDER BY, which matching items fill the maxResults limit is left to the
        // database.
        return query.setMaxResults(maxResults).getResultList();
    }

    public long getMinScanTimestampFromDB(long workstationID)
    {
        String sql = "SELECT MIN(ui.scanTimeStamp) FROM UniqueItemEntity ui WHERE ui.reader.workstationID = :workstationID";
        Query q = entityManager.createQuery(sql);
        q.setParameter("workstationID", workstationID);
        Long val = (Long) q.getSingleResult();
        // MIN over no matching rows gives null, which is mapped here to 0.
        return val != null ? val.longValue() : 0l;
    }

    public int countUniqueItemPerReader(ReaderEntity r)
    {
        String sql = "SELECT ui FROM UniqueItemEntity ui WHERE ui.reader = :reader";
        TypedQuery<UniqueItemEntity> query = entityManager.createQuery(sql, UniqueItemEntity.class);
        query.setParameter("reader", r);
        // Loads the reader's items and counts the list in memory.
        return query.getResultList().size();
    }

    public boolean uniqueItemCodeExists(String idCode, ReaderEntity reader)
    {
        String sql = "SELECT ui FROM UniqueItemEntity ui WHERE ui.idCode = :idCode AND ui.reader = :reader ";
        TypedQuery<UniqueItemEntity> query = entityManager.createQuery(sql, UniqueItemEntity.class);
        query.setParameter("idCode", idCode);
        query.setParameter("reader", reader);
        // True when this reader already holds an item with the same id code; the same code under
        // another reader does not count.
        return !query.getResultList().isEmpty();
    }
}
