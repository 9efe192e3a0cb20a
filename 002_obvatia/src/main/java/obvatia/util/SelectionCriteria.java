package obvatia.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The conditions a query of stored objects selects by (all of them must hold); null selects all.
 * An attribute "Class.field" is the column named like the field in upper case with "_" between its words
 * ("UHFConcentrator.httpPortNumber" is HTTP_PORT_NUMBER).
 */
public class SelectionCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Operator: the attribute equals the value. */
	public static final int EQUALS = 1;

	/** Data type: a string value. */
	public static final int STRING = 9;

	private static final Map<Integer, String> SQL_OPERATORS = Map.of(EQUALS, "=");

	private final List<String> conditions = new ArrayList<>();

	private final List<Object> values = new ArrayList<>();

	/**
	 * Adds the condition "attribute operator value"; the value is bound as it is, whatever its data type.
	 */
	public void addCondition(String attribute, int operator, Object value, int dataType) {
		String field = attribute.substring(attribute.lastIndexOf('.') + 1);
		conditions.add(field.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase() + " " + SQL_OPERATORS.get(operator) + " ?");
		values.add(value);
	}

	/** The conditions as an SQL WHERE clause with a "?" per value (empty when there is none). */
	public String getWhereClause() {
		return conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
	}

	/** The values of the conditions, in their order. */
	public Object[] getValues() {
		return values.toArray();
	}
}
