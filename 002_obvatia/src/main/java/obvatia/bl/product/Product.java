package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/** A product. */
public class Product extends PersistentObject {
}
