package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * A business unit of a plant.
 */
public class BusinessUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;

	public BusinessUnit(long ID) {
		super(ID);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}
}
