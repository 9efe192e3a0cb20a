/*
 * Reads transaction types, and lists those used by workstations of one plant that have a UHF
 * reader, each with its description in a given language. The base class's read builds each object
 * and calls fill for the code and sequence.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.TransactionType;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Transaction types in table TRANSACTION_TYPE, their descriptions per language in TRANSACTION_TYPE_DESC.
 */
@Repository
public class PDTransactionType extends PersistenceDelegate<TransactionType> implements IPDTransactionType {

	public PDTransactionType() {
		super(TransactionType.class, "TRANSACTION_TYPE", () -> new TransactionType(0));
	}

	@Override
	protected void fill(TransactionType transactionType, ResultSet rs) throws SQLException {
		transactionType.setCode(rs.getString("CODE"));
		transactionType.setSequence(rs.getInt("SEQUENCE"));
	}

	@Override
	public List<TransactionType> findTransactionTypesForUHFScans(long plantID, long languageID) throws ServerArchipelException {
		// DISTINCT collapses repeats from several workstations or readers that share a type. The
		// bind order is languageID, then plantID, following the order of the two ? marks.
		return query("SELECT DISTINCT T.*, D.DESCRIPTION FROM TRANSACTION_TYPE T"
				+ " JOIN WORKSTATION W ON W.TRANSACTION_TYPE_ID = T.ID JOIN BUSINESS_UNIT B ON B.ID = W.BUSINESS_UNIT_ID"
				+ " JOIN WORKSTATION_UHF_READER R ON R.WORKSTATION_ID = W.ID"
				+ " LEFT JOIN TRANSACTION_TYPE_DESC D ON D.TRANSACTION_TYPE_ID = T.ID AND D.LANGUAGE_ID = ?"
				+ " WHERE B.PLANT_ID = ?", rs -> {
					TransactionType transactionType = read(rs);
					// This is null when the type has no description in that language, because of
					// the LEFT JOIN.
					transactionType.setDescription(rs.getString("DESCRIPTION"));
					return transactionType;
				}, languageID, plantID);
	}
}
