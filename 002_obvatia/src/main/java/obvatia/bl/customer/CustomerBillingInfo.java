/*
 * Billing info of a Debtor. The payment terms are null until setPaymentTerms is called, so their
 * days cannot be read before then.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** How a debtor is billed: its payment terms. */
public class CustomerBillingInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private PaymentTerms paymentTerms;

	public CustomerBillingInfo(long ID) {
		super(ID);
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}
}
