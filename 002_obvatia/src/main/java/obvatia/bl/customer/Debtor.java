/*
 * Holds a debtor's invoice address, extra names and billing info, each set through setters and
 * null until then. Customer has its own fields of the same kind.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** The debtor who pays a customer's invoices: invoice address, extra names and billing info (null when it has none). */
public class Debtor extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Per Customer's comment, this address applies when the customer's own invoice address is
	 * null.
	 */
	private Address invoiceAddress;

	private String extraname1;

	private String extraname2;

	/**
	 * A debtor without billing info leaves this null, so its payment terms cannot be reached
	 * through it.
	 */
	private CustomerBillingInfo customerBillingInfo;

	public Debtor(long ID) {
		super(ID);
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public String getExtraname1() {
		return extraname1;
	}

	public void setExtraname1(String extraname1) {
		this.extraname1 = extraname1;
	}

	public String getExtraname2() {
		return extraname2;
	}

	public void setExtraname2(String extraname2) {
		this.extraname2 = extraname2;
	}

	public CustomerBillingInfo getCustomerBillingInfo() {
		return customerBillingInfo;
	}

	public void setCustomerBillingInfo(CustomerBillingInfo customerBillingInfo) {
		this.customerBillingInfo = customerBillingInfo;
	}
}
