package com.jalrovik.uhf;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dto.uhf.UniqueItemDTO;

import com.jalrovik.db.LocalDatabaseHandler;
import com.jalrovik.log.Logger;
import com.jalrovik.util.Utils;

import java.util.Set;

/**
 * Processor used while the server is not reachable: scanned items go to the local database, and no
 * batches exist.
 */
public class OfflineModeProcessor implements IUhfServerProcessor {

  @Override
  public boolean serverIsUpAndRunning() {
    if (Logger.isDebugEnabled()) {
      Logger.debug("OFFLINE testUhfConnection");
    }
    // for checking if the server is up and running or not. in offline mode this means that the
    // server is down
    // so always return false
    return false;
  }

  @Override
  public void sendBarcodesToProcess(long batchID, long workstationID, int subatch,
      Set<UniqueItemDTO> barcodes) {
    if (Logger.isDebugEnabled()) {
      Logger.debug("OFFLINE sendingBarcodesToProcess - adding to the local database "
          + (barcodes != null ? barcodes.size() : 0) + " items.");
    }
    // A null set stores nothing, and both log lines report 0 items.
    if (barcodes != null) {
      // when inserting data in the local database remove the UHF Tag Filter Prefix
      // because based on the barcodes comming from readers and the values stored in
      // ItemLF in the DB they are compared and for these values to be equal
      // the prefix should be removed (or replaced with ?) also to esure that the field
      // used for filtering is never null
      Utils.replaceUHFTagFilterPrefix(barcodes);
      // send unique items to the local database instead of the concentrator
      LocalDatabaseHandler.getInstance().addUniqueItemSet(barcodes, workstationID);
    }
    if (Logger.isDebugEnabled()) {
      Logger.debug("OFFLINE sentBarcodesToProcess - added to the local database "
          + (barcodes != null ? barcodes.size() : 0) + " items.");
    }

  }

  /**
   * Offline no batch is created, so callers always get null.
   */
  @Override
  public MultiReadScanBatch createMultiReadScanBatch(MultiReadScanBatch batch) {
    return null;
  }

  /**
   * Nothing exists to delete, so this always reports false.
   */
  @Override
  public boolean deleteMultiReadScanBatch(long batchID) {
    if (Logger.isDebugEnabled()) {
      Logger.debug("OFFLINE deleteMultiReadScanBatch - " + batchID);
    }
    // nothing to do here since when in offline mode no batch is created
    return false;
  }

  /**
   * No reader status is sent offline.
   */
  @Override
  public void updateReadersStatusForShutdown() {
  }

}
