package obvatia.dal;

/**
 * How an @AbsTransactional method uses the transaction of its caller.
 */
public enum AbsPropagation {
	/** Run in the caller's transaction, or with none when there is none. */
	SUPPORTS,
	/** Run in the caller's transaction, or in a new one when there is none. */
	REQUIRED,
	/** As REQUIRED; inside the caller's transaction a savepoint guards the method. */
	NESTED,
	/** Always in a new transaction of its own, beside the caller's. */
	REQUIRES_NEW
}
