/*
 * Sets a route control's EMAILCNTUSAGERPT flag by its ID.
 */
package obvatia.dal.billing;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Route controls in table ROUTECONTROL.
 */
@Repository
public class PDRouteControl implements IPDRouteControl {

	@Override
	public void updateEmailCNTUsageRpt(long routeControlId, boolean emailCNTUsageRpt) throws ServerArchipelException {
		// The flag is stored as a number: 1 for true, 0 for false. An unknown ID updates nothing.
		PersistenceDelegate.update("UPDATE ROUTECONTROL SET EMAILCNTUSAGERPT = ? WHERE ID = ?", emailCNTUsageRpt ? 1 : 0,
				routeControlId);
	}
}
