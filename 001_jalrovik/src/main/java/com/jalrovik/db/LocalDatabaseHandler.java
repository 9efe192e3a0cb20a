/*
 * Stores and reads a concentrator's local UHF data in an ObjectDB file through JPA:
 * reader-to-workstation links, regions, tag filters, reader and antenna configurations, one
 * general configuration and scanned unique items. A single shared instance holds one
 * EntityManagerFactory, and each data method opens its own EntityManager, closing it in finally.
 * Writes run inside one transaction that is rolled back if still active when an exception occurs.
 * Most methods log failures and return an empty, zero or partial result instead of throwing;
 * hasLocalConfiguration and getGeneralConfiguration let exceptions reach the caller. The update
 * methods replace a whole table at a time, and getReaders joins those tables back into workstation
 * readers.
 */
package com.jalrovik.db;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.uhf.UHFTagFilter;
import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfRegion;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dto.uhf.ConcentratorConfigurationDTO;
import obvatia.dto.uhf.UniqueItemDTO;

import com.jalrovik.dao.AntennaDao;
import com.jalrovik.dao.ConfigurationDao;
import com.jalrovik.dao.ReaderDao;
import com.jalrovik.dao.RegionDao;
import com.jalrovik.dao.TagFilterDao;
import com.jalrovik.dao.UhfReaderConfigurationDao;
import com.jalrovik.dao.UniqueItemDao;
import com.jalrovik.entities.AntennaEntity;
import com.jalrovik.entities.ConfigurationEntity;
import com.jalrovik.entities.ReaderEntity;
import com.jalrovik.entities.RegionEntity;
import com.jalrovik.entities.TagFilterEntity;
import com.jalrovik.entities.UhfReaderConfigurationEntity;
import com.jalrovik.entities.UniqueItemEntity;
import com.jalrovik.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class LocalDatabaseHandler {

    /**
     * Created once, when the singleton is first built, and shared by every call; if creation
     * throws, the holder class fails to initialise and getInstance throws an error instead of
     * returning.
     */
    private EntityManagerFactory emf = Persistence.createEntityManagerFactory("$objectdb/localdb/uhfserver.odb");
    /**
     * Caps how many items one call of getUniqueItemsToBeProcessed returns, so pending scans are
     * handed out in chunks rather than all at once.
     */
    private static final int MAX_ITEMS_PER_SUBBATCH = 250;

    private LocalDatabaseHandler() {
    }

    /**
     * The JVM initialises this holder only on the first getInstance call, so the instance is built
     * lazily and only once even with concurrent callers, without explicit locking.
     */
    private static final class SingletonHolder {
        private static final LocalDatabaseHandler SINGLETON = new LocalDatabaseHandler();
    }

    public static LocalDatabaseHandler getInstance() {
        return SingletonHolder.SINGLETON;
    }

    /**
     * Each call returns a new manager; the caller owns it and must close it, which every method
     * here does in its finally block.
     */
    private EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    /**
     * Upserts the reader row for a workstation: an existing row is looked up by workstation ID
     * before the transaction starts, a new entity is used if none exists, and all four fields are
     * then overwritten. A null workstation or configuration raises an exception that is logged,
     * not thrown.
     */
    public void addReader(Workstation w, UhfReaderConfiguration readerConfiguration) {
        EntityManager em = null;

        try {
            em = getEntityManager();

            ReaderDao readerDao = new ReaderDao(em);

            ReaderEntity r = readerDao.findReaderForWorkstation(w.getID());

            em.getTransaction().begin();

            if (r == null) {
                r = new ReaderEntity();
            }

            r.setWorkstationID(w.getID());
            r.setWorkstationDescription(w.getDescription());
            r.setBusinessUnitID(w.getBusinessUnit().getID());
            r.setUhfReaderConfigurationID(readerConfiguration.getID());

            readerDao.edit(r);

            em.getTransaction().commit();
        } catch (Exception e) {
            // The rollback is guarded because em stays null if opening the manager failed, and no
            // transaction is active if the failure came before begin or during commit.
            if (em != null && em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            Logger.error(e);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * All deletions share one transaction, so an exception on any item rolls back the whole batch
     * and none is removed.
     */
    public void deleteItemCollection(Collection<UniqueItemEntity> uniqueItems) {
        EntityManager em = null;

        try {
            em = getEntityManager();
            UniqueItemDao uniqueItemDao = new UniqueItemDao(em);
            em.getTransaction().begin();
            uniqueItems.forEach(uniqueItemDao::deleteItem);
            em.getTransaction().commit();
        } catch (Exception e) {
            if (em != null && em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            Logger.error(e);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Returns 0 both when the workstation has no stored reader and when the count fails, so
     * callers cannot tell these cases from an empty reader.
     */
    public int getNumberOfOfflineScansForReader(long workstationID) {
        int noOfOfflineScans = 0;

        EntityManager em = null;

        try {
            em = getEntityManager();

            ReaderDao readerDao = new ReaderDao(em);
            UniqueItemDao uniqueItemDao = new UniqueItemDao(em);

            ReaderEntity reader = readerDao.findReaderForWorkstation(workstationID);

            if (reader != null) {
                noOfOfflineScans = uniqueItemDao.countUniqueItemPerReader(reader);
            }

        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (em != null) {
                em.close();
            }
        }
        return noOfOfflineScans;
    }

    /**
     * The return inside try still passes through finally, so the manager is closed before the
     * count reaches the caller; 0 is returned only after a logged failure.
     */
    public int countStoredUniqueItemsInLocalDatabase() {
        EntityManager em = null;
        try {
            em = getEntityManager();
            UniqueItemDao uniqueItemDao = new UniqueItemDao(em);
            return uniqueItemDao.countUniqueItems();

        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (em != null) {
                em.close();
            }
        }
        return 0;
    }

    /**
     * Reads the earliest stored scan timestamp for the workstation first, then asks for items from
     * that point with a limit of 250. On failure the list may still be the empty initial one.
     */
    public List<UniqueItemEntity> getUniqueItemsToBeProcessed(long workstationID) {
        List<UniqueItemEntity> list = new ArrayList<>();

        EntityManager em = null;
        try {
            em = getEntityManager();
            UniqueItemDao uniqueItemDao = new UniqueItemDao(em);
            long minTime = uniqueItemDao.getMinScanTimestampFromDB(workstationID);
            list = uniqueItemDao.getUniqueItemsForReader(workstationID,
                    MAX_ITEMS_PER_SUBBATCH, minTime);
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (em != null) {
                em.close();
            }
        }
        return list;
    }

    /**
     * Builds minimal Workstation objects carrying only the workstation ID and business unit ID;
     * the stored description is not copied here, unlike in getReaders.
     */
    public List<Workstation> findWorkstationsForStoredReaders() {
        EntityManager em = null;

        List<Workstation> workstations = new ArrayList<>();

        try {
            em = getEntityManager();

            ReaderDao readerDao = new ReaderDao(em);

            List<ReaderEntity> readers = readerDao.findAll();

            for (ReaderEntity r : readers) {
                Workstation w = new Workstation(r.getWorkstationID());
                w.setBusinessUnit(new BusinessUnit(r.getBusinessUnitID()));
                workstations.add(w);
            }

        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (em != null) {
                em.close();
            }
        }

        return workstations;
    }

    /**
     * Replaces every stored region: delete-all and insert share one transaction, so a conversion
     * or insert failure rolls back and leaves the previous regions in place. An empty collection
     * leaves the table empty.
     */
    public void updateRegions(Collection<UhfRegion> regions) {

        EntityManager em = null;

        try {
            em = getEntityManager();

            RegionDao regionDao = new RegionDao(em);

            em.getTransaction().begin();

            regionDao.deleteAll();

            regionDao.addRegions(regions.stream()
                    .map(RegionEntity::convertRegionToRegionEntity).collect(Collectors.toList()));

            em.getTransaction().commit();

        } catch (Exception e) {
            if (em != null && em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            Logger.error(e);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Same replace-all pattern as updateRegions, applied to tag filters.
     */
    public void updateTagFilters(Collection<UHFTagFilter> tagFilters) {

        EntityManager em = null;

        try {
            em = getEntityManager();

            TagFilterDao tagFilterDao = new TagFilterDao(em);

            em.getTransaction().begin();

            tagFilterDao.deleteAll();

            tagFilterDao.addTagFilters(tagFilters.stream()
                    .map(TagFilterEntity::convertTagFilterToTagFilterEntity).collect(Collectors.toList()));

            em.getTransaction().commit();

        } catch (Exception e) {
            if (em != null && em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            Logger.error(e);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Same replace-all pattern, applied to reader configurations; antenna rows are kept separately
     * and replaced by updateUhfAntennaConfiguration.
     */
    public void updateUhfReaderConfiguration(Collection<UhfReaderConfiguration> uhfReaderConfigurations) {

        EntityManager em = null;

        try {
            em = getEntityManager();

            UhfReaderConfigurationDao uhfReaderConfigurationDao = new UhfReaderConfigurationDao(em);

            em.getTransaction().begin();

            uhfReaderConfigurationDao.deleteAll();

            uhfReaderConfigurationDao.addUhfReaderConfigurations(
                    uhfReaderConfigurations.stream()
                            .map(UhfReaderConfigurationEntity::convertUhfReaderConfigToUhfReaderConfigEntity)
                            .collect(Collectors.toList()));

            em.getTransaction().commit();

        } catch (Exception e) {
            if (em != null && em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            Logger.error(e);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Replaces all antenna configurations; getReaders later groups them under their reader
     * configuration by ID.
     */
    public void updateUhfAntennaConfiguration(Collection<UhfAntennaConfiguration> uhfAntennaConfigurations) {

        EntityManager em = null;

        try {
            em = getEntityManager();

            AntennaDao antennaDao = new AntennaDao(em);

            em.getTransaction().begin();

            antennaDao.deleteAll();

            antennaDao.addAntennaConfigurations(uhfAntennaConfigurations.stream()
                    .map(AntennaEntity::convertUhfAntennaConfigToAntennaEntity)
                    .collect(Collectors.toList()));

            em.getTransaction().commit();

        } catch (Exception e) {
            if (em != null && em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            Logger.error(e);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Keeps the configuration table to a single row by deleting all rows before creating the
     * converted entity, which getGeneralConfiguration then reads as the first element.
     */
    public void updateGeneralConfiguration(ConcentratorConfigurationDTO configuration) {

        EntityManager em = null;

        try {
            em = getEntityManager();

            ConfigurationDao configurationDao = new ConfigurationDao(em);

            em.getTransaction().begin();

            configurationDao.deleteAll();

            configurationDao.create(
                    ConfigurationEntity.convertConcentratorConfigToConfigurationEntity(configuration));

            em.getTransaction().commit();

        } catch (Exception e) {
            if (em != null && em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            Logger.error(e);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Rebuilds the full reader list: each stored reader configuration is converted, given its
     * antennas looked up by configuration ID, and paired with a Workstation rebuilt from the
     * reader row that references that configuration. An exception part-way through is logged and
     * the readers built so far are returned.
     */
    public List<WorkstationUHFReader> getReaders() {

        List<WorkstationUHFReader> list = new ArrayList<>();

        EntityManager em = null;

        try {
            em = getEntityManager();

            UhfReaderConfigurationDao uhfReaderConfigurationDao = new UhfReaderConfigurationDao(em);
            AntennaDao antennaConfigurationDao = new AntennaDao(em);
            ReaderDao readerDao = new ReaderDao(em);

            List<UhfReaderConfigurationEntity> uhfReaderConfigurationEntities = uhfReaderConfigurationDao.findAll();

            for (UhfReaderConfigurationEntity urc : uhfReaderConfigurationEntities) {
                WorkstationUHFReader wur = new WorkstationUHFReader();

                UhfReaderConfiguration uhfReaderConfig = UhfReaderConfigurationEntity
                        .convertUhfReaderConfigEntityToUhfReaderConfig(urc);

                List<AntennaEntity> uhfAntennaConfigs = antennaConfigurationDao
                        .findAntennasForUhfReaderConfiguration(uhfReaderConfig.getID());

                // Collecting into an explicit ArrayList gives the setter a mutable list of a known
                // type, which Collectors.toList does not guarantee.
                uhfReaderConfig.setAllUhfAntennaConfiguration(uhfAntennaConfigs.stream()
                        .map(AntennaEntity::convertAntennaEntityToUhfAntennaConfig)
                        .collect(Collectors.toCollection(ArrayList::new)));
                wur.setUhfReaderConfiguration(uhfReaderConfig);

                // The antenna lookup and conversion above run even for configurations that are
                // then skipped here.
                ReaderEntity r = readerDao.getEntityForConfigurationId(uhfReaderConfig.getID());
                if (r == null) {
                    continue; // a configuration of no workstation of this concentrator
                }
                Workstation w = new Workstation(r.getWorkstationID());
                w.setBusinessUnit(new BusinessUnit(r.getBusinessUnitID()));
                w.setDescription(r.getWorkstationDescription());
                wur.setWorkstation(w);

                list.add(wur);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (em != null) {
                em.close();
            }
        }
        return list;
    }

    /**
     * Has no catch, so a database error propagates after the manager is closed; returns true as
     * soon as at least one reader configuration is stored.
     */
    public boolean hasLocalConfiguration() {
        EntityManager em = null;
        try {
            em = getEntityManager();

            UhfReaderConfigurationDao uhfReaderConfigurationDao = new UhfReaderConfigurationDao(em);
            return uhfReaderConfigurationDao.findAll().size() > 0;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public ConfigurationEntity getGeneralConfiguration() {
        EntityManager em = null;
        try {
            em = getEntityManager();

            ConfigurationDao configurationDao = new ConfigurationDao(em);

            // Runs the findAll query twice and returns null when no configuration is stored; the
            // returned entity is detached once the manager closes in finally.
            return configurationDao.findAll().isEmpty() ? null : configurationDao.findAll().get(0);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * After this, creating a manager throws, which most methods catch and log; the factory field
     * is assigned only at construction, so the singleton cannot reopen the database.
     */
    public void closeDatabase() {
        if (emf != null) {
            emf.close();
        }
    }

    /**
     * Stores scanned codes for a workstation's reader in one transaction: each DTO becomes an
     * entity linked to that reader, and codes already stored for the same reader are filtered out
     * before create, so a rescan of a stored code adds nothing.
     */
    public void addUniqueItemSet(Set<UniqueItemDTO> idCodes, long workstationID) {
        EntityManager em = null;

        try {
            em = getEntityManager();

            UniqueItemDao uniqueItemDao = new UniqueItemDao(em);
            ReaderDao readerDao = new ReaderDao(em);

            em.getTransaction().begin();

            ReaderEntity reader = readerDao.findReaderForWorkstation(workstationID);

            // The stream is lazy, so the existence check for each item runs just before its own
            // create, inside the open transaction.
            idCodes.stream()
                    .map(idCode -> new UniqueItemEntity(idCode.getIdCode(), reader, idCode.isContainerTag()))
                    .filter(ui -> !uniqueItemDao.uniqueItemCodeExists(ui.getIdCode(), reader))
                    .forEach(uniqueItemDao::create);

            em.getTransaction().commit();

        } catch (Exception e) {
            if (em != null && em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            Logger.error(e);
        } finally {

            if (em != null) {
                em.close();
            }
        }
    }
}
