package obvatia.dal.erp;

import obvatia.bl.customer.DeliveryPoint;

import org.springframework.stereotype.Repository;

/**
 * ERP_I_DELIVERYPOINT: each row stands for a DeliveryPoint.
 */
@Repository
public class PDErp_I_DeliveryPoint extends PDErpInterface implements IPDErp_I_DeliveryPoint {

	public PDErp_I_DeliveryPoint() {
		super("ERP_I_DELIVERYPOINT", DeliveryPoint::new);
	}
}
