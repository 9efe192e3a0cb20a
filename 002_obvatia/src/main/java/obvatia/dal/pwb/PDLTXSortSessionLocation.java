/*
 * Runs single-column updates by row ID and sequence reads, through PersistenceDelegate or the
 * current transaction's connection. Table, column and sequence names are written into the SQL
 * text, while the value and the ID go in as bind parameters.
 */
package obvatia.dal.pwb;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * UPDATE table SET column = ? WHERE ID = ?, and sequence.NEXTVAL, on the current transaction.
 */
@Repository
public class PDLTXSortSessionLocation implements IPDLTXSortSessionLocation {

	@Override
	public void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException {
		// The value binds first, to SET, and the id second, to WHERE, matching the order of the
		// two placeholders.
		PersistenceDelegate.update("UPDATE " + tableName + " SET " + columnName + " = ? WHERE ID = ?", value, id);
	}

	@Override
	public void updateColumn(String tableName, String columnName, long id, Object value, int sqlType)
			throws ServerArchipelException {
		// Try-with-resources closes only the statement; the connection comes from Transaction and
		// is left open.
		try (PreparedStatement ps = Transaction.getConnection()
				.prepareStatement("UPDATE " + tableName + " SET " + columnName + " = ? WHERE ID = ?")) {
			// sqlType is a java.sql.Types constant that fixes the JDBC type the value is sent as.
			ps.setObject(1, value, sqlType);
			ps.setLong(2, id);
			ps.executeUpdate();
		} catch (SQLException e) {
			// Only the SQLException's message is carried over into the new exception.
			throw new ServerArchipelException(e.getMessage());
		}
	}

	@Override
	public long getSequenceNextVal(String sequence) throws ServerArchipelException {
		// NEXTVAL from DUAL yields exactly one row, so get(0) is the new value; every call
		// advances the sequence.
		return PersistenceDelegate.query("SELECT " + sequence + ".NEXTVAL FROM DUAL", rs -> rs.getLong(1)).get(0);
	}
}
