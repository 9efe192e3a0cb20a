package com.jalrovik.rfid;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfDeviceCapabilities;
import obvatia.bl.uhf.UhfReaderBrand;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfReaderFrequency;
import obvatia.bl.uhf.UhfReaderModel;
import obvatia.bl.uhf.UhfRegion;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.util.ABSUtil;

import com.jalrovik.config.ConfigurationManager;
import com.jalrovik.log.Logger;

import java.io.FileWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.llrp.ltk.generated.custom.enumerations.ImpinjFixedFrequencyMode;
import org.llrp.ltk.generated.custom.enumerations.ImpinjInventorySearchType;
import org.llrp.ltk.generated.custom.enumerations.ImpinjLinkMonitorMode;
import org.llrp.ltk.generated.custom.enumerations.ImpinjLowDutyCycleMode;
import org.llrp.ltk.generated.custom.messages.IMPINJ_ENABLE_EXTENSIONS;
import org.llrp.ltk.generated.custom.messages.IMPINJ_ENABLE_EXTENSIONS_RESPONSE;
import org.llrp.ltk.generated.custom.parameters.ImpinjFixedFrequencyList;
import org.llrp.ltk.generated.custom.parameters.ImpinjGPIDebounceConfiguration;
import org.llrp.ltk.generated.custom.parameters.ImpinjInventorySearchMode;
import org.llrp.ltk.generated.custom.parameters.ImpinjLinkMonitorConfiguration;
import org.llrp.ltk.generated.custom.parameters.ImpinjLowDutyCycle;
import org.llrp.ltk.generated.enumerations.AISpecStopTriggerType;
import org.llrp.ltk.generated.enumerations.AirProtocols;
import org.llrp.ltk.generated.enumerations.GPIPortState;
import org.llrp.ltk.generated.enumerations.GetReaderCapabilitiesRequestedData;
import org.llrp.ltk.generated.enumerations.GetReaderConfigRequestedData;
import org.llrp.ltk.generated.enumerations.KeepaliveTriggerType;
import org.llrp.ltk.generated.enumerations.NotificationEventType;
import org.llrp.ltk.generated.enumerations.ROReportTriggerType;
import org.llrp.ltk.generated.enumerations.ROSpecStartTriggerType;
import org.llrp.ltk.generated.enumerations.ROSpecState;
import org.llrp.ltk.generated.enumerations.ROSpecStopTriggerType;
import org.llrp.ltk.generated.enumerations.StatusCode;
import org.llrp.ltk.generated.interfaces.AirProtocolInventoryCommandSettings;
import org.llrp.ltk.generated.interfaces.AirProtocolUHFRFModeTable;
import org.llrp.ltk.generated.messages.ADD_ROSPEC;
import org.llrp.ltk.generated.messages.ADD_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.messages.CLOSE_CONNECTION;
import org.llrp.ltk.generated.messages.DELETE_ACCESSSPEC;
import org.llrp.ltk.generated.messages.DELETE_ROSPEC;
import org.llrp.ltk.generated.messages.DISABLE_ROSPEC;
import org.llrp.ltk.generated.messages.ENABLE_EVENTS_AND_REPORTS;
import org.llrp.ltk.generated.messages.ENABLE_ROSPEC;
import org.llrp.ltk.generated.messages.GET_READER_CAPABILITIES;
import org.llrp.ltk.generated.messages.GET_READER_CAPABILITIES_RESPONSE;
import org.llrp.ltk.generated.messages.GET_READER_CONFIG;
import org.llrp.ltk.generated.messages.GET_READER_CONFIG_RESPONSE;
import org.llrp.ltk.generated.messages.KEEPALIVE;
import org.llrp.ltk.generated.messages.KEEPALIVE_ACK;
import org.llrp.ltk.generated.messages.READER_EVENT_NOTIFICATION;
import org.llrp.ltk.generated.messages.RO_ACCESS_REPORT;
import org.llrp.ltk.generated.messages.SET_READER_CONFIG;
import org.llrp.ltk.generated.messages.SET_READER_CONFIG_RESPONSE;
import org.llrp.ltk.generated.messages.START_ROSPEC;
import org.llrp.ltk.generated.messages.STOP_ROSPEC;
import org.llrp.ltk.generated.parameters.AISpec;
import org.llrp.ltk.generated.parameters.AISpecStopTrigger;
import org.llrp.ltk.generated.parameters.AntennaConfiguration;
import org.llrp.ltk.generated.parameters.AntennaProperties;
import org.llrp.ltk.generated.parameters.C1G2InventoryCommand;
import org.llrp.ltk.generated.parameters.C1G2RFControl;
import org.llrp.ltk.generated.parameters.C1G2SingulationControl;
import org.llrp.ltk.generated.parameters.C1G2UHFRFModeTable;
import org.llrp.ltk.generated.parameters.C1G2UHFRFModeTableEntry;
import org.llrp.ltk.generated.parameters.EPCData;
import org.llrp.ltk.generated.parameters.EPC_96;
import org.llrp.ltk.generated.parameters.EventNotificationState;
import org.llrp.ltk.generated.parameters.EventsAndReports;
import org.llrp.ltk.generated.parameters.FixedFrequencyTable;
import org.llrp.ltk.generated.parameters.FrequencyHopTable;
import org.llrp.ltk.generated.parameters.GPIPortCurrentState;
import org.llrp.ltk.generated.parameters.GPOWriteData;
import org.llrp.ltk.generated.parameters.InventoryParameterSpec;
import org.llrp.ltk.generated.parameters.KeepaliveSpec;
import org.llrp.ltk.generated.parameters.LLRPStatus;
import org.llrp.ltk.generated.parameters.RFReceiver;
import org.llrp.ltk.generated.parameters.RFTransmitter;
import org.llrp.ltk.generated.parameters.ROBoundarySpec;
import org.llrp.ltk.generated.parameters.ROReportSpec;
import org.llrp.ltk.generated.parameters.ROSpec;
import org.llrp.ltk.generated.parameters.ROSpecStartTrigger;
import org.llrp.ltk.generated.parameters.ROSpecStopTrigger;
import org.llrp.ltk.generated.parameters.ReaderEventNotificationSpec;
import org.llrp.ltk.generated.parameters.ReceiveSensitivityTableEntry;
import org.llrp.ltk.generated.parameters.TagReportContentSelector;
import org.llrp.ltk.generated.parameters.TagReportData;
import org.llrp.ltk.generated.parameters.TransmitPowerLevelTableEntry;
import org.llrp.ltk.net.LLRPConnectionAttemptFailedException;
import org.llrp.ltk.net.LLRPEndpoint;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPMessage;
import org.llrp.ltk.types.LLRPParameter;
import org.llrp.ltk.types.TwoBitField;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedIntegerArray;
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.types.UnsignedShortArray;

/**
 * Implements LLRPEndpoint so the connector created in connect can deliver every inbound message to
 * messageReceived and every connection error to errorOccured.
 */
public class RFIDReader implements LLRPEndpoint {

	/**
	 * Replaced by a new connector on each connect call and null before the first one; every
	 * transact and send in this class goes through it.
	 */
	private ABSLLRPConnector reader;

	/**
	 * Prefix put in front of this class's debug log lines so reader traffic can be told apart in a
	 * shared log.
	 */
	public static final String ABSLLRP = "ABS.LLRP - ";

	/**
	 * Compared with the brand number taken from the capabilities' manufacturer field or from the
	 * configured reader model; a match turns on the vendor extension message, the custom inventory
	 * parameters and the GPI debounce settings.
	 */
	private static final int VENDOR_IMPINJ = 25882;

	/**
	 * One ROSpec id shared by add, enable, start, stop and disable, so the reader never holds more
	 * than this one spec from this class; it is also reused as the inventory parameter spec id in
	 * the configured AISpec and as the message id of ENABLE_EVENTS_AND_REPORTS.
	 */
	private static final int ROSPEC_ID = 123;

	/**
	 * EPC_96 strings shorter than this are left-padded in getEPCString, so every 96-bit EPC
	 * reaches the listeners with the same width, matching 96 bits written as hex digits (96 / 4 =
	 * 24).
	 */
	private static final int EPC_96_MAX_LENGTH = 24;

 	/**
 	 * Padding character for short EPC_96 strings: "1A2B" becomes twenty '0' characters followed by
 	 * "1A2B".
 	 */
 	private static final char CHAR_FILL = '0';

	/**
	 * Keepalive period in milliseconds requested from the reader; isReaderConnected multiplies it
	 * by MISSED_KEEPALIVE_THRESHOLD, giving a 9000 ms window.
	 */
	private static final int KEEPALIVE_PERIODIC_TRIGGER_VALUE = 3000;
	
	/**
	 * Number of missed keepalives tolerated: sent to the reader as the link-down threshold and
	 * used locally by isReaderConnected, so both sides give up after the same three periods.
	 */
	private static final int MISSED_KEEPALIVE_THRESHOLD = 3;

	/**
	 * Used for the connector's construction and connect, and for every transact except enableGPI,
	 * which uses a fixed 2000 ms.
	 */
	private int timeoutMilliSeconds = 1000;

	/**
	 * Read only when the low duty cycle parameter is built; while false, createImpinjLowDutyCycle
	 * sends mode 0 and zero timeouts whatever the configuration holds.
	 */
	private boolean enableLowDutyCycle = false;

	/**
	 * Passed to singulation control only on the configured path; buildROSpec() passes its own
	 * literal 32, which createAiSpec() then ignores.
	 */
	private short tagPopulation = 32;

	/**
	 * Sent as the Gen2 tag transit time on the configured path; it stays 0 unless changed
	 * elsewhere in the class.
	 */
	private int tagDuration = 0;

	/**
	 * Set on a successful connect and on every keepalive; while null, isReaderConnected returns
	 * false.
	 */
	private LocalDateTime keepAliveTime;

	/**
	 * Parameter names taken from throwaway instances; getEPCString compares a reported parameter's
	 * name against them to choose the cast.
	 */
	private static final String EPC_96_NAME = new EPC_96().getName();

	private static final String EPC_DATA_NAME = new EPCData().getName();
	
	/**
	 * Source of the configuration used when building the ROSpec and of the address used by
	 * reconnectReader; while it is null, addROSpecFailover falls back to the default spec.
	 */
	private WorkstationUHFReader workstationUHFReader;
	
	/**
	 * Created by initListenerList in the constructor and set to null by clearListenersList;
	 * nothing in this class creates it again afterwards.
	 */
	private List<ABSGPIChangeListener> gpiChangeListeners;
	
	private List<ABSBarcodeListener> barcodeListeners;
	
