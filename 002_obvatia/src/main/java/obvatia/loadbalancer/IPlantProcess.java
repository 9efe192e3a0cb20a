package obvatia.loadbalancer;

/**
 * A plant process a server runs, as the failover-process table records it (by its ID).
 */
public interface IPlantProcess {

	long getID();
}
