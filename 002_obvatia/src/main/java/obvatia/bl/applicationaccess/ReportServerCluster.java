package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A cluster of report servers.
 */
public class ReportServerCluster extends PersistentObject {

	private static final long serialVersionUID = 1L;
}
