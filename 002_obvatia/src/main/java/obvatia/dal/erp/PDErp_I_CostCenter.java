package obvatia.dal.erp;

import obvatia.bl.customer.CostCenter;

import org.springframework.stereotype.Repository;

/**
 * ERP_I_COSTCENTER: each row stands for a CostCenter.
 */
@Repository
public class PDErp_I_CostCenter extends PDErpInterface implements IPDErp_I_CostCenter {

	public PDErp_I_CostCenter() {
		super("ERP_I_COSTCENTER", CostCenter::new);
	}
}
