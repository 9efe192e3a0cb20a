package obvatia.proxy;

import obvatia.bl.session.AppServerStoppedException;
import obvatia.bl.session.UserDisconnectedException;

import java.rmi.RemoteException;
import java.rmi.ServerError;
import java.rmi.ServerException;

/**
 * Client-side rules about the connection to the application server.
 */
public class ProxyAppServer {

	/**
	 * Whether a failed remote call is worth a reconnection: true for connection-level failures - a
	 * RemoteException other than ServerException/ServerError (which report a failure inside the server, not
	 * of the connection), a UserDisconnectedException, an AppServerStoppedException.
	 */
	public static boolean reconnectable(Exception ex) {
		if (ex instanceof ServerException || ex instanceof ServerError) {
			return false;
		}
		return ex instanceof RemoteException || ex instanceof UserDisconnectedException
				|| ex instanceof AppServerStoppedException;
	}
}
