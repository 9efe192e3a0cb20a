package obvatia.bl.session;

import obvatia.exceptions.ServerArchipelException;

/**
 * Thrown by the remote bridge when the caller's connection (session) is no longer known to the application
 * server; the client may reconnect.
 */
public class UserDisconnectedException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public UserDisconnectedException(String message) {
		super(message);
	}
}
