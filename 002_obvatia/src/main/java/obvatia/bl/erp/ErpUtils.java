/*
 * Maps a numeric ERP object type to its ERP data-access object, either to look up the linked
 * persistent object or to mark a transfer as done in the matching ERP_I table. The types are 1
 * consumption point, 2 cost center, 3 customer, 4 delivery point and 5 department.
 */
package obvatia.bl.erp;

import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.dal.erp.IPDErp_I_ConsumptionPoint;
import obvatia.dal.erp.IPDErp_I_CostCenter;
import obvatia.dal.erp.IPDErp_I_Customer;
import obvatia.dal.erp.IPDErp_I_DeliveryPoint;
import obvatia.dal.erp.IPDErp_I_Department;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Scope("prototype")
@Service
public class ErpUtils implements MethodObject {
	private IPDErp_I_Customer pdErpCustomer;
	private IPDErp_I_Department pdErpDepartment;
	private IPDErp_I_ConsumptionPoint pdErpConsumptionPoint;
	private IPDErp_I_CostCenter pdErpCostCenter;
	private IPDErp_I_DeliveryPoint pdErpDeliveryPoint;

	/**
	 * A type outside 1 to 5 returns null without any lookup. For example, type 3 with id 42 asks
	 * the customer accessor for id 42.
	 */
	public PersistentObject getAbsObjectForErpObject(long erpObjectId, int erpObjectType) throws ServerArchipelException {
		PersistentObject object = null;
		switch (erpObjectType) {
		case 1: // consumption point
			object = pdErpConsumptionPoint.getAbsObjectForErpObject(erpObjectId);
			break;
		case 2: // cost center
			object = pdErpCostCenter.getAbsObjectForErpObject(erpObjectId);
			break;
		case 3: // customer
			object = pdErpCustomer.getAbsObjectForErpObject(erpObjectId);
			break;
		case 4: // delivery point
			object = pdErpDeliveryPoint.getAbsObjectForErpObject(erpObjectId);
			break;
		case 5: // department
			object = pdErpDepartment.getAbsObjectForErpObject(erpObjectId);
			break;
		default:
			object = null;
			break;
		}

		return object;
	}

	/**
	 * Unlike the lookup, an unknown type here throws IllegalArgumentException instead of returning
	 * quietly.
	 */
	public void updateSuccessfullyTransferredObject(long transferId, int erpObjectType) throws ServerArchipelException {
		String tableName = null;
		switch (erpObjectType) {
		case 1:
			tableName = "ERP_I_CONSUMPTIONPOINT";
			break;
		case 2:
			tableName = "ERP_I_COSTCENTER";
			break;
		case 3:
			tableName = "ERP_I_CUSTOMER";
			break;
		case 4:
			tableName = "ERP_I_DELIVERYPOINT";
			break;
		case 5:
			tableName = "ERP_I_DEPARTMENT";
			break;
		default:
			tableName = null;
			break;
		}

		if (tableName == null) {
			throw new IllegalArgumentException("Illegal argument: erpObjectType=" + erpObjectType);
		}

		// The consumption-point accessor runs the generic status update for whichever table was
		// chosen, so type 4 updates ERP_I_DELIVERYPOINT.
		pdErpConsumptionPoint.updateTransferStatusGeneric(tableName, transferId);
	}	
}
