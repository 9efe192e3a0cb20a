package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;
import java.util.List;

/**
 * Persistence of the plant processes and of their runs' log jobs.
 */
public interface IPDPlantProcess {

	/** The active plant processes, each with its plant (ID only), process, last run and last log job. */
	List<PlantProcess> getActivePlantProcesses() throws ServerArchipelException;

	/** A new log job of a run of the plant process, started at the given time. */
	AbsLogProcessJob createAbsLogProcessJob(long plantProcessId, Timestamp started) throws ServerArchipelException;

	/** Stores the plant process's last run and that run's log job. */
	void updateLastRun(long plantProcessId, Timestamp lastRun, long absLogProcessJobId) throws ServerArchipelException;
}
