package com.jalrovik.uhf;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import com.jalrovik.config.ConfigurationManager;
import com.jalrovik.log.Logger;
import com.jalrovik.proxy.ProxyUhfAppServer;
import com.jalrovik.rfid.ABSGPIChangeEvent;
import com.jalrovik.rfid.RFIDReader;
import com.jalrovik.util.NamedThreadFactory;
import com.jalrovik.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Reads tags from one workstation reader and sends them to processing in timed sub-batches grouped
 * under a batch. It also watches the connection, reconnects, and reconfigures the reader after a
 * restart.
 */
public class MultiReader implements Runnable {

  /**
   * GPO port numbers passed to setGPOState to drive the stack lights.
   */
  public static final int GREEN_LIGHT = 3;
  public static final int YELLOW_LIGHT = 2;
  public static final int RED_LIGHT = 1;
  private RFIDReader rfidReader;
  private WorkstationUHFReader workstationUHFReader;
  private Set<String> barcodesToBeSentForProcessing;
  private boolean shouldClose;
  /**
   * Defaults that startReader replaces with the workstation's values when those are positive: at
   * most 100 items, or at least 1000 ms, per sub-batch, and a new batch every 60000 ms.
   */
  private long maxNoOfItemsInSubatch = 100;
  private long minTimeSubatch = 1000;
  private int minTimeBatch = 60000;
  private long lastSubatchCreationTimestamp;
  private long lastBatchCreationTimestamp;
  private AtomicInteger subBatchNumber;
  private AtomicBoolean markedForEstablishConnection;
  private AtomicBoolean reconnecting;
  private ExecutorService multiReaderService;
  private ScheduledExecutorService monitorConnectionService;
  private ScheduledExecutorService uptimeSecondsCheckerService;
  private ExecutorService batchExecutor;
  private ExecutorService subBatchExecutor;
  private String ipAddress;
  private int port;
  private boolean usedForFirstTime = true;
  private long uptimeSecondsAtReaderStartup;

  /**
   * Builds the reader objects only. Nothing connects or runs until startReader.
   */
  public MultiReader(WorkstationUHFReader workstationUHFReader) {
	  this.workstationUHFReader = workstationUHFReader;
    initializeAll();
  }

  public void initializeAll() {
    initializeRFIDReader();
    initializeBarcodesSet();
    setTimestampsToCurrentTime();
    initializeAtomicData();
  }

  private void initializeAtomicData() {
    subBatchNumber = new AtomicInteger(0);
    markedForEstablishConnection = new AtomicBoolean(false);
    reconnecting = new AtomicBoolean(false);
  }

  private void initializeBarcodesSet() {
    barcodesToBeSentForProcessing = new HashSet<>();
  }

  private void createExecutorServices() {
    ThreadFactory multiReaderFactory = new NamedThreadFactory("MultiReaderService-");
    multiReaderService = Executors.newSingleThreadExecutor(multiReaderFactory);
    ThreadFactory monitorConnectionFactory =
        new NamedThreadFactory("MonitorConnectionService-");
    monitorConnectionService = Executors.newSingleThreadScheduledExecutor(monitorConnectionFactory);
    ThreadFactory uptimeSecondsCheckerConnectionFactory =
            new NamedThreadFactory("UptimeSecondsCheckerService-");
    uptimeSecondsCheckerService = Executors.newSingleThreadScheduledExecutor(uptimeSecondsCheckerConnectionFactory);
    ThreadFactory batchFactory = new NamedThreadFactory("BatchExecutorService-");
    batchExecutor = Executors.newFixedThreadPool(2, batchFactory);
    ThreadFactory subBatchFactory = new NamedThreadFactory("SubBatchExecutorService-");
    subBatchExecutor = Executors.newFixedThreadPool(4, subBatchFactory);
  }

