/*
 * Loads a delivery note. The base class's loadRow is called first and fill copies the header
 * columns; then load reads the note's lines with each product's code and replaces the note's line
 * list.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delivery notes in table PACKING_NOTE, their lines in PACKING_NOTE_LINE.
 */
@Repository
public class PDPackingNote extends PersistenceDelegate<PackingNote> implements IPDPackingNote {

	public PDPackingNote() {
		super(PackingNote.class, "PACKING_NOTE", () -> new PackingNote(0));
	}

	@Override
	protected void fill(PackingNote note, ResultSet rs) throws SQLException {
		// The customer and the invoicing business unit carry only their IDs.
		Customer customer = new Customer();
		customer.setID(rs.getLong("CUSTOMER_ID"));
		note.setCustomer(customer);
		note.setInvoiceBU(new BusinessUnit(rs.getLong("INVOICE_BUSINESS_UNIT_ID")));
		// getLong gives 0 for NULL, so a note that is on no invoice reads INVOICE_ID 0.
		note.setInvoiceID(rs.getLong("INVOICE_ID"));
	}

	@Override
	public void load(PackingNote note) throws ServerArchipelException {
		loadRow(note);
		// Uses the note's ID, so the note must already carry one. Lines come in L.ID order, and a
		// note without lines gets an empty list.
		note.setLines(new ArrayList<PackingNoteLine>(query("SELECT L.PRODUCT_ID, P.CODE, L.QUANTITY FROM PACKING_NOTE_LINE L"
				+ " JOIN PRODUCT P ON P.ID = L.PRODUCT_ID WHERE L.PACKING_NOTE_ID = ? ORDER BY L.ID", rs -> {
					Product product = new Product(rs.getLong(1));
					product.setCode(rs.getString(2));
					return new PackingNoteLine(product, rs.getLong(3));
				}, note.getID())));
	}
}
