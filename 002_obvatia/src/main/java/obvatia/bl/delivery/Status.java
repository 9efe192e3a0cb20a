package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/** A delivery status. */
public class Status extends PersistentObject {
}
