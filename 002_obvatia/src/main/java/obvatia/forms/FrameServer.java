package obvatia.forms;

import javax.swing.JFrame;

/**
 * The application server's window. The server runs without one: nothing creates it, so getInstance() is null.
 */
public class FrameServer extends JFrame {

	private static final long serialVersionUID = 1L;

	private static FrameServer instance;

	public static FrameServer getInstance() {
		return instance;
	}

	/** Whether this program manages a server on another machine (the admin tool); the server itself is not. */
	public static boolean isRemoteServer() {
		return false;
	}
}
