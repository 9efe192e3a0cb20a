package obvatia.bl.session;

import obvatia.bl.plant.Plant;

/**
 * A session on the application server: the plant the work is done for.
 */
public class Session {

	private final Plant plant;

	public Session(Plant plant) {
		this.plant = plant;
	}

	public Plant getPlant() {
		return plant;
	}
}
