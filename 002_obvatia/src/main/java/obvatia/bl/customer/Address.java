package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** An address. */
public class Address extends PersistentObject {
}
