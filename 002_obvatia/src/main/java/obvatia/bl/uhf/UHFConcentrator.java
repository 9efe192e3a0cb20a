package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * A UHF concentrator of a plant: the program that drives the plant's readers, with the HTTP port of its console.
 */
public class UHFConcentrator extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;

	private String description;

	private int httpPortNumber;

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getHttpPortNumber() {
		return httpPortNumber;
	}

	public void setHttpPortNumber(int httpPortNumber) {
		this.httpPortNumber = httpPortNumber;
	}
}