	/**
	 * EPCs already delivered since the last clear; receiveBarcode notifies only when add returns
	 * true, so each EPC reaches the listeners once per ROSpec start. It is cleared by startROSpec,
	 * deleteROSpecs, deleteAccessSpecs and clearBarcodeSet.
	 */
	private Set<String> barcodeSet=Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * Optional prefix-based RSSI filters applied to each tag report; null turns filtering off
	 * completely.
	 */
	private List<UHFTagFilter> tagFilterListRSSIOffset;
	

	// Creazione Antenna Configuration
	private AntennaConfiguration createAntennaConfiguration(UnsignedShort antennaID,
			UnsignedShort txChannelIndex, UnsignedShort txHopTableID, UnsignedShort txPower,
			UnsignedShort receiverSensitivity,
			C1G2InventoryCommand airProtocolInventoryCommandSettings) {

		// Builds one antenna's configuration from the channel, hop table and power chosen by
		// createAiSpec plus the antenna's own indices.
		AntennaConfiguration conf = new AntennaConfiguration();
		conf.setAntennaID(antennaID);

		// The caller passes the same inventory command object for every active antenna, so all
		// antennas share mode, session and vendor parameters.
		conf.addToAirProtocolInventoryCommandSettingsList(airProtocolInventoryCommandSettings);

		RFTransmitter rFTransmitter = createRFTransmiter(txChannelIndex, txHopTableID, txPower);

		conf.setRFTransmitter(rFTransmitter);

		// A sensitivity index of 1, which extractConfiguredAntennas also uses as its fallback when
		// the reader reports none, sends no RFReceiver parameter at all; any other index adds one.
		if (receiverSensitivity.intValue() != 1) {
			RFReceiver rFReceiver = createRFReceiver(receiverSensitivity);
			conf.setRFReceiver(rFReceiver);
		}

		return conf;
	}

	/**
	 * Wraps a receive sensitivity table index; the index is sent as is, not converted to a dBm
	 * value.
	 */
	private RFReceiver createRFReceiver(UnsignedShort receiverSensitivity) {
		RFReceiver rFReceiver = new RFReceiver();

		rFReceiver.setReceiverSensitivity(receiverSensitivity);

		return rFReceiver;
	}

	/**
	 * Wraps the transmit settings; txPower is a power table index, as read from the antenna
	 * configuration.
	 */
	private RFTransmitter createRFTransmiter(UnsignedShort txChannelIndex,
			UnsignedShort txHopTableID, UnsignedShort txPower) {
		RFTransmitter rFTransmitter = new RFTransmitter();

		rFTransmitter.setChannelIndex(txChannelIndex);
		rFTransmitter.setHopTableID(txHopTableID);
		rFTransmitter.setTransmitPower(txPower);

		return rFTransmitter;
	}

	/**
	 * Default spec used when no workstation configuration is set: the null configuration makes
	 * buildROSpec take the createAiSpec() branch, so the population and duration passed here have
	 * no effect.
	 */
	private ROSpec buildROSpec() throws Exception {
		return this.buildROSpec(null, (short)32, 0);
	}

	/**
	 * Assembles the one ROSpec this class installs: priority 0, created disabled, with Null start
	 * and stop triggers, one AISpec, and a report after every tag.
	 */
	private ROSpec buildROSpec(UhfReaderConfiguration uhfReaderConfiguration, short tagPopulation, int tagDuration) throws Exception {

		ROSpec roSpec = new ROSpec();

		roSpec.setPriority(new UnsignedByte(0));
		// Created disabled, so it runs only after ENABLE_ROSPEC and then START_ROSPEC, the order
		// enableAndStartROSpec sends them.
		roSpec.setCurrentState(new ROSpecState(ROSpecState.Disabled));
		roSpec.setROSpecID(new UnsignedInteger(ROSPEC_ID));

		// Create and add an RO Boundary Spec
		ROBoundarySpec roBoundarySpec = createRoBoundarySpec();
		roSpec.setROBoundarySpec(roBoundarySpec);

		// Add an AISpec.
		AISpec aiSpec = uhfReaderConfiguration == null? this.createAiSpec(): this.createAiSpec(uhfReaderConfiguration, tagPopulation, tagDuration);
		roSpec.addToSpecParameterList(aiSpec);

		// Add an ROReportSpec
		ROReportSpec roReportSpec = createRoReportSpec();
		
		// Selects which fields each tag report carries; peak RSSI must stay enabled because
		// receiveBarcodeEvent reads it whenever RSSI filters are set.
		TagReportContentSelector reportContent = createTagReportContentSelector();
		
		roReportSpec.setTagReportContentSelector(reportContent);
		
		roSpec.setROReportSpec(roReportSpec);

		return roSpec;
	}

	private ROReportSpec createRoReportSpec() {
		
		ROReportSpec roReportSpec = new ROReportSpec();
		// With N set to 1 on the next line, the reader sends an RO_ACCESS_REPORT after each tag
		// instead of batching, so receiveBarcodeEvent sees reads as they happen.
		roReportSpec.setROReportTrigger(new ROReportTriggerType(ROReportTriggerType.Upon_N_Tags_Or_End_Of_ROSpec));
		roReportSpec.setN(new UnsignedShort(1));
		
		return roReportSpec;
	}

	private ROBoundarySpec createRoBoundarySpec() {
		
		ROBoundarySpec roBoundarySpec = new ROBoundarySpec();

		ROSpecStartTrigger startTrig = new ROSpecStartTrigger();
		// A Null start trigger means the spec starts only on an explicit START_ROSPEC, which
		// startROSpec sends.
		startTrig.setROSpecStartTriggerType(new ROSpecStartTriggerType(ROSpecStartTriggerType.Null));

		roBoundarySpec.setROSpecStartTrigger(startTrig);

		ROSpecStopTrigger stopTrig = new ROSpecStopTrigger();
		// A Null stop trigger with duration 0 leaves the spec running until STOP_ROSPEC,
		// DISABLE_ROSPEC or deletion.
		stopTrig.setDurationTriggerValue(new UnsignedInteger(0));
		stopTrig.setROSpecStopTriggerType(new ROSpecStopTriggerType(ROSpecStopTriggerType.Null));

		roBoundarySpec.setROSpecStopTrigger(stopTrig);
		
		
		return roBoundarySpec;
	}

	private TagReportContentSelector createTagReportContentSelector() {
		
		TagReportContentSelector reportContent = new TagReportContentSelector();
		// Reports carry AccessSpec id, antenna, first-seen timestamp and peak RSSI; the remaining
		// fields are switched off to keep each report small.
		reportContent.setEnableAccessSpecID(new Bit(true));
		reportContent.setEnableAntennaID(new Bit(true));
		reportContent.setEnableChannelIndex(new Bit(false));
		reportContent.setEnableFirstSeenTimestamp(new Bit(true));
		reportContent.setEnableInventoryParameterSpecID(new Bit(false));
		reportContent.setEnableLastSeenTimestamp(new Bit(false));
		reportContent.setEnablePeakRSSI(new Bit(true));
		reportContent.setEnableROSpecID(new Bit(false));
		reportContent.setEnableSpecIndex(new Bit(false));
		reportContent.setEnableTagSeenCount(new Bit(false));
		
		return reportContent;
	}
	
	
	/**
	 * Sends the vendor extension enable message; configureReader and the discovery path call it
	 * only for the matching brand, before any vendor custom parameters are sent.
	 */
	private IMPINJ_ENABLE_EXTENSIONS_RESPONSE enableImpinjExt() throws TimeoutException {
		IMPINJ_ENABLE_EXTENSIONS_RESPONSE response = null;

		IMPINJ_ENABLE_EXTENSIONS message = new IMPINJ_ENABLE_EXTENSIONS();

		// The three-bit version field is cleared first and then only bit 2 is set, so the sent
		// value does not depend on the BitList's initial contents.
		BitList data = new BitList(3);
		for (int i = 0; i < 3; i++) {
			data.clear(i);
		}
		data.set(2);


		message.setVersion(data);

		// A null response is returned as is and skips logging; a timeout propagates as
		// TimeoutException.
		response = (IMPINJ_ENABLE_EXTENSIONS_RESPONSE) this.reader.transact(message, this.timeoutMilliSeconds);

		if (response != null)
			this.logResponse(response.getLLRPStatus(), "enabling Impinj Extension.");

		return response;
	}

	/**
	 * Fixed fallback AISpec: antenna id 0 selects every antenna in LLRP, the protocol is Gen2, and
	 * no antenna configurations are sent, so the reader's own per-antenna settings apply.
	 */
	private AISpec createAiSpec() {

		AISpec aiSpec = new AISpec();

		AISpecStopTrigger aiStopTrigger = this.createAISpecStopTrigger();
		aiSpec.setAISpecStopTrigger(aiStopTrigger);

		UnsignedShortArray antennaIDs = new UnsignedShortArray();
		antennaIDs.add(new UnsignedShort(0));
		aiSpec.setAntennaIDs(antennaIDs);

		// Create and set an Inventory Parameter Spec

		InventoryParameterSpec inventoryParam = new InventoryParameterSpec();

		inventoryParam.setProtocolID(new AirProtocols(AirProtocols.EPCGlobalClass1Gen2));
		// This path uses inventory parameter spec id 1, while the configured path reuses
		// ROSPEC_ID.
		inventoryParam.setInventoryParameterSpecID(new UnsignedShort(1));

		aiSpec.addToInventoryParameterSpecList(inventoryParam);

		return aiSpec;
	}


