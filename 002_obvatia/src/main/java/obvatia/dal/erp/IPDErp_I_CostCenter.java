package obvatia.dal.erp;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * The ERP interface table ERP_I_COSTCENTER (cost centers from the ERP).
 */
public interface IPDErp_I_CostCenter {

	/** The ABS object of the row; null when the row has none. */
	PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException;
}
