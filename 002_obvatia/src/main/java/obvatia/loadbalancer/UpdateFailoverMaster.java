/*
 * Runs the failover-master duty for this application server within its cluster on its own thread,
 * inside a dummy session that the finally block ends. It registers the failover master and then
 * hands the update work to LoadBalancerMgr while holding the monitor, passing itself so the
 * manager can reach that monitor and the stop flag. When the update returns with a stop requested,
 * the cluster's failover-master record is deleted. When the update reports or throws a need to
 * restart, the thread waits until the database answers and then restarts the load-balancing
 * service.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

public class UpdateFailoverMaster implements IUpdateFailoverMaster, Runnable {

  public static final int WAIT_MILLI_SECONDS = 30000; // 30 sec
  private IMasterAppServer loadBalancerMaster;
  private final Object monitor = new Object();
  private boolean shouldStop = false;

  public UpdateFailoverMaster(final IMasterAppServer loadBalancerMaster) {
    super();
    this.loadBalancerMaster = loadBalancerMaster;
  }

  @Override
  public void run() {
    boolean needsRestart = false;
    try {
      /*start a dummy session for this thread*/
      AppServer.startSession(AppServer.getInstance().createDummySession(null));

      long actualApplicationServerId = AppServer.getInstance().getRegisteredDBObject().getID();
      long appServerClusterId = loadBalancerMaster.getAppServerClusterId();

      try {
        // A failed initialization is only logged; the update step below still runs.
        Main.getBean(LoadBalancerMgr.class).initializeFailoverMaster(actualApplicationServerId, appServerClusterId, loadBalancerMaster);
      } catch (ServerArchipelException initException) {
        loadBalancerMaster.log(initException);
      }

      ApplicationServer actualApplicationServer = new ApplicationServer(actualApplicationServerId);
      AppServerCluster appServerCluster = new AppServerCluster(appServerClusterId);

      // stop() synchronizes on the same monitor, so it can only proceed after this block ends or
      // while a wait on the monitor has released it.
      synchronized (monitor) {
        try {
          needsRestart = Main.getBean(LoadBalancerMgr.class).processUpdateForFailoverMaster(actualApplicationServerId, appServerClusterId, actualApplicationServer,
                  appServerCluster, loadBalancerMaster, this);
        } catch (Exception e) {
          loadBalancerMaster.log(e);
          // Any exception from the update counts as needing a restart.
          needsRestart = true;
        }
      }

      // Checked only after the update has returned; the flag is set by stop() or setShouldStop.
      if (shouldStop) {
        Main.getBean(LoadBalancerMgr.class).deleteFailOverMasterRecordForCurrentCluster(appServerClusterId, loadBalancerMaster);
      }
    } finally {
      /*end session*/
      AppServer.endSession();
      if (needsRestart) {
        String st = "\n UpdateFailoverMaster restarting loadbalancing";
        loadBalancerMaster.debug(st);
        boolean restartAttempt = true;
        // Retries the database test without limit, with one pause per failure; a notify from
        // stop() only shortens the current pause, and the loop keeps going until the test
        // succeeds.
        while (restartAttempt) {
          try {
            AppServer.getInstance().testDatabaseConnection();
            restartAttempt = false;
          } catch (Exception ex) {
            st = " UpdateFailoverMaster restarting error " + ex.getMessage();
            loadBalancerMaster.debug(st);
            synchronized (monitor) {
              try {
                monitor.wait(WAIT_MILLI_SECONDS);
              } catch (InterruptedException ie) {
                // Restores the interrupt flag; the loop carries on with the next test.
                Thread.currentThread().interrupt();
              }
            }
          }
        }
        // Reached only once the database connection test has passed.
        AppServer.getInstance().reStartLoadBalancerService(true);
      }
    }
  }

  /**
   * Sets the stop flag and wakes one thread waiting on the monitor.
   */
  public void stop() {
    synchronized (monitor) {
      shouldStop = true;
      monitor.notify();
    }
  }

  public void setLoadBalancerMaster(final IMasterAppServer loadBalancerMaster) {
    this.loadBalancerMaster = loadBalancerMaster;
  }

  @Override
  public Object getMonitor() {
    return monitor;
  }

  @Override
  public boolean isShouldStop() {
    return shouldStop;
  }

  @Override
  public void setShouldStop(boolean shouldStop) {
    this.shouldStop = shouldStop;
  }
}
