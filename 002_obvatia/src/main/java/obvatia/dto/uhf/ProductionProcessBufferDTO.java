package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * The buffer after one step of the production process: how many items were last scanned with that transaction type.
 */
public class ProductionProcessBufferDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long transactionTypeID;

	private int numberOfItems;

	public ProductionProcessBufferDTO(long transactionTypeID, int numberOfItems) {
		this.transactionTypeID = transactionTypeID;
		this.numberOfItems = numberOfItems;
	}

	public long getTransactionTypeID() {
		return transactionTypeID;
	}

	public int getNumberOfItems() {
		return numberOfItems;
	}
}
