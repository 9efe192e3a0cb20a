package obvatia.dal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * As AbsTransactional, for work of the server itself: the transaction belongs to no client session.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface AbsServerTransactional {

	boolean doCommit() default false;

	AbsPropagation propagation() default AbsPropagation.REQUIRED;

	Class<? extends Exception>[] throwToClient() default {};
}
