/*
 * An address known only by its ID; it has no fields here.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** An address. */
public class Address extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public Address(long ID) {
		super(ID);
	}
}
