package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/** A stay of a garment. */
public class Stay extends PersistentObject {
}
