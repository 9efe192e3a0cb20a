package obvatia.dal.pwb;

import obvatia.exceptions.ServerArchipelException;

/**
 * Column updates of a row by its ID, and database sequences (the helper manager's).
 */
public interface IPDLTXSortSessionLocation {

	void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException;

	/** As updateColumn, the value bound as the java.sql.Types sqlType. */
	void updateColumn(String tableName, String columnName, long id, Object value, int sqlType) throws ServerArchipelException;

	long getSequenceNextVal(String sequence) throws ServerArchipelException;
}
