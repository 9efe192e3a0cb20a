package obvatia.bl.invgen;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;

import java.util.ArrayList;

/**
 * What the client's direct-invoice dialog asks for: the delivery notes of one customer to invoice, the invoice
 * business unit, and whether all notes go on one invoice (else one invoice per note, by the note's invoice
 * business unit).
 */
public class InvoiceParametersForDirectInvoiceEUDTO extends InvoiceParametersForGlobalUseDTO {

	private static final long serialVersionUID = 1L;

	private BusinessUnit invoiceBU;

	private ArrayList<PackingNote> deliveryNotes;

	private boolean oneInvoiceForAll;

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public ArrayList<PackingNote> getDeliveryNotes() {
		return deliveryNotes;
	}

	public void setDeliveryNotes(ArrayList<PackingNote> deliveryNotes) {
		this.deliveryNotes = deliveryNotes;
	}

	public boolean isOneInvoiceForAll() {
		return oneInvoiceForAll;
	}

	public void setOneInvoiceForAll(boolean oneInvoiceForAll) {
		this.oneInvoiceForAll = oneInvoiceForAll;
	}
}
