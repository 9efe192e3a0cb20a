package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** Payment terms: the days an invoice is due after its date. */
public class PaymentTerms extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int days;

	public PaymentTerms(long ID) {
		super(ID);
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}
}
