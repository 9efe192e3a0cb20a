package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/** A size definition. */
public class SizeDefinition extends PersistentObject {
}
