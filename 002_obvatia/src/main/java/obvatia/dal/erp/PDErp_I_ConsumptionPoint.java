/*
 * Resolves ERP_I_CONSUMPTIONPOINT rows to ConsumptionPoint objects through the base class, and
 * marks interface rows as transferred.
 */
package obvatia.dal.erp;

import obvatia.bl.customer.ConsumptionPoint;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * ERP_I_CONSUMPTIONPOINT: each row stands for a ConsumptionPoint.
 */
@Repository
public class PDErp_I_ConsumptionPoint extends PDErpInterface implements IPDErp_I_ConsumptionPoint {

	public PDErp_I_ConsumptionPoint() {
		// The base class builds the column from this name: ERP_I_CONSUMPTIONPOINT minus ERP_I_
		// gives ABS_CONSUMPTIONPOINT_ID.
		super("ERP_I_CONSUMPTIONPOINT", ConsumptionPoint::new);
	}

	@Override
	public void updateTransferStatusGeneric(String tableName, long transferId) throws ServerArchipelException {
		// Works on whatever table the caller names, setting TRANSFER_STATUS to 1 on the row with
		// that ID.
		PersistenceDelegate.update("UPDATE " + tableName + " SET TRANSFER_STATUS = 1 WHERE ID = ?", transferId);
	}
}
