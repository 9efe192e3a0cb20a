package obvatia.dal.erp;

import obvatia.bl.customer.Customer;

import org.springframework.stereotype.Repository;

/**
 * ERP_I_CUSTOMER: each row stands for a Customer.
 */
@Repository
public class PDErp_I_Customer extends PDErpInterface implements IPDErp_I_Customer {

	public PDErp_I_Customer() {
		super("ERP_I_CUSTOMER", Customer::new);
	}
}
