package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/** An application server of the installation. */
public class ApplicationServer extends PersistentObject {
}
