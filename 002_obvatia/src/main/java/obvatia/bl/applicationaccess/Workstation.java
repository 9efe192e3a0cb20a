/*
 * Holds a workstation's description and business unit, set through setters after construction. The
 * two tag-validation settings are plain ints that stay 0 until they are set.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * A workstation of a business unit; for a UHF reader it also sets how long and how many tags make a sub-batch.
 */
public class Workstation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;

	private BusinessUnit businessUnit;

	/**
	 * This is the time span that closes a sub-batch of read tags; the code here gives no unit.
	 */
	private int tagValidationInterval;

	/**
	 * This is the most tags a sub-batch may hold before it is closed.
	 */
	private int tagValidationMaxBatchSize;

	/**
	 * Only the ID is set here; the description and the business unit stay null until their setters
	 * are called.
	 */
	public Workstation(long ID) {
		super(ID);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getTagValidationInterval() {
		return tagValidationInterval;
	}

	public void setTagValidationInterval(int tagValidationInterval) {
		this.tagValidationInterval = tagValidationInterval;
	}

	public int getTagValidationMaxBatchSize() {
		return tagValidationMaxBatchSize;
	}

	public void setTagValidationMaxBatchSize(int tagValidationMaxBatchSize) {
		this.tagValidationMaxBatchSize = tagValidationMaxBatchSize;
	}
}
