package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * How far a plant's concentrators exceed its licence: the licensed number and the number above it.
 */
public class LicenseCheckerUHFConcentratorDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int licenseMaxValue;

	/**
	 * The concentrators above licenseMaxValue, e.g. 7 concentrators on a licence for 5 give 2.
	 */
	private int licenseExceededValue;

	public int getLicenseMaxValue() {
		return licenseMaxValue;
	}

	public void setLicenseMaxValue(int licenseMaxValue) {
		this.licenseMaxValue = licenseMaxValue;
	}

	public int getLicenseExceededValue() {
		return licenseExceededValue;
	}

	public void setLicenseExceededValue(int licenseExceededValue) {
		this.licenseExceededValue = licenseExceededValue;
	}
}
