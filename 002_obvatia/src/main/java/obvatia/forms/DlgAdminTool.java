package obvatia.forms;

import javax.swing.JDialog;

/**
 * The database administration dialog. UpdateDBTool reports to it, as to DBTool, the last script it ran, the error
 * code and the script's log.
 */
public class DlgAdminTool extends JDialog {

	private static final long serialVersionUID = 1L;

	private static String scriptName;
	private static int errorCode;
	private static String logName;

	public static void setValues(String scriptName, int errorCode, String logName) {
		DlgAdminTool.scriptName = scriptName;
		DlgAdminTool.errorCode = errorCode;
		DlgAdminTool.logName = logName;
	}
}
