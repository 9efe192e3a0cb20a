package com.jalrovik.uhf;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.Set;

public interface IUhfServerProcessor {
	public boolean serverIsUpAndRunning () throws ServerArchipelException;
	/**
	 * Sends unique items to be processed
	 *
	 */
	void sendBarcodesToProcess(long workstationId, long batchId, int readerId, Set<UniqueItemDTO> barcodes);

	/**
	 * Creates a new MultiReadScanBatch
	 *
	 */
	MultiReadScanBatch createMultiReadScanBatch(MultiReadScanBatch batch);
	/**
	 * Delete a Multi read scan batch
	 *
	 */
	boolean deleteMultiReadScanBatch(long someBatchID);

	void updateReadersStatusForShutdown();
}
