package obvatia.dal.erp;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;
import java.util.function.Supplier;

/**
 * Base of the delegates of the ERP interface tables ERP_I_&lt;KIND&gt;: a row (its ID) stands for the ABS object
 * whose ID is in its ABS_&lt;KIND&gt;_ID column; TRANSFER_STATUS is 1 once the row is transferred.
 */
abstract class PDErpInterface {

	private final String tableName;
	private final Supplier<PersistentObject> absFactory;

	PDErpInterface(String tableName, Supplier<PersistentObject> absFactory) {
		this.tableName = tableName;
		this.absFactory = absFactory;
	}

	/** The ABS object (only its ID) of the row; null when the row has none. */
	public PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException {
		String column = "ABS_" + tableName.substring("ERP_I_".length()) + "_ID";
		List<Long> ids = PersistenceDelegate.query("SELECT " + column + " FROM " + tableName + " WHERE ID = ? AND "
				+ column + " IS NOT NULL", rs -> rs.getLong(1), erpObjectId);
		if (ids.isEmpty()) {
			return null;
		}
		PersistentObject object = absFactory.get();
		object.setID(ids.get(0));
		return object;
	}
}
