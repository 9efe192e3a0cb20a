package obvatia.proxy;

import java.io.Serializable;

/**
 * One call sent over the remote bridge: the interface of the server bean to call, the method's name and
 * parameter types (which pick the method) and the arguments.
 */
public class RemoteInvocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String interfaceName;
	private final String methodName;
	private final Class<?>[] parameterTypes;
	private final Object[] arguments;

	public RemoteInvocation(String interfaceName, String methodName, Class<?>[] parameterTypes, Object[] arguments) {
		this.interfaceName = interfaceName;
		this.methodName = methodName;
		this.parameterTypes = parameterTypes;
		this.arguments = arguments;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public String getMethodName() {
		return methodName;
	}

	public Class<?>[] getParameterTypes() {
		return parameterTypes;
	}

	public Object[] getArguments() {
		return arguments;
	}
}
