package obvatia.bl.uhf;

import obvatia.bl.ServerMgr;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.uhf.IPDUHFReaderStatus;
import obvatia.dal.uhf.IPDUhfReaderConfiguration;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.ProductionProcessBufferDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.springframework.stereotype.Service;

/**
 * The UHF readers' statuses and the mails about their changes, and the UHF monitor's production process buffers.
 */
@Service
public class UhfService {

	private static final String HOURS_AGO = "FLOOR(DATEDIFF('MINUTE', S.SCAN_TIMESTAMP, LOCALTIMESTAMP) / 60)";

	private transient IPDUHFReaderStatus pdUhfReaderStatus;

	private transient IPDUhfReaderConfiguration pdUhfReaderConfiguration;

	private transient IPDSystemSetting pdSystemSetting;

	/** Stores the reader configuration's new status: in its status row, or in a new one when it has none yet. */
	public void updateStatusForUhfReaderConfiguration(UHFReaderStatus uhfReaderStatus, long uhfReaderConfigurationID, int status)
			throws ServerArchipelException {
		if (uhfReaderStatus == null) {
			UHFReaderStatus newStatus = new UHFReaderStatus();
			newStatus.setUhfReaderConfiguration(new UhfReaderConfiguration(uhfReaderConfigurationID));
			newStatus.setStatus(status);
			pdUhfReaderStatus.create(newStatus);
		} else {
			uhfReaderStatus.setStatus(status);
			pdUhfReaderStatus.update(uhfReaderStatus);
		}
	}

	/**
	 * Mails the reader's plant (its system setting's address) that the reader failed or is connected again, through
	 * the SMTP host and port of server.properties; a failure to send is only logged.
	 */
	public void sendEmailForUhfReaderStatusChange(long uhfReaderConfigurationID, boolean statusChangedToFailure)
			throws ServerArchipelException {
		UhfReaderConfiguration reader = new UhfReaderConfiguration(uhfReaderConfigurationID);
		pdUhfReaderConfiguration.load(reader);
		String address = pdSystemSetting.getUhfReaderStatusEmailAddress(reader.getPlant().getID());
		if (address == null) {
			ExceptionHandlerServer.addToLog("No address for mails about UHF reader " + reader.getDescription());
			return;
		}
		String text = "UHF reader " + reader.getDescription() + " (" + reader.getIpAddress() + ":" + reader.getPortNumber()
				+ ") " + (statusChangedToFailure ? "failed" : "is connected again");
		ServerMgr serverMgr = ServerMgr.getInstance();
		Properties properties = new Properties();
		properties.put("mail.smtp.host", serverMgr.getServerProperty("SMTPHost"));
		properties.put("mail.smtp.port", serverMgr.getServerProperty("SMTPPort"));
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(properties));
			message.setFrom(new InternetAddress(serverMgr.getServerProperty("MailFrom")));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(address));
			message.setSubject(text);
			message.setText(text + " at " + new Timestamp(System.currentTimeMillis()) + ".");
			Transport.send(message);
		} catch (MessagingException e) {
			ExceptionHandlerServer.handle(e, "Mail about UHF reader " + reader.getDescription() + " not sent");
		}
	}

	/**
	 * The plant's production process buffers: the items (not containers) whose last scan was in the last hours of
	 * the filter, counted per transaction type of that scan, under the number of whole hours since it (0 = within the
	 * last hour).
	 */
	public Map<Integer, List<ProductionProcessBufferDTO>> findProductionProcessBuffersPerPlant(long plantID,
			FilterOptionsMonitorSelectionDTO filterOptions) throws ServerArchipelException {
		Map<Integer, List<ProductionProcessBufferDTO>> buffers = new TreeMap<>();
		try (PreparedStatement ps = Transaction.getConnection().prepareStatement(
				"SELECT " + HOURS_AGO + ", S.TRANSACTION_TYPE_ID, COUNT(*) FROM SCAN S"
						+ " JOIN WORKSTATION W ON W.ID = S.WORKSTATION_ID JOIN BUSINESS_UNIT B ON B.ID = W.BUSINESS_UNIT_ID"
						+ " WHERE B.PLANT_ID = ? AND S.CONTAINER_TAG = 0 AND " + HOURS_AGO + " < ?"
						+ " AND S.SCAN_TIMESTAMP = (SELECT MAX(L.SCAN_TIMESTAMP) FROM SCAN L WHERE L.ID_CODE = S.ID_CODE)"
						+ " GROUP BY " + HOURS_AGO + ", S.TRANSACTION_TYPE_ID ORDER BY 1, 2")) {
			ps.setLong(1, plantID);
			ps.setInt(2, filterOptions.getNumberOfHours());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					buffers.computeIfAbsent(rs.getInt(1), hours -> new ArrayList<>())
							.add(new ProductionProcessBufferDTO(rs.getLong(2), rs.getInt(3)));
				}
			}
		} catch (SQLException e) {
			throw new ServerArchipelException(e.getMessage());
		}
		return buffers;
	}
}
