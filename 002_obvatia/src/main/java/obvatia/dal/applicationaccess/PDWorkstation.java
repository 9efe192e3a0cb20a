/*
 * Maps WORKSTATION rows to Workstation objects on the generic delegate. The constructor gives the
 * base class the table and a factory, fill copies the columns, and loadInfo hands the workstation
 * to the base's loadRow.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Workstations in table WORKSTATION.
 */
@Repository
public class PDWorkstation extends PersistenceDelegate<Workstation> implements IPDWorkstation {

	public PDWorkstation() {
		super(Workstation.class, "WORKSTATION", () -> new Workstation(0));
	}

	@Override
	protected void fill(Workstation workstation, ResultSet rs) throws SQLException {
		workstation.setDescription(rs.getString("DESCRIPTION"));
		// The business unit carries only its ID. getInt yields 0 when the interval or batch size
		// is NULL.
		workstation.setBusinessUnit(new BusinessUnit(rs.getLong("BUSINESS_UNIT_ID")));
		workstation.setTagValidationInterval(rs.getInt("TAG_VALIDATION_INTERVAL"));
		workstation.setTagValidationMaxBatchSize(rs.getInt("TAG_VALIDATION_MAX_BATCH_SIZE"));
	}

	@Override
	public void loadInfo(Workstation workstation) throws ServerArchipelException {
		loadRow(workstation);
	}
}
