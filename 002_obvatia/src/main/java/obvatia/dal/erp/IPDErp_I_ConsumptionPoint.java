package obvatia.dal.erp;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * The ERP interface table ERP_I_CONSUMPTIONPOINT (consumption points from the ERP).
 */
public interface IPDErp_I_ConsumptionPoint {

	/** The ABS object of the row; null when the row has none. */
	PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException;

	/** Marks the row of any ERP interface table transferred. */
	void updateTransferStatusGeneric(String tableName, long transferId) throws ServerArchipelException;
}
