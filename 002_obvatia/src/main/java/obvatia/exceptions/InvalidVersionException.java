package obvatia.exceptions;

/**
 * Thrown when two parts of the product that must run the same version (and build) do not.
 */
public class InvalidVersionException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public InvalidVersionException(String message) {
		super(message);
	}
}
