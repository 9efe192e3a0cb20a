package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Activity;

import java.util.ArrayList;

/** A customer of the laundry: its debtor, its own invoice address and extra names (when it has them) and its activities. */
public class Customer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Debtor debtor;

	private Address invoiceAddress;

	private String extraname1;

	private String extraname2;

	private ArrayList<Activity> allCustomerActivities;

	public Debtor getDebtor() {
		return debtor;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	/** The customer's own invoice address; null when its debtor's is used. */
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

	public void setAllCustomerActivities(ArrayList<Activity> allCustomerActivities) {
		this.allCustomerActivities = allCustomerActivities;
	}
}
