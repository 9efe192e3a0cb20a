package obvatia.dto;

import java.io.Serializable;

/**
 * An object's ID with its number (e.g. a work order's).
 */
public class DTONumber implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long ID;
	private final String number;

	public DTONumber(long ID, String number) {
		this.ID = ID;
		this.number = number;
	}

	public long getID() {
		return ID;
	}

	public String getNumber() {
		return number;
	}
}
