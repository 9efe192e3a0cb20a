/*
 * Maps BUSINESS_UNIT rows to BusinessUnit objects on the generic delegate; fill copies the code,
 * the description and the plant.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Business units in table BUSINESS_UNIT.
 */
@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {

	public PDBusinessUnit() {
		super(BusinessUnit.class, "BUSINESS_UNIT", () -> new BusinessUnit(0));
	}

	@Override
	protected void fill(BusinessUnit businessUnit, ResultSet rs) throws SQLException {
		businessUnit.setCode(rs.getString("CODE"));
		businessUnit.setDescription(rs.getString("DESCRIPTION"));
		// The Plant carries only its ID, not its code or name.
		businessUnit.setPlant(new Plant(rs.getLong("PLANT_ID")));
	}
}
