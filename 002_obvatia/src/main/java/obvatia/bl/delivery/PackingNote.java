package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

import java.util.ArrayList;

/**
 * A delivery note: the customer it delivered to, the business unit that invoices it, its lines and the invoice
 * it is on (0 while it is not invoiced).
 */
public class PackingNote extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;

	private BusinessUnit invoiceBU;

	private ArrayList<PackingNoteLine> lines;

	private long invoiceID;

	public PackingNote(long ID) {
		super(ID);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public ArrayList<PackingNoteLine> getLines() {
		return lines;
	}

	public void setLines(ArrayList<PackingNoteLine> lines) {
		this.lines = lines;
	}

	public long getInvoiceID() {
		return invoiceID;
	}

	public void setInvoiceID(long invoiceID) {
		this.invoiceID = invoiceID;
	}
}
