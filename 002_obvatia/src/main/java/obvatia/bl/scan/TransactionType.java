package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * A kind of scan a workstation registers (e.g. soiled linen in, clean linen out), with its description in one
 * language and the place it takes in the process (sequence).
 */
public class TransactionType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	private String description;

	private int sequence;

	public TransactionType(long ID) {
		super(ID);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}
