package obvatia.proxy;

import java.io.Serializable;

/**
 * The outcome of a call over the remote bridge: the value the method returned, or the throwable it threw.
 */
public class RemoteInvocationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object value;
	private Throwable throwable;

	public RemoteInvocationResult(Object value) {
		this.value = value;
	}

	public RemoteInvocationResult(Throwable throwable) {
		this.throwable = throwable;
	}

	/** The value returned (null for a void method or when the call threw). */
	public Object getValue() {
		return value;
	}

	/** The throwable the call threw, or null. */
	public Throwable getThrowable() {
		return throwable;
	}
}
