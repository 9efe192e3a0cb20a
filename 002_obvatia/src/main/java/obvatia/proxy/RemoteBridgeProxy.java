package obvatia.proxy;

import obvatia.exceptions.ServerArchipelException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * The client side of the remote bridge: the handler of a java.lang.reflect.Proxy of a server interface. Each
 * call of an interface method becomes a RemoteInvocation sent through the invoker; the result's value is
 * returned. A throwable (in the result, or thrown by the invoker) is thrown as it is when the method declares
 * it or it is unchecked and came in the result (an unchecked one thrown by the invoker, e.g. while no server is
 * connected, is a failure of the call like any other), else wrapped in a ServerArchipelException when the method declares that, else in a
 * RuntimeException. toString, equals and hashCode are answered locally.
 */
public class RemoteBridgeProxy<T> implements InvocationHandler {

	private final Class<T> interfaceClass;
	private final IRemoteBridgeClientInvoker invoker;
	/** The session the calls belong to; optional, null for calls made without a session. */
	private final Long sessionID;
	/** The user of that session; optional, null for calls made without a session. */
	private final String userName;

	public RemoteBridgeProxy(Class<T> interfaceClass, IRemoteBridgeClientInvoker invoker, Long sessionID,
			String userName) {
		this.interfaceClass = interfaceClass;
		this.invoker = invoker;
		this.sessionID = sessionID;
		this.userName = userName;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			default:
				return "RemoteBridgeProxy[" + interfaceClass.getName() + "]";
			}
		}

		RemoteInvocation invocation = new RemoteInvocation(interfaceClass.getName(), method.getName(),
				method.getParameterTypes(), args);
		RemoteInvocationResult result;
		try {
			result = invoker.invoke(invocation);
		} catch (Exception e) {
			throw toThrow(method, e, false);
		}
		if (result == null) {
			return null;
		}
		if (result.getThrowable() != null) {
			throw toThrow(method, result.getThrowable(), true);
		}
		return result.getValue();
	}

	private static Throwable toThrow(Method method, Throwable t, boolean uncheckedAsIs) {
		if (t instanceof Error || uncheckedAsIs && t instanceof RuntimeException) {
			return t;
		}
		boolean declaresServerArchipelException = false;
		for (Class<?> declared : method.getExceptionTypes()) {
			if (declared.isInstance(t)) {
				return t;
			}
			if (declared.isAssignableFrom(ServerArchipelException.class)) {
				declaresServerArchipelException = true;
			}
		}
		if (declaresServerArchipelException) {
			ServerArchipelException wrapped = new ServerArchipelException(t.toString());
			wrapped.initCause(t);
			return wrapped;
		}
		return new RuntimeException(t);
	}
}
