/*
 * Holds the stored settings of one antenna of a reader as plain fields with getters and setters
 * and no logic. It points back to its UhfReaderConfiguration, whose allUhfAntennaConfiguration
 * list holds the antennas, and names its UhfAntennaModel.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * The configuration of one antenna of a UHF reader: whether it is used, its transmit power and receive sensitivity.
 */
public class UhfAntennaConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private UhfReaderConfiguration uhfReaderConfiguration;

	private UhfAntennaModel uhfAntennaModel;

	/**
	 * A plain int, so an antenna whose number was never set reads as 0.
	 */
	private int antennaNumber;

	private boolean active;

	/**
	 * No code here derives one power value from another; each setter changes only its own field,
	 * so the actual, calculated and index values can disagree.
	 */
	private int txPowerActual;

	private int txPowerCalculated;

	private int txPowerIndex;

	private int rxSensitivity;

	private int rxSensitivityIndex;

	private int cableLoss;

	/**
	 * Leaves every field at its Java default (null, 0, false) until the setters fill it.
	 */
	public UhfAntennaConfiguration() {
	}

	/**
	 * Passes only the ID on, so the reader link, the model and all settings stay null, 0 or false
	 * until they are set or loaded.
	 */
	public UhfAntennaConfiguration(long ID) {
		super(ID);
	}

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}

	public void setUhfAntennaModel(UhfAntennaModel uhfAntennaModel) {
		this.uhfAntennaModel = uhfAntennaModel;
	}

	public int getAntennaNumber() {
		return antennaNumber;
	}

	public void setAntennaNumber(int antennaNumber) {
		this.antennaNumber = antennaNumber;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getTxPowerActual() {
		return txPowerActual;
	}

	public void setTxPowerActual(int txPowerActual) {
		this.txPowerActual = txPowerActual;
	}

	public int getTxPowerCalculated() {
		return txPowerCalculated;
	}

	public void setTxPowerCalculated(int txPowerCalculated) {
		this.txPowerCalculated = txPowerCalculated;
	}

	public int getTxPowerIndex() {
		return txPowerIndex;
	}

	public void setTxPowerIndex(int txPowerIndex) {
		this.txPowerIndex = txPowerIndex;
	}

	public int getRxSensitivity() {
		return rxSensitivity;
	}

	public void setRxSensitivity(int rxSensitivity) {
		this.rxSensitivity = rxSensitivity;
	}

	public int getRxSensitivityIndex() {
		return rxSensitivityIndex;
	}

	public void setRxSensitivityIndex(int rxSensitivityIndex) {
		this.rxSensitivityIndex = rxSensitivityIndex;
	}

	public int getCableLoss() {
		return cableLoss;
	}

	public void setCableLoss(int cableLoss) {
		this.cableLoss = cableLoss;
	}
}
