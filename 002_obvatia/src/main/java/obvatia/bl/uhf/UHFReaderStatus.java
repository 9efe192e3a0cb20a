package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * The last status a concentrator reported for a UHF reader configuration (1 connected, -1 disconnected, 0 restarting).
 */
public class UHFReaderStatus extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private UhfReaderConfiguration uhfReaderConfiguration;

	private int status;

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
