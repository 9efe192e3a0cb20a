/*
 * Maps a CUSTOMER row onto a Customer, loads the debtor's invoice data, and looks up the
 * customer's price for a product. Only the debtor's ID is set from the customer row.
 * loadCustomerInfoForInvoice then fills in that debtor, so the customer's debtor must be set with
 * its ID before it is called.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.product.Product;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Customers in table CUSTOMER, their debtors (DEBTOR, with CUSTOMER_BILLING_INFO) and their prices
 * (CUSTOMER_PRODUCT_PRICE).
 */
@Repository
public class PDCustomer extends PersistenceDelegate<Customer> implements IPDCustomer {

	public PDCustomer() {
		super(Customer.class, "CUSTOMER", Customer::new);
	}

	@Override
	protected void fill(Customer customer, ResultSet rs) throws SQLException {
		customer.setDebtor(new Debtor(rs.getLong("DEBTOR_ID")));
		long addressID = rs.getLong("INVOICE_ADDRESS_ID");
		// getLong returns 0 for SQL NULL, so wasNull is what separates a missing invoice address
		// from ID 0 and leaves the address null.
		customer.setInvoiceAddress(rs.wasNull() ? null : new Address(addressID));
		customer.setExtraname1(rs.getString("EXTRA_NAME1"));
		customer.setExtraname2(rs.getString("EXTRA_NAME2"));
	}

	@Override
	public void loadInfo(Customer customer) throws ServerArchipelException {
		loadRow(customer);
	}

	@Override
	public void loadCustomerInfoForInvoice(Customer customer) throws ServerArchipelException {
		Debtor debtor = customer.getDebtor();
		query("SELECT D.INVOICE_ADDRESS_ID, D.EXTRA_NAME1, D.EXTRA_NAME2, B.ID, B.PAYMENT_TERMS_ID FROM DEBTOR D"
				+ " LEFT JOIN CUSTOMER_BILLING_INFO B ON B.DEBTOR_ID = D.ID WHERE D.ID = ?", rs -> {
					long addressID = rs.getLong(1);
					debtor.setInvoiceAddress(rs.wasNull() ? null : new Address(addressID));
					debtor.setExtraname1(rs.getString(2));
					debtor.setExtraname2(rs.getString(3));
					// Because of the LEFT JOIN, a debtor without billing info still gives a row
					// with B.ID null, and its billing info is then left as it was.
					long billingInfoID = rs.getLong(4);
					if (!rs.wasNull()) {
						CustomerBillingInfo billingInfo = new CustomerBillingInfo(billingInfoID);
						billingInfo.setPaymentTerms(new PaymentTerms(rs.getLong(5)));
						debtor.setCustomerBillingInfo(billingInfo);
					}
					return debtor;
				}, debtor.getID());
	}

	@Override
	public Double getPrice(Customer customer, Product product) throws ServerArchipelException {
		List<Double> prices = query("SELECT PRICE FROM CUSTOMER_PRODUCT_PRICE WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ?",
				rs -> rs.getDouble(1), customer.getID(), product.getID());
		// Only the first price is used when there are several rows, and no row gives null rather
		// than 0.
		return prices.isEmpty() ? null : prices.get(0);
	}
}
