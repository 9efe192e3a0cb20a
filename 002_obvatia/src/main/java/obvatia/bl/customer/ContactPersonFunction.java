package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** The function of a customer's contact person. */
public class ContactPersonFunction extends PersistentObject {
}
