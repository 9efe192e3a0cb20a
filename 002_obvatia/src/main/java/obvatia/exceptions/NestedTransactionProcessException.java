package obvatia.exceptions;

/**
 * Thrown by a NESTED transactional method to have its own work rolled back to the savepoint
 * taken before it, while the caller's transaction goes on.
 */
public class NestedTransactionProcessException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public NestedTransactionProcessException(String message) {
		super(message);
	}
}
