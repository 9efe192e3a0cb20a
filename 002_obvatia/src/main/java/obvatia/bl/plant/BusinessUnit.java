package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * A business unit of a plant.
 */
public class BusinessUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public BusinessUnit(long ID) {
		super(ID);
	}
}
