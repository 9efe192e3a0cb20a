package com.jalrovik.uhf;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.exceptions.ServerArchipelException;

import com.jalrovik.db.LocalDatabaseHandler;
import com.jalrovik.log.Logger;
import com.jalrovik.proxy.ProxyUhfAppServer;
import com.jalrovik.util.Utils;

import java.util.Set;

/**
 * Processor used while the application server is reachable: every call goes to the server's
 * UHF manager. Items the server could not take are kept in the local database, as offline.
 */
public class OnlineModeProcessor implements IUhfServerProcessor {

	@Override
	public boolean serverIsUpAndRunning() throws ServerArchipelException {
		return ProxyUhfAppServer.getInstance().getUhfMgr().serverIsUpAndRunning();
	}

	/**
	 * A failed server call is logged and not thrown. The same set, after the prefix replacement,
	 * is stored for the workstation and waits for a later upload.
	 */
	@Override
	public void sendBarcodesToProcess(long batchID, long workstationID, int subatch, Set<UniqueItemDTO> barcodes) {
		Utils.replaceUHFTagFilterPrefix(barcodes);
		try {
			ProxyUhfAppServer.getInstance().getUhfMgr().registerScannedItems(batchID, subatch, barcodes);
		} catch (Exception e) {
			Logger.log(e);
			LocalDatabaseHandler.getInstance().addUniqueItemSet(barcodes, workstationID);
		}
	}

	/**
	 * Returns null when the server call fails, so callers must check for null.
	 */
	@Override
	public MultiReadScanBatch createMultiReadScanBatch(MultiReadScanBatch batch) {
		try {
			return ProxyUhfAppServer.getInstance().getUhfMgr().createMultiReadScanBatch(batch);
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
	}

	/**
	 * Returns false only when the server call threw. The error is logged, never thrown.
	 */
	@Override
	public boolean deleteMultiReadScanBatch(long batchID) {
		try {
			ProxyUhfAppServer.getInstance().getUhfMgr().deleteMultiReadScanBatch(batchID);
			return true;
		} catch (Exception e) {
			Logger.log(e);
			return false;
		}
	}

	// status 0: the readers are stopped on purpose, not failing
	@Override
	public void updateReadersStatusForShutdown() {
		UhfServerManager.getInstance().updateReaderStatus(UhfServerManager.getInstance().getMultiReaders(), 0);
	}
}
