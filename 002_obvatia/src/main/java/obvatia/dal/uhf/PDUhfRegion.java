/*
 * Maps UHF_REGION rows onto UhfRegion objects by handing PersistenceDelegate the class, table and
 * a factory; fill copies one row's columns into a fresh object.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfRegion;
import obvatia.dal.PersistenceDelegate;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * UHF regions in table UHF_REGION.
 */
@Repository
public class PDUhfRegion extends PersistenceDelegate<UhfRegion> implements IPDUhfRegion {

	public PDUhfRegion() {
		// The factory creates each region with ID 0; fill sets only the name and the flag.
		super(UhfRegion.class, "UHF_REGION", () -> new UhfRegion(0));
	}

	@Override
	protected void fill(UhfRegion region, ResultSet rs) throws SQLException {
		region.setName(rs.getString("NAME"));
		region.setDisableFixedFreqMode(rs.getBoolean("DISABLE_FIXED_FREQ_MODE"));
	}
}
