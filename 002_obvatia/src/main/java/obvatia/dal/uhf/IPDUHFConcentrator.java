package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFConcentrator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.List;

/**
 * Persistence of UHF concentrators.
 */
public interface IPDUHFConcentrator {

	/** The concentrators that meet the criteria (all when sc is null), each with its plant loaded. */
	List<UHFConcentrator> getCollection(SelectionCriteria sc) throws ServerArchipelException;

	/** How many concentrators the plant with this code has. */
	int getNumberOfConcentratorOnPlant(String plantCode) throws ServerArchipelException;
}