	/**
	 * Builds the AISpec from the configuration. One C1G2InventoryCommand carries mode, session,
	 * population, transit time and, for the matching brand, the vendor custom parameters; the
	 * first frequency fixes channel and hop table; then each active antenna gets its own
	 * AntennaConfiguration sharing that command.
	 */
	private AISpec createAiSpec(UhfReaderConfiguration uhfReaderConfiguration, short tagPopulation, int tagTransitTime) {

		UnsignedShortArray antennaIDs;
		AISpec aiSpec;
		// Create and set an Inventory Parameter Spec

		InventoryParameterSpec inventoryParam = new InventoryParameterSpec();

		inventoryParam.setProtocolID(new AirProtocols(AirProtocols.EPCGlobalClass1Gen2));
		inventoryParam.setInventoryParameterSpecID(new UnsignedShort(ROSPEC_ID));

		// Stays 0 when the model or its brand is missing, which keeps the vendor block below from
		// running.
		long brandNumber = 0;
		if(uhfReaderConfiguration.getUhfreadermodel()!=null && uhfReaderConfiguration.getUhfreadermodel().getUhfBrand()!=null)
			brandNumber =uhfReaderConfiguration.getUhfreadermodel().getUhfBrand().getBrandNumber();

		C1G2InventoryCommand invCmd = new C1G2InventoryCommand();
		invCmd.setTagInventoryStateAware(new Bit(false));

		C1G2RFControl rfControl = new C1G2RFControl();
		// The configured reader mode goes straight into the RF mode index, the same field
		// extractReaderMode reads back during discovery.
		rfControl.setModeIndex(new UnsignedShort(uhfReaderConfiguration.getReaderMode()));
		rfControl.setTari(new UnsignedShort(0));
		invCmd.setC1G2RFControl(rfControl);

		C1G2SingulationControl c1g2SingCtrl = this.createC1G2SingulationControl(uhfReaderConfiguration, tagPopulation, tagTransitTime);
		invCmd.setC1G2SingulationControl(c1g2SingCtrl);

		// Vendor-only parameters: search mode, fixed frequency list and low duty cycle are added
		// to the shared inventory command.
		if (brandNumber == VENDOR_IMPINJ) {
			
			invCmd.addToCustomList(this.getImpinjInventorySearchModeFromConfiguration(uhfReaderConfiguration));

			ImpinjFixedFrequencyList freqList = new ImpinjFixedFrequencyList();

			UnsignedShortArray array = new UnsignedShortArray();

			// A missing region or a region flagged to disable fixed-frequency mode sends mode 0;
			// addROSpec flips this flag when the first add fails, so the retry sends the other
			// choice.
			boolean regionAllowsFreqList = uhfReaderConfiguration.getUhfRegion()!=null && !uhfReaderConfiguration.getUhfRegion().isDisableFixedFreqMode();


			if(regionAllowsFreqList) {

				// Autoset 2 sends mode 2 with the active channels. Any other value sends mode 1
				// with an empty channel list.
				switch(uhfReaderConfiguration.getFreqAutoset()){
				case 2:
					// only the active channels go into the fixed frequency list
					freqList.setFixedFrequencyMode(new ImpinjFixedFrequencyMode(2));

					ArrayList<UhfReaderFrequency> freqs = uhfReaderConfiguration.getAllUhfReaderFrequency();
					if(freqs==null)
						freqs = new ArrayList<UhfReaderFrequency>();

					for (UhfReaderFrequency f:freqs){
						if(f.isActive()) {
							// Channel indices stored by generateFrequencies start at 0, while the
							// list sent here starts at 1: active entries with indices 0 and 2
							// produce the list [1, 3].
							array.add(new UnsignedShort(1+f.getChannelIndex()));
						}
					}

					break;
				default:
					freqList.setFixedFrequencyMode(new ImpinjFixedFrequencyMode(1));
					break;
				}

			} else {

				// Mode 0 is sent with an empty channel list, because nothing is added to the array
				// on this branch.
				freqList.setFixedFrequencyMode(new ImpinjFixedFrequencyMode(0));

			}

			// The channel list is set even when empty, which it is in modes 0 and 1.
			freqList.setChannelList(array);

			invCmd.addToCustomList(freqList);


			ImpinjLowDutyCycle cycle = this.createImpinjLowDutyCycle(uhfReaderConfiguration);

			invCmd.addToCustomList(cycle);
		}


		UnsignedShort txHopTableID;
		UnsignedShort txChannelIndex;	
		// Only the first frequency entry chooses hop table and channel for every antenna: an entry
		// with hop table 1 and channel index 0 gives hop table 1, channel 1; no entries give hop
		// table 0, channel 1.
		ArrayList<UhfReaderFrequency> freqs = uhfReaderConfiguration.getAllUhfReaderFrequency();
		if(freqs==null || freqs.isEmpty()){
			txHopTableID = new UnsignedShort(0);
			txChannelIndex = new UnsignedShort(1);
		} else {
			txHopTableID = new UnsignedShort(freqs.get(0).getHopTableId());
			txChannelIndex = new UnsignedShort(1+freqs.get(0).getChannelIndex());
		}

		ArrayList<UhfAntennaConfiguration> antennaConfigurations = uhfReaderConfiguration.getAllUhfAntennaConfiguration();
		
		if(antennaConfigurations==null)
			antennaConfigurations = new ArrayList<UhfAntennaConfiguration>();

		antennaIDs = new UnsignedShortArray();

		// Inactive antennas are skipped, so with none active the AISpec is sent with an empty
		// antenna id list and no antenna configurations.
		for (UhfAntennaConfiguration aCfg:antennaConfigurations){

			if(!aCfg.isActive())
				continue;

			// Power and sensitivity are sent as table indices, the same indices
			// extractConfiguredAntennas stores next to the translated values.
			UnsignedShort txPower = new UnsignedShort(aCfg.getTxPowerIndex());
			UnsignedShort receiverSensitivity = new UnsignedShort(aCfg.getRxSensitivityIndex());

			UnsignedShort antennaId = new UnsignedShort(aCfg.getAntennaNumber());
			antennaIDs.add(antennaId);

			AntennaConfiguration antennaConfig = createAntennaConfiguration(antennaId, txChannelIndex, txHopTableID, txPower, receiverSensitivity, invCmd);

			inventoryParam.addToAntennaConfigurationList(antennaConfig);			
		}

		// Created after the loop so it receives the complete antenna id list collected above.
		aiSpec = new AISpec();
		aiSpec.setAntennaIDs(antennaIDs);

		//aISpecStopTrigger
		AISpecStopTrigger aiStopTrigger = this.createAISpecStopTrigger();
		aiSpec.setAISpecStopTrigger(aiStopTrigger);

		aiSpec.addToInventoryParameterSpecList(inventoryParam);

		return aiSpec;

	}

	/**
	 * Maps search modes 1, 2 and 3 straight through; any other value, for example 0 or 5, sends
	 * type 0.
	 */
	private ImpinjInventorySearchMode getImpinjInventorySearchModeFromConfiguration(
			UhfReaderConfiguration uhfReaderConfiguration) {
		ImpinjInventorySearchMode searchMode = new ImpinjInventorySearchMode();
		
		switch(uhfReaderConfiguration.getSearchMode()) {
		case 1:
			searchMode.setInventorySearchMode(new ImpinjInventorySearchType(1));
			break;
		case 2:
			searchMode.setInventorySearchMode(new ImpinjInventorySearchType(2));
			break;
		case 3:
			searchMode.setInventorySearchMode(new ImpinjInventorySearchType(3));
			break;
		default:
			searchMode.setInventorySearchMode(new ImpinjInventorySearchType(0));
			break;	
		}
		
		return searchMode;
	}

	/**
	 * A Null stop trigger with duration 0 lets the AISpec run for as long as its ROSpec runs.
	 */
	private AISpecStopTrigger createAISpecStopTrigger() {
		AISpecStopTrigger aISpecStopTrigger = new AISpecStopTrigger();
		aISpecStopTrigger.setAISpecStopTriggerType(new AISpecStopTriggerType(AISpecStopTriggerType.Null));
		aISpecStopTrigger.setDurationTrigger(new UnsignedInteger(0));
		
		return aISpecStopTrigger;
	}

	/**
	 * When low duty cycle is on, the configured empty-field timeout and field-ping interval are
	 * narrowed to int before wrapping; when it is off, mode and both values are sent as 0.
	 */
	private ImpinjLowDutyCycle createImpinjLowDutyCycle(UhfReaderConfiguration uhfReaderConfiguration) {
		ImpinjLowDutyCycle cycle = new ImpinjLowDutyCycle();

		cycle.setLowDutyCycleMode(new ImpinjLowDutyCycleMode(this.enableLowDutyCycle ? 1 : 0));
		cycle.setEmptyFieldTimeout(new UnsignedShort(this.enableLowDutyCycle ? (int)uhfReaderConfiguration.getLDCEmptyFieldTimeout() : 0));
		cycle.setFieldPingInterval(new UnsignedShort(this.enableLowDutyCycle ? (int)uhfReaderConfiguration.getLDCFieldPingInterval() : 0));

		return cycle;
	}

	/**
	 * Session, tag population and tag transit time all go into one singulation control, which the
	 * shared inventory command carries for every antenna.
	 */
	private C1G2SingulationControl createC1G2SingulationControl(UhfReaderConfiguration uhfReaderConfiguration, short aTagPopulation, int tagTransitTime) {
		C1G2SingulationControl c1g2SingCtrl = new C1G2SingulationControl();

		TwoBitField session = createTwoBitFieldSession(uhfReaderConfiguration);

		c1g2SingCtrl.setSession(session);
		c1g2SingCtrl.setTagPopulation(new UnsignedShort(aTagPopulation));
		c1g2SingCtrl.setTagTransitTime(new UnsignedInteger(tagTransitTime));
		return c1g2SingCtrl;
	}

	/**
	 * Sessions 1, 2 and 3 each get a distinct nonzero two-bit pattern; any other number, including
	 * 0 or 4, clears both bits. extractSession reads this field back as an int.
	 */
	private TwoBitField createTwoBitFieldSession(UhfReaderConfiguration uhfReaderConfiguration) {
		TwoBitField session = new TwoBitField();

		switch(uhfReaderConfiguration.getSessionNumber()) {
		case 1:
			session.clear(0);
			session.set(1);
			break;
		case 2:
			session.set(0);
			session.clear(1);
			break;
		case 3:
			session.set(0);
			session.set(1);
			break;
		default:
			session.clear(0);
			session.clear(1);
			break;
		}

		return session;
	}

	/**
	 * Enables GPI ports 1 to 4 with initial state Low; for the matching brand it also adds a 20 ms
	 * debounce on ports 1 and 2. configureReader passes -1 for other brands, which skips the
	 * debounce.
	 */
	private void enableGPI(long brandNumber) throws Exception {

		SET_READER_CONFIG readerConfig = new SET_READER_CONFIG();

		List<GPIPortCurrentState> list = new ArrayList<GPIPortCurrentState>();
		GPIPortCurrentState[] gpiState = new GPIPortCurrentState[4];
		// Array positions 0 to 3 become port numbers 1 to 4, since LLRP port numbering starts at
		// 1.
		for (int i = 0; i < 4; i++) {
			gpiState[i] = new GPIPortCurrentState();
			gpiState[i].setGPIPortNum(new UnsignedShort(i + 1));
			gpiState[i].setConfig(new Bit(true));
			gpiState[i].setState(new GPIPortState(GPIPortState.Low));
			list.add(gpiState[i]);
		}

		readerConfig.setResetToFactoryDefault(new Bit(false));
		readerConfig.setGPIPortCurrentStateList(list);

		if (brandNumber == VENDOR_IMPINJ) {
			ImpinjGPIDebounceConfiguration debounceConfig = new ImpinjGPIDebounceConfiguration();
			debounceConfig.setGPIPortNum(new UnsignedShort(1));
			debounceConfig.setGPIDebounceTimerMSec(new UnsignedInteger(20));
			readerConfig.addToCustomList(debounceConfig);

			debounceConfig = new ImpinjGPIDebounceConfiguration();
			debounceConfig.setGPIPortNum(new UnsignedShort(2));
			debounceConfig.setGPIDebounceTimerMSec(new UnsignedInteger(20));
			readerConfig.addToCustomList(debounceConfig);
		}


		// This call uses a fixed 2000 ms timeout instead of timeoutMilliSeconds; a null response
		// returns without logging.
		SET_READER_CONFIG_RESPONSE response = (SET_READER_CONFIG_RESPONSE) this.reader.transact(readerConfig,
				2000);

		if (response == null)
			return;

		logResponse(response.getLLRPStatus(), "enabled GPIs.");
	}

