/*
 * Stores the parameters of one report run under a single run ID, and deletes them again by that
 * ID.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Report run parameters in table REPORT_PARAM; a run's id comes from SEQ_ID.
 */
@Repository
public class PDReportParam implements IPDReportParam {

	@Override
	public long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException {
		// One sequence value is drawn per call and shared by all rows. An empty list still uses up
		// a value and inserts nothing.
		long reportRunId = PersistenceDelegate.query("SELECT SEQ_ID.NEXTVAL FROM DUAL", rs -> rs.getLong(1)).get(0);
		for (ReportParam reportParam : reportParams) {
			PersistenceDelegate.update("INSERT INTO REPORT_PARAM (REPORT_RUN_ID, NUMBER_VALUE, NUMBER2_VALUE, DATE_VALUE1) "
					+ "VALUES (?, ?, ?, ?)", reportRunId, reportParam.getNumberValue(), reportParam.getNumber2Value(),
					reportParam.getDateValue1());
		}
		return reportRunId;
	}

	@Override
	public void cleanUpReportParam(long reportRunId) throws ServerArchipelException {
		// Removes every parameter row of the run; an unknown ID deletes nothing.
		PersistenceDelegate.update("DELETE FROM REPORT_PARAM WHERE REPORT_RUN_ID = ?", reportRunId);
	}
}
