package com.jalrovik.uhf;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.Set;

/**
 * Calls the concentrator makes to the server for scan batches and scanned unique items.
 */
public interface IUhfServerProcessor {
	public boolean serverIsUpAndRunning () throws ServerArchipelException;
	/**
	 * Sends unique items to be processed
	 *
	 */
	void sendBarcodesToProcess(long batchID, long workstationID, int subatch, Set<UniqueItemDTO> barcodes);

	/**
	 * Creates a new MultiReadScanBatch
	 *
	 */
	MultiReadScanBatch createMultiReadScanBatch(MultiReadScanBatch batch);
	/**
	 * Delete a Multi read scan batch
	 *
	 */
	boolean deleteMultiReadScanBatch(long batchID);

	void updateReadersStatusForShutdown();
}
