/*
 * Maps PLANT rows to Plant objects on the generic delegate. Look-ups by object go through loadRow,
 * a look-up by code maps each row with the base class's read, and the WSDL location is read as a
 * single column.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Plants in table PLANT.
 */
@Repository
public class PDPlant extends PersistenceDelegate<Plant> implements IPDPlant {

	public PDPlant() {
		super(Plant.class, "PLANT", () -> new Plant(0));
	}

	@Override
	protected void fill(Plant plant, ResultSet rs) throws SQLException {
		plant.setCode(rs.getString("CODE"));
		plant.setName(rs.getString("NAME"));
		plant.setLanguageID(rs.getLong("LANGUAGE_ID"));
	}

	@Override
	public Plant getPlantByCode(String code) throws ServerArchipelException {
		// Returns the first matching plant, or null when there is none.
		List<Plant> plants = query("SELECT * FROM PLANT WHERE CODE = ?", this::read, code);
		return plants.isEmpty() ? null : plants.get(0);
	}

	@Override
	public void load(Plant plant) throws ServerArchipelException {
		// load and loadInfo behave the same: both hand the plant to loadRow.
		loadRow(plant);
	}

	@Override
	public void loadInfo(Plant plant) throws ServerArchipelException {
		loadRow(plant);
	}

	@Override
	public String getWinWashWSDLLocation(long plantID) throws ServerArchipelException {
		// An unknown plant ID gives an empty list, and get(0) then throws
		// IndexOutOfBoundsException. A NULL column value is returned as null.
		return query("SELECT WINWASH_WSDL_LOCATION FROM PLANT WHERE ID = ?", rs -> rs.getString(1), plantID).get(0);
	}
}
