// Stand-in for an Impinj Speedway RFID reader (a device), written from the concentrator's calls (RFIDReader,
// ABSLLRPConnector, MultiReader, ReaderConsoleSSH, SpeedWayConnectCheckerRunnable).
package standin.reader;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.llrp.ltk.generated.enumerations.*;
import org.llrp.ltk.generated.messages.*;
import org.llrp.ltk.generated.parameters.*;
import org.llrp.ltk.net.LLRPProtocolCodecFactory;
import org.llrp.ltk.types.*;

/**
 * The reader's LLRP side: a MINA 2 server with the LLRP binary codec. Like a real reader, its setup (keepalive
 * period, the ROSpec and whether it is started) belongs to the reader and outlives a connection. Keepalives go to
 * every open connection, tag reports to the newest one. Every request is answered with its response and a Success
 * status.
 */
final class LlrpReader extends IoHandlerAdapter {

	private static final int VENDOR_IMPINJ = 25882;
	private static final int IMPINJ_ENABLE_EXTENSIONS = 21;
	private static final int IMPINJ_ENABLE_EXTENSIONS_RESPONSE = 22;
	/** Speedway R420 */
	private static final int MODEL_NAME = 2001002;
	static final String MODEL = "Speedway R420";
	static final String FIRMWARE = "5.14.0.240";
	private static final int ANTENNAS = 4;
	private static final int CONNECTED_ANTENNAS = 2;
	private static final int[] FREQUENCIES_KHZ = { 865700, 866300, 866900, 867500 };
	private static final int[] MODES = { 0, 1, 2, 3, 1000, 1002 };
	private static final int DEFAULT_PEAK_RSSI = -50;

	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private final AtomicLong messageIds = new AtomicLong(1);
	private final List<String> fileEpcs;

	private ScheduledFuture<?> keepalives;
	private volatile long roSpecId;
	private volatile boolean started;

