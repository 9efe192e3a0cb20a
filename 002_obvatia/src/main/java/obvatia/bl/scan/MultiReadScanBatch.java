package obvatia.bl.scan;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;

/**
 * A batch of tags a UHF reader scanned for a workstation, sent to the server in numbered sub-batches.
 */
public class MultiReadScanBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Timestamp timestamp;

	private Workstation workstation;

	private BusinessUnit businessUnit;

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}
}
