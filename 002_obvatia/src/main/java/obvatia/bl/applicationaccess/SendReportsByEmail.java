/*
 * Subclasses supply the report type, the entities to mail for a plant and how an entity is marked
 * as sent. The scheduler calls initialize and then run. run configures the printing engine and the
 * mail properties, opens the log and loops over the entities. Each entity is mailed and committed
 * in its own try, so one failure does not stop the others.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Base of the plant processes that mail a report per entity. For each entity getDataToProcess gives for the plant,
 * the report of getReportType() (prompt {?PARAM_ID}: the entity's id) is rendered by the report server and mailed as
 * an attachment to the entity's address through the SMTP host of server.properties; then updateEmailStatusToSent.
 * An entity whose report or mail fails is logged and stays for the next run.
 */
public abstract class SendReportsByEmail implements MethodObject {

	protected HelperService helperService;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	/**
	 * This field is set only by initialize. run reads the plant, the process, the last run and the
	 * log job from it, so initialize must come first.
	 */
	private PlantProcess plantProcess;

	protected abstract ReportType getReportType();

	protected abstract ArrayList<POEmailEntity> getDataToProcess(long plantId) throws Exception;

	protected abstract ArrayList<POEmailEntity> getDataToProcessFromClient(ArrayList persObjIds) throws Exception;

	protected abstract void updateEmailStatusToSent(long persistentObjectId) throws Exception;

	@Override
	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	@Override
	public void run() throws Exception {
		// The shared printing engine is pointed at this server's configured report server on every
		// run, before any report is rendered.
		ServerMgr serverMgr = ServerMgr.getInstance();
		PrintingEngineManager printing = PrintingEngineManager.getInstance();
		printing.setReportServerName(serverMgr.getReportServerHost());
		printing.setReportServerRMIport(serverMgr.getReportServerRMIPort());
		printing.setReportServerPort(serverMgr.getReportServerHttpPort());
		// The SMTP properties are built once per run and reused for every entity's message
		// session.
		Properties mailProperties = new Properties();
		mailProperties.put("mail.smtp.host", serverMgr.getServerProperty("SMTPHost"));
		mailProperties.put("mail.smtp.port", serverMgr.getServerProperty("SMTPPort"));
		ReportType reportType = getReportType();

		// Opening the log writes its first line with the log job, which the scheduler has already
		// set. An IOException here ends the run before any mail is sent.
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(),
				ABSUtil.getTimestampToString(plantProcess.getLastRun()), "", 0, plantProcess.getAbsLogProcessJob().getID(),
				ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant()), null);
		try {
			// getDataToProcess is called once. If it throws, the finally block still closes the
			// log and the exception reaches the scheduler.
			for (POEmailEntity entity : getDataToProcess(plantProcess.getPlant().getID())) {
				try {
					ReportEngineNew report = new ReportEngineNew(reportType.getReportName());
					report.setParameter("{?PARAM_ID}", String.valueOf(entity.getPersistentObjectId()));
					MimeBodyPart attachment = new MimeBodyPart();
					// The rendered report bytes are attached as text/plain under the report's name
					// with .rpt replaced by .txt, for example ContainerUsage.rpt becomes
					// ContainerUsage.txt.
					attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(printing.getReport(report), "text/plain")));
					attachment.setFileName(reportType.getReportName().replace(".rpt", ".txt"));
					MimeBodyPart text = new MimeBodyPart();
					text.setText(reportType.getSubject() + ": see the attachment.");
					MimeMessage message = new MimeMessage(Session.getInstance(mailProperties));
					message.setFrom(new InternetAddress(serverMgr.getServerProperty("MailFrom")));
					// InternetAddress.parse accepts a comma-separated list, so one entity's
					// address can name several recipients.
					message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(entity.getEmailAddress()));
					message.setSubject(reportType.getSubject());
					message.setContent(new MimeMultipart(text, attachment));
					Transport.send(message);

					// The status is updated only after Transport.send returns. It is committed per
					// entity, so entities that were already sent keep their status if a later one
					// fails.
					updateEmailStatusToSent(entity.getPersistentObjectId());
					Transaction.commit();
					log.addMessageLinePlusNewLine(res.getString("msgSendReportsByEmail_sent") + " " + entity.getEmailAddress());
				} catch (Exception e) {
					// The rollback undoes only this entity's uncommitted work. Level 3 marks the
					// log line as ERROR.
					Transaction.rollback();
					log.addMessageLinePlusNewLine(res.getString("msgSendReportsByEmail_notSent") + " "
							+ entity.getEmailAddress() + ": " + e.getMessage(), 3);
					ExceptionHandlerServer.handle(e, reportType.getSubject() + " not mailed to " + entity.getEmailAddress());
				}
			}
		} finally {
			log.end();
		}
	}
}
