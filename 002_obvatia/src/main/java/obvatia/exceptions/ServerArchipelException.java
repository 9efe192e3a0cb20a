package obvatia.exceptions;

/**
 * The application's checked exception: a message for the log and the original message
 * of what caused it, which the user is shown.
 */
public class ServerArchipelException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String originalMessage;

	public ServerArchipelException(String message) {
		this(message, message);
	}

	public ServerArchipelException(String message, String originalMessage) {
		super(message);
		this.originalMessage = originalMessage;
	}

	public String getOriginalMessage() {
		return originalMessage;
	}
}
