package obvatia.dal.plant;

import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of plants.
 */
public interface IPDPlant {

	/** The plant with this code, or null when there is none. */
	Plant getPlantByCode(String code) throws ServerArchipelException;

	/** Fills the plant from its row: code, name and language. */
	void load(Plant plant) throws ServerArchipelException;

	/** As load. */
	void loadInfo(Plant plant) throws ServerArchipelException;

	/** The URL of the WinWash web service's WSDL the plant uses (column WINWASH_WSDL_LOCATION). */
	String getWinWashWSDLLocation(long plantID) throws ServerArchipelException;
}
