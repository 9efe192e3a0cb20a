package obvatia.util;

import java.io.Serializable;

/**
 * The conditions a query of stored objects selects by; null selects all.
 * Only the type for now: the conditions (addCondition, ...) come with the application server.
 */
public class SelectionCriteria implements Serializable {

	private static final long serialVersionUID = 1L;
}
