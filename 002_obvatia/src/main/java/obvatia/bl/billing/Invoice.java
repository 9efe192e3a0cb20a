/*
 * Fields are filled in one by one through setters. The lines list exists from construction onward
 * and is exposed as is by getLines, so callers add lines to it directly. The amount is not stored:
 * getAmount sums the lines on every call. AbstractInvoiceGenerator.addGeneratedInvoice reads it,
 * so an invoice's lines should be in place before it is counted.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

import java.sql.Date;
import java.util.ArrayList;

/** An invoice of a customer, issued by a business unit, to an address; its amount is the sum of its lines. */
public class Invoice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;

	private BusinessUnit businessUnit;

	private Address address;

	private String extraName1;

	private String extraName2;

	private Date invoiceDate;

	private Date dueDate;

	/**
	 * The list is final and never replaced. getLines returns this very list, so additions through
	 * it show up in getAmount.
	 */
	private final ArrayList<InvoiceLine> lines = new ArrayList<InvoiceLine>();

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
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

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public ArrayList<InvoiceLine> getLines() {
		return lines;
	}

	/**
	 * Sums each line's quantity times price. An invoice with no lines gives 0. Lines of 3 × 2.50
	 * and 1 × 4.00 give 11.50. The double sum can carry rounding.
	 */
	public double getAmount() {
		double amount = 0;
		for (InvoiceLine line : lines) {
			amount += line.getAmount();
		}
		return amount;
	}
}
