package obvatia.loadbalancer;

/**
 * The failover-process thread, as it hands itself to LoadBalancerMgr.
 */
public interface IUpdateFailoverProcess {
}
