package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * The system settings of a plant.
 */
public interface IPDSystemSetting {

	/** How many hours back the UHF monitor's graph shows. */
	int getNumberOfHoursForGraphDisplay(long plantID) throws ServerArchipelException;

	/** The address that gets the mails about UHF reader status changes, or null when there is none. */
	String getUhfReaderStatusEmailAddress(long plantID) throws ServerArchipelException;

	/** The debug level of the plant's invoice runs (setting INVOICE_DEBUG_LEVEL), 0 when not set. */
	int getInvoiceDebugLevel(long plantID) throws ServerArchipelException;

	/** 1 when the plant's sales notes show the emblems (setting EMBLEMS_ON_SALES_NOTE), 0 when not set. */
	int getSettingEmblemsOnSalesNote(long plantID) throws ServerArchipelException;
}
