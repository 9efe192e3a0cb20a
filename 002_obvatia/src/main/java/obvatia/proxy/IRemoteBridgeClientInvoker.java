package obvatia.proxy;

/**
 * The client side's way to the remote bridge, used by RemoteBridgeProxy: sends an invocation to the current
 * application server, and connects again when the connection was lost.
 */
public interface IRemoteBridgeClientInvoker {

	public RemoteInvocationResult invoke(RemoteInvocation invocation) throws Exception;

	public void reConnect();
}
