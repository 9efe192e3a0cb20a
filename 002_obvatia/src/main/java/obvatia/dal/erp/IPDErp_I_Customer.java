package obvatia.dal.erp;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * The ERP interface table ERP_I_CUSTOMER (customers from the ERP).
 */
public interface IPDErp_I_Customer {

	/** The ABS object of the row; null when the row has none. */
	PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException;
}
