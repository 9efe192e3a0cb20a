package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/** A delivery route. */
public class Route extends PersistentObject {
}
