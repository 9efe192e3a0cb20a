/*
 * Reads one value from any table by conditions on its columns. Every public method leads into
 * first, which builds the statement, binds the values and returns the first row's value or null.
 * getFirstID and getIdByCode narrow their arguments down to getIDByCode, which turns a missing row
 * into an exception.
 */
package obvatia.dal.applicationaccess;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Look-ups on any table by column values: SELECT column FROM table WHERE name1 op1 ? AND ..., the values bound,
 * the operators "=" unless given; the first row in the column's order answers.
 */
@Repository
public class PDApplicationServer implements IPDApplicationServer {

	@Override
	public long getFirstID(String table, String whereField, String idField, Object whereValue) throws ServerArchipelException {
		return getIdByCode(table, idField, 1, new String[] { whereField }, new Object[] { whereValue });
	}

	@Override
	public long getIdByCode(String tableName, String idFieldName, int numberOfColumnPairs, String[] fieldNames,
			Object[] fieldValues) throws ServerArchipelException {
		return getIDByCode(tableName, idFieldName, numberOfColumnPairs, fieldNames, fieldValues, null);
	}

	@Override
	public long getIDByCode(String tableName, String idFieldName, int numberOfColumnPairs, String[] fieldNames,
			Object[] fieldValues, Object[] operators) throws ServerArchipelException {
		// A matching row whose column holds NULL also comes back as null, so it is reported as
		// missing too.
		Object id = first(tableName, idFieldName, numberOfColumnPairs, fieldNames, fieldValues, operators);
		if (id == null) {
			throw new ServerArchipelException("No row of " + tableName + " with " + Arrays.toString(fieldNames) + " "
					+ Arrays.toString(fieldValues));
		}
		// The selected column must hold numbers; a value of any other type fails the cast.
		return ((Number) id).longValue();
	}

	@Override
	public long getNumberOfLines(String tableName, String columnName, Object keyValue) throws ServerArchipelException {
		// COUNT(*) yields exactly one row, so first never returns null here.
		return ((Number) first(tableName, "COUNT(*)", 1, new String[] { columnName }, new Object[] { keyValue }, null)).longValue();
	}

	@Override
	public Object getObjectByCode(String tableName, String column, int numberOfPairs, String[] columns, Object[] values)
			throws ServerArchipelException {
		return first(tableName, column, numberOfPairs, columns, values, null);
	}

	private static Object first(String table, String column, int pairs, String[] names, Object[] values, Object[] operators)
			throws ServerArchipelException {
		// Table and column names go into the statement text; only the values are bound.
		StringBuilder sql = new StringBuilder("SELECT " + column + " FROM " + table);
		for (int i = 0; i < pairs; i++) {
			// With pairs 2, names {"CODE", "PLANT_ID"}, column ID and operators null, this builds
			// "SELECT ID FROM T WHERE CODE = ? AND PLANT_ID = ?". With pairs 0 there is no WHERE.
			// names, and operators when given, need at least pairs entries.
			sql.append(i == 0 ? " WHERE " : " AND ").append(names[i]).append(' ')
					.append(operators == null ? "=" : operators[i]).append(" ?");
		}
		// ORDER BY 1 sorts on the selected column, so "first" is its smallest value. copyOf binds
		// exactly pairs values: extra values are ignored and missing ones are padded with null.
		List<Object> rows = PersistenceDelegate.query(sql + " ORDER BY 1", rs -> rs.getObject(1), Arrays.copyOf(values, pairs));
		return rows.isEmpty() ? null : rows.get(0);
	}
}
