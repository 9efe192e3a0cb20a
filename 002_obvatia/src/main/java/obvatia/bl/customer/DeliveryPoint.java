package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** A customer's delivery point. */
public class DeliveryPoint extends PersistentObject {
}
