package obvatia.bl.invgen;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;

import java.util.ArrayList;

/**
 * The parameters of one customer's invoice: the delivery notes it takes, the invoice business unit, the address
 * and extra names it goes to, and the run's options (from delivery notes, direct, free-of-charge check, emblems on
 * the sales note), which the plainest invoice engine does not use yet.
 */
public class InvoiceParametersForCustomerDTO {

	private Customer customer;

	private ArrayList<PackingNote> deliveryNotes;

	private BusinessUnit invoiceBU;

	private Address address;

	private String extraName1;

	private String extraName2;

	private boolean fromDeliveryNote;

	private boolean direct;

	private boolean checkFreeOfCharge;

	private boolean param1Boolean;

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ArrayList<PackingNote> getDeliveryNotes() {
		return deliveryNotes;
	}

	public void setDeliveryNotes(ArrayList<PackingNote> deliveryNotes) {
		this.deliveryNotes = deliveryNotes;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public String getExtraName1() {
		return extraName1;
	}

	public void setExtraName1(String extraName1) {
		this.extraName1 = extraName1;
	}

	public String getExtraName2() {
		return extraName2;
	}

	public void setExtraName2(String extraName2) {
		this.extraName2 = extraName2;
	}

	public void setFromDeliveryNote(boolean fromDeliveryNote) {
		this.fromDeliveryNote = fromDeliveryNote;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	public void setCheckFreeOfCharge(boolean checkFreeOfCharge) {
		this.checkFreeOfCharge = checkFreeOfCharge;
	}

	/** Whether the sales note shows the emblems (the plant's setting). */
	public void setParam1Boolean(boolean param1Boolean) {
		this.param1Boolean = param1Boolean;
	}
}
