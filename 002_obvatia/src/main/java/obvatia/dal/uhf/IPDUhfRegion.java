package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfRegion;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.List;

/**
 * Persistence of UHF regions.
 */
public interface IPDUhfRegion {

	/** The regions that meet the criteria (all when sc is null). */
	List<UhfRegion> getCollection(SelectionCriteria sc) throws ServerArchipelException;
}
