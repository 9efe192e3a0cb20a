package obvatia.dal.garment;

import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persistence of work orders.
 */
public interface IPDWorkOrder {

	/**
	 * The plant's work orders created up to maxCreationTimestamp whose pick order is not printed yet
	 * (EXTERNALPRINTTIMESTAMP empty), in number order.
	 */
	ArrayList<DTONumber> getWorkOrdersForPrintPickOrdersProcess(long plantId, Timestamp maxCreationTimestamp)
			throws ServerArchipelException;

	/** UPDATE tableName SET columnName = value WHERE ID = id. */
	void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException;
}
