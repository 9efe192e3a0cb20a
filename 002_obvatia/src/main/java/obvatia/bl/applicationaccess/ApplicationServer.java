package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/** An application server of the installation (table APPLICATION_SERVER), in its cluster. */
public class ApplicationServer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private AppServerCluster appServerCluster;

	public ApplicationServer(long ID) {
		super(ID);
	}

	public ApplicationServer(long ID, AppServerCluster appServerCluster) {
		super(ID);
		this.appServerCluster = appServerCluster;
	}

	public AppServerCluster getAppServerCluster() {
		return appServerCluster;
	}
}
