/*
 * Keeps this application server's list of executed plant processes in step with the failover
 * records held through LoadBalancerMgr. addService and removeService change the list under the
 * write lock and create or remove the matching failover process. On its own thread, run passes the
 * list to the manager under the read lock, then pauses up to 30 seconds, and repeats until
 * stopUpdate sets the stop flag and notifies the monitor. When the loop ends, even by an
 * exception, all failover processes of this server are removed. The bean is prototype-scoped, so
 * each lookup gets its own instance with its own list and lock.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class UpdateFailoverProcesses implements IUpdateFailoverProcess, IStoppableThread, Runnable {

  public static final int WAIT_MILLI_SECONDS = 30000; // 30 sec
  /**
   * The reader is the periodic update in run; the writers are addService and removeService.
   */
  protected final ReentrantReadWriteLock executedProcessesLock = new ReentrantReadWriteLock();
  private ArrayList<IPlantProcess> executedProcesses = new ArrayList<>();
  private ILoadBalancerAppServer loadBalancer;
  private final Object monitor = new Object();
  private boolean shouldStop = false;

  @Override
  public void run() {

    // The monitor is held for the whole run; monitor.wait releases it during each pause, which is
    // when stopUpdate can get in to set the flag and notify.
    synchronized (monitor) {
      if (loadBalancer != null) {
        loadBalancer.debug("UpdateFailoverProcesses-START");
      }

      ApplicationServer currentApplicationServer =
              new ApplicationServer(AppServer.getInstance().getRegisteredDBObject().getID());

      try {
        while (!shouldStop) {
          try {
            // lockInterruptibly lets an interrupt skip this round's update without ending the
            // loop.
            executedProcessesLock.readLock().lockInterruptibly();
            try {
              Main.getBean(LoadBalancerMgr.class).updateExecutedFailOverProcesses(currentApplicationServer, this, loadBalancer, executedProcesses);
            } finally {
              executedProcessesLock.readLock().unlock();
            }
          } catch (InterruptedException ex) {
            /*ignored, the loop goes on*/
          }

          try {
            // Skips the pause when a stop arrived during the update, so the loop exits at once.
            if (!shouldStop) {
              monitor.wait(WAIT_MILLI_SECONDS);
            }
          } catch (InterruptedException ex) {
            /*ignored, the loop goes on*/
          }
        }
      } finally {
        // Runs even when the update throws, so this server's failover processes are cleared on
        // every exit from the loop.
        Main.getBean(LoadBalancerMgr.class).removeAllFailOverProcesses(currentApplicationServer.getID(), loadBalancer);
      }

      if (loadBalancer != null) {
        loadBalancer.debug("UpdateFailoverProcesses-END");
      }
    }
  }

  public void addService(final IPlantProcess pp) {
    if (loadBalancer != null) {
      loadBalancer.debug("Add process " + pp.getID());
    }
    Main.getBean(LoadBalancerMgr.class).createFailOverProcess(pp.getID(), loadBalancer);
    try {
      executedProcessesLock.writeLock().lock();
      // Removing and then re-adding keeps one entry per process, by equals, and moves it to the
      // end of the list.
      if (executedProcesses.contains(pp)) {
        executedProcesses.remove(pp);
      }
      executedProcesses.add(pp);
    } finally {
      executedProcessesLock.writeLock().unlock();
    }
  }

  public void stopUpdate() {
    if (loadBalancer != null) {
      loadBalancer.debug("UpdateFailoverProcesses - STOP");
    }
    synchronized (monitor) {
      shouldStop = true;
      monitor.notify();
    }
  }

  public void removeService(IPlantProcess pp) {
    if (loadBalancer != null) {
      loadBalancer.debug("Remove process " + pp.getID());
    }

    try {
      executedProcessesLock.writeLock().lock();
      executedProcesses.remove(pp);
    } finally {
      executedProcessesLock.writeLock().unlock();
      // Placed in finally so the failover process is removed even if the list change throws.
      Main.getBean(LoadBalancerMgr.class).removeFailOverProcess(pp.getID());
    }
  }

  public void setLoadBalancer(ILoadBalancerAppServer loadBalancerSlave) {
    loadBalancer = loadBalancerSlave;
  }

  @Override
  public boolean isShouldStop() {
    return shouldStop;
  }

  public void setShouldStop(boolean shouldStop) {
    this.shouldStop = shouldStop;
  }
}
