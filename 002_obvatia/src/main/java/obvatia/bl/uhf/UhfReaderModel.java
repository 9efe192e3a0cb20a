package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * A model of UHF reader: its brand and the model number the reader reports.
 */
public class UhfReaderModel extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private UhfReaderBrand uhfBrand;

	private int modelNumber;

	public UhfReaderModel(long ID) {
		super(ID);
	}

	public UhfReaderBrand getUhfBrand() {
		return uhfBrand;
	}

	public void setUhfBrand(UhfReaderBrand uhfBrand) {
		this.uhfBrand = uhfBrand;
	}

	public void setModelNumber(int modelNumber) {
		this.modelNumber = modelNumber;
	}
}
