/*
 * Runs direct invoicing of sample delivery notes over the bridge and checks the returned messages,
 * the progress counters and the rows written, read back through a separate JDBC connection. The
 * weekly underuse tests instead call the helper bean in this JVM and flatten its report and
 * invoice lists into strings. The server and the bridge proxy are created once in start for all
 * tests and stopped in stop, so every test writes into the same database. The first test invoices
 * notes 601 and 602 and then retries 601, so its second half depends on its first.
 */
package com.jalrovik.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.IInvoiceMgr;
import obvatia.bl.invgen.InvoiceParametersForDirectInvoiceEUDTO;
import obvatia.bl.invgen.ProxyPL;
import obvatia.bl.invgen.line.InvoiceLineUnderuseWeeklyHelper;
import obvatia.bl.plant.BusinessUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Direct invoices of the sample delivery notes through the remote bridge (InvoiceMgr), and the weekly underuse
 * lines of InvoiceLineUnderuseWeeklyHelper run in this JVM.
 */
class InvoiceMgrBridgeTest {

	private static IInvoiceMgr invoiceMgr;

	@BeforeAll
	static void start() throws Exception {
		// The free port given here becomes the SMTP port of the started server; startAndConnect
		// picks its own bridge port.
		invoiceMgr = ProxyUhfAppServer.createProxy(IInvoiceMgr.class, TestAppServer.startAndConnect(TestAppServer.freePort()));
	}

	@AfterAll
	static void stop() {
		// The database file stays after the stop; prepareHome deletes it on the next start.
		Main.stop();
	}

	/**
	 * Builds the parameters of a direct EU invoice for business unit 1 from the given note IDs and
	 * runs it on the server; with oneInvoiceForAll false each note gets its own invoice, as the
	 * second test checks.
	 */
	private static ProxyPL invoice(boolean oneInvoiceForAll, long... notes) throws Exception {
		InvoiceParametersForDirectInvoiceEUDTO params = new InvoiceParametersForDirectInvoiceEUDTO();
		params.setDialogcode("DIRECT_EU");
		params.setInvoiceBU(new BusinessUnit(1));
		params.setOneInvoiceForAll(oneInvoiceForAll);
		// The list has to be set before the loop, which adds the notes through getDeliveryNotes.
		params.setDeliveryNotes(new ArrayList<PackingNote>());
		for (long note : notes) {
			params.getDeliveryNotes().add(new PackingNote(note));
		}
		return invoiceMgr.generateDirectInvoices(params);
	}

