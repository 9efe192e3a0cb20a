package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;

/**
 * The link between a workstation and the UHF reader (its configuration) that scans for it.
 */
public class WorkstationUHFReader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Workstation workstation;

	private UhfReaderConfiguration uhfReaderConfiguration;

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}
}
