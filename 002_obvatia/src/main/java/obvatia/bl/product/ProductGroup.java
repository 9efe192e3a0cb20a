package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/** A product group. */
public class ProductGroup extends PersistentObject {
}
