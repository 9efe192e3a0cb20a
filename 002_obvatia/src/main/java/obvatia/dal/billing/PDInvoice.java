/*
 * Writes a new invoice with its lines and links the delivery notes to it, all under one ID drawn
 * from SEQ_ID.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.Invoice;
import obvatia.bl.billing.InvoiceLine;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Invoices in table INVOICE, their lines in INVOICE_LINE; a delivery note's INVOICE_ID names the invoice it is on.
 */
@Repository
public class PDInvoice implements IPDInvoice {

	@Override
	public void insert(Invoice invoice) throws ServerArchipelException {
		// Drawn before any insert, because the header, each line's INVOICE_ID and the packing note
		// update all need it.
		long ID = PersistenceDelegate.query("SELECT SEQ_ID.NEXTVAL FROM DUAL", rs -> rs.getLong(1)).get(0);
		PersistenceDelegate.update("INSERT INTO INVOICE (ID, CUSTOMER_ID, BUSINESS_UNIT_ID, ADDRESS_ID, EXTRA_NAME1, EXTRA_NAME2,"
				+ " INVOICE_DATE, DUE_DATE, AMOUNT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", ID, invoice.getCustomer().getID(),
				invoice.getBusinessUnit().getID(), invoice.getAddress().getID(), invoice.getExtraName1(), invoice.getExtraName2(),
				invoice.getInvoiceDate(), invoice.getDueDate(), invoice.getAmount());
		for (InvoiceLine line : invoice.getLines()) {
			// Each line gets its own ID from SEQ_ID.NEXTVAL inside the statement.
			PersistenceDelegate.update("INSERT INTO INVOICE_LINE (ID, INVOICE_ID, PACKING_NOTE_ID, PRODUCT_ID, QUANTITY, PRICE, AMOUNT)"
					+ " VALUES (SEQ_ID.NEXTVAL, ?, ?, ?, ?, ?, ?)", ID, line.getPackingNote().getID(), line.getProduct().getID(),
					line.getQuantity(), line.getPrice(), line.getAmount());
		}
		// This must run after the lines are inserted, because it finds the notes through this
		// invoice's INVOICE_LINE rows. An invoice without lines links no note.
		PersistenceDelegate.update("UPDATE PACKING_NOTE SET INVOICE_ID = ? WHERE ID IN (SELECT PACKING_NOTE_ID FROM INVOICE_LINE"
				+ " WHERE INVOICE_ID = ?)", ID, ID);
		// Set last, so when any statement throws, the invoice object keeps its earlier ID.
		invoice.setID(ID);
	}
}
