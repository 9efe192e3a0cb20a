/*
 * Holds one scheduled plant process: the plant, the process to run, its interval and its last run
 * are fixed when the object is built, and only the log job can be replaced. PlantProcessScheduler
 * compares lastRun plus intervalMinutes with the current time. Before the process's bean is
 * initialized with this object, the scheduler sets a new log job on it.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.loadbalancer.IPlantProcess;

import java.sql.Timestamp;

/**
 * A process a plant runs every intervalMinutes (table PLANT_PROCESS), with its last run and that run's log job.
 */
public class PlantProcess extends PersistentObject implements IPlantProcess {

	private static final long serialVersionUID = 1L;

	private final Plant plant;
	private final AbsProcess process;
	private final int intervalMinutes;
	/**
	 * A null lastRun means the process never ran, so the scheduler runs it on its next tick.
	 * Otherwise it is due once lastRun + intervalMinutes * 60000 ms has passed: a run at 10:00
	 * with an interval of 15 is due from 10:15.
	 */
	private final Timestamp lastRun;
	/**
	 * This field is not final because the scheduler replaces it with the job it creates for each
	 * run; beans read this job's ID for their log.
	 */
	private AbsLogProcessJob absLogProcessJob;

	public PlantProcess(long ID, Plant plant, AbsProcess process, int intervalMinutes, Timestamp lastRun,
			AbsLogProcessJob absLogProcessJob) {
		super(ID);
		this.plant = plant;
		this.process = process;
		this.intervalMinutes = intervalMinutes;
		this.lastRun = lastRun;
		this.absLogProcessJob = absLogProcessJob;
	}

	public Plant getPlant() {
		return plant;
	}

	public AbsProcess getProcess() {
		return process;
	}

	public int getIntervalMinutes() {
		return intervalMinutes;
	}

	public Timestamp getLastRun() {
		return lastRun;
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public void setAbsLogProcessJob(AbsLogProcessJob absLogProcessJob) {
		this.absLogProcessJob = absLogProcessJob;
	}
}
