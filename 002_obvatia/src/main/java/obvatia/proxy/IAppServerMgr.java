package obvatia.proxy;

import obvatia.bl.VersionDto;

import java.sql.Timestamp;

/**
 * The application server's own state, callable over the remote bridge without a session.
 */
public interface IAppServerMgr {

	/** When the server was told to shut down; null while it runs. */
	public Timestamp getServerShutDownTime();

	/** The version of the server (its server API). */
	public VersionDto getServerVer();

	/** The patch version of the server, or null when it has none. */
	public VersionDto getPatchServerVer();
}
