package obvatia.proxy;

import obvatia.bl.session.AppServerStoppedException;
import obvatia.bl.session.UserDisconnectedException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The application server's single remote entry point, bound in its RMI registry: it runs the invoked method
 * on the server bean of the named interface and returns what came out of it (a throwable of the method is
 * returned in the result, not thrown).
 */
public interface IRemoteBridge extends Remote {

	/**
	 * @throws RemoteException            when the call cannot reach the server or come back
	 * @throws UserDisconnectedException  when the server no longer knows the caller's connection
	 * @throws AppServerStoppedException  when the server is stopping and takes no more calls
	 */
	public RemoteInvocationResult invoke(RemoteInvocation invocation)
			throws RemoteException, UserDisconnectedException, AppServerStoppedException;
}
