package obvatia.dto.uhf;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A UHF workstation as the UHF monitor shows it: its reader's last status and the time of its last scan.
 */
public class MonitorWorkstationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long workstationID;

	private String description;

	private int readerStatus;

	private Timestamp lastScan;

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getReaderStatus() {
		return readerStatus;
	}

	public void setReaderStatus(int readerStatus) {
		this.readerStatus = readerStatus;
	}

	public Timestamp getLastScan() {
		return lastScan;
	}

	public void setLastScan(Timestamp lastScan) {
		this.lastScan = lastScan;
	}
}
