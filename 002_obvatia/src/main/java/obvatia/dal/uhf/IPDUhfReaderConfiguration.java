package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of UHF reader configurations.
 */
public interface IPDUhfReaderConfiguration {

	/** Fills the configuration from its row, with its region, reader model and brand, and antennas. */
	void load(UhfReaderConfiguration uhfReaderConfiguration) throws ServerArchipelException;

	/** The loaded configuration of the workstation's reader, or null when it has none. */
	UhfReaderConfiguration getUhfReaderConfigForWorkstation(long workstationID) throws ServerArchipelException;
}
