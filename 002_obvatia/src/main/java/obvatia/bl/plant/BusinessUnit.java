/*
 * Holds a business unit's plant, code and description in mutable fields; only the ID is set at
 * construction.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * A business unit of a plant, known by its code and description.
 */
public class BusinessUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;

	private String code;

	private String description;

	public BusinessUnit(long ID) {
		super(ID);
	}

	/**
	 * Null until setPlant; the direct-invoice manager opens its session with this plant.
	 */
	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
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
}
