/*
 * Holds the stored settings of one reader as plain fields with getters and setters and no logic of
 * its own. It owns two lists, the reader's frequencies and its antenna configurations, whose
 * elements point back to it through their own setUhfReaderConfiguration. Nothing here sets those
 * back references or keeps the two sides in step, so whoever fills a list must also set each
 * element's reader.
 */
package obvatia.bl.uhf;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * The configuration of one UHF reader: its address, model, region, power range, LLRP settings, frequencies and antennas.
 */
public class UhfReaderConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String ipAddress;

	private int portNumber;

	private String description;

	/**
	 * UhfService calls getPlant().getID() on a loaded reader to find the address for status mails,
	 * so the plant must be set for those mails.
	 */
	private Plant plant;

	private UhfRegion uhfRegion;

	private UhfReaderModel uhfreadermodel;

	private int freqAutoset;

	/**
	 * Stored on its own; nothing here compares it with the size of allUhfAntennaConfiguration.
	 */
	private int maxNumberAntennas;

	private int readerMode;

	private int searchMode;

	private int sessionNumber;

	/**
	 * No check here keeps minPower at or below maxPower. incrementPower, unlike the two int
	 * bounds, is a double.
	 */
	private int minPower;

	private int maxPower;

	private double incrementPower;

	private int timeOutPeriod;

	private int readerStartStopControl;

	/**
	 * A long, unlike the int timeOutPeriod; the code fixes no unit for it or for the ping
	 * interval.
	 */
	private long LDCEmptyFieldTimeout;

	private long LDCFieldPingInterval;

	private boolean antennaHub;

	private UhfDeviceCapabilities additionalDeviceCapabilities;

	/**
	 * Starts null. The getter returns this very list, not a copy, so a caller that adds to it
	 * changes this configuration.
	 */
	private ArrayList<UhfReaderFrequency> allUhfReaderFrequency;

	/**
	 * Like the frequencies, it is null until set and is handed out by reference.
	 */
	private ArrayList<UhfAntennaConfiguration> allUhfAntennaConfiguration;

	/**
	 * Leaves every field at its Java default (null, 0, false) and both lists null until they are
	 * set.
	 */
	public UhfReaderConfiguration() {
	}

	/**
	 * Passes only the ID on. UhfService builds a reader this way and then loads it, because until
	 * then the plant, description, address and port are null or 0.
	 */
	public UhfReaderConfiguration(long ID) {
		super(ID);
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public UhfRegion getUhfRegion() {
		return uhfRegion;
	}

	public void setUhfRegion(UhfRegion uhfRegion) {
		this.uhfRegion = uhfRegion;
	}

	public UhfReaderModel getUhfreadermodel() {
		return uhfreadermodel;
	}

	public void setUhfreadermodel(UhfReaderModel uhfreadermodel) {
		this.uhfreadermodel = uhfreadermodel;
	}

	public int getFreqAutoset() {
		return freqAutoset;
	}

	public void setFreqAutoset(int freqAutoset) {
		this.freqAutoset = freqAutoset;
	}

	public int getMaxNumberAntennas() {
		return maxNumberAntennas;
	}

	public void setMaxNumberAntennas(int maxNumberAntennas) {
		this.maxNumberAntennas = maxNumberAntennas;
	}

	public int getReaderMode() {
		return readerMode;
	}

	public void setReaderMode(int readerMode) {
		this.readerMode = readerMode;
	}

	public int getSearchMode() {
		return searchMode;
	}

	public void setSearchMode(int searchMode) {
		this.searchMode = searchMode;
	}

	public int getSessionNumber() {
		return sessionNumber;
	}

	public void setSessionNumber(int sessionNumber) {
		this.sessionNumber = sessionNumber;
	}

	public int getMinPower() {
		return minPower;
	}

	public void setMinPower(int minPower) {
		this.minPower = minPower;
	}

	public int getMaxPower() {
		return maxPower;
	}

	public void setMaxPower(int maxPower) {
		this.maxPower = maxPower;
	}

	public void setIncrementPower(double incrementPower) {
		this.incrementPower = incrementPower;
	}

	public int getTimeOutPeriod() {
		return timeOutPeriod;
	}

	public void setTimeOutPeriod(int timeOutPeriod) {
		this.timeOutPeriod = timeOutPeriod;
	}

	public int getReaderStartStopControl() {
		return readerStartStopControl;
	}

	public void setReaderStartStopControl(int readerStartStopControl) {
		this.readerStartStopControl = readerStartStopControl;
	}

	public long getLDCEmptyFieldTimeout() {
		return LDCEmptyFieldTimeout;
	}

	public void setLDCEmptyFieldTimeout(long LDCEmptyFieldTimeout) {
		this.LDCEmptyFieldTimeout = LDCEmptyFieldTimeout;
	}

	public long getLDCFieldPingInterval() {
		return LDCFieldPingInterval;
	}

	public void setLDCFieldPingInterval(long LDCFieldPingInterval) {
		this.LDCFieldPingInterval = LDCFieldPingInterval;
	}

	public boolean hasAntennaHub() {
		return antennaHub;
	}

	public void setAntennaHub(boolean antennaHub) {
		this.antennaHub = antennaHub;
	}

	public void setAdditionalDeviceCapabilities(UhfDeviceCapabilities additionalDeviceCapabilities) {
		this.additionalDeviceCapabilities = additionalDeviceCapabilities;
	}

	public ArrayList<UhfReaderFrequency> getAllUhfReaderFrequency() {
		return allUhfReaderFrequency;
	}

	public void setAllUhfReaderFrequency(ArrayList<UhfReaderFrequency> allUhfReaderFrequency) {
		this.allUhfReaderFrequency = allUhfReaderFrequency;
	}

	public ArrayList<UhfAntennaConfiguration> getAllUhfAntennaConfiguration() {
		return allUhfAntennaConfiguration;
	}

	public void setAllUhfAntennaConfiguration(ArrayList<UhfAntennaConfiguration> allUhfAntennaConfiguration) {
		this.allUhfAntennaConfiguration = allUhfAntennaConfiguration;
	}
}