	LlrpReader(int port, List<String> fileEpcs) throws Exception {
		this.fileEpcs = fileEpcs;
		acceptor.setReuseAddress(true);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new LLRPProtocolCodecFactory(1)));
		acceptor.setHandler(this);
		acceptor.bind(new InetSocketAddress(port));
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		SpeedwayReaderStandIn.log("connection opened from " + session.getRemoteAddress());
		ReaderEventNotificationData data = new ReaderEventNotificationData();
		data.setTimestamp(utcNow());
		ConnectionAttemptEvent event = new ConnectionAttemptEvent();
		// This stub accepts every connection with a successful connection attempt event. A
		// Speedway reader takes one client connection at a time and reports a second attempt as
		// failed.
		event.setStatus(new ConnectionAttemptStatusType(ConnectionAttemptStatusType.Success));
		data.setConnectionAttemptEvent(event);
		READER_EVENT_NOTIFICATION notification = new READER_EVENT_NOTIFICATION();
		notification.setReaderEventNotificationData(data);
		send(session, notification);
	}

	@Override
	public void sessionClosed(IoSession session) {
		SpeedwayReaderStandIn.log("connection closed from " + session.getRemoteAddress());
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		SpeedwayReaderStandIn.log("connection error: " + cause);
	}

	@Override
	public void messageReceived(IoSession session, Object object) throws Exception {
		LLRPMessage request = (LLRPMessage) object;
		if (request instanceof KEEPALIVE_ACK) {
			return;
		}
		if (request instanceof CUSTOM_MESSAGE) {
			CUSTOM_MESSAGE custom = (CUSTOM_MESSAGE) request;
			if (custom.getVendorIdentifier().intValue() == VENDOR_IMPINJ
					&& custom.getMessageSubtype().intValue() == IMPINJ_ENABLE_EXTENSIONS) {
				SpeedwayReaderStandIn.log("Impinj extensions enabled");
				CUSTOM_MESSAGE answer = new CUSTOM_MESSAGE();
				answer.setMessageID(request.getMessageID());
				answer.setVendorIdentifier(new UnsignedInteger(VENDOR_IMPINJ));
				answer.setMessageSubtype(new UnsignedByte(IMPINJ_ENABLE_EXTENSIONS_RESPONSE));
				answer.setData(new BytesToEnd_HEX(success().encodeBinary()));
				session.write(answer);
			} else {
				SpeedwayReaderStandIn.log("custom message of vendor " + custom.getVendorIdentifier() + " subtype "
						+ custom.getMessageSubtype() + " ignored");
			}
			return;
		}
		String responseName = request.getResponseType();
		if (responseName == null || responseName.isEmpty()) {
			SpeedwayReaderStandIn.log(request.getName() + " received");
			return;
		}
		LLRPMessage response = (LLRPMessage) Class.forName("org.llrp.ltk.generated.messages." + responseName)
				.getDeclaredConstructor().newInstance();
		response.setMessageID(request.getMessageID());
		// Every request that has a response type gets a Success status here, even a START_ROSPEC
		// or DELETE_ROSPEC for an ID that was never added. A real LLRP reader answers such
		// requests with an error status.
		response.getClass().getMethod("setLLRPStatus", LLRPStatus.class).invoke(response, success());
		apply(request, response);
		session.write(response);
		if (request instanceof CLOSE_CONNECTION) {
			session.closeOnFlush();
		}
	}

	/**
	 * Carries out a request: logs it, changes the reader's setup and fills the response where it carries data.
	 */
	private void apply(LLRPMessage request, LLRPMessage response) {
		if (request instanceof ADD_ROSPEC) {
			roSpecId = ((ADD_ROSPEC) request).getROSpec().getROSpecID().toLong();
			SpeedwayReaderStandIn.log("ROSpec " + roSpecId + " added");
		} else if (request instanceof ENABLE_ROSPEC) {
			SpeedwayReaderStandIn.log("ROSpec " + ((ENABLE_ROSPEC) request).getROSpecID() + " enabled");
		} else if (request instanceof START_ROSPEC) {
			// A ROSpec starts here whether or not it was enabled first. On a real reader, starting
			// a ROSpec that is still disabled fails.
			started = true;
			SpeedwayReaderStandIn.log("ROSpec " + ((START_ROSPEC) request).getROSpecID() + " started");
			if (!fileEpcs.isEmpty()) {
				// the tags in the field, read once the concentrator has had a moment to listen
				timer.schedule(() -> fileEpcs.forEach(this::read), 1, TimeUnit.SECONDS);
			}
		} else if (request instanceof STOP_ROSPEC || request instanceof DISABLE_ROSPEC) {
			started = false;
			SpeedwayReaderStandIn.log(request instanceof STOP_ROSPEC ? "ROSpec " + ((STOP_ROSPEC) request).getROSpecID()
					+ " stopped" : "ROSpec " + ((DISABLE_ROSPEC) request).getROSpecID() + " disabled");
		} else if (request instanceof DELETE_ROSPEC) {
			long id = ((DELETE_ROSPEC) request).getROSpecID().toLong();
			if (id == 0 || id == roSpecId) {
				started = false;
				roSpecId = 0;
			}
			SpeedwayReaderStandIn.log(id == 0 ? "all ROSpecs deleted" : "ROSpec " + id + " deleted");
		} else if (request instanceof SET_READER_CONFIG) {
			setReaderConfig((SET_READER_CONFIG) request);
		} else if (request instanceof CLOSE_CONNECTION) {
			SpeedwayReaderStandIn.log("connection close requested");
		} else if (response instanceof GET_READER_CAPABILITIES_RESPONSE) {
			fillCapabilities((GET_READER_CAPABILITIES_RESPONSE) response);
			SpeedwayReaderStandIn.log("capabilities reported");
		} else if (response instanceof GET_READER_CONFIG_RESPONSE) {
			// The configuration is sent in full and with the same fixed values whatever the
			// request asks for. Values set through SET_READER_CONFIG never show in it, while a
			// real reader reports the settings it was given.
			fillConfiguration((GET_READER_CONFIG_RESPONSE) response);
			SpeedwayReaderStandIn.log("configuration reported");
		} else {
			SpeedwayReaderStandIn.log(request.getName() + " answered");
		}
	}

	private synchronized void setReaderConfig(SET_READER_CONFIG config) {
		if (config.getResetToFactoryDefault() != null && config.getResetToFactoryDefault().toBoolean()) {
			setKeepalivePeriod(0);
			SpeedwayReaderStandIn.log("reset to factory defaults (keepalive off)");
		}
		KeepaliveSpec keepaliveSpec = config.getKeepaliveSpec();
		if (keepaliveSpec != null) {
			// trigger type 1 is periodic; 0 switches keepalives off
			setKeepalivePeriod(keepaliveSpec.getKeepaliveTriggerType().intValue() == 1
					? keepaliveSpec.getPeriodicTriggerValue().toLong() : 0);
		}
		if (!config.getGPOWriteDataList().isEmpty()) {
			List<String> writes = new ArrayList<>();
			// GPO writes are only logged here. A real reader switches its outputs.
			for (GPOWriteData write : config.getGPOWriteDataList()) {
				writes.add("GPO " + write.getGPOPortNumber() + " = " + write.getGPOData().toBoolean());
			}
			SpeedwayReaderStandIn.log(String.join(", ", writes));
		}
		if (config.getReaderEventNotificationSpec() != null || !config.getGPIPortCurrentStateList().isEmpty()
				|| !config.getCustomList().isEmpty()) {
			SpeedwayReaderStandIn.log("events, GPIs or Impinj settings configured");
		}
	}

	private synchronized void setKeepalivePeriod(long periodMillis) {
		if (keepalives != null) {
			keepalives.cancel(false);
			keepalives = null;
		}
		if (periodMillis > 0) {
			keepalives = timer.scheduleAtFixedRate(() -> {
				for (IoSession session : acceptor.getManagedSessions().values()) {
					send(session, new KEEPALIVE());
				}
			}, periodMillis, periodMillis, TimeUnit.MILLISECONDS);
			SpeedwayReaderStandIn.log("keepalive period set to " + periodMillis + " ms");
		}
	}

	/**
	 * A tag read: {@code EPC [PeakRSSI]}. It goes to the concentrator as an RO_ACCESS_REPORT while a ROSpec is
	 * started and a connection is open; otherwise it is dropped.
	 */
	void read(String line) {
		String[] parts = line.trim().split("\\s+");
		String epc = parts[0];
		if (!epc.matches("[0-9A-Fa-f]+")) {
			SpeedwayReaderStandIn.log("EPC " + epc + " dropped: not hexadecimal");
			return;
		}
		IoSession session = newestSession();
		if (!started || session == null) {
			SpeedwayReaderStandIn.log("EPC " + epc + " dropped: no ROSpec started on a connection");
			return;
		}
		TagReportData tag = new TagReportData();
		if (epc.length() == 24) {
			EPC_96 epc96 = new EPC_96();
			epc96.setEPC(new Integer96_HEX(epc));
			tag.setEPCParameter(epc96);
		} else {
			EPCData epcData = new EPCData();
			epcData.setEPC(new BitArray_HEX(epc));
			tag.setEPCParameter(epcData);
		}
		AntennaID antenna = new AntennaID();
		// Every tag is reported on antenna 1. A real reader reports the antenna that saw the tag.
		antenna.setAntennaID(new UnsignedShort(1));
		tag.setAntennaID(antenna);
		PeakRSSI rssi = new PeakRSSI();
		rssi.setPeakRSSI(new SignedByte(parts.length > 1 ? Integer.parseInt(parts[1]) : DEFAULT_PEAK_RSSI));
		tag.setPeakRSSI(rssi);
		FirstSeenTimestampUTC firstSeen = new FirstSeenTimestampUTC();
		firstSeen.setMicroseconds(new UnsignedLong_DATETIME(System.currentTimeMillis() * 1000));
		tag.setFirstSeenTimestampUTC(firstSeen);
		RO_ACCESS_REPORT report = new RO_ACCESS_REPORT();
		report.addToTagReportDataList(tag);
		// Each read goes out at once as its own report, so the ROSpec's report spec is ignored. On
		// a real reader that spec decides when reports are sent and which fields they carry.
		send(session, report);
		SpeedwayReaderStandIn.log("EPC " + epc + " reported");
	}

	/** Closes every open LLRP connection (the console's {@code config rfid llrp connclose}): whether there was one. */
	boolean closeConnections() {
		List<IoSession> sessions = new ArrayList<>(acceptor.getManagedSessions().values());
		sessions.forEach(IoSession::closeNow);
		return !sessions.isEmpty();
	}

	/** The connection reports go to: the newest one open. */
	private IoSession newestSession() {
		IoSession newest = null;
		for (IoSession session : acceptor.getManagedSessions().values()) {
			if (session.isConnected() && (newest == null || session.getCreationTime() >= newest.getCreationTime())) {
				newest = session;
			}
		}
		return newest;
	}

	private void send(IoSession session, LLRPMessage message) {
		message.setMessageID(new UnsignedInteger(messageIds.getAndIncrement()));
		session.write(message);
	}

	private static LLRPStatus success() {
		LLRPStatus status = new LLRPStatus();
		status.setStatusCode(new StatusCode(StatusCode.M_Success));
		status.setErrorDescription(new UTF8String_UTF_8(""));
		return status;
	}

	private static UTCTimestamp utcNow() {
		UTCTimestamp timestamp = new UTCTimestamp();
		timestamp.setMicroseconds(new UnsignedLong_DATETIME(System.currentTimeMillis() * 1000));
		return timestamp;
	}

	private static void fillCapabilities(GET_READER_CAPABILITIES_RESPONSE response) {
		GeneralDeviceCapabilities general = new GeneralDeviceCapabilities();
		general.setMaxNumberOfAntennaSupported(new UnsignedShort(ANTENNAS));
		general.setCanSetAntennaProperties(new Bit(false));
		general.setHasUTCClockCapability(new Bit(true));
		general.setDeviceManufacturerName(new UnsignedInteger(VENDOR_IMPINJ));
		general.setModelName(new UnsignedInteger(MODEL_NAME));
		general.setReaderFirmwareVersion(new UTF8String_UTF_8(FIRMWARE));
		// index 1 is the reader's default (value 0); 2..42 are -70..-30 dBm (value + -80)
		for (int index = 1; index <= 42; index++) {
			ReceiveSensitivityTableEntry entry = new ReceiveSensitivityTableEntry();
			entry.setIndex(new UnsignedShort(index));
			entry.setReceiveSensitivityValue(new SignedShort(index == 1 ? 0 : 8 + index));
			general.addToReceiveSensitivityTableEntryList(entry);
		}
		for (int antenna = 1; antenna <= ANTENNAS; antenna++) {
			PerAntennaAirProtocol protocols = new PerAntennaAirProtocol();
			protocols.setAntennaID(new UnsignedShort(antenna));
			AirProtocolsArray ids = new AirProtocolsArray();
			ids.add(new AirProtocols(1));
			protocols.setProtocolID(ids);
			general.addToPerAntennaAirProtocolList(protocols);
		}
		GPIOCapabilities gpio = new GPIOCapabilities();
		gpio.setNumGPIs(new UnsignedShort(4));
		gpio.setNumGPOs(new UnsignedShort(4));
		general.setGPIOCapabilities(gpio);
		response.setGeneralDeviceCapabilities(general);

		LLRPCapabilities llrp = new LLRPCapabilities();
		llrp.setCanDoRFSurvey(new Bit(false));
		llrp.setCanReportBufferFillWarning(new Bit(true));
		llrp.setSupportsClientRequestOpSpec(new Bit(false));
		llrp.setCanDoTagInventoryStateAwareSingulation(new Bit(true));
		llrp.setSupportsEventAndReportHolding(new Bit(true));
		llrp.setMaxNumPriorityLevelsSupported(new UnsignedByte(1));
		llrp.setClientRequestOpSpecTimeout(new UnsignedShort(0));
		llrp.setMaxNumROSpecs(new UnsignedInteger(1));
		llrp.setMaxNumSpecsPerROSpec(new UnsignedInteger(32));
		llrp.setMaxNumInventoryParameterSpecsPerAISpec(new UnsignedInteger(1));
		llrp.setMaxNumAccessSpecs(new UnsignedInteger(1508));
		llrp.setMaxNumOpSpecsPerAccessSpec(new UnsignedInteger(8));
		response.setLLRPCapabilities(llrp);

		UHFBandCapabilities band = new UHFBandCapabilities();
		// index 1..81: 10.00..30.00 dBm in steps of 0.25 dBm
		for (int index = 1; index <= 81; index++) {
			TransmitPowerLevelTableEntry entry = new TransmitPowerLevelTableEntry();
			entry.setIndex(new UnsignedShort(index));
			entry.setTransmitPowerValue(new SignedShort(1000 + (index - 1) * 25));
			band.addToTransmitPowerLevelTableEntryList(entry);
		}
		FrequencyInformation frequencies = new FrequencyInformation();
		frequencies.setHopping(new Bit(false));
		FixedFrequencyTable fixed = new FixedFrequencyTable();
		UnsignedIntegerArray kHz = new UnsignedIntegerArray();
		for (int frequency : FREQUENCIES_KHZ) {
			kHz.add(new UnsignedInteger(frequency));
		}
		fixed.setFrequency(kHz);
		frequencies.setFixedFrequencyTable(fixed);
		band.setFrequencyInformation(frequencies);
		C1G2UHFRFModeTable modes = new C1G2UHFRFModeTable();
		for (int mode : MODES) {
			C1G2UHFRFModeTableEntry entry = new C1G2UHFRFModeTableEntry();
			entry.setModeIdentifier(new UnsignedInteger(mode));
			entry.setDRValue(new C1G2DRValue(1));
			entry.setEPCHAGTCConformance(new Bit(false));
			entry.setMValue(new C1G2MValue(mode < 4 ? mode : 2));
			entry.setForwardLinkModulation(new C1G2ForwardLinkModulation(2));
			entry.setSpectralMaskIndicator(new C1G2SpectralMaskIndicator(3));
			entry.setBDRValue(new UnsignedInteger(mode == 0 ? 640000 : 320000));
			entry.setPIEValue(new UnsignedInteger(1500));
			entry.setMinTariValue(new UnsignedInteger(6250));
			entry.setMaxTariValue(new UnsignedInteger(25000));
			entry.setStepTariValue(new UnsignedInteger(0));
			modes.addToC1G2UHFRFModeTableEntryList(entry);
		}
		band.addToAirProtocolUHFRFModeTableList(modes);
		RegulatoryCapabilities regulatory = new RegulatoryCapabilities();
		regulatory.setCountryCode(new UnsignedShort(0));
		regulatory.setCommunicationsStandard(new CommunicationsStandard(2));
		regulatory.setUHFBandCapabilities(band);
		response.setRegulatoryCapabilities(regulatory);
	}

	private static void fillConfiguration(GET_READER_CONFIG_RESPONSE response) {
		for (int antenna = 1; antenna <= ANTENNAS; antenna++) {
			AntennaProperties properties = new AntennaProperties();
			properties.setAntennaID(new UnsignedShort(antenna));
			properties.setAntennaConnected(new Bit(antenna <= CONNECTED_ANTENNAS));
			properties.setAntennaGain(new SignedShort(0));
			response.addToAntennaPropertiesList(properties);

			AntennaConfiguration configuration = new AntennaConfiguration();
			configuration.setAntennaID(new UnsignedShort(antenna));
			RFReceiver receiver = new RFReceiver();
			receiver.setReceiverSensitivity(new UnsignedShort(12)); // -60 dBm
			configuration.setRFReceiver(receiver);
			RFTransmitter transmitter = new RFTransmitter();
			transmitter.setHopTableID(new UnsignedShort(0));
			transmitter.setChannelIndex(new UnsignedShort(1));
			transmitter.setTransmitPower(new UnsignedShort(81));
			configuration.setRFTransmitter(transmitter);
			C1G2InventoryCommand inventory = new C1G2InventoryCommand();
			inventory.setTagInventoryStateAware(new Bit(false));
			C1G2RFControl rfControl = new C1G2RFControl();
			rfControl.setModeIndex(new UnsignedShort(1002));
			rfControl.setTari(new UnsignedShort(0));
			inventory.setC1G2RFControl(rfControl);
			C1G2SingulationControl singulation = new C1G2SingulationControl();
			TwoBitField session = new TwoBitField();
			session.set(0); // session 2
			singulation.setSession(session);
			singulation.setTagPopulation(new UnsignedShort(32));
			singulation.setTagTransitTime(new UnsignedInteger(0));
			inventory.setC1G2SingulationControl(singulation);
			configuration.addToAirProtocolInventoryCommandSettingsList(inventory);
			response.addToAntennaConfigurationList(configuration);
		}
	}
}
