package obvatia.loadbalancer;

/**
 * What the failover-process thread (UpdateFailoverProcesses) reports to: the server's log.
 */
public interface ILoadBalancerAppServer {

	void log(Exception e);

	void debug(String message);
}
