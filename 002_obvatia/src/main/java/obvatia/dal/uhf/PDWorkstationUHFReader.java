/*
 * Reads WORKSTATION_UHF_READER rows into WorkstationUHFReader objects through PersistenceDelegate.
 * fill links each row to its workstation and its reader configuration by ID. The concentrator
 * query selects the rows whose concentrator has a given code. loadInfo refreshes one object from
 * its row.
 */
package obvatia.dal.uhf;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The links between workstations, UHF reader configurations and concentrators in table WORKSTATION_UHF_READER.
 */
@Repository
public class PDWorkstationUHFReader extends PersistenceDelegate<WorkstationUHFReader> implements IPDWorkstationUHFReader {

	public PDWorkstationUHFReader() {
		super(WorkstationUHFReader.class, "WORKSTATION_UHF_READER", WorkstationUHFReader::new);
	}

	@Override
	protected void fill(WorkstationUHFReader workstationUHFReader, ResultSet rs) throws SQLException {
		// Only IDs are set: the workstation and configuration are not loaded here, so their other
		// fields stay as their ID constructors leave them.
		workstationUHFReader.setWorkstation(new Workstation(rs.getLong("WORKSTATION_ID")));
		workstationUHFReader.setUhfReaderConfiguration(new UhfReaderConfiguration(rs.getLong("UHF_READER_CONFIGURATION_ID")));
	}

	@Override
	public List<WorkstationUHFReader> findWorkstationUHFReaderForConcentratorCode(String concentratorCode)
			throws ServerArchipelException {
		// R.* keeps to the reader table's columns, which fill reads. The concentrator is matched
		// by CODE, not by ID. ORDER BY R.ID gives a stable order, and an unknown code matches no
		// row.
		return query("SELECT R.* FROM WORKSTATION_UHF_READER R JOIN UHF_CONCENTRATOR C ON C.ID = R.UHF_CONCENTRATOR_ID"
				+ " WHERE C.CODE = ? ORDER BY R.ID", this::read, concentratorCode);
	}

	@Override
	public void loadInfo(WorkstationUHFReader workstationUHFReader) throws ServerArchipelException {
		loadRow(workstationUHFReader);
	}
}