	/**
	 * Turns on the vendor link monitor with a link-down threshold of MISSED_KEEPALIVE_THRESHOLD
	 * missed keepalives; the response is not inspected.
	 */
	private void enableLinkMonitorConfiguration() throws TimeoutException{

		SET_READER_CONFIG readerConfig = new SET_READER_CONFIG();
		readerConfig.setResetToFactoryDefault(new Bit(false));
		
		ImpinjLinkMonitorConfiguration impinjLinkMonitorConfiguration = new ImpinjLinkMonitorConfiguration();
		impinjLinkMonitorConfiguration.setLinkMonitorMode(new ImpinjLinkMonitorMode(1));
		impinjLinkMonitorConfiguration.setLinkDownThreshold(new UnsignedShort(MISSED_KEEPALIVE_THRESHOLD));
		
		readerConfig.addToCustomList(impinjLinkMonitorConfiguration);

		this.reader.transact(readerConfig, this.timeoutMilliSeconds);
		
	}
	
	/**
	 * Sends a factory reset. configureReader calls it before the event, keepalive, GPI and link
	 * monitor settings, because sending those first would let this reset erase them; every other
	 * SET_READER_CONFIG here keeps the reset flag false for the same reason.
	 */
	private void restoreFactoryDefaultConfiguration() throws Exception {

		SET_READER_CONFIG_RESPONSE response = null;

		try {
			SET_READER_CONFIG readerConfig = new SET_READER_CONFIG();
			readerConfig.setResetToFactoryDefault(new Bit(true));
			response = (SET_READER_CONFIG_RESPONSE) this.reader.transact(readerConfig, this.timeoutMilliSeconds);
			if (response == null)
				return;

			logResponse(response.getLLRPStatus(), "Restore configuration to factory defaults.");
		}catch(Exception e) {
			Logger.debug(ABSLLRP + "Error Restore configuration to factory defaults.\n" + e.getMessage());
		}

	}

	/**
	 * Turns on GPI event notifications, which arrive later as READER_EVENT_NOTIFICATION and reach
	 * the GPI listeners through receiveReaderEventNotification; failures are only logged.
	 */
	private void enableGPIEvents() {

		SET_READER_CONFIG_RESPONSE response = null;

		try {

			SET_READER_CONFIG readerConfig = new SET_READER_CONFIG();
			readerConfig.setResetToFactoryDefault(new Bit(false));
			EventsAndReports eAndR = new EventsAndReports();
			// Asks the reader to hold events and reports while disconnected;
			// sendEnableEventsAndReportsMessage releases them after reconnecting.
			eAndR.setHoldEventsAndReportsUponReconnect(new Bit(true));
			readerConfig.setEventsAndReports(eAndR);
			
			ReaderEventNotificationSpec readerEventNotificationSpec = new ReaderEventNotificationSpec();
			EventNotificationState eventNotificationState = new EventNotificationState();
			// Only GPI events are listed, so the other notification types keep their current
			// state.
			eventNotificationState.setEventType(new NotificationEventType(NotificationEventType.GPI_Event));
			eventNotificationState.setNotificationState(new Bit(true));
			readerEventNotificationSpec.addToEventNotificationStateList(eventNotificationState);
			readerConfig.setReaderEventNotificationSpec(readerEventNotificationSpec);

			response = (SET_READER_CONFIG_RESPONSE) this.reader.transact(readerConfig, this.timeoutMilliSeconds);

			if (response == null)
				return;

			logResponse(response.getLLRPStatus(), "Restore configuration to factory defaults.");

		} catch (Exception e) {
			Logger.debug(ABSLLRP + "Error Restore configuration to factory defaults.\n" + e.getMessage());
		}

	}

	
	
	/**
	 * Asks the reader for a KEEPALIVE every KEEPALIVE_PERIODIC_TRIGGER_VALUE ms;
	 * handleKeepAliveMsg acknowledges each one and refreshes keepAliveTime. If this setting fails,
	 * only a log line records it, and isReaderConnected turns false 9000 ms after connect.
	 */
	private void enableKeepAliveSpec() {

		SET_READER_CONFIG_RESPONSE response = null;

		try {

			SET_READER_CONFIG readerConfig = new SET_READER_CONFIG();
			readerConfig.setResetToFactoryDefault(new Bit(false));
			
			KeepaliveSpec keepaliveSpec= new KeepaliveSpec();
			KeepaliveTriggerType keepaliveTriggerType = new KeepaliveTriggerType();
			keepaliveTriggerType.set(KeepaliveTriggerType.Periodic);
			keepaliveSpec.setKeepaliveTriggerType(keepaliveTriggerType);
			keepaliveSpec.setPeriodicTriggerValue(new UnsignedInteger(KEEPALIVE_PERIODIC_TRIGGER_VALUE));
			readerConfig.setKeepaliveSpec(keepaliveSpec);
			
			response = (SET_READER_CONFIG_RESPONSE) this.reader.transact(readerConfig, this.timeoutMilliSeconds);

			if (response == null)
				return;

			logResponse(response.getLLRPStatus(), "enabled keep alive specs.");

		} catch (Exception e) {
			Logger.debug(ABSLLRP + "Error enabling keep alive specs.\n" + e.getMessage());
		}

	}
	
	/**
	 * Requests the complete current configuration; antenna, GPI and GPO ids of 0 ask for all of
	 * them. A timeout drops the connection before rethrowing, and a null response is returned
	 * unchanged.
	 */
	public GET_READER_CONFIG_RESPONSE discoverReaderConfig() throws TimeoutException {
		GET_READER_CONFIG_RESPONSE response = null;

		try {
			GET_READER_CONFIG readerConfig = new GET_READER_CONFIG();
			readerConfig.setRequestedData(new GetReaderConfigRequestedData(
					GetReaderConfigRequestedData.All));
			readerConfig.setAntennaID(new UnsignedShort(0));
			readerConfig.setGPIPortNum(new UnsignedShort(0));
			readerConfig.setGPOPortNum(new UnsignedShort(0));

			response = (GET_READER_CONFIG_RESPONSE) this.reader.transact(readerConfig, this.timeoutMilliSeconds);

			if (response != null)
				this.logResponse(response.getLLRPStatus(), "Discovered Reader Configuration.");

		} catch (TimeoutException e) {
			this.disconnect();
			throw e;
		}


		return response;
	}

	/**
	 * Requests all capability groups; extractUhfReaderModel and the discovery path read brand,
	 * model, regulatory tables and device limits from the result.
	 */
	public GET_READER_CAPABILITIES_RESPONSE discoverReaderCapabilities() throws TimeoutException {

		GET_READER_CAPABILITIES_RESPONSE response = null;

		GET_READER_CAPABILITIES readCap = new GET_READER_CAPABILITIES();

		try {
			GetReaderCapabilitiesRequestedData capData = new GetReaderCapabilitiesRequestedData(
					GetReaderCapabilitiesRequestedData.All);
			readCap.setRequestedData(capData);

			response = (GET_READER_CAPABILITIES_RESPONSE) this.reader.transact(readCap, this.timeoutMilliSeconds);

			if (response != null)
				this.logResponse(response.getLLRPStatus(), "Discovered Reader Capabilities.");


		}catch(Exception e) {
			throw e;
		}

		return response;
	}

	/**
	 * Tries once with the configuration as it stands; if the add fails for any reason, it flips
	 * the region's disableFixedFreqMode flag and tries again, then calls the hook with the new
	 * flag value. The flip changes the shared configuration object, so later builds keep it, and
	 * if the retry also fails its exception propagates without the hook being called.
	 */
	private void addROSpec() throws Exception {
		try {
			addROSpecFailover();
		}catch(Exception e) {		
			workstationUHFReader.getUhfReaderConfiguration().getUhfRegion().setDisableFixedFreqMode(!workstationUHFReader.getUhfReaderConfiguration().getUhfRegion().isDisableFixedFreqMode());
			addROSpecFailover();	
			addROSpecFailoverHook(workstationUHFReader.getUhfReaderConfiguration().getUhfRegion().isDisableFixedFreqMode());	
		}

	}

	/**
	 * 
	 * Hook called after DisableFixedFreqMode has been toggled because adding the ROSpec failed
	 * 
	 * @param disableFixedFreqModeEnabled: new DisableFixedFreqMode value
	 */
	protected void addROSpecFailoverHook(boolean disableFixedFreqModeEnabled) {
	
		
	}

	/**
	 * Builds the spec from the workstation configuration when one is set and sends ADD_ROSPEC. A
	 * null response counts as success; a status other than success throws with the reader's error
	 * description, which triggers the retry in addROSpec.
	 */
	private void addROSpecFailover() throws Exception {

		ROSpec roSpec = null;
		if(workstationUHFReader!=null)
			roSpec = this.buildROSpec(workstationUHFReader.getUhfReaderConfiguration(), tagPopulation, tagDuration);
		else
			roSpec = this.buildROSpec();

		try {

			ADD_ROSPEC roSpecMsg = new ADD_ROSPEC();
			roSpecMsg.setROSpec(roSpec);

			ADD_ROSPEC_RESPONSE response = (ADD_ROSPEC_RESPONSE) this.reader.transact(roSpecMsg, this.timeoutMilliSeconds);

			if (response == null)
				return;

			LLRPStatus status = response.getLLRPStatus();
			this.logResponse(status, "added ROSpec.");

			if (!new StatusCode(StatusCode.M_Success).equals(status.getStatusCode()))
				throw new Exception("Error adding Reader Operation Specification! "
						+ status.getErrorDescription().toString());
		}catch(Exception e) {
			throw e;

		}
	}


	/**
	 * The response is not checked; a timeout propagates.
	 */
	public void enableROSpec() throws TimeoutException {

		ENABLE_ROSPEC enable = new ENABLE_ROSPEC();
		enable.setROSpecID(new UnsignedInteger(ROSPEC_ID));

		reader.transact(enable, this.timeoutMilliSeconds);	
	}

