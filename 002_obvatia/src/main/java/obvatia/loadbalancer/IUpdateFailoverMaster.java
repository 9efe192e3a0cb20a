package obvatia.loadbalancer;

/**
 * The failover-master thread as LoadBalancerMgr's update loop sees it: the monitor it waits on between updates
 * (stop() notifies it) and its stop flag.
 */
public interface IUpdateFailoverMaster {

	Object getMonitor();

	boolean isShouldStop();

	void setShouldStop(boolean shouldStop);
}
