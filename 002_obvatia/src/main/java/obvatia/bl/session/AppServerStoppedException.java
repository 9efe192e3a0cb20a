package obvatia.bl.session;

import obvatia.exceptions.ServerArchipelException;

/**
 * Thrown by the remote bridge when the application server is stopping or stopped and takes no more calls;
 * the client may reconnect to another server.
 */
public class AppServerStoppedException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public AppServerStoppedException(String message) {
		super(message);
	}
}
