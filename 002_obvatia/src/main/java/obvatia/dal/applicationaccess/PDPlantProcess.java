/*
 * Loads the active plant processes together with their process's bean class and log file, and
 * records their runs. createAbsLogProcessJob inserts a job row under a new SEQ_ID value, and
 * updateLastRun writes the run time and that job's ID back onto the plant process.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Plant processes in table PLANT_PROCESS (their processes in ABS_PROCESS) and their runs in ABS_LOG_PROCESS_JOB.
 */
@Repository
public class PDPlantProcess implements IPDPlantProcess {

	@Override
	public List<PlantProcess> getActivePlantProcesses() throws ServerArchipelException {
		return PersistenceDelegate.query("SELECT PP.*, P.BEAN_CLASS, P.LOG_FILE_NAME FROM PLANT_PROCESS PP "
				+ "JOIN ABS_PROCESS P ON P.ID = PP.ABS_PROCESS_ID WHERE PP.ACTIVE = 1 ORDER BY PP.ID", rs -> {
					// getLong returns 0 for NULL, so wasNull right after it tells a process with
					// no job (null) apart from a real job ID.
					long jobId = rs.getLong("ABS_LOG_PROCESS_JOB_ID");
					AbsLogProcessJob job = rs.wasNull() ? null : new AbsLogProcessJob(jobId);
					// The Plant carries only its ID. LAST_RUN may be null.
					return new PlantProcess(rs.getLong("ID"), new Plant(rs.getLong("PLANT_ID")),
							new AbsProcess(rs.getString("BEAN_CLASS"), rs.getString("LOG_FILE_NAME")),
							rs.getInt("INTERVAL_MINUTES"), rs.getTimestamp("LAST_RUN"), job);
				});
	}

	@Override
	public AbsLogProcessJob createAbsLogProcessJob(long plantProcessId, Timestamp started) throws ServerArchipelException {
		// The ID is drawn first so that the INSERT and the returned job use the same value.
		AbsLogProcessJob job = new AbsLogProcessJob(
				PersistenceDelegate.query("SELECT SEQ_ID.NEXTVAL FROM DUAL", rs -> rs.getLong(1)).get(0));
		PersistenceDelegate.update("INSERT INTO ABS_LOG_PROCESS_JOB (ID, PLANT_PROCESS_ID, STARTED) VALUES (?, ?, ?)",
				job.getID(), plantProcessId, started);
		return job;
	}

	@Override
	public void updateLastRun(long plantProcessId, Timestamp lastRun, long absLogProcessJobId) throws ServerArchipelException {
		// Both columns are overwritten on each call, so the plant process points to the job passed
		// last.
		PersistenceDelegate.update("UPDATE PLANT_PROCESS SET LAST_RUN = ?, ABS_LOG_PROCESS_JOB_ID = ? WHERE ID = ?", lastRun,
				absLogProcessJobId, plantProcessId);
	}
}