	/** The rows of the query, each as its columns joined by blanks. */
	private static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection c = TestAppServer.database(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				List<String> columns = new ArrayList<>();
				// JDBC columns count from 1; a SQL NULL comes back as null and is joined as the
				// text "null".
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					columns.add(rs.getString(i));
				}
				rows.add(String.join(" ", columns));
			}
		}
		return rows;
	}

	/** The log named in the summary message: "... see <file>". */
	private static String logOf(String message) throws Exception {
		// Takes the text between the first '<' and the last '>' as the path; a message without '>'
		// gives substring an end of -1, which throws and fails the test.
		return Files.readString(Path.of(message.substring(message.indexOf('<') + 1, message.lastIndexOf('>'))));
	}

	@Test
	void oneInvoiceForAllNotesThenTheyAreNotProcessedAgain() throws Exception {
		ProxyPL progress = invoice(true, 601, 602);
		// The two notes give one invoice of 27.0, and the bar counts one unit per note, 2 of 2.
		assertEquals(List.of("Number of invoices: 1", "Total invoice amount: 27.0"), progress.getMessages());
		assertEquals(2, progress.getNoOfUnitsBar());
		assertEquals(2, progress.getBarValue());
		// Customer 601, business unit 1, address 601, both extra names, amount 27.0, 30 days from
		// invoice date to due date and 3 lines; finding the invoice through the notes' INVOICE_ID,
		// a single row proves both notes share it.
		assertEquals(List.of("601 1 601 Accounts payable Building B 27.0 30 3"), rows("SELECT I.CUSTOMER_ID,"
				+ " I.BUSINESS_UNIT_ID, I.ADDRESS_ID, I.EXTRA_NAME1, I.EXTRA_NAME2, I.AMOUNT, DATEDIFF('DAY', I.INVOICE_DATE,"
				+ " I.DUE_DATE), (SELECT COUNT(*) FROM INVOICE_LINE L WHERE L.INVOICE_ID = I.ID) FROM INVOICE I"
				+ " WHERE I.ID IN (SELECT INVOICE_ID FROM PACKING_NOTE WHERE ID IN (601, 602))"));

		// Invoicing 601 again is refused; the error message names a log that holds the reason, and
		// the counts that follow are 0.
		List<String> messages = invoice(true, 601).getMessages();
		assertTrue(messages.get(0).startsWith("Error: 1 delivery notes not processed, see <"), messages.get(0));
		assertEquals("Delivery note 601 is already invoiced", logOf(messages.get(0)).trim());
		// subList(1, 3) skips the error message at index 0.
		assertEquals(List.of("Number of invoices: 0", "Total invoice amount: 0.0"), messages.subList(1, 3));
	}

	@Test
	void oneInvoicePerNoteWithItsBusinessUnitAndAMissingPrice() throws Exception {
		// Note 604 has no price for APRON yet is still invoiced, so two invoices result, totalling
		// 6.0 + 3.0 = 9.0.
		List<String> messages = invoice(false, 603, 604).getMessages();
		assertTrue(messages.get(0).startsWith("Error: 1 missing prices, see <"), messages.get(0));
		assertEquals("Delivery note 604: no price for product APRON", logOf(messages.get(0)).trim());
		assertEquals(List.of("Number of invoices: 2", "Total invoice amount: 9.0"), messages.subList(1, 3));
		// Each note's invoice takes that note's business unit: 603 gets 1 and 604 gets 2.
		assertEquals(List.of("603 1 6.0", "604 2 3.0"), rows("SELECT N.ID, I.BUSINESS_UNIT_ID, I.AMOUNT"
				+ " FROM PACKING_NOTE N JOIN INVOICE I ON I.ID = N.INVOICE_ID WHERE N.ID IN (603, 604) ORDER BY N.ID"));
		// The unpriced line stays with price and amount 0.0: product 601, 2 at 1.5 = 3.0, then
		// product 603, 3 at 0.0.
		assertEquals(List.of("601 2 1.5 3.0", "603 3 0.0 0.0"), rows("SELECT PRODUCT_ID, QUANTITY, PRICE, AMOUNT"
				+ " FROM INVOICE_LINE WHERE PACKING_NOTE_ID = 604 ORDER BY ID"));
	}

	/**
	 * Calls the helper with the given price, 20, the rent map, the fixed maps {202401: 10} and
	 * {202402: 7}, the total and the last year-week, for cost center 12. It returns one "year/week
	 * underuse min delivered" string per report row, then the single invoice line.
	 */
	private static List<String> underuse(double price, int method, Map<Long, Long> rent, long total, long lastYearWeek) {
		CostCenter costCenter = new CostCenter();
		costCenter.setID(12);
		ArrayList<CostCenterReport> report = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> invoice = new ArrayList<>();
		// The helper fills report and invoice in place; the bean comes from the server started in
		// start.
		Main.getBean(InvoiceLineUnderuseWeeklyHelper.class).calculateUnderuseWeekly(price, 20, rent,
				Map.of(202401L, 10L), Map.of(202402L, 7L), total, lastYearWeek, costCenter, report, invoice, method);
		List<String> lines = new ArrayList<>();
		for (CostCenterReport r : report) {
			assertEquals(costCenter, r.getCostCenter());
			lines.add(r.getYear() + "/" + r.getWeek() + " " + r.getUnderuseQty() + " " + r.getMinQty() + " " + r.getDelQty());
		}
		assertEquals(1, invoice.size());
		lines.add("invoice " + invoice.get(0).getQuantity() + " " + invoice.get(0).getAmount());
		return lines;
	}

	@Test
	void underuseWeeklyNotAccumulated() {
		// TreeMap keeps the weeks in key order, which Map.of does not.
		Map<Long, Long> rent = new TreeMap<>(Map.of(202401L, 5L, 202402L, -2L, 202403L, 3L));
		// Method 5: each positive rent value is that week's underuse (5, then 3), the negative
		// week gives 0, and the invoice quantity is 5 + 3 = 8 with amount 0.0 despite price 1.5.
		assertEquals(List.of("2024/1 5 10 0", "2024/2 0 0 7", "2024/3 3 0 0", "invoice 8 0.0"),
				underuse(1.5, 5, rent, 99, 202403));
	}

	@Test
	void underuseTotalSpreadOverTheWeeksTheLastTakingTheRest() {
		Map<Long, Long> rent = new TreeMap<>(Map.of(202401L, 3L, 202402L, -1L, 202403L, 2L));
		// Method 1 with total 10: the values 3 and 2 scale to 6, and the last week takes the rest,
		// 10 - 6 = 4; the amount is 10 × 1.5 = 12.0.
		assertEquals(List.of("2024/1 6 10 0", "2024/2 0 0 7", "2024/3 4 0 0", "invoice 10 12.0"),
				underuse(1.5, 1, rent, 10, 202403));
		// A negative price keeps quantity 10 but gives amount 0.0; get(3) is the invoice line
		// after the three week rows.
		assertEquals("invoice 10 0.0", underuse(-999, 1, rent, 10, 202403).get(3));
	}
}
