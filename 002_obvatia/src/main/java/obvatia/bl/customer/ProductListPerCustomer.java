package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** A product of a customer's product list. */
public class ProductListPerCustomer extends PersistentObject {
}
