package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** A product group of a customer. */
public class ProductGroupPerCustomer extends PersistentObject {
}
