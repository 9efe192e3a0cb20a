package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * The server database's own catalogue, read to describe a violated constraint or index.
 */
public interface IPDAbsLog {

	/** The table of the unique index (or of the primary key or unique constraint) of that name, null when there is none. */
	String getTableNameFromUserIndexes(String indexName) throws ServerArchipelException;

	/** That index's columns, in order, separated by ", ". */
	String getColumnNameFromUserIndexes(String indexName) throws ServerArchipelException;

	/**
	 * The constraint's type (as Oracle's: "P" primary key, "U" unique, "R" foreign key, "C" check), table, check
	 * condition and the name of the constraint it references; null when there is none.
	 */
	ArrayList<String> getDetailsForConstraintDescriptionLogging(String constraintName) throws ServerArchipelException;

	/** The table a foreign key constraint references. */
	String getReferencedTableNameForLogging(String constraintName) throws ServerArchipelException;
}
