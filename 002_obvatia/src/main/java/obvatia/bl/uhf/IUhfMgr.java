package obvatia.bl.uhf;

import java.util.List;
import java.util.Map;
import java.util.Set;

import obvatia.bl.plant.Plant;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.TransactionType;
import obvatia.dto.uhf.ConcentratorConfigurationDTO;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.LicenseCheckerUHFConcentratorDTO;
import obvatia.dto.uhf.MonitorWorkstationDTO;
import obvatia.dto.uhf.ProductionProcessBufferDTO;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The application server's UHF manager as the concentrator calls it through the remote bridge.
 */
public interface IUhfMgr {

	/** Whether the application server is running (not starting up or shutting down). */
	boolean serverIsUpAndRunning() throws ServerArchipelException;

	/** Stores a new batch of multi-read scans and returns it with its ID. */
	MultiReadScanBatch createMultiReadScanBatch(MultiReadScanBatch batch) throws ServerArchipelException;

	/** Removes the batch once all its sub-batches are processed. */
	void deleteMultiReadScanBatch(long batchID) throws ServerArchipelException;

	/** Registers the items of one sub-batch of a batch and runs the multi-read procedure on them. */
	void registerScannedItems(long batch, int subatch, Set<UniqueItemDTO> itemsScanned) throws ServerArchipelException;

	/** The configuration of the concentrator with this code, or null when there is no such concentrator. */
	ConcentratorConfigurationDTO getConcentratorConfiguration(String concentratorCode) throws ServerArchipelException;

	/** How far the plant's concentrators exceed its licence, or null when they do not. */
	LicenseCheckerUHFConcentratorDTO getConcentratorLicenseExceedingInfo(String plantCode)
			throws ServerArchipelException;

	/** Records the status (1 connected, -1 disconnected, 0 restarting) of these reader configurations. */
	void updateStatusForUnattendedUhfReaderConfiguration(List<Long> uhfReaderConfigurations, int status)
			throws ServerArchipelException;

	/** The plant with this code. */
	Plant getPlantByCode(String plantCode) throws ServerArchipelException;

	/** All stored objects of a class that meet the selection criteria (all of them when sc is null). */
	<T> List<T> genericGetAll(SelectionCriteria sc, Class<T> cls) throws ServerArchipelException;

	void registerScannedItemsInner(long batch, int subatch, Set<UniqueItemDTO> itemsScanned) throws ServerArchipelException;

	Map<TransactionType, List<MonitorWorkstationDTO>> getWorkstationsForTransactionTypes(long plantID, long langaugeID)
			throws ServerArchipelException;

	int getNumberOfHoursForGraphDisplay(long plantID) throws ServerArchipelException;

	Map<Integer, List<ProductionProcessBufferDTO>> findProductionProcessBuffersPerPlant(long plantID,
			FilterOptionsMonitorSelectionDTO filterOptions) throws ServerArchipelException;
}
