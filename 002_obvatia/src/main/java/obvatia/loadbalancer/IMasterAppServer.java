package obvatia.loadbalancer;

/**
 * What the failover-master thread (UpdateFailoverMaster) reports to: its server's cluster, the server's log.
 */
public interface IMasterAppServer {

	long getAppServerClusterId();

	void log(Exception e);

	void debug(String message);
}
