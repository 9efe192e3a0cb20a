package obvatia.forms;

import obvatia.bl.IServerMgr;
import obvatia.bl.ServerMgr;

/**
 * The administration program's start; in the application server the server manager it works with is the server's own.
 */
public class MainUI {

	public static IServerMgr getServerManager() {
		return ServerMgr.getInstance();
	}
}
