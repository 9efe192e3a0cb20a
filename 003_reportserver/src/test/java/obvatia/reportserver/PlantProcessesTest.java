/*
 * Runs the application server (Main.start) and the report server in this JVM, with a GreenMail
 * SMTP server on a free port, then triggers the scheduler's plant processes by backdating their
 * last run. Setup first writes server.properties and reportserver.properties under abs.home, since
 * both servers read them when they start. It also copies the create-database scripts and deletes
 * the old database file, log and printed output. Tests check the printed files, received mails,
 * database columns and the process log, then run each process again to see that it does no repeat
 * work.
 */
package obvatia.reportserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Stream;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import obvatia.bl.Main;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.inet.report.Engine;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The application server's plant processes, run by its scheduler, against the report server and a mail server,
 * all in this JVM on a fresh sample database in the test home.
 */
class PlantProcessesTest {

	/**
	 * AUTO_SERVER=TRUE lets several connections share the file database while it is open; the
	 * tests read through their own connections alongside the servers.
	 */
	private static final String DB_URL = "jdbc:h2:./data/abs;MODE=Oracle;AUTO_SERVER=TRUE";

	/**
	 * abs.home must be set before the class loads, otherwise Path.of(null) throws; ABSFolders
	 * reads the same property, so the config, log and sqlscripts folders resolve under HOME.
	 */
	private static final Path HOME = Path.of(System.getProperty("abs.home"));

	private static GreenMail mailServer;

	private static int reportServerPort;

	/**
	 * Binding port 0 lets the OS choose a free port; the socket is closed again and only the
	 * number is kept.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@BeforeAll
	static void start() throws Exception {
		mailServer = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		reportServerPort = freePort();
		Files.createDirectories(HOME.resolve("config"));
		String database = "DBConnectionURL=" + DB_URL + "\nDBUser=ABS\nDBPassword=abs\n";
		// ReportServerHttpPort must equal the HttpPort written to reportserver.properties, so that
		// the application server reaches the report server started below; OracleHome points at
		// stubs/sqlplus, three folders above HOME.
		Files.writeString(HOME.resolve("config/server.properties"), database + "NSServer=127.0.0.1\nNSPort=" + freePort()
				+ "\nAppServerCluster=TEST\nSMTPHost=127.0.0.1\nSMTPPort=" + mailServer.getSmtp().getPort() + "\nMailFrom=abs@localhost\n"
				+ "ReportServerHost=127.0.0.1\nReportServerRMIPort=" + freePort() + "\nReportServerHttpPort=" + reportServerPort + "\n"
				+ "OracleHome=" + HOME.resolve("../../../stubs/sqlplus").normalize() + "\nDBUpdateType=script\n");
		Files.createDirectories(HOME.resolve("sqlscripts/completed"));
		Files.createDirectories(HOME.resolve("sqlscripts/log"));
		// ReportFolder is two folders above HOME, in reports; printed reports land in HOME/output,
		// which printed() lists.
		Files.writeString(HOME.resolve("config/reportserver.properties"), database + "HttpPort=" + reportServerPort
				+ "\nReportFolder=../../reports\nOutputFolder=output\n");
		Path scripts = HOME.resolve("sqlscripts/createdatabase");
		Files.createDirectories(scripts);
		// Copies the create-database scripts of the 002_obvatia module, replacing any left over
		// from an earlier run.
		try (Stream<Path> sources = Files.list(HOME.resolve("../../../002_obvatia/sqlscripts/createdatabase"))) {
			for (Path script : (Iterable<Path>) sources::iterator) {
				Files.copy(script, scripts.resolve(script.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Removing the database file and the pick-order log, and emptying output, lets the tests
		// expect exactly one printed file and a log holding only this run.
		Files.deleteIfExists(HOME.resolve("data/abs.mv.db"));
		Files.deleteIfExists(HOME.resolve("log/PrintPickOrders.log"));
		if (Files.isDirectory(HOME.resolve("output"))) {
			for (Path old : printed()) {
				Files.delete(old);
			}
		}
		// Order matters: both configuration files must exist before these calls read them, and
		// MainReportServer.main also starts the HTTP listener on reportServerPort.
		Main.start();
		MainReportServer.main(new String[0]);
	}

	@AfterAll
	static void stop() {
		Main.stop();
		mailServer.stop();
	}

	private static Object value(String sql) throws SQLException {
		try (Connection c = DriverManager.getConnection(DB_URL, "ABS", "abs"); ResultSet rs = c.createStatement().executeQuery(sql)) {
			// With no rows, rs.next() returns false and getObject throws an SQLException.
			rs.next();
			return rs.getObject(1);
		}
	}

	/** Moves the plant process's last run back by a day and waits for the scheduler to run it. */
	private static void runPlantProcess(int id) throws Exception {
		// A change in ABS_LOG_PROCESS_JOB_ID is taken as the sign of a new run of the process.
		Object job = value("SELECT ABS_LOG_PROCESS_JOB_ID FROM PLANT_PROCESS WHERE ID = " + id);
		try (Connection c = DriverManager.getConnection(DB_URL, "ABS", "abs")) {
			c.createStatement().executeUpdate("UPDATE PLANT_PROCESS SET LAST_RUN = DATEADD('DAY', -1, LAST_RUN) WHERE ID = " + id);
		}
		// Polls every 200 ms, for at most 100 rounds (about 20 seconds), and stops as soon as the
		// job id differs.
		for (int i = 0; i < 100 && Objects.equals(job, value("SELECT ABS_LOG_PROCESS_JOB_ID FROM PLANT_PROCESS WHERE ID = " + id)); i++) {
			Thread.sleep(200);
		}
		assertTrue(!Objects.equals(job, value("SELECT ABS_LOG_PROCESS_JOB_ID FROM PLANT_PROCESS WHERE ID = " + id)), "no run");
	}

