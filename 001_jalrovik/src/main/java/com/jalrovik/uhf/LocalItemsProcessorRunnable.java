package com.jalrovik.uhf;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.exceptions.ServerArchipelException;

import com.jalrovik.db.LocalDatabaseHandler;
import com.jalrovik.entities.UniqueItemEntity;
import com.jalrovik.log.Logger;
import com.jalrovik.proxy.ProxyUhfAppServer;
import com.jalrovik.util.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * While the local database has items to be processed, this runnable is responsible with sending them to the server.
 * Items are removed from the local database each time they are sent to the server.
 *
 */
public class LocalItemsProcessorRunnable implements Runnable {
	
	private boolean shouldProcessItems;
	private boolean shouldStop;

	/**
	 * This is running while the thread is not stopped. It execute a code block
	 * while it is determined that there are items recovered from the read session
	 * to be processed.
	 */
	public void run() {		
		try {
			do {
				// wait() releases this monitor, so notify must come from code synchronized on the
				// same LocalDatabaseHandler instance.
				synchronized (LocalDatabaseHandler.getInstance()) {
					try{
						// Repeats while the last pass found items for any workstation, so stored
						// items are drained before waiting again.
						while(shouldProcessItems)
						{
							shouldProcessItems = false;

							List<Workstation> workstations = LocalDatabaseHandler.getInstance().findWorkstationsForStoredReaders();

							for(Workstation w : workstations)
								processUniqueItems(w);
						}
				
						// Set shouldProcessItems before notifying, or the wake-up only logs.
						// Stopping also needs a notify, since the thread sits here.
						LocalDatabaseHandler.getInstance().wait(); // waits until notified on the local database handler
						
						logStartOfRecoveryModeAndNumberOfItemsFoundLocal();
						
					}catch(ServerArchipelException | RuntimeException e){
						Logger.log(e);
						// After a failure nothing is retried until the next notify.
						shouldProcessItems = false; // not again at once: processed when enabled again (back online)
					}
				}
			} while (!shouldStop); // only stop if requested
		} catch (InterruptedException e) {
			Logger.log(e);
		} catch (Exception ie) {
			ie.printStackTrace();
		}		
	}
	
	private void logStartOfRecoveryModeAndNumberOfItemsFoundLocal()
	{
		int noOfItemsInLocalDB = LocalDatabaseHandler.getInstance().countStoredUniqueItemsInLocalDatabase();
		
		if (noOfItemsInLocalDB > 0)
			Logger.info(
					"Recovery mode (uploading offline scans). Number of items found in the local database : " +
					noOfItemsInLocalDB);
	}
	
	private void processUniqueItems(Workstation w) throws ServerArchipelException
	{
		List<UniqueItemEntity> localStoredUniqueItems = LocalDatabaseHandler.getInstance().getUniqueItemsToBeProcessed(w.getID());
		
		if ( localStoredUniqueItems != null && !localStoredUniqueItems.isEmpty() )
		{
			// Requests one more pass, because items may have been stored while this batch was
			// being sent.
			shouldProcessItems = true;
			MultiReadScanBatch batch = ProxyUhfAppServer.getInstance().getUhfMgr().createMultiReadScanBatch(Utils.createMultiReadScanBatch(w));
			
			Set<UniqueItemDTO> barcodesToBeSent = 
					localStoredUniqueItems.stream()
					  .map(ui -> new UniqueItemDTO(ui.getIdCode(), ui.getScanTimeStamp(), ui.isContainerTag()))
				      .collect(Collectors.toCollection(HashSet::new));

			Utils.replaceUHFTagFilterPrefix(barcodesToBeSent);
			
			// Sent as sub-batch 1 of a new batch created per workstation per pass.
			ProxyUhfAppServer.getInstance().getUhfMgr().registerScannedItems(batch.getID(), 1 ,barcodesToBeSent);	
			// Deleted only after registration returns; if it throws, the items stay stored for a
			// later pass.
			LocalDatabaseHandler.getInstance().deleteItemCollection(localStoredUniqueItems);
		}
	}


	public void setShouldProcessItems(boolean shouldProcessItems) {
		this.shouldProcessItems = shouldProcessItems;
	}


	public void setShouldStop(boolean shouldStop) {
		this.shouldStop = shouldStop;
	}	
}
