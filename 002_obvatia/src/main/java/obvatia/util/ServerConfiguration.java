package obvatia.util;

/**
 * Where an application server can be reached: the host and the port of its naming service (the RMI registry
 * its remote bridge is bound in).
 */
public class ServerConfiguration {

	private final String nsServer;
	private final int nsPort;

	public ServerConfiguration(String nsServer, int nsPort) {
		this.nsServer = nsServer;
		this.nsPort = nsPort;
	}

	public String getNSServer() {
		return nsServer;
	}

	public int getNSPort() {
		return nsPort;
	}

	@Override
	public String toString() {
		return nsServer + ":" + nsPort;
	}
}
