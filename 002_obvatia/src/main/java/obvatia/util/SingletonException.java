package obvatia.util;

/**
 * Thrown when a second instance of a class meant to exist once is created.
 */
public class SingletonException extends Exception {

	private static final long serialVersionUID = 1L;

	public SingletonException() {
		super("The instance of this class already exists");
	}
}