  private void setTimestampsToCurrentTime() {
    lastBatchCreationTimestamp = System.currentTimeMillis();
    lastSubatchCreationTimestamp = lastBatchCreationTimestamp;
  }

  /**
   * The listeners added in startReader are attached to this instance, so it must exist before
   * startReader runs.
   */
  private void initializeRFIDReader() {
    rfidReader = new RFIDReader();
    rfidReader.setWorkstationUHFReader(workstationUHFReader);
  }

  /**
   * Connection failure is only logged. The loop and the monitors start anyway, so the connection
   * monitor can reconnect later.
   */
  public void startReader() {
    try {

    	ipAddress = workstationUHFReader.getUhfReaderConfiguration().getIpAddress();
    	port = workstationUHFReader.getUhfReaderConfiguration().getPortNumber();

      if (Logger.isDebugEnabled()) {
        Logger.debug("Starting reader " + ipAddress + ":" + port + " .");
      }
      if (workstationUHFReader.getWorkstation().getTagValidationInterval() > 0) {
    	  minTimeSubatch = workstationUHFReader.getWorkstation().getTagValidationInterval();
      }
      if (workstationUHFReader.getWorkstation().getTagValidationMaxBatchSize() > 0) {
    	  maxNoOfItemsInSubatch = workstationUHFReader.getWorkstation().getTagValidationMaxBatchSize();
      }

      runReaderAndRetryForConnectionException();

      rfidReader.addABSGpiListener(this::receivedGPIOEvent);
      rfidReader.addBarcodeListener(this::receivedBarcode);

      //By default when the reader is initialized(offline or online) the green light is lit and after 
      //the reader exists the shutdown process all lights will be turned off if lights were enabled
      UhfServerManager.getInstance().signalLights(this, true);
      
      if (Logger.isDebugEnabled()) {
        Logger.debug("Reader started. Address:" + ipAddress + ":"
            + port);
      } else {
    	  // With debug off, the start is logged at info only the first time; restarts of the same
    	  // instance stay silent.
    	  if(isUsedForFirstTime()) {
    		  Logger.info("Reader started. Address:" + ipAddress + ":"
    		            + port);
    		  setUsedForFirstTime(false);
    	  }
      }

    } catch (Exception e) {
      if (Logger.isDebugEnabled()) {
        Logger.debug("Reader " + ipAddress + " was not started when starting the " +
            "concentrator component. \n ");
        Logger.debug(e.getMessage() + " \n ");
        Logger.debug(Arrays.asList(e.getStackTrace()) + " \n ");
      }
    }
    // Kept outside the try so the executors and the loop exist even when the reader never
    // connected.
    createExecutorServices();
    // submit task
    multiReaderService.submit(this);
    // Connection check 5 s after start and then 5 s after each check ends.
    monitorConnectionService.scheduleWithFixedDelay(new DiscoverReaderConfigRunnable(), 5, 5,
        TimeUnit.SECONDS);
    
    // Uptime check first after 10 s, then 30 s after each check ends.
    uptimeSecondsCheckerService.scheduleWithFixedDelay(new UptimeSecondsCheckerRunnable(), 10, 30,
            TimeUnit.SECONDS);
  }

  /**
   * Method used to establish a connection for the reader a number of MAX_NO_RETRIES times when the
   * reader is turned on and the concentrator service is started. The main goal is to give the
   * reader enough time to be fully ready and be able to receive the connection from the
   * concentrator.
   * 
   * @throws InterruptedException
   */
  private void runReaderAndRetryForConnectionException() throws InterruptedException {
    // Makes up to 10 attempts, 1 s apart, so a cold reader gets about 10 s to come up. An
    // interrupted sleep leaves through the exception and ends the retries at once.
    boolean readerConnected = false;
    int MAX_NO_RETRIES = 10;
    int retries = 0;
    do {
      try {
        rfidReader.run(ipAddress, port);
        readerConnected = true;
      } catch (Exception e) {
        retries++;
        Logger.debug("Problem connecting reader " + ipAddress + ":" + port);
        Thread.sleep(1000);
      }
    } while (!readerConnected && retries < MAX_NO_RETRIES);
    if (!readerConnected) {
      // never configured: taken as restarted, so that the monitor's first reconnection configures it
      uptimeSecondsAtReaderStartup = Long.MAX_VALUE;
    }
  }

