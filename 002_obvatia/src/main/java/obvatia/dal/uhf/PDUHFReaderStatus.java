/*
 * Reads and writes the status of UHF reader configurations. STATUS_DATE is set to the database's
 * LOCALTIMESTAMP on every create and update, and findUHFReaderStatus returns the first row for a
 * configuration, or null when there is none.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFReaderStatus;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * UHF reader statuses in table UHF_READER_STATUS, with the time of their last change.
 */
@Repository
public class PDUHFReaderStatus extends PersistenceDelegate<UHFReaderStatus> implements IPDUHFReaderStatus {

	public PDUHFReaderStatus() {
		super(UHFReaderStatus.class, "UHF_READER_STATUS", UHFReaderStatus::new);
	}

	@Override
	protected void fill(UHFReaderStatus uhfReaderStatus, ResultSet rs) throws SQLException {
		// The configuration is set as an object holding only its ID.
		uhfReaderStatus.setUhfReaderConfiguration(new UhfReaderConfiguration(rs.getLong("UHF_READER_CONFIGURATION_ID")));
		uhfReaderStatus.setStatus(rs.getInt("STATUS"));
	}

	@Override
	public UHFReaderStatus findUHFReaderStatus(long uhfReaderConfigurationID) throws ServerArchipelException {
		// this::read builds each row through the base class and fill; when a configuration has
		// several rows, only the first is returned, in no guaranteed order.
		List<UHFReaderStatus> statuses = query("SELECT * FROM UHF_READER_STATUS WHERE UHF_READER_CONFIGURATION_ID = ?",
				this::read, uhfReaderConfigurationID);
		return statuses.isEmpty() ? null : statuses.get(0);
	}

	@Override
	public long create(UHFReaderStatus uhfReaderStatus) throws ServerArchipelException {
		long ID = nextID();
		// STATUS_DATE is taken from the database's clock, not from the object.
		update("INSERT INTO UHF_READER_STATUS (ID, UHF_READER_CONFIGURATION_ID, STATUS, STATUS_DATE) VALUES (?, ?, ?, LOCALTIMESTAMP)",
				ID, uhfReaderStatus.getUhfReaderConfiguration().getID(), uhfReaderStatus.getStatus());
		return ID;
	}

	@Override
	public void update(UHFReaderStatus uhfReaderStatus) throws ServerArchipelException {
		// Only the status and its date change; the link to the configuration stays as stored.
		update("UPDATE UHF_READER_STATUS SET STATUS = ?, STATUS_DATE = LOCALTIMESTAMP WHERE ID = ?",
				uhfReaderStatus.getStatus(), uhfReaderStatus.getID());
	}
}
