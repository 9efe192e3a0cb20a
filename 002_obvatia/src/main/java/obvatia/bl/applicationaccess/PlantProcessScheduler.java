package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.loadbalancer.LoadBalancerService;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The server's plant-process scheduler. Every few seconds it reads the active plant processes and runs each whose
 * interval has passed since its last run (or that never ran), one after the other, each in a server transaction of
 * its own: a log job is recorded for the run, the process's bean (a prototype MethodObject) is created, initialized
 * with the plant process and run, then the run's start is stored as the last run with its log job, whether the run
 * succeeded or not. The load-balancer service learns which processes the scheduler runs: an active process when it is
 * first seen, gone when it is no longer active or the scheduler stops.
 */
public class PlantProcessScheduler {

	private static final long TICK_SECONDS = 2;

	private ScheduledExecutorService executor;

	private final Set<PlantProcess> startedProcesses = new HashSet<>();

	public void start() {
		executor = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "PlantProcessScheduler"));
		executor.scheduleWithFixedDelay(this::runDueProcesses, TICK_SECONDS, TICK_SECONDS, TimeUnit.SECONDS);
	}

	/** Stops scheduling; a run under way may take up to a minute to end. */
	public void stop() {
		ABSUtil.shutdownAndAwaitTerminationExecutorService(executor, 60000);
		startedProcesses.forEach(Main.getBean(LoadBalancerService.class)::removeService);
		startedProcesses.clear();
	}

	private void runDueProcesses() {
		try {
			IPDPlantProcess pdPlantProcess = Main.getBean(IPDPlantProcess.class);
			long now = System.currentTimeMillis();
			List<PlantProcess> active = inServerTransaction(pdPlantProcess::getActivePlantProcesses);
			LoadBalancerService loadBalancer = Main.getBean(LoadBalancerService.class);
			for (PlantProcess gone : startedProcesses.stream().filter(p -> !active.contains(p)).toList()) {
				startedProcesses.remove(gone);
				loadBalancer.removeService(gone);
			}
			for (PlantProcess plantProcess : active) {
				if (startedProcesses.add(plantProcess)) {
					loadBalancer.addService(plantProcess);
				}
				if (plantProcess.getLastRun() == null
						|| plantProcess.getLastRun().getTime() + plantProcess.getIntervalMinutes() * 60000L <= now) {
					inServerTransaction(() -> run(pdPlantProcess, plantProcess));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, "The plant processes could not be run");
		}
	}

	private static Void run(IPDPlantProcess pdPlantProcess, PlantProcess plantProcess) throws Exception {
		Timestamp started = new Timestamp(System.currentTimeMillis());
		plantProcess.setAbsLogProcessJob(pdPlantProcess.createAbsLogProcessJob(plantProcess.getID(), started));
		Transaction.commit();
		try {
			MethodObject process = (MethodObject) Main.getBean(Class.forName(plantProcess.getProcess().getBeanClass()));
			process.initialize(plantProcess);
			process.run();
		} catch (Exception e) {
			Transaction.rollback();
			ExceptionHandlerServer.handle(e, "Plant process " + plantProcess.getID() + " ("
					+ plantProcess.getProcess().getBeanClass() + ") failed");
		}
		pdPlantProcess.updateLastRun(plantProcess.getID(), started, plantProcess.getAbsLogProcessJob().getID());
		Transaction.commit();
		return null;
	}

	private static <R> R inServerTransaction(Callable<R> work) throws Exception {
		Transaction transaction = TransactionManager.getInstance().getServerTransaction("PlantProcessScheduler", "run");
		AppServer.startNestedTransaction(transaction);
		try {
			return work.call();
		} finally {
			AppServer.endNestedTransaction();
			TransactionManager.getInstance().releaseTransaction(transaction);
		}
	}
}