  public void stopReader() throws Exception {
    if (Logger.isDebugEnabled()) {
      Logger.debug("Stopping reader. Address: "
          + ipAddress + ":" + port);
    }
    // shouldClose is set under the set's lock and the waiting loop is woken, so it can see the
    // flag and leave once nothing is pending.
    synchronized (barcodesToBeSentForProcessing) {
      shouldClose = true;
      barcodesToBeSentForProcessing.notifyAll();
      // Lights are switched off only when the configuration value is exactly "Y".
      if ("Y".equals(ConfigurationManager.getInstance().getLightsEnabled())) {
        stopAllLights();
      }
      rfidReader.clearListenersList();
      rfidReader.disableAndStopROSpec();
      rfidReader.closeReaderConnection();
      rfidReader.stop();
    }
    ThreadFactory shutdownFactory = new NamedThreadFactory("ShutdownExecutorService-");
    // Shutdown runs on its own thread so the caller is not blocked for up to 19 s of awaits. That
    // thread shuts its own executor down as its last step.
    ExecutorService shutdownExecutorService = Executors.newSingleThreadExecutor(shutdownFactory);
    shutdownExecutorService.submit(() -> {
      // A second wake-up for a loop that reached wait() after the first notifyAll.
      synchronized (barcodesToBeSentForProcessing) {
        barcodesToBeSentForProcessing.notifyAll();
      }
      // the loop ends first: it still hands the barcodes read before the stop to the sub-batch executor
      ABSUtil.shutdownAndAwaitTerminationExecutorService(multiReaderService, 5000l);
      ABSUtil.shutdownAndAwaitTerminationExecutorService(subBatchExecutor, 2000l);
      // Ended after the sub-batch executor, because batch deletions run here only once a batch's
      // sub-batches have completed.
      ABSUtil.shutdownAndAwaitTerminationExecutorService(batchExecutor, 2000l);
      ABSUtil.shutdownAndAwaitTerminationExecutorService(monitorConnectionService, 5000l);
      ABSUtil.shutdownAndAwaitTerminationExecutorService(uptimeSecondsCheckerService, 5000l);
      shutdownExecutorService.shutdown();
    });
  }

  private void receivedGPIOEvent(ABSGPIChangeEvent event) {
    if (Logger.isDebugEnabled()) {
      Logger.debug("GPIO EVENT: " + event);
    }
  }

  /**
   * Called by the reader for each tag read. The set drops duplicates until the loop drains it.
   */
  private void receivedBarcode(String barcode) {
    if (Logger.isDebugEnabled()) {
      Logger.debug("MultiReader.receivedBarcode " + barcode + " address: "
          + ipAddress + ":" + port);
    }
    synchronized (barcodesToBeSentForProcessing) {
      barcodesToBeSentForProcessing.add(barcode);
      barcodesToBeSentForProcessing.notifyAll();
    }
  }

  /**
   * Returns null when the server rejects the call. The sub-batch numbering restarts, so the first
   * sub-batch of each batch is 1.
   */
  private MultiReadScanBatch createBatch() {
    if (Logger.isDebugEnabled()) {
      Logger.debug("Starting to create a new batch");
    }
    MultiReadScanBatch newBatch = null;
    try {
      newBatch =
          ProxyUhfAppServer.getInstance().getUhfMgr()
              .createMultiReadScanBatch(Utils.createMultiReadScanBatch(workstationUHFReader.getWorkstation()));
    } catch (ServerArchipelException ex) {
      Logger.debug("Could not create batch: " + ex);
    }
    subBatchNumber.set(0);
    if (Logger.isDebugEnabled()) {
      Logger.debug("Batch created. Batch ID = " + (newBatch != null ? newBatch.getID() : -1));
    }
    return newBatch;
  }