	/**
	 * Clears the deduplication set before starting, so tags already reported are delivered again
	 * in the new run.
	 */
	public void startROSpec() throws TimeoutException {

		START_ROSPEC start = new START_ROSPEC();
		start.setROSpecID(new UnsignedInteger(ROSPEC_ID));

		try {

			this.clearBarcodeSet();
			reader.transact(start, this.timeoutMilliSeconds);		

		}catch(Exception e) {
			throw e;
		}
	}

	/**
	 * Stops first and then disables, so the spec finishes its current run before it leaves the
	 * enabled state; addROSpec is not needed again before enableAndStartROSpec.
	 */
	public void disableAndStopROSpec() throws Exception{

		this.stopROSpec();
		this.disableROSpec();

	}

	private void disableROSpec() throws TimeoutException {
		DISABLE_ROSPEC disable = new DISABLE_ROSPEC();
		disable.setROSpecID(new UnsignedInteger(ROSPEC_ID));

		reader.transact(disable, this.timeoutMilliSeconds);		
	}

	public void stopROSpec() throws TimeoutException {
		STOP_ROSPEC stop = new STOP_ROSPEC();
		stop.setROSpecID(new UnsignedInteger(ROSPEC_ID));

		reader.transact(stop, this.timeoutMilliSeconds);
	}

	/**
	 * Asks the reader to close the session; the local connector is left as it is, which is what
	 * disconnect handles.
	 */
	public void closeReaderConnection() throws TimeoutException {
		CLOSE_CONNECTION closeConnection = new CLOSE_CONNECTION();

		reader.transact(closeConnection, this.timeoutMilliSeconds);
	}

	/**
	 * Writes all four GPO ports at once: ports in the list get the given state and every other
	 * port is forced low. For example [2] with true sets port 2 high and ports 1, 3 and 4 low,
	 * while false drives all four low. The lights setting "N" turns this into a no-op, and
	 * failures are only logged.
	 */
	public void setGPOState(List<Integer> portNum, boolean state) {

		if("N".equals(ConfigurationManager.getInstance().getLightsEnabled()))
			return;


		SET_READER_CONFIG_RESPONSE response = null;

		try {
			SET_READER_CONFIG readerConfig = new SET_READER_CONFIG();
			readerConfig.setResetToFactoryDefault(new Bit(false));

			List<GPOWriteData> writeDataListUP = new ArrayList<GPOWriteData>(4);

			for (int i = 1; i <= 4; i++) {

				GPOWriteData writeDataUP = new GPOWriteData();
				writeDataUP.setGPOPortNumber(new UnsignedShort(i));
				writeDataUP.setGPOData(new Bit(portNum.contains(i) ? state : false));
				writeDataListUP.add(writeDataUP);
			}

			readerConfig.setGPOWriteDataList(writeDataListUP);

			response = (SET_READER_CONFIG_RESPONSE) this.reader.transact(readerConfig, this.timeoutMilliSeconds);
			if (response == null)
				return;

			logResponse(response.getLLRPStatus(), "set GPO port = " + portNum + ", state = " + state + ".");
		} catch (Exception e) {
			Logger.debug(ABSLLRP + "Error setting GPO port " + portNum + ", state = " + state
					+ (e.getMessage() == null ? "" : e.getMessage()));
		}
	}

	/**
	 * Id 0 deletes every ROSpec on the reader, not only ROSPEC_ID; it also empties the
	 * deduplication set.
	 */
	private synchronized void deleteROSpecs() throws TimeoutException {
		DELETE_ROSPEC del = new DELETE_ROSPEC();
		del.setROSpecID(new UnsignedInteger(0));
		this.clearBarcodeSet();
		this.reader.transact(del, this.timeoutMilliSeconds);
	}

	/**
	 * Id 0 deletes every AccessSpec on the reader.
	 */
	private synchronized void deleteAccessSpecs() throws TimeoutException {
		DELETE_ACCESSSPEC del = new DELETE_ACCESSSPEC();
		del.setAccessSpecID(new UnsignedInteger(0));
		this.clearBarcodeSet();
		this.reader.transact(del, this.timeoutMilliSeconds);
	}

	/**
	 * Each call builds a new connector, replacing the previous reference. keepAliveTime is reset
	 * only after a successful connect, so isReaderConnected counts its window from that moment.
	 */
	private void connect(String hostname, int port) throws LLRPConnectionAttemptFailedException {
		this.reader = new ABSLLRPConnector(this, hostname, port, this.timeoutMilliSeconds);

		try {
			reader.connect(this.timeoutMilliSeconds);
			keepAliveTime=LocalDateTime.now();
		} catch (LLRPConnectionAttemptFailedException e) {
			throw e;
		}
	}

	/**
	 * Does nothing before the first connect.
	 */
	private void disconnect() {
		if (this.reader != null)
			this.reader.disconnect();
	}
	
	/**
	 * After this call both listener fields are null; initListenerList runs only from the
	 * constructor, so they are not created again.
	 */
	public void clearListenersList()
	{
		this.clearGPIOListenersList();
		this.clearBarcodesListenersList();
	}

	private void clearGPIOListenersList() {
		if(gpiChangeListeners!=null) {
			gpiChangeListeners.clear();
			gpiChangeListeners=null;
		}
		
	}

	private void clearBarcodesListenersList() {
		if(barcodeListeners!=null) {
			barcodeListeners.clear();
			barcodeListeners=null;
		}
		
	}

	public RFIDReader() {
		super();
		this.initListenerList();
	}
	
	/**
	 * Both lists are wrapped with Collections.synchronizedList, so listener registration and
	 * notification can happen on different threads.
	 */
	private void initListenerList() {
		if(this.gpiChangeListeners==null)
			this.gpiChangeListeners = Collections.synchronizedList (new ArrayList<ABSGPIChangeListener>());
		if(this.barcodeListeners==null)
			this.barcodeListeners = Collections.synchronizedList (new ArrayList<ABSBarcodeListener>());
	}

	/**
	 * Next START_ROSPEC or delete also clears it; calling this directly lets already seen EPCs be
	 * reported again during the current run.
	 */
	public void clearBarcodeSet() {
		this.barcodeSet.clear();
	}

	/**
	 * Only opens a new connection to the configured address and port; it does not configure the
	 * reader, so specs and settings have to be sent again separately, for example through
	 * configureReader.
	 */
	public void reconnectReader() throws Exception {
		this.connect(workstationUHFReader.getUhfReaderConfiguration().getIpAddress(), 
				     workstationUHFReader.getUhfReaderConfiguration().getPortNumber());
		
	}
	
	
	/**
	 * Drops any live connection first, so calling run twice ends with a single connector, then
	 * connects and fully configures the reader.
	 */
	public void run(String hostname, int port) throws Exception {

		if (this.reader != null && this.reader.isConnected()) {
			this.disconnect();
		}

		this.connect(hostname, port);

		this.configureReader();

	}

	/**
	 * Order matters: existing specs are deleted, then the reader is factory reset, then events and
	 * keepalive are set, the brand is read from capabilities, vendor extensions are enabled before
	 * any vendor parameters are sent, GPI and link monitor are configured, and finally the spec is
	 * added, enabled and started.
	 */
	public void configureReader() throws Exception {

		this.deleteROSpecs();
		this.deleteAccessSpecs();

		this.restoreFactoryDefaultConfiguration();

		this.enableGPIEvents();	
		
		this.enableKeepAliveSpec();	
		
		GET_READER_CAPABILITIES_RESPONSE responseCapab = this.discoverReaderCapabilities();

		// Stays -1 for other brands, which makes enableGPI skip the vendor debounce settings.
		long brand = -1;

		// extractUhfReaderModel always attaches a brand, so the null check below never fails on
		// the model itself; a missing manufacturer gives brand -1.
		UhfReaderModel uhfReaderModel =extractUhfReaderModel(responseCapab);
		if (uhfReaderModel.getUhfBrand()!=null && uhfReaderModel.getUhfBrand().getBrandNumber() == VENDOR_IMPINJ) {
			brand =  uhfReaderModel.getUhfBrand().getBrandNumber();

			this.enableImpinjExt();
		}

		this.enableGPI(brand);

		this.enableLinkMonitorConfiguration();
	
		this.addROSpec();

		this.enableAndStartROSpec();


	}

	public void enableAndStartROSpec() throws TimeoutException {

		this.enableROSpec();
		this.startROSpec();

	}

	/**
	 * Specs are deleted only while the connector reports itself connected; disconnect runs in
	 * every case.
	 */
	public void stop() throws TimeoutException {

		if (this.reader != null && this.reader.isConnected()) {

			this.deleteROSpecs();
			this.deleteAccessSpecs();

		}

		this.disconnect();
	}


