package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** A customer's consumption point. */
public class ConsumptionPoint extends PersistentObject {
}
