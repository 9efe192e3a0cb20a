package obvatia.bl.applicationaccess;

import java.sql.Date;

/**
 * One row of a report run's parameters (table REPORT_PARAM), which the run's report reads by its run id.
 */
public class ReportParam {

	private final long numberValue;
	private long number2Value;
	private Date dateValue1;

	public ReportParam(long numberValue) {
		this.numberValue = numberValue;
	}

	public long getNumberValue() {
		return numberValue;
	}

	public long getNumber2Value() {
		return number2Value;
	}

	public void setNumber2Value(long number2Value) {
		this.number2Value = number2Value;
	}

	public Date getDateValue1() {
		return dateValue1;
	}

	public void setDateValue1(Date dateValue1) {
		this.dateValue1 = dateValue1;
	}
}
