package obvatia.dal.customer;

import obvatia.bl.customer.PaymentTerms;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of payment terms.
 */
public interface IPDPaymentTerms {

	/** Fills the payment terms from their row: the days. */
	void loadInfo(PaymentTerms paymentTerms) throws ServerArchipelException;
}
