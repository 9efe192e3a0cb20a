package obvatia.dal.billing;

import obvatia.bl.applicationaccess.POEmailEntity;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Persistence of the stops of route controls.
 */
public interface IPDStop {

	/**
	 * The plant's stops whose container-usage report waits to be mailed (EMAILSTATUSCNTUSAGERPT 1), each with its
	 * customer's e-mail address.
	 */
	ArrayList<POEmailEntity> getStopsForContainerUsageReport(long plantId) throws ServerArchipelException;

	/** UPDATE tableName SET columnName = value WHERE ID = id. */
	void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException;
}
