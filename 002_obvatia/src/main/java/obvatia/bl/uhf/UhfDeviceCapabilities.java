/*
 * Keeps a set of flags, limits and settings for one UHF reader as a persistent object; each field
 * is written by its own setter, which stores the given value as it is, with no checks and no
 * derived values.
 */
package obvatia.bl.uhf;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;

/**
 * The capabilities a UHF reader reports over LLRP beyond those kept in its configuration.
 */
public class UhfDeviceCapabilities extends PersistentObject {

	/**
	 * The fixed serialVersionUID keeps serialized copies readable after compatible changes to the
	 * fields; change it only when an older serialized form must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Until its setter runs, each boolean here is false and each int is 0, so a capability that
	 * was never set looks the same as one set to false or zero.
	 */
	private boolean canDoRFSurvey;

	private boolean canDoTagInventoryStateAwareSingulation;

	private boolean canReportBufferFillWarning;

	private int clientRequestOpSpecTimeout;

	private int maxNumAccessSpecs;

	private int maxNumInventoryParameterSpecsPerAISpec;

	private int maxNumOpSpecsPerAccessSpec;

	private int maxNumPriorityLevelsSupported;

	private int maxNumROSpecs;

	private int maxNumSpecsPerROSpec;

	private boolean supportsEventAndReportHolding;

	private boolean supportsClientRequestOpSpec;

	private boolean canSetAntennaProperties;

	private boolean hasUTCClockCapability;

	/**
	 * Null until its setter runs, unlike the primitive fields, which always hold a value.
	 */
	private String readerFirmwareVersion;

	private int countryCode;

	/**
	 * The declared type is ArrayList rather than List, so callers must pass that class or a
	 * subclass of it; it is null until set.
	 */
	private ArrayList<Integer> availableReaderModes;

	private int rxSensitivityStep;

	/**
	 * The index bounds here and the value bounds below are each set on their own; nothing ties a
	 * min to its max or to the step, so a caller that needs a consistent range must set both ends
	 * itself.
	 */
	private int maxRxSensitivityIndex;

	private int minRxSensitivityIndex;

	private int maxRxSensitivity;

	private int minRxSensitivity;

	public void setCanDoRFSurvey(boolean canDoRFSurvey) {
		this.canDoRFSurvey = canDoRFSurvey;
	}

	public void setCanDoTagInventoryStateAwareSingulation(boolean canDoTagInventoryStateAwareSingulation) {
		this.canDoTagInventoryStateAwareSingulation = canDoTagInventoryStateAwareSingulation;
	}

	public void setCanReportBufferFillWarning(boolean canReportBufferFillWarning) {
		this.canReportBufferFillWarning = canReportBufferFillWarning;
	}

	public void setClientRequestOpSpecTimeout(int clientRequestOpSpecTimeout) {
		this.clientRequestOpSpecTimeout = clientRequestOpSpecTimeout;
	}

	public void setMaxNumAccessSpecs(int maxNumAccessSpecs) {
		this.maxNumAccessSpecs = maxNumAccessSpecs;
	}

	public void setMaxNumInventoryParameterSpecsPerAISpec(int maxNumInventoryParameterSpecsPerAISpec) {
		this.maxNumInventoryParameterSpecsPerAISpec = maxNumInventoryParameterSpecsPerAISpec;
	}

	public void setMaxNumOpSpecsPerAccessSpec(int maxNumOpSpecsPerAccessSpec) {
		this.maxNumOpSpecsPerAccessSpec = maxNumOpSpecsPerAccessSpec;
	}

	public void setMaxNumPriorityLevelsSupported(int maxNumPriorityLevelsSupported) {
		this.maxNumPriorityLevelsSupported = maxNumPriorityLevelsSupported;
	}

	public void setMaxNumROSpecs(int maxNumROSpecs) {
		this.maxNumROSpecs = maxNumROSpecs;
	}

	public void setMaxNumSpecsPerROSpec(int maxNumSpecsPerROSpec) {
		this.maxNumSpecsPerROSpec = maxNumSpecsPerROSpec;
	}

	public void setSupportsEventAndReportHolding(boolean supportsEventAndReportHolding) {
		this.supportsEventAndReportHolding = supportsEventAndReportHolding;
	}

	public void setSupportsClientRequestOpSpec(boolean supportsClientRequestOpSpec) {
		this.supportsClientRequestOpSpec = supportsClientRequestOpSpec;
	}

	public void setCanSetAntennaProperties(boolean canSetAntennaProperties) {
		this.canSetAntennaProperties = canSetAntennaProperties;
	}

	public void setHasUTCClockCapability(boolean hasUTCClockCapability) {
		this.hasUTCClockCapability = hasUTCClockCapability;
	}

	public void setReaderFirmwareVersion(String readerFirmwareVersion) {
		this.readerFirmwareVersion = readerFirmwareVersion;
	}

	public void setCountryCode(int countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes the caller makes to that list
	 * show up in this object.
	 */
	public void setAvailableReaderModes(ArrayList<Integer> availableReaderModes) {
		this.availableReaderModes = availableReaderModes;
	}

	public void setRxSensitivityStep(int rxSensitivityStep) {
		this.rxSensitivityStep = rxSensitivityStep;
	}

	public void setMaxRxSensitivityIndex(int maxRxSensitivityIndex) {
		this.maxRxSensitivityIndex = maxRxSensitivityIndex;
	}

	public void setMinRxSensitivityIndex(int minRxSensitivityIndex) {
		this.minRxSensitivityIndex = minRxSensitivityIndex;
	}

	public void setMaxRxSensitivity(int maxRxSensitivity) {
		this.maxRxSensitivity = maxRxSensitivity;
	}

	public void setMinRxSensitivity(int minRxSensitivity) {
		this.minRxSensitivity = minRxSensitivity;
	}
}
