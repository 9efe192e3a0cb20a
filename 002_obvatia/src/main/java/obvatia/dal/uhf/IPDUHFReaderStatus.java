package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFReaderStatus;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the UHF reader statuses, one per reader configuration.
 */
public interface IPDUHFReaderStatus {

	/** The status of the reader configuration, or null when none was stored yet. */
	UHFReaderStatus findUHFReaderStatus(long uhfReaderConfigurationID) throws ServerArchipelException;

	/** Stores a new status and returns its ID. */
	long create(UHFReaderStatus uhfReaderStatus) throws ServerArchipelException;

	/** Stores the status's new value. */
	void update(UHFReaderStatus uhfReaderStatus) throws ServerArchipelException;
}
