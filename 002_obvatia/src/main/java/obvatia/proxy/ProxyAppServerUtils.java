package obvatia.proxy;

import obvatia.util.ServerConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for choosing the application server to connect to.
 */
public class ProxyAppServerUtils {

	/**
	 * The servers in the order to try them: the given server (host, compared ignoring case, and port) first,
	 * then the others in their order. When the given server is not in the list, the list's order is kept.
	 */
	public static List<ServerConfiguration> getSortedAvailableServers(List<ServerConfiguration> availableServers,
			String host, int port) {
		List<ServerConfiguration> sorted = new ArrayList<ServerConfiguration>();
		List<ServerConfiguration> others = new ArrayList<ServerConfiguration>();
		for (ServerConfiguration server : availableServers) {
			if (server.getNSServer().equalsIgnoreCase(host) && server.getNSPort() == port) {
				sorted.add(server);
			} else {
				others.add(server);
			}
		}
		sorted.addAll(others);
		return sorted;
	}
}
