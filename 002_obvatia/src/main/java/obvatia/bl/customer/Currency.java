package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** A currency. */
public class Currency extends PersistentObject {
}