	/**
	 * Discovery path: connects, deletes the reader's specs so nothing is running, and reads
	 * capabilities and configuration without a factory reset, so the result describes the reader's
	 * current settings. The returned configuration gets brand, region, power range, frequencies,
	 * device capabilities, connected antennas, reader mode and session.
	 */
	public UhfReaderConfiguration discoveReaderCapabillitiesAndConfiguration(String hostname, int port, FileWriter logFileWriter) throws  TimeoutException, LLRPConnectionAttemptFailedException {

		this.connect(hostname, port);

		this.deleteROSpecs();
		this.deleteAccessSpecs();

		GET_READER_CAPABILITIES_RESPONSE responseCapab = this.discoverReaderCapabilities();

		UhfReaderModel uhfReaderModel =extractUhfReaderModel(responseCapab);

		if (uhfReaderModel.getUhfBrand()!=null && uhfReaderModel.getUhfBrand().getBrandNumber() == VENDOR_IMPINJ) {

			this.enableImpinjExt();
		}

		GET_READER_CONFIG_RESPONSE configResponse = this.discoverReaderConfig();

		UhfReaderConfiguration config = new UhfReaderConfiguration(-1);
		config.setIpAddress(hostname);
		config.setPortNumber(port);
		config.setPlant(null);
		config.setDescription("-");
		// Autoset 1 makes generateFrequencies mark every frequency inactive, and it must be set
		// before extractReaderFrequency runs, because that method reads it.
		config.setFreqAutoset(1);

		if(responseCapab!=null &&
				responseCapab.getGeneralDeviceCapabilities()!=null &&
				responseCapab.getGeneralDeviceCapabilities().getMaxNumberOfAntennaSupported()!=null){
			// Zero antennas is used when the capabilities lack the antenna count.
			config.setMaxNumberAntennas(responseCapab.getGeneralDeviceCapabilities().getMaxNumberOfAntennaSupported().intValue());
		} else {
			Logger.debug("UHF Capab. Error: MaxNumberAntennas");
			config.setMaxNumberAntennas(0);
		}

		config.setUhfRegion(new UhfRegion(-1));
		// The name is derived from the communications standard code in extractRegionName and is
		// "Unspecified" when the code is unknown or missing.
		config.getUhfRegion().setName(extractRegionName(responseCapab));

		config.setUhfreadermodel(uhfReaderModel);

		List<TransmitPowerLevelTableEntry> transmitPowerLevelTableEntry;
		if(responseCapab!=null &&
				responseCapab.getRegulatoryCapabilities()!=null &&
				responseCapab.getRegulatoryCapabilities().getUHFBandCapabilities()!=null){
			transmitPowerLevelTableEntry = responseCapab.getRegulatoryCapabilities().getUHFBandCapabilities().getTransmitPowerLevelTableEntryList();
		} else {
			Logger.debug("UHF Capab. Error: RegulatoryCapabilities.UHFBandCapabilities");
			transmitPowerLevelTableEntry=null;	
		}
		
		// Receives the transmit power table, which may be null; its step, minimum, maximum and
		// index lookups fill the power fields here and the per-antenna actual power.
		IndexValueCollection transmitPowerIndexValue = new IndexValueCollection(transmitPowerLevelTableEntry);

		try {
			// When the step cannot be computed, the increment falls back to 0 instead of aborting
			// discovery.
			config.setIncrementPower(transmitPowerIndexValue.getStep());
		}catch(Exception e) {
			config.setIncrementPower(0);
		}
		config.setMaxPower(transmitPowerIndexValue.getMaxValue());
		config.setMinPower(transmitPowerIndexValue.getMinValue());

		
		// Built after autoset is set, so every generated frequency starts inactive.
		config.setAllUhfReaderFrequency(this.extractReaderFrequency(responseCapab, config));
		
		List<ReceiveSensitivityTableEntry> receiveSensitivityTableEntry = null;
		 
		if(responseCapab!=null && 
		    (responseCapab.getGeneralDeviceCapabilities()!=null))
			receiveSensitivityTableEntry = responseCapab.getGeneralDeviceCapabilities().getReceiveSensitivityTableEntryList();	
		else
			receiveSensitivityTableEntry = null;	
		
		// Receives the receive sensitivity table, which may be null; it is shared by the device
		// capability extraction and the per-antenna sensitivity lookup.
		IndexValueCollection receiveSensitivityIndexValue = new IndexValueCollection(receiveSensitivityTableEntry);
		
		config.setAdditionalDeviceCapabilities(this.extractAdditionalDeviceCapabilities(responseCapab, receiveSensitivityIndexValue));

		// Only antennas that are both reported connected and have a configuration entry end up in
		// the returned configuration.
		config.setAllUhfAntennaConfiguration(this.extractConfiguredAntennas(configResponse, config, receiveSensitivityIndexValue, transmitPowerIndexValue));

		// Both values come from the first antenna configuration only, as createAiSpec sends the
		// same inventory command to every antenna.
		config.setReaderMode(this.extractReaderMode(configResponse));
		config.setSessionNumber(this.extractSession(configResponse));
		return config;
	}

	/**
	 * Reads the session from the first antenna configuration's first inventory command. It returns
	 * 0 when any level is missing or not Gen2, and a failure deeper in the chain prints to
	 * standard error and also leaves 0. configResponse must not be null.
	 */
	private int extractSession(GET_READER_CONFIG_RESPONSE configResponse) {

		int session = 0;
		List<AntennaConfiguration> list = configResponse.getAntennaConfigurationList();
		if (list != null && !list.isEmpty()) {
			AntennaConfiguration aConf = list.get(0);
			List<AirProtocolInventoryCommandSettings> settingsList = aConf.getAirProtocolInventoryCommandSettingsList();

			if (settingsList != null) {
				if(!settingsList.isEmpty()) {
					AirProtocolInventoryCommandSettings airProtocolSettings = settingsList.get(0);
					if (airProtocolSettings instanceof C1G2InventoryCommand) {
						try {
							session = ((C1G2InventoryCommand) airProtocolSettings).getC1G2SingulationControl().getSession().intValue();
						}catch(Exception e) {
							System.err.println("UHF Cconfig. Error: AntennaConfiguration.C1G2InventoryCommand.C1G2SingulationControl.Session");;
						}
					}
				}
			}
		}


		return session;
	}

	/**
	 * Same walk as extractSession, reading the RF mode index instead; 0 is returned when the value
	 * cannot be found.
	 */
	private int extractReaderMode(GET_READER_CONFIG_RESPONSE configResponse) {

		int readerMode = 0;

		List<AntennaConfiguration> list = configResponse.getAntennaConfigurationList();
		if (list != null && !list.isEmpty()) {
			AntennaConfiguration aConf = list.get(0);
			List<AirProtocolInventoryCommandSettings> settingsList = aConf.getAirProtocolInventoryCommandSettingsList();

			if (settingsList != null) {
				if(!settingsList.isEmpty()) {
					AirProtocolInventoryCommandSettings airProtocolSettings = settingsList.get(0);
					if (airProtocolSettings instanceof C1G2InventoryCommand) {
						try {
							readerMode= ((C1G2InventoryCommand) airProtocolSettings).getC1G2RFControl().getModeIndex().intValue();
						}catch(Exception e) {
							System.err.println("UHF Cconfig. Error: AntennaConfiguration.C1G2InventoryCommand.C1G2RFControl.ModeIndex");;
						}
					}
				}
			}
		}


		return readerMode;
	}

	/**
	 * Two passes. First it collects antennas whose properties say connected. Then it keeps those
	 * that also have an AntennaConfiguration, filling in indices and translated values. Example:
	 * properties with 1 and 2 connected and 3 disconnected, plus configurations for 1 and 3,
	 * return only antenna 1.
	 */
	private ArrayList<UhfAntennaConfiguration> extractConfiguredAntennas(GET_READER_CONFIG_RESPONSE configResponse, UhfReaderConfiguration parent, IndexValueCollection receiveSensitivityIndexValue, IndexValueCollection transmitPowerIndexValue) {

		ArrayList<UhfAntennaConfiguration> activeAntennas = new ArrayList<UhfAntennaConfiguration>();

		List<AntennaProperties> listAntennaProps = configResponse.getAntennaPropertiesList();
		if(listAntennaProps!=null){
			UhfAntennaConfiguration ac;
			for(AntennaProperties props : listAntennaProps){
				// Entries without an antenna id are skipped, because the id is the only key
				// linking the two passes.
				if (props==null || props.getAntennaID()==null)
					continue;

				int antennaId = props.getAntennaID().intValue();
				boolean antennaConnected = false;
				if(props.getAntennaConnected()!=null){
					antennaConnected = props.getAntennaConnected().toBoolean();
				} else {
					antennaConnected = false;
				}

				if(antennaConnected) {
					ac = new UhfAntennaConfiguration(-1);
					ac.setActive(antennaConnected);
					ac.setAntennaNumber(antennaId);
					ac.setDbFlag('I');
					ac.setCableLoss(0);
					ac.setUhfAntennaModel(null);
					ac.setUhfReaderConfiguration(parent);

					activeAntennas.add(ac);
				}
			}
		}

		ArrayList<UhfAntennaConfiguration> configuredAntennas = new ArrayList<UhfAntennaConfiguration>();
		UhfAntennaConfiguration ac;

		List<AntennaConfiguration> list= configResponse.getAntennaConfigurationList();
		if (list != null) {
			for (AntennaConfiguration aConf: list) {
				if (aConf==null || aConf.getAntennaID()==null)
					continue;

				int antennaId = aConf.getAntennaID().intValue();
				ac = findAntennaConfiguration(activeAntennas, antennaId);

				if(ac==null)
					continue;

				else {
					// Index 1 is the fallback for both when the reader omits a value; for
					// sensitivity it matches createAntennaConfiguration, which sends no receiver
					// parameter for index 1.
					int rxIndex = 1;
					int txPowerIndex = 1;
					if (aConf.getRFReceiver()!=null && aConf.getRFReceiver().getReceiverSensitivity()!=null) {
						rxIndex = aConf.getRFReceiver().getReceiverSensitivity().intValue();
					} else {
						Logger.debug("UHF Config. Error: AntennaConfigurationList.RFReceiver.ReceiverSensitivity");
					}
					if (aConf.getRFTransmitter()!=null && aConf.getRFTransmitter().getTransmitPower()!=null) {
						txPowerIndex  = aConf.getRFTransmitter().getTransmitPower().intValue();
					} else {
						Logger.debug("UHF Config. Error: AntennaConfigurationList.RFReceiver.ReceiverSensitivity");
					}
					ac.setRxSensitivityIndex(rxIndex);
					// Stores both the raw index and the value looked up from the capability table,
					// so the index can be sent back unchanged when the ROSpec is built.
					ac.setRxSensitivity(receiveSensitivityIndexValue.getValueForIndex(rxIndex));
					ac.setTxPowerIndex(txPowerIndex);
					ac.setTxPowerActual(transmitPowerIndexValue.getValueForIndex(txPowerIndex));
					configuredAntennas.add(ac);					
				}
			}
		}

		return configuredAntennas;
	}


	/**
	 * Linear search that returns the first antenna with the number; null for a null list or no
	 * match.
	 */
	private UhfAntennaConfiguration findAntennaConfiguration(ArrayList<UhfAntennaConfiguration> data, int antennaId) {
		if(data==null)
			return null;
		for(UhfAntennaConfiguration ac : data){
			if(ac!=null && ac.getAntennaNumber()==antennaId){
				return ac;
			}
		}
		return null ;
	}
	
