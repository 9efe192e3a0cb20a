package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * A regulatory region of UHF readers; some regions do not allow the fixed frequency mode.
 */
public class UhfRegion extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String name;

	private boolean disableFixedFreqMode;

	public UhfRegion(long ID) {
		super(ID);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDisableFixedFreqMode() {
		return disableFixedFreqMode;
	}

	public void setDisableFixedFreqMode(boolean disableFixedFreqMode) {
		this.disableFixedFreqMode = disableFixedFreqMode;
	}
}
