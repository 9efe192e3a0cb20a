/*
 * Lists work orders for the pick order print process, and updates single columns of a row by its
 * ID.
 */
package obvatia.dal.garment;

import obvatia.dal.PersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Work orders in table WORKORDER.
 */
@Repository
public class PDWorkOrder implements IPDWorkOrder {

	@Override
	public ArrayList<DTONumber> getWorkOrdersForPrintPickOrdersProcess(long plantId, Timestamp maxCreationTimestamp)
			throws ServerArchipelException {
		// Selects the plant's work orders that were created at or before the timestamp and have no
		// EXTERNALPRINTTIMESTAMP, as ID and number, ordered by number.
		return new ArrayList<>(PersistenceDelegate.query("SELECT ID, WORKORDER_NUMBER FROM WORKORDER WHERE PLANT_ID = ? "
				+ "AND CREATION_TIMESTAMP <= ? AND EXTERNALPRINTTIMESTAMP IS NULL ORDER BY WORKORDER_NUMBER",
				rs -> new DTONumber(rs.getLong(1), rs.getString(2)), plantId, maxCreationTimestamp));
	}

	@Override
	public void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException {
		// Table and column names go into the statement text; the value and ID are bound.
		PersistenceDelegate.update("UPDATE " + tableName + " SET " + columnName + " = ? WHERE ID = ?", value, id);
	}
}
