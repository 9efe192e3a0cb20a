package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * A laundry plant, known by its code and name.
 */
public class Plant extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	public Plant(long ID) {
		super(ID);
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
