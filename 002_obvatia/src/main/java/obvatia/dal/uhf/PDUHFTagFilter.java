/*
 * Reads UHF tag filters, mapping each row's prefix filter, replacement, RSSI offset and
 * container-tag columns onto a UHFTagFilter.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.dal.PersistenceDelegate;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * UHF tag filters in table UHF_TAG_FILTER.
 */
@Repository
public class PDUHFTagFilter extends PersistenceDelegate<UHFTagFilter> implements IPDUHFTagFilter {

	public PDUHFTagFilter() {
		super(UHFTagFilter.class, "UHF_TAG_FILTER", UHFTagFilter::new);
	}

	@Override
	protected void fill(UHFTagFilter filter, ResultSet rs) throws SQLException {
		filter.setScanPrefixFilter(rs.getString("SCAN_PREFIX_FILTER"));
		filter.setReplacePrefix(rs.getString("REPLACE_PREFIX"));
		filter.setReplaceWith(rs.getString("REPLACE_WITH"));
		// getDouble and getBoolean return 0 and false when the column is SQL NULL.
		filter.setRSSIOffset(rs.getDouble("RSSI_OFFSET"));
		filter.setContainerTag(rs.getBoolean("CONTAINER_TAG"));
	}
}
