package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** A transport article. */
public class TransportArticle extends PersistentObject {
}
