package obvatia.dal.plant;

import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of business units.
 */
public interface IPDBusinessUnit {

	/** Fills the business unit from its row: code, description and plant. */
	void load(BusinessUnit businessUnit) throws ServerArchipelException;
}
