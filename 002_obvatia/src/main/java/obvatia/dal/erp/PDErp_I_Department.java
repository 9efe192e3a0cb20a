package obvatia.dal.erp;

import obvatia.bl.customer.Department;

import org.springframework.stereotype.Repository;

/**
 * ERP_I_DEPARTMENT: each row stands for a Department.
 */
@Repository
public class PDErp_I_Department extends PDErpInterface implements IPDErp_I_Department {

	public PDErp_I_Department() {
		super("ERP_I_DEPARTMENT", Department::new);
	}
}
