package obvatia.proxy;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.AppServerStoppedException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The server side of the remote bridge: runs a client's call on the bean of the named interface, in a session of
 * its own (the calls carry no session).
 */
public class RemoteBridge implements IRemoteBridge {

	@Override
	public RemoteInvocationResult invoke(RemoteInvocation invocation) throws AppServerStoppedException {
		if (ServerMgr.getInstance().getServerState() != ServerMgr.STATE_RUNNING) {
			throw new AppServerStoppedException("The application server is stopping");
		}
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant()));
		try {
			Class<?> managerInterface = Class.forName(invocation.getInterfaceName());
			Method method = managerInterface.getMethod(invocation.getMethodName(), invocation.getParameterTypes());
			return new RemoteInvocationResult(method.invoke(Main.getBean(managerInterface), invocation.getArguments()));
		} catch (InvocationTargetException e) {
			return new RemoteInvocationResult(e.getCause());
		} catch (ReflectiveOperationException | RuntimeException e) {
			return new RemoteInvocationResult(e);
		} finally {
			AppServer.endNestedSession();
		}
	}
}
