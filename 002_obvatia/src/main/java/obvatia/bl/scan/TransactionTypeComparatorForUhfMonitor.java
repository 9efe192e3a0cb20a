package obvatia.bl.scan;

import java.util.Comparator;

/**
 * The order of the transaction types in the UHF monitor: by sequence, then by code.
 */
public class TransactionTypeComparatorForUhfMonitor implements Comparator<TransactionType> {

	@Override
	public int compare(TransactionType t1, TransactionType t2) {
		return Comparator.comparingInt(TransactionType::getSequence).thenComparing(TransactionType::getCode).compare(t1, t2);
	}
}
