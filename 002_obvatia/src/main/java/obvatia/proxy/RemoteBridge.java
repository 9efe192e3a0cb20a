package obvatia.proxy;

import obvatia.bl.IHelperMgr;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.invgen.IInvoiceMgr;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.AppServerStoppedException;
import obvatia.bl.uhf.IUhfMgr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * The server side of the remote bridge: runs a client's call on the bean of the named interface, in a session of
 * its own (the calls carry no session). Only the managers' interfaces that clients call can be named.
 */
public class RemoteBridge implements IRemoteBridge {

	/**
	 * Only these names pass. Any other name is rejected before Class.forName, so no other class is
	 * loaded or called through the bridge.
	 */
	private static final Set<String> REMOTE_INTERFACES = Set.of(IAppServerMgr.class.getName(), IUhfMgr.class.getName(),
			IHelperMgr.class.getName(), IInvoiceMgr.class.getName());

	@Override
	public RemoteInvocationResult invoke(RemoteInvocation invocation) throws AppServerStoppedException {
		// Checked before a session is opened, so a stopping server throws to the caller instead of
		// returning a result.
		if (ServerMgr.getInstance().getServerState() != ServerMgr.STATE_RUNNING) {
			throw new AppServerStoppedException("The application server is stopping");
		}
		// The session is ended in finally on every path, including a rejected interface name.
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant()));
		try {
			if (!REMOTE_INTERFACES.contains(invocation.getInterfaceName())) {
				throw new IllegalArgumentException(invocation.getInterfaceName() + " can not be called remotely");
			}
			Class<?> managerInterface = Class.forName(invocation.getInterfaceName());
			// getMethod finds only public methods, matched on the exact parameter types sent.
			Method method = managerInterface.getMethod(invocation.getMethodName(), invocation.getParameterTypes());
			return new RemoteInvocationResult(method.invoke(Main.getBean(managerInterface), invocation.getArguments()));
		} catch (InvocationTargetException e) {
			// The method's own throwable is unwrapped and returned in the result, as IRemoteBridge
			// promises.
			return new RemoteInvocationResult(e.getCause());
		} catch (ReflectiveOperationException | RuntimeException e) {
			// Reflection failures and the rejection above also come back inside the result instead
			// of being thrown.
			return new RemoteInvocationResult(e);
		} finally {
			AppServer.endNestedSession();
		}
	}
}
