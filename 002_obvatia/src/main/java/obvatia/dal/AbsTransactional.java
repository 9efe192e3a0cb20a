package obvatia.dal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean (all its methods) or a method as running in a database transaction of the current
 * session (AbsTransactionAspect); a method's annotation takes precedence over its class's.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface AbsTransactional {

	/** Commit when the method returns, roll back when it throws (only for a transaction it opened). */
	boolean doCommit() default false;

	/** Take the transaction from the batch transaction manager. */
	boolean batchMode() default false;

	AbsPropagation propagation() default AbsPropagation.REQUIRED;

	/** Exceptions that go to the client without being logged as errors. */
	Class<? extends Exception>[] throwToClient() default {};
}
