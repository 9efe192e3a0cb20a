/*
 * Answers questions about indexes and constraints from H2's INFORMATION_SCHEMA; each method runs
 * one query through PersistenceDelegate.query and maps each row with a lambda. The shared INDEX
 * subquery turns a name into index names, so callers may pass either an index name or the name of
 * a primary key or unique constraint. Single-value look-ups go through first, which gives null
 * when nothing matches.
 */
package obvatia.dal.applicationaccess;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The catalogue in H2's INFORMATION_SCHEMA. A primary key or unique constraint is known by its own name too, as
 * Oracle names the constraint's index after it.
 */
@Repository
public class PDAbsLog implements IPDAbsLog {

	/**
	 * Gives the index itself when the name is an index's, and the index behind the constraint when
	 * it is a primary key or unique constraint's; UNION drops the duplicate when both match. It
	 * has two placeholders, so every query using it binds the name twice.
	 */
	private static final String INDEX = "SELECT INDEX_NAME FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_NAME = ?"
			+ " UNION SELECT INDEX_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_NAME = ?"
			+ " AND CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE')";

	@Override
	public String getTableNameFromUserIndexes(String indexName) throws ServerArchipelException {
		return first(PersistenceDelegate.query("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_NAME IN ("
				+ INDEX + ")", rs -> rs.getString(1), indexName, indexName));
	}

	@Override
	public String getColumnNameFromUserIndexes(String indexName) throws ServerArchipelException {
		// Joins the indexed columns in key order with ", ": columns CODE then PLANT_ID give "CODE,
		// PLANT_ID". No match gives an empty string, not null.
		return String.join(", ", PersistenceDelegate.query("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.INDEX_COLUMNS"
				+ " WHERE INDEX_NAME IN (" + INDEX + ") ORDER BY ORDINAL_POSITION", rs -> rs.getString(1), indexName, indexName));
	}

	@Override
	public ArrayList<String> getDetailsForConstraintDescriptionLogging(String constraintName) throws ServerArchipelException {
		// Gives four entries: the type as a letter (P primary key, U unique, R foreign key, C
		// anything else), the table, the check clause (null unless a check constraint) and the
		// referenced constraint's name (null unless a foreign key). Gives null when the constraint
		// does not exist.
		return first(PersistenceDelegate.query("SELECT CASE T.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U'"
				+ " WHEN 'FOREIGN KEY' THEN 'R' ELSE 'C' END, T.TABLE_NAME, C.CHECK_CLAUSE, R.UNIQUE_CONSTRAINT_NAME"
				+ " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS T"
				+ " LEFT JOIN INFORMATION_SCHEMA.CHECK_CONSTRAINTS C ON C.CONSTRAINT_NAME = T.CONSTRAINT_NAME"
				+ " LEFT JOIN INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R ON R.CONSTRAINT_NAME = T.CONSTRAINT_NAME"
				+ " WHERE T.CONSTRAINT_NAME = ?", rs -> new ArrayList<>(Arrays.asList(rs.getString(1), rs.getString(2),
						rs.getString(3), rs.getString(4))), constraintName));
	}

	@Override
	public String getReferencedTableNameForLogging(String constraintName) throws ServerArchipelException {
		// Follows a foreign key to the unique or primary key constraint it references and returns
		// that constraint's table, or null.
		return first(PersistenceDelegate.query("SELECT U.TABLE_NAME FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R"
				+ " JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS U ON U.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME"
				+ " WHERE R.CONSTRAINT_NAME = ?", rs -> rs.getString(1), constraintName));
	}

	private static <T> T first(List<T> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}
}
