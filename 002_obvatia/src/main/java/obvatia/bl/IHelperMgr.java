package obvatia.bl;

import obvatia.bl.session.SessionLockedException;
import obvatia.bl.session.UserSession;
import obvatia.dto.util.FileFlags;
import obvatia.exceptions.ServerArchipelException;

import java.util.Locale;

/**
 * The helper manager's remote calls: ids, values and objects by code, column updates, sequences, line counts,
 * the user's session, file flags and a table's default row. A look-up that finds no row throws.
 */
public interface IHelperMgr {

	/** The lowest idField of the rows whose whereField holds whereValue. */
	long getFirstID(String table, String whereField, String idField, Object whereValue) throws ServerArchipelException;

	/**
	 * The id of the row whose column equals code.
	 */
	long getIDByCode(String table, String column, String idColumn, Object code) throws ServerArchipelException;

	/**
	 * The id of the row matching both column pairs.
	 */
	long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2,
			Object value2) throws ServerArchipelException;

	/**
	 * The id of the row matching all three column pairs.
	 */
	long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2,
			Object value2, String fieldName3, Object value3) throws ServerArchipelException;

	/**
	 * The first numberOfColumnPairs entries of fieldNames and fieldValues pair up by index, and
	 * the row must match every pair.
	 */
	long getIDByCode(String tableName, String idFieldName, int numberOfColumnPairs, String[] fieldNames,
			Object[] fieldValues) throws ServerArchipelException;

	/** The object of the row found by code, loaded by its persistence delegate; null when there is none. */
	<T extends PersistentObject> T getPersistentObjectByCode(Class<T> persistentObjectClass, String table, String column,
			String idColumn, Object code) throws ServerArchipelException;

	/** As getIDByCode, each column compared with its SQL operator ("=", "<>", "<", ">", "LIKE", ...). */
	long getIDByCode(String tableName, String idFieldName, int numberOfColumnPairs, String[] fieldNames,
			Object[] fieldValues, Object[] operators) throws ServerArchipelException;

	/** Sets the column of the row with that ID. */
	void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException;

	/** Sets the column of the row with that ID, the value bound as the java.sql.Types sqlType. */
	void updateColumn(String tableName, String columnName, long id, Object value, int sqlType)
			throws ServerArchipelException;

	/**
	 * The value of column in the row matching the numberOfPairs column pairs.
	 */
	Object getObjectByCode(String tableName, String column, int numberOfPairs, String[] columns, Object[] values)
			throws ServerArchipelException;

	/**
	 * The next value of the named database sequence.
	 */
	long getSequenceNextVal(String sequence) throws ServerArchipelException;

	/** The number of rows whose column holds keyValue. */
	long getNumberOfLines(String tableName, String columnName, Object keyValue) throws ServerArchipelException;

	/** Takes the client's business unit, languages and profile into the current session; returns its copy. */
	UserSession updateUserSession(UserSession userSession) throws SessionLockedException;

	/**
	 * The flags kept for that file name.
	 */
	FileFlags getFileFlags(String fileName);

	/** The id of the table's default row. */
	long getDefaultForTable(String table, Locale locale) throws ServerArchipelException;
}
