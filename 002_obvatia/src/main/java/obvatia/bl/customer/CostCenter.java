package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** A customer's cost center. */
public class CostCenter extends PersistentObject {
}
