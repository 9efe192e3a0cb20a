package obvatia.dal.billing;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of route controls.
 */
public interface IPDRouteControl {

	/** Sets or clears the route control's flag that container-usage reports of its stops are to be mailed. */
	void updateEmailCNTUsageRpt(long routeControlId, boolean emailCNTUsageRpt) throws ServerArchipelException;
}