	/**
	 * Each capability is read inside its own try, so a missing field only logs and leaves that
	 * field at the UhfDeviceCapabilities default while the rest are still filled.
	 */
	private UhfDeviceCapabilities extractAdditionalDeviceCapabilities(GET_READER_CAPABILITIES_RESPONSE responseCapab, IndexValueCollection receiveSensitivityIndexValue) {
		UhfDeviceCapabilities devCap = new UhfDeviceCapabilities();
		
		//LLRPCapabilities
		try{
			devCap.setCanDoRFSurvey(responseCapab.getLLRPCapabilities().getCanDoRFSurvey().toBoolean());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setCanDoRFSurvey!");
		}
		try{
			devCap.setCanDoTagInventoryStateAwareSingulation(responseCapab.getLLRPCapabilities().getCanDoTagInventoryStateAwareSingulation().toBoolean());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setCanDoTagInventoryStateAwareSingulation!");
		}
		try{
			devCap.setCanReportBufferFillWarning(responseCapab.getLLRPCapabilities().getCanReportBufferFillWarning().toBoolean());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setCanReportBufferFillWarning!");
		}
		try{
			devCap.setClientRequestOpSpecTimeout(responseCapab.getLLRPCapabilities().getClientRequestOpSpecTimeout().intValue());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setClientRequestOpSpecTimeout!");
		}
		try{
			devCap.setMaxNumAccessSpecs(responseCapab.getLLRPCapabilities().getMaxNumAccessSpecs().intValue());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setMaxNumAccessSpecs!");
		}
		try{
			devCap.setMaxNumInventoryParameterSpecsPerAISpec(responseCapab.getLLRPCapabilities().getMaxNumInventoryParameterSpecsPerAISpec().intValue());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setMaxNumInventoryParameterSpecsPerAISpec!");
		}
		try{
			devCap.setMaxNumOpSpecsPerAccessSpec(responseCapab.getLLRPCapabilities().getMaxNumOpSpecsPerAccessSpec().intValue());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setMaxNumOpSpecsPerAccessSpec!");
		}
		try{
			devCap.setMaxNumPriorityLevelsSupported(responseCapab.getLLRPCapabilities().getMaxNumPriorityLevelsSupported().intValue());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setMaxNumPriorityLevelsSupported!");
		}
		try{
			devCap.setMaxNumROSpecs(responseCapab.getLLRPCapabilities().getMaxNumROSpecs().intValue());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setMaxNumROSpecs!");
		}
		try{
			devCap.setMaxNumSpecsPerROSpec(responseCapab.getLLRPCapabilities().getMaxNumSpecsPerROSpec().intValue());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setMaxNumSpecsPerROSpec!");
		}
		try{
			devCap.setSupportsEventAndReportHolding(responseCapab.getLLRPCapabilities().getSupportsEventAndReportHolding().toBoolean());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setSupportsEventAndReportHolding!");
		}
		try{
			devCap.setSupportsClientRequestOpSpec(responseCapab.getLLRPCapabilities().getSupportsClientRequestOpSpec().toBoolean());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setSupportsClientRequestOpSpec!");
		}
		
		//GeneralDeviceCapabilities
		try{
			devCap.setCanSetAntennaProperties(responseCapab.getGeneralDeviceCapabilities().getCanSetAntennaProperties().toBoolean());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setCanSetAntennaProperties!");
		}
		try{
			devCap.setHasUTCClockCapability(responseCapab.getGeneralDeviceCapabilities().getHasUTCClockCapability().toBoolean());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setHasUTCClockCapability!");
		}
		try{
			devCap.setReaderFirmwareVersion(responseCapab.getGeneralDeviceCapabilities().getReaderFirmwareVersion().toString());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setReaderFirmwareVersion!");
		}
		
		//RegulatoryCapabilities
		try{
			devCap.setCountryCode(responseCapab.getRegulatoryCapabilities().getCountryCode().intValue());
		}catch(NullPointerException npe){
			Logger.debug("An NullPointerException has occurred during extractAdditionalDeviceCapabilities() / setCountryCode!");
		}
		
		// May be null when the capabilities carry no mode table.
		devCap.setAvailableReaderModes(extractSupportedReaderModes(responseCapab));
		
		// When no step can be computed, the sensitivity step falls back to 1.
		try {
			devCap.setRxSensitivityStep(receiveSensitivityIndexValue.getStep());
		}catch(Exception e) {
			devCap.setRxSensitivityStep(1);
		}
		
		// Minimum and maximum are reported both as table indices and as values, so callers can
		// send an index while showing a value.
		devCap.setMaxRxSensitivityIndex(receiveSensitivityIndexValue.getIndexForMaxValue());
		devCap.setMinRxSensitivityIndex(receiveSensitivityIndexValue.getIndexForMinValue());
		devCap.setMaxRxSensitivity(receiveSensitivityIndexValue.getMaxValue());
		devCap.setMinRxSensitivity(receiveSensitivityIndexValue.getMinValue());
		
		return devCap;
	}

	/**
	 * Returns null when the capabilities carry no mode table; otherwise it returns the Gen2 mode
	 * ids without duplicates, in first-seen order. Tables of other air protocols are ignored and
	 * bad entries are only logged.
	 */
	private ArrayList<Integer> extractSupportedReaderModes(GET_READER_CAPABILITIES_RESPONSE responseCapab) {
		
		ArrayList<Integer> modes = null;
		
		List<AirProtocolUHFRFModeTable> table = null;
		
		if(responseCapab!=null &&
			responseCapab.getRegulatoryCapabilities()!=null &&
			responseCapab.getRegulatoryCapabilities().getUHFBandCapabilities()!=null) { 
			
			table = responseCapab.getRegulatoryCapabilities().getUHFBandCapabilities().getAirProtocolUHFRFModeTableList();
			
		} else {
			table = null;
		}
		
		if(table!=null) {
			modes = new ArrayList<Integer>();
			for(AirProtocolUHFRFModeTable airMode : table) {
				if(airMode instanceof C1G2UHFRFModeTable) {
					C1G2UHFRFModeTable mode  = (C1G2UHFRFModeTable)airMode;
					List<C1G2UHFRFModeTableEntry> list = mode.getC1G2UHFRFModeTableEntryList();
					if(list!=null) {
						for(C1G2UHFRFModeTableEntry entry : list) {
							if(entry!=null && entry.getModeIdentifier()!=null && modes!=null) {
								Integer intVal = entry.getModeIdentifier().toInteger();
								if(!modes.contains(intVal))
									modes.add(intVal);
							} else {
								Logger.debug("UHF Capab. Error: GeneralDeviceCapabilities.UHFBandCapabilities.C1G2UHFRFModeTable.C1G2UHFRFModeTableEntry.ModeIdentifier");
							}
						}	
					}
				}
			}
			
		}
		
		return modes;
	}

	/**
	 * Lists hop table frequencies first and then fixed table frequencies, the latter under hop
	 * table id 0. Channel indices restart at 0 for each table: hop table 1 with three frequencies
	 * and a fixed table with two give (1,0), (1,1), (1,2), (0,0), (0,1). The result is null when
	 * neither table yields anything, and createAiSpec uses its first entry.
	 */
	private ArrayList<UhfReaderFrequency> extractReaderFrequency(GET_READER_CAPABILITIES_RESPONSE responseCapab, UhfReaderConfiguration parent) {

		ArrayList<UhfReaderFrequency> data = null;
		List<FrequencyHopTable> table = null;
		FixedFrequencyTable fixedTable = null;
		if (responseCapab != null &&
			responseCapab.getRegulatoryCapabilities()!=null &&
			responseCapab.getRegulatoryCapabilities().getUHFBandCapabilities()!=null &&
			responseCapab.getRegulatoryCapabilities().getUHFBandCapabilities().getFrequencyInformation()!=null) {
			table = responseCapab.getRegulatoryCapabilities().getUHFBandCapabilities().getFrequencyInformation().getFrequencyHopTableList();
			fixedTable = responseCapab.getRegulatoryCapabilities().getUHFBandCapabilities().getFrequencyInformation().getFixedFrequencyTable();
		}
		// An empty hop table list with no fixed table returns null right away.
		if ((table!=null && table.isEmpty()) && fixedTable==null) {
			return data;
		}

		if(table!=null) {
			data = new ArrayList<UhfReaderFrequency>();
			for (FrequencyHopTable fConfig:table){

				int hopTableId=0;

				// A missing hop table id falls back to 0 and is logged only when debug logging is
				// on.
				if(fConfig!=null && fConfig.getHopTableID()!=null) {
					hopTableId=fConfig.getHopTableID().intValue();
				}else if(Logger.isDebugEnabled()) {
					Logger.debug("Could not retrieve hopTableId");
				}

				ArrayList<UhfReaderFrequency> hopData = generateFrequencies(hopTableId, fConfig.getFrequency(), false, parent);
				data.addAll(hopData);
			}
		}

		if(fixedTable!=null) {
			
			// Created here when there were no hop tables, so fixed frequencies alone still produce
			// a list.
			if(data==null)
				data = new ArrayList<UhfReaderFrequency>();
			
			int hopTableId=0;

			ArrayList<UhfReaderFrequency> hopData = generateFrequencies(hopTableId, fixedTable.getFrequency(), true, parent);

			if(hopData!=null)
				data.addAll(hopData);
		}

		return data;
	}

	/**
	 * Returns null for a null or empty array; otherwise one entry per frequency with a 0-based
	 * channel index. Entries are active only when the parent's autoset is 2, and with a null
	 * parent the active flag keeps its default.
	 */
	private ArrayList<UhfReaderFrequency> generateFrequencies(int hopTableId, UnsignedIntegerArray allFreqs, boolean fixedTable, UhfReaderConfiguration parent){
		ArrayList<UhfReaderFrequency> data = null;
		int size = allFreqs==null?0:allFreqs.size();
		if(size==0)
			return data;
		data = new ArrayList<UhfReaderFrequency>(size);
		for (int i = 0; i<size; i++){
			UhfReaderFrequency freq = new UhfReaderFrequency(-1);
			freq.setUhfReaderConfiguration(parent);
			freq.setDbFlag('I');
			freq.setHopTableId(hopTableId);
			freq.setChannelIndex(i);
			if(allFreqs.size()>i)
				freq.setFrequency(allFreqs.get(i).intValue());
			if(parent!=null)
				freq.setActive(parent.getFreqAutoset() == 2);
			data.add(freq);
		}
		return data;
	}

	/**
	 * Turns the numeric manufacturer and model fields into a model with an attached brand; each
	 * missing field becomes -1, so a reader with no manufacturer never matches VENDOR_IMPINJ.
	 */
	private UhfReaderModel extractUhfReaderModel(GET_READER_CAPABILITIES_RESPONSE responseCapab) {
		int brandNumber = -1;
		int modelNumber = -1;

		if(responseCapab!=null &&
			(responseCapab.getGeneralDeviceCapabilities()!=null) &&
				(responseCapab.getGeneralDeviceCapabilities().getDeviceManufacturerName()!=null))
			brandNumber =  responseCapab.getGeneralDeviceCapabilities().getDeviceManufacturerName().intValue();

		if( responseCapab!=null &&
			(responseCapab.getGeneralDeviceCapabilities()!=null) &&
			(responseCapab.getGeneralDeviceCapabilities().getModelName()!=null))
			modelNumber = responseCapab.getGeneralDeviceCapabilities().getModelName().intValue();

		UhfReaderModel model = new UhfReaderModel(-1);

		model.setUhfBrand(new UhfReaderBrand(-1));
		model.getUhfBrand().setBrandNumber(brandNumber);
		model.setModelNumber(modelNumber);
		
		return model;
	}