	private static List<Path> printed() throws IOException {
		try (Stream<Path> files = Files.list(HOME.resolve("output"))) {
			// The stream from Files.list must be closed, so the paths are collected into a list
			// inside the try block.
			return files.toList();
		}
	}

	@Test
	void printsThePickOrdersOfWorkOrdersOlderThanFiveMinutesOnce() throws Exception {
		// Process 1 prints pick orders: the test expects one file for WO-0001 only, WO-0001
		// stamped as printed, WO-0002 left unstamped, REPORT_PARAM empty afterwards and the run
		// written to the log.
		runPlantProcess(1);

		assertEquals(1, printed().size());
		String page = Files.readString(printed().get(0));
		assertTrue(page.startsWith("Pick order\nReport: PickOrder.rpt\n"), page);
		assertTrue(page.contains("\nWO-0001 | Bed linen ward 3 | ") && page.contains(" | EN | English\n"), page);
		assertTrue(!page.contains("WO-0002") && page.contains("\n1 row(s)"), page);
		assertNotNull(value("SELECT EXTERNALPRINTTIMESTAMP FROM WORKORDER WHERE ID = 1"));
		assertNull(value("SELECT EXTERNALPRINTTIMESTAMP FROM WORKORDER WHERE ID = 2"));
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM REPORT_PARAM")).longValue());
		String log = Files.readString(HOME.resolve("log/PrintPickOrders.log"));
		assertTrue(log.contains(" Print pick orders of the work orders created up to 5 minutes ago\n")
				&& log.contains(" Process started on: ") && log.contains(" printing ok WO-0001\n"), log);

		// A second run must print no new file, and its log must end with "nothing found to print".
		runPlantProcess(1);
		assertEquals(1, printed().size());
		assertTrue(Files.readString(HOME.resolve("log/PrintPickOrders.log")).endsWith(" nothing found to print\n"));
	}

	@Test
	void mailsTheContainerUsageReportOfEachWaitingStopToItsCustomer() throws Exception {
		// Process 2 mails a container usage report: one mail to the customer with
		// ContainerUsage.txt as its second part, STOP 1's status set to 3 and ROUTECONTROL 1's
		// flag set back to 0.
		runPlantProcess(2);

		MimeMessage[] mails = mailServer.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("linen@hospital.localhost", mails[0].getAllRecipients()[0].toString());
		assertEquals("Container usage report", mails[0].getSubject());
		MimeMultipart parts = (MimeMultipart) mails[0].getContent();
		assertEquals("ContainerUsage.txt", parts.getBodyPart(1).getFileName());
		String report = GreenMailUtil.getBody(parts.getBodyPart(1)).replace("\r\n", "\n");
		assertTrue(report.startsWith("Container usage\n") && report.contains("\nCity Hospital | ") && report.contains(" | 12 | 9\n"), report);
		assertEquals(3, ((Number) value("SELECT EMAILSTATUSCNTUSAGERPT FROM STOP WHERE ID = 1")).intValue());
		assertEquals(0, ((Number) value("SELECT EMAILCNTUSAGERPT FROM ROUTECONTROL WHERE ID = 1")).intValue());

		// A second run must send no further mail.
		runPlantProcess(2);
		assertEquals(1, mailServer.getReceivedMessages().length);
	}

	@Test
	void anUnknownReportIsNotFoundAndAFinishedEngineLeavesTheOpenedReports() throws Exception {
		PrintingEngineManager printing = PrintingEngineManager.getInstance();
		printing.setReportServerName("127.0.0.1");
		printing.setReportServerPort(reportServerPort);
		// The report server answers a report name it does not know with an IOException carrying
		// this message.
		assertEquals("Report not found !", assertThrows(IOException.class, () -> printing.print(new ReportEngineNew("Missing.rpt"))).getMessage());

		Properties request = new Properties();
		// The report is given as a URL in another folder, but the opened-report entry shows only
		// the file name ContainerUsage.rpt; promptPARAM_ID becomes the engine's prompt PARAM_ID.
		request.setProperty("report", "file:/elsewhere/ContainerUsage.rpt");
		request.setProperty("dbsysusername", "tester");
		request.setProperty("promptPARAM_ID", "1");
		// Creating an engine through the factory adds one opened-report entry; running it to the
		// end must leave the list empty again.
		Engine engine = new ABSEngineFactory().createEngine(request);
		assertEquals(1, printing.getOpenedReports().size());
		assertTrue(printing.getOpenedReports().get(0).contains("ContainerUsage.rpt User: tester  at: "), printing.getOpenedReports().get(0));
		assertTrue(new String(engine.execute()).contains("\nCity Hospital | "));
		assertEquals(List.of(), printing.getOpenedReports());
	}
}
