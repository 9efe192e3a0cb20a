package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** A customer of the laundry. */
public class Customer extends PersistentObject {
}
