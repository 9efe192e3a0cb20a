package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNote;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of delivery notes.
 */
public interface IPDPackingNote {

	/** Fills the note from its row (customer, invoice business unit, invoice) and its lines with their products' codes. */
	void load(PackingNote packingNote) throws ServerArchipelException;
}
