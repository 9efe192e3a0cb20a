/*
 * Reads the stops for the container usage report, and updates single columns of a row by its ID.
 */
package obvatia.dal.billing;

import obvatia.bl.applicationaccess.POEmailEntity;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Stops in table STOP, of a route control (ROUTECONTROL) at a customer (CUSTOMER).
 */
@Repository
public class PDStop implements IPDStop {

	@Override
	public ArrayList<POEmailEntity> getStopsForContainerUsageReport(long plantId) throws ServerArchipelException {
		// Selects only stops whose route control belongs to the plant and whose
		// EMAILSTATUSCNTUSAGERPT is 1. Each stop is paired with its customer's EMAIL_ADDRESS, in
		// stop ID order.
		return new ArrayList<>(PersistenceDelegate.query("SELECT S.ID, C.EMAIL_ADDRESS FROM STOP S "
				+ "JOIN ROUTECONTROL R ON R.ID = S.ROUTECONTROL_ID JOIN CUSTOMER C ON C.ID = S.CUSTOMER_ID "
				+ "WHERE R.PLANT_ID = ? AND S.EMAILSTATUSCNTUSAGERPT = 1 ORDER BY S.ID",
				rs -> new POEmailEntity(rs.getLong(1), rs.getString(2)), plantId));
	}

	@Override
	public void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException {
		// Table and column go into the statement text; the value and ID are bound. A missing ID
		// updates nothing.
		PersistenceDelegate.update("UPDATE " + tableName + " SET " + columnName + " = ? WHERE ID = ?", value, id);
	}
}
