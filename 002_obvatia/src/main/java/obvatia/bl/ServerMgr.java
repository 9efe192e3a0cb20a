package obvatia.bl;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppServerMgr;
import obvatia.util.ABSFolders;
import obvatia.util.ABSProperties;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * The application server itself: its settings (config/server.properties), its state, its version.
 */
public class ServerMgr implements IAppServerMgr {

	public static final String PROPERTIES_FILENAME = "server.properties";

	/** Server states: running, stopping. */
	public static final int STATE_RUNNING = 0;
	public static final int STATE_STOPPING = 1;

	private static final ServerMgr INSTANCE = new ServerMgr();

	private ABSProperties properties;
	private volatile int serverState = STATE_RUNNING;
	private volatile Timestamp serverShutDownTime;
	private ArrayList<VersionDto> serverVersion;

	private ServerMgr() {
	}

	public static ServerMgr getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads config/server.properties and the server's version.
	 */
	public void initialize() throws IOException, ServerArchipelException {
		properties = new ABSProperties();
		properties.load(ABSFolders.getInstance().getConfigFolder() + PROPERTIES_FILENAME);
		serverVersion = Version.getInstance().fillServerVersion(ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_API);
	}

	public String getServerProperty(String name) {
		return properties.getProperty(name);
	}

	public int getServerState() {
		return serverState;
	}

	/**
	 * Marks the server as stopping, from now on.
	 */
	public void stopping() {
		serverShutDownTime = new Timestamp(System.currentTimeMillis());
		serverState = STATE_STOPPING;
	}

	@Override
	public Timestamp getServerShutDownTime() {
		return serverShutDownTime;
	}

	@Override
	public VersionDto getServerVer() {
		return serverVersion.get(0);
	}

	@Override
	public VersionDto getPatchServerVer() {
		return serverVersion.size() > 1 ? serverVersion.get(1) : null;
	}
}