  private void deleteBatch(long batchID) {
    if (Logger.isDebugEnabled()) {
      Logger.debug("MultiReader.deleteBatch batch" + batchID + " address: "
          + ipAddress + ":" + port);
    }
    UhfServerManager.getInstance().deleteMultiReadScanBatch(batchID);
  }

  /**
   * Single consumer loop on multiReaderService. It drains the shared set into sub-batches and
   * rolls over to a new batch every minTimeBatch.
   */
  @Override
  public void run() {
    try {
      List<CompletableFuture<Void>> futures = new ArrayList<>();
      MultiReadScanBatch batch = createBatch();
      Set<String> currentBatchBarcodes = new HashSet<>();
      Set<String> previousBatchBarcodes = new HashSet<>();
      do {
        synchronized (barcodesToBeSentForProcessing) {
          // remove barcodes sent for processing from the list of barcodes (if of course a new one
          // has not been added
          // else intentionally sent 2 times (the last sub-batch of the previous batch and the first
          // of the new batch
          // since we don't have it processed fast enough so that we need to resend them for
          // processing)
          barcodesToBeSentForProcessing.removeAll(currentBatchBarcodes);
          // Only one batch back is remembered. A tag read all the time is sent in one batch,
          // dropped in the next and sent again in the one after that.
          barcodesToBeSentForProcessing.removeAll(previousBatchBarcodes);
          if (!barcodesToBeSentForProcessing.isEmpty()) {
            // sub-batch created only if the minimum time since last sub-batch creation Timestamp
            // elapsed
            // or number of barcodes to be sent for processing reaches a certain number
            if (System.currentTimeMillis() - lastSubatchCreationTimestamp >= minTimeSubatch
                || maxNoOfItemsInSubatch <= barcodesToBeSentForProcessing.size()) {
              lastSubatchCreationTimestamp = System.currentTimeMillis();
              // The task gets its own copy, plus the batch ID and number taken now, because the
              // shared set is cleared and the batch may change before the task runs.
              Set<String> barcodesSetCopy = new HashSet<>(barcodesToBeSentForProcessing);
              long batchID = batch == null ? -1 : batch.getID();
              int subBatch = subBatchNumber.incrementAndGet();
              futures.add(CompletableFuture.runAsync(() -> {
                processBarcodes(batchID, subBatch, barcodesSetCopy);
              }, subBatchExecutor));
              currentBatchBarcodes.addAll(barcodesToBeSentForProcessing);
              barcodesToBeSentForProcessing.clear();
            }
          } else {
            if (Logger.isDebugEnabled()) {
              Logger.debug("MultiReader.run WAITING batch " + batch
                  + " address: " + ipAddress + ":" + port);
            }
            // No timeout: the batch rollover below is checked only after a new tag or a stop wakes
            // the loop.
            barcodesToBeSentForProcessing.wait();
          }
          // batch created after minBatchTime and all sub-batches processed (check done using
          // futures)
          if (!shouldClose
              && System.currentTimeMillis() - lastBatchCreationTimestamp >= minTimeBatch) {
            lastBatchCreationTimestamp = System.currentTimeMillis();
            // Deletion is tied to this batch's futures. The list is then replaced so the new
            // batch's sub-batches are not waited on by the old deletion.
            deleteBatchAfterSubatchesProcessingIsComplete(batch, batchExecutor, futures);
            // create new futures for the new sub-batches
            futures = new ArrayList<>();
            // create new batch and create all associating things (sub-batches will be associated to
            // it in the UhfServerManager class)
            batch = createBatch();
            // keep 2 batch sets with barcodes, the last processed batch and the current one
            previousBatchBarcodes.clear();
            previousBatchBarcodes.addAll(currentBatchBarcodes);
            currentBatchBarcodes.clear();
            // delete all barcodes stored on general scan set (that are not all for sure already
            // sent for processing :( )
            clearGeneralBarcodeScannedSet();
          }
        } // end of synchronized
      } while (!(shouldClose && barcodesToBeSentForProcessing.isEmpty())); // stop processing and
                                                                           // reading barcodes only
                                                                           // when shouldClose is
                                                                           // true AND the barcodes
                                                                           // to be sent for
                                                                           // processing set is
                                                                           // empty
    } catch (InterruptedException ie) {
      Logger.debug(ie.getMessage());
    }
    if (Logger.isDebugEnabled()) {
      Logger.debug("Multireader " + ipAddress
          + " processing ended.");
    }
  }

