package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Persistence of the parameters of report runs.
 */
public interface IPDReportParam {

	/** Stores the parameters under a new report run id and returns it. */
	long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException;

	/** Deletes the parameters of the report run. */
	void cleanUpReportParam(long reportRunId) throws ServerArchipelException;
}
