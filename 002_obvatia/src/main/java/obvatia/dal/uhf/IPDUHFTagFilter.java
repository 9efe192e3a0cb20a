package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.List;

/**
 * Persistence of UHF tag filters.
 */
public interface IPDUHFTagFilter {

	/** The tag filters that meet the criteria (all when sc is null). */
	List<UHFTagFilter> getCollection(SelectionCriteria sc) throws ServerArchipelException;
}
