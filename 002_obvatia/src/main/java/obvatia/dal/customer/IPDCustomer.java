package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of customers and their prices.
 */
public interface IPDCustomer {

	/** Fills the customer from its row: debtor, own invoice address and extra names. */
	void loadInfo(Customer customer) throws ServerArchipelException;

	/** Fills the customer's debtor: invoice address, extra names and billing info with its payment terms. */
	void loadCustomerInfoForInvoice(Customer customer) throws ServerArchipelException;

	/** The customer's price for the product, or null when it has none. */
	Double getPrice(Customer customer, Product product) throws ServerArchipelException;
}
