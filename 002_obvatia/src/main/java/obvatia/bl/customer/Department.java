package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** A customer's department. */
public class Department extends PersistentObject {
}
