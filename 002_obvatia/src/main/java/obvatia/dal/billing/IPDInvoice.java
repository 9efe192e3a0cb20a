package obvatia.dal.billing;

import obvatia.bl.billing.Invoice;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of invoices.
 */
public interface IPDInvoice {

	/** Stores the new invoice with its lines, gives it its ID and marks the delivery notes of its lines as invoiced by it. */
	void insert(Invoice invoice) throws ServerArchipelException;
}
