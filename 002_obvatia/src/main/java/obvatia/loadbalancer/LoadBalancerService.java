package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * The server's load-balancer service: runs this application server's failover-master thread (UpdateFailoverMaster)
 * and failover-process thread (UpdateFailoverProcesses), is the IMasterAppServer and ILoadBalancerAppServer they
 * report to (into the server log) and takes the plant processes the server starts and stops running, which it hands
 * on to a restarted process thread too. Main starts and stops it; stop() waits for the threads to end.
 */
@Service
public class LoadBalancerService implements IMasterAppServer, ILoadBalancerAppServer {

	private final Set<IPlantProcess> processes = new LinkedHashSet<>();
	private UpdateFailoverMaster updateFailoverMaster;
	private UpdateFailoverProcesses updateFailoverProcesses;
	private Thread masterThread;
	private Thread processesThread;
	private boolean running;

	public synchronized void start() {
		updateFailoverMaster = new UpdateFailoverMaster(this);
		updateFailoverProcesses = Main.getBean(UpdateFailoverProcesses.class);
		updateFailoverProcesses.setLoadBalancer(this);
		processes.forEach(updateFailoverProcesses::addService);
		masterThread = startThread(updateFailoverMaster, "UpdateFailoverMaster");
		processesThread = startThread(updateFailoverProcesses, "UpdateFailoverProcesses");
		running = true;
	}

	public synchronized void stop() {
		running = false;
		updateFailoverMaster.stop();
		updateFailoverProcesses.stopUpdate();
		join(masterThread);
		join(processesThread);
	}

	/** Stops and starts the threads again, unless the service is stopped. */
	public synchronized void restart() {
		if (running) {
			stop();
			start();
			debug("Restarted");
		}
	}

	public synchronized void addService(IPlantProcess pp) {
		processes.add(pp);
		updateFailoverProcesses.addService(pp);
	}

	public synchronized void removeService(IPlantProcess pp) {
		processes.remove(pp);
		updateFailoverProcesses.removeService(pp);
	}

	@Override
	public long getAppServerClusterId() {
		return AppServer.getInstance().getRegisteredDBObject().getAppServerCluster().getID();
	}

	@Override
	public void log(Exception e) {
		ExceptionHandlerServer.handleWithLogOnly(e, "Load balancer: " + e.getMessage());
	}

	@Override
	public void debug(String message) {
		ExceptionHandlerServer.addToLog("Load balancer: " + message.strip());
	}

	private static Thread startThread(Runnable work, String name) {
		Thread thread = new Thread(work, name);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** Waits for the thread to end, at most a refresh period (a master retrying a database that does not answer goes on). */
	private static void join(Thread thread) {
		try {
			thread.join(UpdateFailoverMaster.WAIT_MILLI_SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
