package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/** An activity on a product. */
public class Activity extends PersistentObject {
}
