package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A cluster of application servers on one database (table APP_SERVER_CLUSTER); one of them is its failover master.
 */
public class AppServerCluster extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public AppServerCluster(long ID) {
		super(ID);
	}
}
