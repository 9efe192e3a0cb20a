package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * A brand of UHF readers, known by the vendor number the reader reports (Impinj is 25882).
 */
public class UhfReaderBrand extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int brandNumber;

	public UhfReaderBrand(long ID) {
		super(ID);
	}

	public int getBrandNumber() {
		return brandNumber;
	}

	public void setBrandNumber(int brandNumber) {
		this.brandNumber = brandNumber;
	}
}
