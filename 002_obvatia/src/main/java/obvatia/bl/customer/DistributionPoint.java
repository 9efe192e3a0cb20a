package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** A distribution point of a delivery point. */
public class DistributionPoint extends PersistentObject {
}