	/**
	 * Maps communications standard codes 1 to 9 to fixed region names; any other code, or missing
	 * regulatory data, gives "Unspecified".
	 */
	private String extractRegionName(GET_READER_CAPABILITIES_RESPONSE responseCapab) {
		
		String regionName;
		
		if(responseCapab!=null && 
				responseCapab.getRegulatoryCapabilities()!=null &&
				responseCapab.getRegulatoryCapabilities().getCommunicationsStandard()!=null){
			switch(responseCapab.getRegulatoryCapabilities().getCommunicationsStandard().intValue()){
			case 1:
				regionName = "US_FCC_Part_15";
				break;
			case 2:
				regionName = "ETSI_302_208";
				break;
			case 3:
				regionName = "ETSI_300_220";
				break;
			case 4:
				regionName = "Australia_LIPD_1W";
				break;
			case 5:
				regionName = "Australia_LIPD_4W";
				break;
			case 6:
				regionName = "Japan_ARIB_STD_T89";
				break;
			case 7:
				regionName = "Hong_Kong_OFTA_1049";
				break;
			case 8:
				regionName = "Taiwan_DGT_LP0002";
				break;
			case 9:
				regionName = "Korea_MIC_Article_5_2";
				break;
			default:
				//We have no information to discriminate
				regionName = "Unspecified";
			}

		} else{
			Logger.debug("UHF Capab. Error: RegulatoryCapabilities.CommunicationsStandard");
			regionName = "Unspecified";
		}
		return regionName;
	}

	/**
	 * Connection errors are only logged, and only at debug level; nothing is disconnected or
	 * retried here.
	 */
	@Override
	public void errorOccured(String errorMessage) {
		if(Logger.isDebugEnabled()) {
			Logger.debug(ABSLLRP + " error occured. Error message: " + errorMessage);
		}
	}

	/**
	 * Dispatches by message type through independent checks: keepalives are acknowledged, reader
	 * event notifications become GPI events, and tag reports become barcodes. Other types are
	 * ignored.
	 */
	@Override
	public void messageReceived(LLRPMessage message) {
	
		if (message instanceof KEEPALIVE) {
			handleKeepAliveMsg(message.getMessageID());
		}
		
		if (message.getTypeNum() == READER_EVENT_NOTIFICATION.TYPENUM) {
			receiveReaderEventNotification(message);
		}

		if (message.getTypeNum() == RO_ACCESS_REPORT.TYPENUM) {
			receiveBarcodeEvent(message);
		}
	}

	/**
	 * Refreshes the liveness timestamp before acknowledging and echoes the incoming message id, so
	 * the ACK matches the keepalive it answers.
	 */
	private void handleKeepAliveMsg(UnsignedInteger messageID) {
		
		this.keepAliveTime=LocalDateTime.now();
		
		KEEPALIVE_ACK keepAliveAck = new KEEPALIVE_ACK();

		keepAliveAck.setMessageID(messageID);

		this.reader.send(keepAliveAck);

	}
	
	/**
	 * True only when the last keepalive, or the connect if none arrived yet, was less than 3000 ×
	 * 3 = 9000 ms ago: 8 s gives true and 9 s gives false. The socket state is not consulted.
	 */
	public boolean isReaderConnected() {
		return this.keepAliveTime != null && (ChronoUnit.MILLIS.between(this.keepAliveTime, LocalDateTime.now()) < (KEEPALIVE_PERIODIC_TRIGGER_VALUE*MISSED_KEEPALIVE_THRESHOLD));
	}

	/**
	 * For each tag carrying an EPC, builds an upper-case string, applies the RSSI filters and
	 * passes survivors to receiveBarcode for deduplication.
	 */
	private void receiveBarcodeEvent(LLRPMessage message) {
		RO_ACCESS_REPORT report = (RO_ACCESS_REPORT) message;

		List<TagReportData> tags = report.getTagReportDataList();

		for (TagReportData tag : tags) { 

			if (tag!=null && tag.getEPCParameter()!=null) { 
				LLRPParameter epcp = (LLRPParameter) tag.getEPCParameter();
	
				String epcString = getEPCString(epcp);
				// Upper-casing keeps the deduplication set from treating the same EPC in different
				// letter case as two barcodes.
				String barcodeStr = String.valueOf(epcString).toUpperCase();
				
				if(tagFilterListRSSIOffset!=null){
					boolean valid = true;
					// Only the first filter whose prefix matches is applied; a tag is dropped when
					// peak RSSI minus the offset is below -70. Example: RSSI -65 with offset 10
					// gives -75 and is dropped, while offset -10 gives -55 and is kept. Tags
					// matching no prefix are kept.
					for(UHFTagFilter filter : tagFilterListRSSIOffset){
						if(barcodeStr.startsWith(filter.getScanPrefixFilter())){
							if(tag.getPeakRSSI().getPeakRSSI().toInteger() - filter.getRSSIOffset() < -70){
								valid = false;
							}
							break;
						}
					}
					if(!valid){
						continue;
					}

				}
				
				if(Logger.isDebugEnabled()) {
					Logger.debug(ABSLLRP + "Barcode received "+ barcodeStr);
				}
			
				
				
				receiveBarcode(barcodeStr);
			}
		}		
	}

	/**
	 * Only GPI events are forwarded, with port number and new state; other notification contents
	 * are ignored.
	 */
	private void receiveReaderEventNotification(LLRPMessage message) {
		
		
		if(((READER_EVENT_NOTIFICATION) message).getReaderEventNotificationData().getGPIEvent()!=null) {
			
			ABSGPIChangeEvent event = new ABSGPIChangeEvent();
			
			event.setPort(((READER_EVENT_NOTIFICATION) message).getReaderEventNotificationData().getGPIEvent().getGPIPortNumber().intValue());
			event.setState(((READER_EVENT_NOTIFICATION) message).getReaderEventNotificationData().getGPIEvent().getGPIEvent().toBoolean());
			
			notifyGpiListeners(event);
			
		}
		
	}

	/**
	 * EPC_96 values are left-padded to 24 characters, EPCData values pass through unpadded, and
	 * any other parameter type yields the empty string, which is still passed on like any EPC.
	 */
	private String getEPCString(LLRPParameter epcp) {
		String epcString="";
		if(epcp.getName().equals(EPC_96_NAME)) {
			EPC_96 epc96 = (EPC_96) epcp;
			epcString= epc96.getEPC().toString();
			
			if(epcString.length()<EPC_96_MAX_LENGTH) {
				epcString=ABSUtil.LeftPad(epcString, EPC_96_MAX_LENGTH, CHAR_FILL);
			}
		}else if(epcp.getName().equals(EPC_DATA_NAME)) {
			EPCData epcData = (EPCData)epcp;
			epcString= epcData.getEPC().toString();
		}
		return epcString;
	}

	
	/**
	 * Set.add returns false for an EPC already seen since the last clear, so repeated reads of the
	 * same tag notify no one.
	 */
	private void receiveBarcode(String barcodeStr) {
		if(this.barcodeSet.add(barcodeStr)) {
			notifyBarcodeListeners(barcodeStr);
		}
	}

	private void notifyBarcodeListeners(String barcodeStr)
	{
		// forEach on a synchronized list holds the list's lock while each listener runs, so add
		// and remove calls from other threads wait until notification finishes.
		barcodeListeners.forEach(bl->bl.barcodeReceived(barcodeStr));
	}
	
	private void notifyGpiListeners(ABSGPIChangeEvent event)
	{
		gpiChangeListeners.forEach(gl-> gl.stateGPIChanged(event));
	}

	public int getTimeoutMilliSeconds() {
		return timeoutMilliSeconds;
	}

	/**
	 * Takes effect for later transacts and for the next connect, which hands the value to the new
	 * connector.
	 */
	public void setTimeoutMilliSeconds(int timeoutMilliSeconds) {
		this.timeoutMilliSeconds = timeoutMilliSeconds;
	}

	public boolean isEnableLowDutyCycle() {
		return enableLowDutyCycle;
	}

	/**
	 * Read when the ROSpec is built, so a change applies from the next addROSpec, for example in
	 * configureReader.
	 */
	public void setEnableLowDutyCycle(boolean enableLowDutyCycle) {
		this.enableLowDutyCycle = enableLowDutyCycle;
	}

	public WorkstationUHFReader getWorkstationUHFReader() {
		return workstationUHFReader;
	}

	/**
	 * Must be set before reconnectReader is called, and before configureReader for the configured
	 * spec to be used.
	 */
	public void setWorkstationUHFReader(WorkstationUHFReader workstationUHFReader) {
		this.workstationUHFReader = workstationUHFReader;
	}

	public List<UHFTagFilter> getTagFilterListRSSIOffset() {
		return tagFilterListRSSIOffset;
	}

	/**
	 * Read on every tag report, so a new list applies to the next report; null turns filtering
	 * off.
	 */
	public void setTagFilterListRSSIOffset(List<UHFTagFilter> tagFilterListRSSIOffset) {
		this.tagFilterListRSSIOffset = tagFilterListRSSIOffset;
	}

	public void addABSGpiListener(ABSGPIChangeListener gpiListener)
	{
		this.gpiChangeListeners.add(gpiListener);
	}

	public void removeABSGpiListener(ABSGPIChangeListener gpiListener)
	{
		this.gpiChangeListeners.remove(gpiListener);
	}

	public void addBarcodeListener(ABSBarcodeListener barcodeListener)
	{
		this.barcodeListeners.add(barcodeListener);
	}

	public void removeBarcodeListener(ABSBarcodeListener barcodeListener)
	{
		this.barcodeListeners.remove(barcodeListener);
	}
	
/**
 * Does nothing unless debug logging is on; otherwise it logs success, or the message plus the
 * reader's error description.
 */
private void logResponse(LLRPStatus status, String message) {
		
		if(!Logger.isDebugEnabled()) {
			return;
		}
		
		StatusCode statusCode = status.getStatusCode();

		if (new StatusCode(StatusCode.M_Success).equals(statusCode)) {
			Logger.debug(ABSLLRP + "Successfully " + message);
		}
		else {
			Logger.debug(ABSLLRP + "Error " + message + " " + status.getErrorDescription().toString());
		}
	}

	/**
	 * Sent without waiting for a reply and with ROSPEC_ID as its message id; it releases events
	 * and reports the reader held because of the hold flag set in enableGPIEvents.
	 */
	public void sendEnableEventsAndReportsMessage() {
		
		ENABLE_EVENTS_AND_REPORTS enableEventsAndReportsMsg = new ENABLE_EVENTS_AND_REPORTS();
		
		enableEventsAndReportsMsg.setMessageID(new UnsignedInteger(ROSPEC_ID));
		reader.send(enableEventsAndReportsMsg);
		
	}
}