  /**
   * Deletes the batch on batchExecutor only after all the given sub-batch tasks finish. An empty
   * list deletes right away, and a null batch deletes nothing.
   */
  private void deleteBatchAfterSubatchesProcessingIsComplete(MultiReadScanBatch batch,
      ExecutorService batchExecutor, List<CompletableFuture<Void>> futures) {
    if (batch != null) {
      List<CompletableFuture<Void>> futuresCopyList = new ArrayList<>(futures);
      long batchID = batch.getID();
      CompletableFuture
          .allOf(
              futuresCopyList.toArray(new CompletableFuture[futuresCopyList.size()]))
          .thenRunAsync(() -> {
        deleteBatch(batchID);
      }, batchExecutor);
    }
  }

  /**
   * Every item is stamped with the send time, not the time the reader saw the tag.
   */
  private void processBarcodes(long batchID, int subBatch, Set<String> barcodes) {
    UhfServerManager.getInstance().sendBarcodesToProcess(batchID, this, workstationUHFReader.getWorkstation().getID(), subBatch,
        barcodes.stream().map(b -> new UniqueItemDTO(b, System.currentTimeMillis(), false))
            .collect(Collectors.toSet()));
    // update timestamp of last scan for the reader and workstation
    UhfServerManager.getInstance().updateLastTimeScansPerWorkstation(workstationUHFReader.getWorkstation().getID(),
        System.currentTimeMillis());
    if (Logger.isDebugEnabled()) {
      Logger.debug("MultiReader.run PROCESSING batch" + batchID
          + " address: " + ipAddress
          + ":" + port + " BARCODES: " + barcodes);
    }
  }

  private void clearGeneralBarcodeScannedSet() {
    rfidReader.clearBarcodeSet();
  }

  /**
   * Runs every 5 s. While no reconnect is pending it checks the live connection; once one is
   * pending, or after markForReconnect, it retries every run.
   */
  private class DiscoverReaderConfigRunnable implements Runnable {

    /**
     * Counts runs since the disconnect, or since the last SSH session clear. The clear runs on the
     * 4th run, about 15 s after the disconnect is found, and then about every 20 s.
     */
    private int numberOfTries = 0;

