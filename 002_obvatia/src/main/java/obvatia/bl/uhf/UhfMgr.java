/*
 * Spring service that answers UHF reader, concentrator and monitor requests for plants. Most
 * public entry points create a nested server session for a plant ID through callInServerSession or
 * runInServerSession and, inside it, call the matching Inner method on self(this). The Inner
 * methods read and write through the pd data-access fields and hand business steps to scanService
 * and uhfService. The nested session must be started before the inner work and is ended in a
 * finally block, so a failed call never leaves it open. The class keeps no mutable state of its
 * own beyond these collaborators.
 */
package obvatia.bl.uhf;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.TransactionTypeComparatorForUhfMonitor;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ArchipelConsumer;
import obvatia.bl.session.ArchipelFunction;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.dal.scan.IPDTransactionType;
import obvatia.dal.uhf.IPDUHFConcentrator;
import obvatia.dal.uhf.IPDUHFReaderStatus;
import obvatia.dal.uhf.IPDUHFTagFilter;
import obvatia.dal.uhf.IPDUhfReaderConfiguration;
import obvatia.dal.uhf.IPDUhfRegion;
import obvatia.dal.uhf.IPDWorkstationUHFReader;
import obvatia.dto.uhf.ConcentratorConfigurationDTO;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.LicenseCheckerUHFConcentratorDTO;
import obvatia.dto.uhf.MonitorWorkstationDTO;
import obvatia.dto.uhf.ProductionProcessBufferDTO;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Class-level AbsTransactional sets the default for every method; the session wrappers override it
 * with SUPPORTS and the writing steps with doCommit = true.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class UhfMgr extends GenericManager implements IUhfMgr {

    /**
     * The pd fields are data-access collaborators used only by the Inner methods and helpers;
     * being transient, they are left out of any Java serialization of the manager.
     */
    private transient IPDWorkstation pdWorkstation;

    private transient IPDMultiReadScanBatch pdMultiReadScanBatch;

    /** The pd WorkstationUHFReader. */
    private transient IPDWorkstationUHFReader pdWorkstationUHFReader;

    /** The pd UHFReaderConfiguration. */
    private transient IPDUhfReaderConfiguration pdUhfReaderConfiguration;

    /** The pd plant. */
    private transient IPDPlant pdPlant;

    private transient IPDTransactionType pdTransactionType;

    /** The pd concentrator. */
    private transient IPDUHFConcentrator pdUHFConcentrator;

    private transient IPDUhfRegion pdUhfRegion;

    private transient IPDUHFTagFilter pdUhfTagFilter;

    private transient IPDUHFReaderStatus pdUhfReaderStatus;

    private transient IPDSystemSetting pdSystemSetting;

    /**
     * @see obvatia.bl.uhf.IUhfMgr#serverIsUpAndRunning()
     */
    @AbsTransactional (propagation = AbsPropagation.SUPPORTS)
    @Override
    public boolean serverIsUpAndRunning() throws ServerArchipelException {
        // Any server state other than STATE_RUNNING, such as starting or stopping, yields false.
        return ServerMgr.getInstance().getServerState() == ServerMgr.STATE_RUNNING;
    }

    /**
     * @see obvatia.bl.uhf.IUhfMgr#createMultiReadScanBatch(obvatia.bl.scan.MultiReadScanBatch)
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    @Override
    public MultiReadScanBatch createMultiReadScanBatch(MultiReadScanBatch batch) throws ServerArchipelException {
        // Runs in a dummy session for plant ID 0, since the batch carries its own data and no
        // plant is looked up here.
        return self(this).callInServerSession(uhfMgr -> {
            return self(this).createMultiReadScanBatchInner(batch);
        }, 0L);
    }

    @AbsTransactional(doCommit = true)
    public MultiReadScanBatch createMultiReadScanBatchInner(MultiReadScanBatch batch) throws ServerArchipelException {
        // The data layer returns the generated key of the inserted batch row.
        long multiReadScanBatchID = this.pdMultiReadScanBatch.create(batch);

        // The key is written back into the caller's own batch object, so the returned instance and
        // the argument are the same object.
        batch.setID(multiReadScanBatchID);
        return batch;
    }

    /**
     * @see obvatia.bl.uhf.IUhfMgr#deleteMultiReadScanBatch(long)
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    @Override
    public void deleteMultiReadScanBatch(long batchID) throws ServerArchipelException {
        // The delete runs in its own session for plant 0 and commits through the inner method's
        // doCommit annotation.
        runInServerSession(uhfMgr -> {
            self(this).deleteMultiReadScanBatchInner(batchID);
        }, 0L);
    }

    @AbsTransactional(doCommit = true)
    public void deleteMultiReadScanBatchInner(long batchID) throws ServerArchipelException {
        this.pdMultiReadScanBatch.remove(batchID);
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    @Override
    public void registerScannedItems(long batch, int subatch, Set<UniqueItemDTO> itemsScanned)
            throws ServerArchipelException {
        // Batch and sub-batch identify where the scanned items are stored; the whole registration
        // runs in one dummy session for plant 0.
        runInServerSession(uhfMgr -> {
            self(this).registerScannedItemsInner(batch, subatch, itemsScanned);
        }, 0L);
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    @Override
    public void registerScannedItemsInner(long batch, int subatch, Set<UniqueItemDTO> itemsScanned)
            throws ServerArchipelException {
        // Order matters: the batch contents are written first, in their own doCommit call, and
        // only then is the multi-read procedure run for the same batch and sub-batch.
        self(this).createMultiReadScanBatchUnattended(batch, subatch, itemsScanned);
        int res = self(this).doMultiReadProcedureUnattended(batch, subatch);
        // A positive result from the procedure is treated as a problem but is only logged, so the
        // caller gets no exception; zero or a negative result passes silently. For example, res =
        // 3 logs "... Result 3" and the method returns normally.
        if (res > 0) {
            ExceptionHandlerServer.handleWithLogOnly(new Exception("Problem when calling procedure from pack_multiread"),
                    "Problem when calling procedure from pack_multiread. Result " + res);
        }
    }

    @AbsTransactional(doCommit = true)
    public int doMultiReadProcedureUnattended(long batch, int subatch) throws ServerArchipelException {
        return this.scanService.doMultiReadProcedureUnattended(batch, subatch);
    }

    @AbsTransactional(doCommit = true)
    public void createMultiReadScanBatchUnattended(long batch, int subatch, Set<UniqueItemDTO> itemsScanned) {
        // An empty set writes nothing, and the procedure step then runs on a batch with no new
        // contents.
        for (UniqueItemDTO item : itemsScanned) {
            // Container tags are stored by their ID code alone, while other items are handed over
            // whole to the unattended batch writer.
            if (item.isContainerTag()) {
                this.scanService.createMultiReadScanBatchContentKnt(batch, subatch, item.getIdCode());
            } else {
                this.scanService.createMultiReadScanBatchUnattended(batch, subatch, item);
            }
        }
    }

    /**
     * @see obvatia.bl.uhf.IUhfMgr#getWorkstationsForTransactionTypes(long, long)
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    @Override
    public Map<TransactionType, List<MonitorWorkstationDTO>> getWorkstationsForTransactionTypes(long plantID,
            long langaugeID) throws ServerArchipelException {
        // Unlike most wrappers, this one builds the session for the requested plant, not for plant
        // 0 or -1.
        return callInServerSession(uhfMgr -> {
            return self(this).getWorkstationsForTransactionTypesInner(plantID, langaugeID);
        }, plantID);
    }

    public Map<TransactionType, List<MonitorWorkstationDTO>> getWorkstationsForTransactionTypesInner(long plantID,
            long langaugeID) throws ServerArchipelException {
        // A LinkedHashMap keeps keys in insertion order, so the UHF Monitor sees transaction types
        // in the order the sorted list adds them.
        Map<TransactionType, List<MonitorWorkstationDTO>> map = new LinkedHashMap<>();

        // A language ID below 1, for example 0, means none was given; the parameter is then
        // replaced by the plant's language after loading the plant. Example: plantID 12 with
        // languageID 0 uses plant 12's language for the lookup below.
        if (langaugeID < 1) {
            Plant plant = new Plant(plantID);
            this.pdPlant.load(plant);
            langaugeID = plant.getLanguageID();
        }

        List<TransactionType> transactionTypes = this.pdTransactionType.findTransactionTypesForUHFScans(plantID,
                langaugeID);

        // define the order in which transaction types should be displayed in UHF Monitor
        Collections.sort(transactionTypes, new TransactionTypeComparatorForUhfMonitor());

        // Each call adds the workstations for one transaction type into the shared map for this
        // plant.
        for (TransactionType tt : transactionTypes) {
            this.scanService.defineWorkstationsByTransactionTypeForUHFMonitor(map, tt, plantID);
        }
        return map;
    }

    /**
     * @see obvatia.bl.uhf.IUhfMgr#getPlantByCode(java.lang.String)
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    @Override
    public Plant getPlantByCode(String plantCode) throws ServerArchipelException {

        // The plant ID is not known before the lookup, so the session is created for plant -1.
        return callInServerSession(uhfMgr -> {
            return self(this).getPlantByCodeInner(plantCode);
        }, -1L);
    }

    public Plant getPlantByCodeInner(String plantCode) throws ServerArchipelException {
        // The plant found by code is then fully loaded in place before it is returned.
        Plant plant = pdPlant.getPlantByCode(plantCode);
        pdPlant.load(plant);

        return plant;
    }

    /**
     * @see obvatia.bl.uhf.IUhfMgr#updateStatusForUnattendedUhfReaderConfiguration(List, int)
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    @Override
    public void updateStatusForUnattendedUhfReaderConfiguration(List<Long> uhfReaderConfigurations, int status)
            throws ServerArchipelException {
        // Each configuration ID gets its own nested session and its own inner call with its own
        // commit. An empty list does nothing.
        for (Long uhfReaderConfigurationId : uhfReaderConfigurations) {
            runInServerSession(uhfMgr -> {
                        self(this).updateStatusForUnattendedUhfReaderConfigurationInner(status, uhfReaderConfigurationId);
                    }, 0L);
        }
    }

    /**
     * Updates the reader status and sends a notification when the reader switches between available (1) and
     * failure (-1).
     */
    @AbsTransactional(doCommit = true)
    public void updateStatusForUnattendedUhfReaderConfigurationInner(int status, Long uhfReaderConfigurationId)
            throws ServerArchipelException {
        // -999 marks an unknown earlier status; it never equals 1 or -1, so a reader with no
        // earlier status record triggers no notification.
        int previousStatus = -999;

        boolean statusChangedToFailure = false;
        boolean statusChangedToConnected = false;

        try {
            previousStatus = this.updateUhfReaderStatus(uhfReaderConfigurationId, status);
            // Only the 1 to -1 and -1 to 1 transitions count. Example: previous 1 and new -1 sets
            // the failure flag; previous -1 and new 1 sets the connected flag; previous 0 and new
            // -1 sets neither.
            statusChangedToFailure = previousStatus == 1 &&
                    status == -1;
            statusChangedToConnected = previousStatus == -1 &&
                    status == 1;
        } catch (Exception e) {
            // If reading or updating the status fails, the error is logged and the method returns
            // without sending any notification.
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            return;
        }

        if (statusChangedToFailure || statusChangedToConnected) {
            // The boolean tells the mail step which direction the change went: true for failure,
            // false for reconnection.
            this.uhfService.sendEmailForUhfReaderStatusChange(uhfReaderConfigurationId, statusChangedToFailure);
        }
    }

    public int updateUhfReaderStatus(Long uhfReaderConfigurationId, int status) throws ServerArchipelException {
        int previousStatus = -999;
        try {
            // The status record may be missing; it is still passed, possibly null, to the update
            // step together with the configuration ID, and the returned previous status then stays
            // -999.
            UHFReaderStatus uhfReaderStatus = this.pdUhfReaderStatus.findUHFReaderStatus(uhfReaderConfigurationId);
            if (uhfReaderStatus != null) {
                previousStatus = uhfReaderStatus.getStatus();
            }
            this.uhfService.updateStatusForUhfReaderConfiguration(uhfReaderStatus, uhfReaderConfigurationId, status);
        } catch (Exception e) {
            // If handle returns instead of throwing, the caller gets the status read before the
            // failure, or -999.
            ExceptionHandlerServer.handle(e);
        }
        return previousStatus;
    }

    /**
     * @see obvatia.bl.uhf.IUhfMgr#getConcentratorConfiguration(String)
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    @Override
    public ConcentratorConfigurationDTO getConcentratorConfiguration(String concentratorCode)
            throws ServerArchipelException {

        // The concentrator code is resolved inside a session for plant -1, as the plant follows
        // from the concentrator found.
        return callInServerSession(uhfMgr -> {
            return self(this).getConcentratorConfigurationInner(concentratorCode);
        }, -1L);
    }

    /**
     * Gets the concentrator configuration inner.
     * 
     * @param concentratorCode the concentrator code
     * @return the concentrator configuration inner
     * @throws ServerArchipelException the server archipel exception
     */
    public ConcentratorConfigurationDTO getConcentratorConfigurationInner(String concentratorCode)
            throws ServerArchipelException {
        // Stays null when no concentrator matches the code, and the caller then receives null.
        ConcentratorConfigurationDTO config = null;

        // select concentrator from db
        SelectionCriteria sc = new SelectionCriteria();
        // Selects concentrators whose code exactly equals the given string, compared as a string
        // value.
        sc.addCondition("UHFConcentrator.code", SelectionCriteria.EQUALS,
                concentratorCode, SelectionCriteria.STRING);
        List<UHFConcentrator> concentrator = this.pdUHFConcentrator.getCollection(sc);
        if (concentrator != null && !concentrator.isEmpty()) {
            config = new ConcentratorConfigurationDTO();
            // Only the first matching concentrator is used for plant, port and description.
            config.setPlantCode(concentrator.get(0).getPlant().getCode());
            config.setPlantName(concentrator.get(0).getPlant().getName());
            config.setPort(concentrator.get(0).getHttpPortNumber());
            // Tag filters and regions are fetched with null selection criteria and are not
            // narrowed to this concentrator.
            config.setUhfTagFilters(this.pdUhfTagFilter.getCollection(null));
            config.setUhfRegions(this.pdUhfRegion.getCollection(null));
            config.setConcentratorDescription(concentrator.get(0).getDescription());

            // for these readers - which are connected to this concentrator - we want all detailed information, since
            // the concentrator must know readers IP, port and so on...

            List<WorkstationUHFReader> uhfReaders = this.pdWorkstationUHFReader
                    .findWorkstationUHFReaderForConcentratorCode(concentratorCode);
            // Each reader, its workstation and its reader configuration are loaded in place, so
            // the list given to the DTO already holds the full details.
            for (WorkstationUHFReader wur : uhfReaders) {
                this.pdWorkstationUHFReader.loadInfo(wur);
                this.pdWorkstation.loadInfo(wur.getWorkstation());
                this.pdUhfReaderConfiguration.load(wur.getUhfReaderConfiguration());
            }

            config.setUhfReaders(uhfReaders);
        }
        return config;
    }

    /**
     * @see obvatia.bl.uhf.IUhfMgr#getConcentratorLicenseExceedingInfo(String)
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    @Override
    public LicenseCheckerUHFConcentratorDTO getConcentratorLicenseExceedingInfo(String plantCode)
            throws ServerArchipelException {
        return callInServerSession(uhfMgr -> {
            return self(this).getConcentratorLicenseExceedingInfoInner(plantCode);
        }, 0L);
    }

    /**
     * Gets the concentrator license exceeding info inner.
     * 
     * @param plantCode the plant code
     * @return the concentrator license exceeding info inner
     * @throws ServerArchipelException the server archipel exception
     */
    public LicenseCheckerUHFConcentratorDTO getConcentratorLicenseExceedingInfoInner(String plantCode)
            throws ServerArchipelException {
        // An empty UHFREADER module value for the plant means no concentrator limit applies, and
        // null is returned.
        if (!AppServer.getInstance().getModuleValue(plantCode, "UHFREADER").isEmpty()) {
            int numberOfConcentratorOnDB = this.pdUHFConcentrator.getNumberOfConcentratorOnPlant(plantCode);
            // The module value must be a decimal integer; any other text makes Integer.parseInt
            // throw NumberFormatException.
            int numberOfConcentratorOnLicense = Integer.parseInt(AppServer.getInstance().getModuleValue(plantCode,
                    "UHFREADER"));
            // Only a count strictly above the limit is reported. Example: 5 concentrators in the
            // database against a limit of 3 gives exceeded 2 and max 3; 3 against 3 returns null.
            if (numberOfConcentratorOnDB > numberOfConcentratorOnLicense) {
                LicenseCheckerUHFConcentratorDTO licenceCheckerValues = new LicenseCheckerUHFConcentratorDTO();
                licenceCheckerValues.setLicenseExceededValue(numberOfConcentratorOnDB - numberOfConcentratorOnLicense);
                licenceCheckerValues.setLicenseMaxValue(numberOfConcentratorOnLicense);
                return licenceCheckerValues;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * @see obvatia.bl.uhf.IUhfMgr#getNumberOfHoursForGraphDisplay(long)
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    @Override
    public int getNumberOfHoursForGraphDisplay(long plantID) throws ServerArchipelException {

        // Runs in a session for the requested plant, since the setting is read per plant.
        return callInServerSession(uhfMgr -> {
            return self(this).getNumberOfHoursForGraphDisplayInner(plantID);
        }, plantID);
    }

    /**
     * Gets the configured number of hours for the graph display, or -1 when it cannot be read.
     */
    public int getNumberOfHoursForGraphDisplayInner(long plantID) throws ServerArchipelException {
        // Default of -1 is returned when the setting read fails and handle does not rethrow.
        int numberOfHours = -1;
        try {
            numberOfHours = this.pdSystemSetting.getNumberOfHoursForGraphDisplay(plantID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        return numberOfHours;
    }

    /**
     * @see obvatia.bl.uhf.IUhfMgr#findProductionProcessBuffersPerPlant(long, FilterOptionsMonitorSelectionDTO)
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    @Override
    public Map<Integer, List<ProductionProcessBufferDTO>> findProductionProcessBuffersPerPlant(long plantID,
            FilterOptionsMonitorSelectionDTO filterOptions) throws ServerArchipelException {

        return callInServerSession(uhfMgr -> {
            return self(this).findProductionProcessBuffersPerPlantInner(plantID, filterOptions);
        }, plantID);
    }

    /**
     * Find production process buffers inner.
     * 
     * @param plantID the plant id
     * @param filterOption the filter option
     * @return the map
     * @throws ServerArchipelException the server archipel exception
     */
    public Map<Integer, List<ProductionProcessBufferDTO>> findProductionProcessBuffersPerPlantInner(long plantID,
            FilterOptionsMonitorSelectionDTO filterOption) throws ServerArchipelException {
        // The map comes straight from uhfService; if handle returns after an error, null is
        // returned instead of an empty map.
        try {
            return this.uhfService.findProductionProcessBuffersPerPlant(plantID, filterOption);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return null;
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public <R> R callInServerSession(ArchipelFunction<UhfMgr, R> method, long plantID) throws ServerArchipelException {
        // The dummy session is bound to a Plant built only from the ID, and the lambda receives
        // the bean from Main.getBean rather than this instance.
        Session serverSession = AppServer.getInstance().createDummySession(new Plant(plantID));
        UhfMgr uhfMgr = Main.getBean(UhfMgr.class);
        try {
            // The session is opened inside try, so endNestedSession in finally runs whether the
            // lambda returns or throws.
            AppServer.startNestedSession(serverSession);
            return method.accept(uhfMgr);
        } finally {
            AppServer.endNestedSession();
        }
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public void runInServerSession(ArchipelConsumer<UhfMgr> method, long plantID) throws ServerArchipelException {
        Session serverSession = AppServer.getInstance().createDummySession(new Plant(plantID));
        UhfMgr uhfMgr = Main.getBean(UhfMgr.class);
        try {
            AppServer.startNestedSession(serverSession);
            method.accept(uhfMgr);
        } finally {
            AppServer.endNestedSession();
        }
    }

    /**
     * Plain lookup with no nested session of its own, so it relies on whatever session the caller
     * is already running in.
     */
    public UhfReaderConfiguration getUhfReaderConfigForWorkstation(long workstationID) throws ServerArchipelException {
        return pdUhfReaderConfiguration.getUhfReaderConfigForWorkstation(workstationID);
    }

}
