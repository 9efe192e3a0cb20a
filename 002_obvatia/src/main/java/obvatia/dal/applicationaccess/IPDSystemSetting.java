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
}
