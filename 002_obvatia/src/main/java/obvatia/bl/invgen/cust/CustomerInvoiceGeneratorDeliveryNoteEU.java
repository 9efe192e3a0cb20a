package obvatia.bl.invgen.cust;

import obvatia.bl.billing.Invoice;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.invgen.AbstractInvoiceGenerator;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.dal.billing.IPDInvoice;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The invoice engine of a customer's direct invoices from delivery notes, in its plainest form: each call makes one
 * invoice of the notes it is given, dated today and due after the debtor's payment terms, with a line per
 * delivery-note line at the customer's price for the product. A line without a price is invoiced at 0 and goes to
 * the run's missing-price log; a note already invoiced is not processed and goes to the not-processed log. The
 * counts and the amount go to the run (the parent generator).
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorDeliveryNoteEU {

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res");

	private AbstractInvoiceGenerator<?> parentAbstractInvoiceGenerator;

	private InvoiceParametersForGlobalUseDTO globalParam;

	private transient IPDCustomer pdCustomer;

	private transient IPDInvoice pdInvoice;

	public void setParentAbstractInvoiceGenerator(AbstractInvoiceGenerator<?> parentAbstractInvoiceGenerator) {
		this.parentAbstractInvoiceGenerator = parentAbstractInvoiceGenerator;
	}

	public void setGlobalParam(InvoiceParametersForGlobalUseDTO globalParam) {
		this.globalParam = globalParam;
	}

	/** Makes the invoice of the customer's delivery notes in the parameters and adds it to invoiceEntities; none when no note gives a line. */
	public void doGenerate(Customer customer, ArrayList<Invoice> invoiceEntities, InvoiceParametersForCustomerDTO params)
			throws ServerArchipelException {
		Invoice invoice = new Invoice();
		for (PackingNote note : params.getDeliveryNotes()) {
			if (note.getInvoiceID() != 0) {
				parentAbstractInvoiceGenerator.addNotProcessedNote(res.getString("Delivery_note") + " " + note.getID() + " "
						+ res.getString("already_invoiced"));
				continue;
			}
			for (PackingNoteLine line : note.getLines()) {
				Double price = pdCustomer.getPrice(customer, line.getProduct());
				if (price == null) {
					parentAbstractInvoiceGenerator.addMissingPrice(res.getString("Delivery_note") + " " + note.getID() + ": "
							+ res.getString("no_price_for_product") + " " + line.getProduct().getCode());
				}
				invoice.getLines().add(new InvoiceLine(note, line.getProduct(), line.getQuantity(), price == null ? 0 : price));
			}
		}
		if (invoice.getLines().isEmpty()) {
			return;
		}
		invoice.setCustomer(customer);
		invoice.setBusinessUnit(params.getInvoiceBU());
		invoice.setAddress(params.getAddress());
		invoice.setExtraName1(params.getExtraName1());
		invoice.setExtraName2(params.getExtraName2());
		LocalDate today = LocalDate.now();
		CustomerBillingInfo billingInfo = customer.getDebtor().getCustomerBillingInfo();
		invoice.setInvoiceDate(Date.valueOf(today));
		invoice.setDueDate(Date.valueOf(today.plusDays(billingInfo == null ? 0 : billingInfo.getPaymentTerms().getDays())));
		pdInvoice.insert(invoice);
		invoiceEntities.add(invoice);
		parentAbstractInvoiceGenerator.addGeneratedInvoice(invoice);
	}
}
