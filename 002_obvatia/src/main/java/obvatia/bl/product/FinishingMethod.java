package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/** A finishing method. */
public class FinishingMethod extends PersistentObject {
}
