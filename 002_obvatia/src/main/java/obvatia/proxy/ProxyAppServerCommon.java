package obvatia.proxy;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Finds an application server's remote bridge through JNDI, in the RMI registry the server binds it in.
 */
public class ProxyAppServerCommon {

	/** The name the application server binds its remote bridge under in its RMI registry. */
	public static final String REMOTE_BRIDGE_NAME = "ABSRemoteBridge";

	/**
	 * Looks up {@code rmi://host:port/ABSRemoteBridge}.
	 *
	 * @param throwIfNotBound when true a registry without the bridge bound fails with a NamingException (a
	 *                        NameNotFoundException); when false it gives null. A registry that cannot be
	 *                        reached always fails with a NamingException.
	 */
	public static IRemoteBridge retreiveRemoteBridge(boolean throwIfNotBound, String host, int port)
			throws NamingException {
		InitialContext context = new InitialContext();
		try {
			return (IRemoteBridge) context.lookup("rmi://" + host + ":" + port + "/" + REMOTE_BRIDGE_NAME);
		} catch (NameNotFoundException e) {
			if (throwIfNotBound) {
				throw e;
			}
			return null;
		} finally {
			context.close();
		}
	}
}
