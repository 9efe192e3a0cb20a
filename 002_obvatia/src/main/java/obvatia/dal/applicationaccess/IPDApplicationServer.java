package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Look-ups on any table of the server database by column values (the helper manager's); an id look-up that
 * finds no row throws.
 */
public interface IPDApplicationServer {

	/**
	 * The helper manager's look-ups of the same names are served by these.
	 */
	long getFirstID(String table, String whereField, String idField, Object whereValue) throws ServerArchipelException;

	/**
	 * The first numberOfColumnPairs names and values pair up by index.
	 */
	long getIdByCode(String tableName, String idFieldName, int numberOfColumnPairs, String[] fieldNames,
			Object[] fieldValues) throws ServerArchipelException;

	long getIDByCode(String tableName, String idFieldName, int numberOfColumnPairs, String[] fieldNames,
			Object[] fieldValues, Object[] operators) throws ServerArchipelException;

	/**
	 * The count of rows whose column holds keyValue.
	 */
	long getNumberOfLines(String tableName, String columnName, Object keyValue) throws ServerArchipelException;

	Object getObjectByCode(String tableName, String column, int numberOfPairs, String[] columns, Object[] values)
			throws ServerArchipelException;
}
