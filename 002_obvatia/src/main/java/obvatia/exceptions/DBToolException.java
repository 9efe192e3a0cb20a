package obvatia.exceptions;

/**
 * A failure of the database update tool (DBTool, UpdateDBTool): a script that failed, scripts that are missing.
 */
public class DBToolException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public DBToolException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
