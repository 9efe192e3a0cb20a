package obvatia.loadbalancer;

/**
 * A thread's work that runs until it is asked to stop.
 */
public interface IStoppableThread {

	boolean isShouldStop();
}