    @Override
    public void run() {
      if (!markedForEstablishConnection.get()) {
        if (rfidReader.isReaderConnected()) {
          UhfServerManager.getInstance().signalLights(MultiReader.this, true);
          if (Logger.isDebugEnabled()) {
            Logger.debug("Reader " + ipAddress + ":" + port
                + " is connected , KEEPALIVE messages received from reader in the expected timeframe");
          }
          numberOfTries = 0;
        } else {
          if (Logger.isDebugEnabled()) {
            Logger.debug("Reader " + ipAddress + ":" + port
                + " has disconnected , no KEEPALIVE messages received");
          }
          UhfServerManager.getInstance().updateReaderStatus(List.of(MultiReader.this), -1);
          markedForEstablishConnection.set(true);
          ++numberOfTries;
          establishConnection();
        }
      } else {
        ++numberOfTries;
        // when the number of tries is more than 3 then a command is executed
        // via SSH to the reader to clear any existing(established) LLRP sessions
        if (numberOfTries > 3) {
          DTOReaderConsoleSSHResponse dtoReaderConsoleSSHResponse = ReaderConsoleSSH.executeCommand(ipAddress,
              "config rfid llrp connclose");
          numberOfTries = 0;
          if (Logger.isDebugEnabled()) {
            // Status values are only logged; the reconnect below runs whatever the result.
            if (dtoReaderConsoleSSHResponse.getStatus() == 0) {
              Logger.debug("LLRP session was cleared succesfully! for reader " + ipAddress);
            } else if (dtoReaderConsoleSSHResponse.getStatus() == 8) {
              Logger.debug("No LLRP session currently connected with the reader " + ipAddress);
            } else if (dtoReaderConsoleSSHResponse.getStatus() == -1) {
              Logger.debug("Reader " + ipAddress + " could not clear the LLRP session");
            }
          }
        }
        establishConnection();
      }
    }

    /**
     * The flags are cleared as soon as reconnectReader returns, before the uptime check. Any
     * failure is only logged, and the next run tries again if the flag is still set.
     */
    public void establishConnection() {
      try {
        if (Logger.isDebugEnabled()) {
          Logger.debug("Entered establishConnection.testConnectionToTheReader() address: "
              + ipAddress + ":" + port);
        }

        rfidReader.reconnectReader();
        Logger.info("Attempt to reconnect to reader " + ipAddress + ":" + port + " succeeded");

        markedForEstablishConnection.set(false);
        reconnecting.set(false);
        UhfServerManager.getInstance().signalLights(MultiReader.this, true);
        if (Logger.isDebugEnabled()) {
          Logger.debug("establishConnection.testConnectionToTheReader MANAGED address: "
              + ipAddress + ":" + port);
        }
        UhfServerManager.getInstance().updateReaderStatus(List.of(MultiReader.this), 1);

        DTOReaderConsoleSSHResponse dtoReaderConsoleSSHResponse = ReaderConsoleSSH.executeCommand(ipAddress,
            "show system platform");
        Logger.info("Status of executing command via SSH: " + dtoReaderConsoleSSHResponse.getStatus() + " for reader "
                + ipAddress);
        String message = dtoReaderConsoleSSHResponse.getMessage();
        String uptimeSeconds = Utils.extractPropertyValue(message, "UptimeSeconds");
        // no uptime from the reader's console (not reached, or an answer without it): taken as restarted, so configured
        long uptimeSecondsAfterReaderReconnection = uptimeSeconds == null ? -1 : Long.parseLong(uptimeSeconds.replaceAll("'", ""));
        Logger.info("UptimeSeconds after reader " + ipAddress + "reconnection: " + uptimeSecondsAfterReaderReconnection);
        //If the UptimeSeconds read from reader after the reconnection has been established is lower
        //than the UptimeSeconds read from the reader after the allocateReader for this
        //MultiReader class instance this means that the readers has crashed and restarted and 
        //that most likely the configuration has been lost and must be reconfigured.
        if (uptimeSeconds == null || uptimeSecondsAfterReaderReconnection < uptimeSecondsAtReaderStartup) {
          rfidReader.configureReader();
          uptimeSecondsAtReaderStartup = uptimeSecondsAfterReaderReconnection;
          Logger.info("Configuring UHF Reader " + ipAddress + " and resetting uptimeSecondsAtReaderStartup to "
                  + uptimeSecondsAtReaderStartup);
        } else {
          //If configuration of reader did not change then just re-enable the WorkstationUHFReader
          //so that any lost events and tags read during the period of disconnection with the 
          //reader can be retrieved by reconfiguring the EventAndReports LLRP message settings.
          rfidReader.sendEnableEventsAndReportsMessage();
          Logger.info("Retrieving tags scanned while reader " 
                  + ipAddress + " was disconnected from the network");
        }
      } catch (Exception ex) {
        if (Logger.isDebugEnabled()) {
          Logger.debug("Reconnection could not be established to reader " + ipAddress
              + ":" + port);
        }
      }
    }

  }
  
