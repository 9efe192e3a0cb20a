package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/** A special charge billed to customers. */
public class SpecialCharge extends PersistentObject {
}
