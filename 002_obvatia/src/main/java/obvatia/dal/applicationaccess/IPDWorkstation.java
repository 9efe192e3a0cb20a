package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of workstations.
 */
public interface IPDWorkstation {

	/** Fills the workstation from its row: description, business unit and tag validation settings. */
	void loadInfo(Workstation workstation) throws ServerArchipelException;
}
