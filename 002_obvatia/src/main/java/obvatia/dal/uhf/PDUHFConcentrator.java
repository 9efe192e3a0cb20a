/*
 * Reads UHF concentrators and counts them per plant code. getCollection runs the base read and
 * then loads each concentrator's plant through pdPlant, since fill sets only the plant's ID.
 */
package obvatia.dal.uhf;

import obvatia.bl.plant.Plant;
import obvatia.bl.uhf.UHFConcentrator;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * UHF concentrators in table UHF_CONCENTRATOR.
 */
@Repository
public class PDUHFConcentrator extends PersistenceDelegate<UHFConcentrator> implements IPDUHFConcentrator {

	/**
	 * Used by getCollection to load the plants; it must be set before that method is called.
	 */
	private transient IPDPlant pdPlant;

	public PDUHFConcentrator() {
		super(UHFConcentrator.class, "UHF_CONCENTRATOR", UHFConcentrator::new);
	}

	@Override
	protected void fill(UHFConcentrator concentrator, ResultSet rs) throws SQLException {
		// The plant holds only its ID here; getCollection fills in the rest, and other reads leave
		// it as is.
		concentrator.setPlant(new Plant(rs.getLong("PLANT_ID")));
		concentrator.setDescription(rs.getString("DESCRIPTION"));
		concentrator.setHttpPortNumber(rs.getInt("HTTP_PORT_NUMBER"));
	}

	@Override
	public List<UHFConcentrator> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		List<UHFConcentrator> concentrators = super.getCollection(sc);
		for (UHFConcentrator concentrator : concentrators) {
			// There is one load per concentrator, even when several concentrators share the same
			// plant.
			pdPlant.load(concentrator.getPlant());
		}
		return concentrators;
	}

	@Override
	public int getNumberOfConcentratorOnPlant(String plantCode) throws ServerArchipelException {
		// COUNT(*) always returns one row, which is 0 when the plant code matches no concentrator
		// or no plant.
		return query("SELECT COUNT(*) FROM UHF_CONCENTRATOR C JOIN PLANT P ON P.ID = C.PLANT_ID WHERE P.CODE = ?",
				rs -> rs.getInt(1), plantCode).get(0);
	}
}