  /**
   * Raises the uptime baseline while the reader is up, so a later drop after a reconnect shows a
   * restart.
   */
  private class UptimeSecondsCheckerRunnable implements Runnable {
	  
	  @Override
	  public void run() {
		  try {
			  // Skipped while a reconnect is pending, so the baseline is not changed before
			  // establishConnection compares the reader's new uptime against it.
			  if(markedForEstablishConnection.get()) {
				  return;
			  }
			  DTOReaderConsoleSSHResponse dtoReaderConsoleSSHResponse = ReaderConsoleSSH.executeCommand(ipAddress,
				        "show system platform");
			  String message = dtoReaderConsoleSSHResponse.getMessage();
			  // A reply without UptimeSeconds throws here, and the exception is only logged.
			  long uptimeSecondsCheckedPeriodically = Long.parseLong(Utils.extractPropertyValue(message, "UptimeSeconds").replaceAll("'", ""));
			  // The baseline is only raised, never lowered: a drop is left for establishConnection
			  // to find. A baseline of Long.MAX_VALUE is never replaced here.
			  if(uptimeSecondsCheckedPeriodically > 0 && uptimeSecondsCheckedPeriodically > uptimeSecondsAtReaderStartup) {
				  uptimeSecondsAtReaderStartup = uptimeSecondsCheckedPeriodically;
				  Logger.info("UptimeSeconds updated to: " + uptimeSecondsAtReaderStartup + " for reader " + ipAddress);
			  }
		  }catch(Exception ex) {
			  if (Logger.isDebugEnabled()) {
				  Logger.debug("UptimeSeconds could not be retrieved: " + ex.getMessage() + " for reader " 
						  + ipAddress);
			  }
		  }
	  }
	  
  }

  public void enableGreenLight(boolean state) {
    rfidReader.setGPOState(Arrays.asList(new Integer[] {GREEN_LIGHT}), state);
  }

  public void enableRedLight(boolean state) {
    rfidReader.setGPOState(Arrays.asList(new Integer[] {RED_LIGHT}), state);
  }

  public void enableYellowLight(boolean state) {
    rfidReader.setGPOState(Arrays.asList(new Integer[] {YELLOW_LIGHT}), state);
  }

  /**
   * Switches off all three light ports in one call.
   */
  private void stopAllLights() {
    rfidReader.setGPOState(Arrays.asList(new Integer[] {GREEN_LIGHT, YELLOW_LIGHT, RED_LIGHT}),
        false);
  }

  // getters/setters
  public long getLastSubatchCreationTimestamp() {
    return lastSubatchCreationTimestamp;
  }

  /**
   * Reflects the reconnect flag set by the monitor or by markForReconnect, not a live check of the
   * reader.
   */
  public boolean isReaderConnected() {
    return !markedForEstablishConnection.get();
  }

  public WorkstationUHFReader getWorkstationUHFReader() {
    return workstationUHFReader;
  }

  public void setWorkstationUHFReader(WorkstationUHFReader workstationUHFReader) {
    this.workstationUHFReader = workstationUHFReader;
  }

  /**
   * The connection monitor retries on its next run, without first checking the live connection.
   */
  public void markForReconnect() {
    markedForEstablishConnection.set(true);
    reconnecting.set(true);
  }

  public boolean isReconnecting() {
    return reconnecting.get();
  }

  public boolean isUsedForFirstTime() {
	return usedForFirstTime;
  }

  public void setUsedForFirstTime(boolean usedForFirstTime) {
	this.usedForFirstTime = usedForFirstTime;
  }

	public String getIpAddress() {
		return ipAddress;
	}
}
