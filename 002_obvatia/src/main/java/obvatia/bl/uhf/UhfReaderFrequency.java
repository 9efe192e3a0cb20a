/*
 * Holds one channel of a reader's frequency list as plain fields. The owning
 * UhfReaderConfiguration keeps these in allUhfReaderFrequency, and each one points back to it
 * through setUhfReaderConfiguration.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * One channel a UHF reader may use: its hop table, channel index, frequency (kHz) and whether it is active.
 */
public class UhfReaderFrequency extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private UhfReaderConfiguration uhfReaderConfiguration;

	private int hopTableId;

	private int channelIndex;

	private int frequency;

	private boolean active;

	/**
	 * The only constructor takes an ID. Every other field starts at its Java default, so a channel
	 * is inactive until setActive(true) is called.
	 */
	public UhfReaderFrequency(long ID) {
		super(ID);
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}

	public int getHopTableId() {
		return hopTableId;
	}

	public void setHopTableId(int hopTableId) {
		this.hopTableId = hopTableId;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public void setChannelIndex(int channelIndex) {
		this.channelIndex = channelIndex;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
