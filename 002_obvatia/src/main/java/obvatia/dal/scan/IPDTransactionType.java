package obvatia.dal.scan;

import obvatia.bl.scan.TransactionType;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Persistence of transaction types.
 */
public interface IPDTransactionType {

	/** The transaction types of the plant's UHF workstations, with their descriptions in the language. */
	List<TransactionType> findTransactionTypesForUHFScans(long plantID, long languageID) throws ServerArchipelException;
}
