/*
 * Starts the application server once for the class on the sample database and calls its HelperMgr
 * through a proxy built over the returned connection, as a remote client would. Other tests call
 * server beans directly in this JVM through Main.getBean, inside a server transaction opened by
 * inTransaction, and check what they wrote with plain JDBC. Tests change shared rows, such as the
 * description and translation flag of language 2, so later reads see those changes.
 */
package com.jalrovik.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;
import java.util.concurrent.Callable;

import obvatia.bl.HelperMgr;
import obvatia.bl.IHelperMgr;
import obvatia.bl.Main;
import obvatia.bl.customer.Language;
import obvatia.bl.erp.ErpUtils;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.session.UserSession;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.customer.IPDLanguage;
import obvatia.exceptions.ServerArchipelException;
import obvatia.ws.WinWashConfiguration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The application server's HelperMgr called through the remote bridge against the sample database, and the
 * server-side ErpUtils, WinWashConfiguration and object cache run in this JVM.
 */
class HelperMgrBridgeTest {

	/**
	 * Proxy to the remote HelperMgr, set once before all tests.
	 */
	private static IHelperMgr helperMgr;

	@BeforeAll
	static void start() throws Exception {
		helperMgr = ProxyUhfAppServer.createProxy(IHelperMgr.class, TestAppServer.startAndConnect(TestAppServer.freePort()));
	}

	@AfterAll
	static void stop() {
		Main.stop();
	}

	/**
	 * Returns the first column of the first row as the driver's object, so a null column gives
	 * null.
	 */
	private static Object value(String sql) throws SQLException {
		try (Connection c = TestAppServer.database(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getObject(1);
		}
	}

	private static void execute(String sql) throws SQLException {
		try (Connection c = TestAppServer.database()) {
			c.createStatement().executeUpdate(sql);
		}
	}

	/**
	 * Runs the work in a nested server transaction and commits only if it returns; the nested
	 * transaction is ended and then released in every case, so a failing test leaves none open.
	 */
	private static <R> R inTransaction(Callable<R> work) throws Exception {
		Transaction transaction = TransactionManager.getInstance().getServerTransaction("test", "test");
		AppServer.startNestedTransaction(transaction);
		try {
			R result = work.call();
			Transaction.commit();
			return result;
		} finally {
			AppServer.endNestedTransaction();
			TransactionManager.getInstance().releaseTransaction(transaction);
		}
	}

	@Test
	void looksUpIdsValuesAndCounts() throws Exception {
		assertEquals(1, helperMgr.getIDByCode("PLANT", "CODE", "ID", "P1"));
		assertEquals(2, helperMgr.getIDByCode("BUSINESS_UNIT", "ID", "PLANT_ID", 1, "CODE", "BU2"));
		assertEquals(1, helperMgr.getIDByCode("UHF_READER_CONFIGURATION", "ID", "PLANT_ID", 1, "IP_ADDRESS", "127.0.0.1",
				"PORT_NUMBER", 5084));
		// Columns pair with values and operators by position: CODE LIKE 'D%' and ID > 1, which
		// matches language 2.
		assertEquals(2, helperMgr.getIDByCode("LANGUAGE", "ID", 2, new String[] { "CODE", "ID" }, new Object[] { "D%", 1 },
				new Object[] { "LIKE", ">" }));
		assertEquals(1, helperMgr.getFirstID("BUSINESS_UNIT", "PLANT_ID", "ID", 1));
		assertEquals("Plant 1", helperMgr.getObjectByCode("PLANT", "NAME", 1, new String[] { "CODE" }, new Object[] { "P1" }));
		assertEquals(2, helperMgr.getNumberOfLines("BUSINESS_UNIT", "PLANT_ID", 1));
		assertEquals(2, helperMgr.getDefaultForTable("LANGUAGE", Locale.ENGLISH));
		// An unknown code makes getIDByCode throw, while getPersistentObjectByCode below returns
		// null for the same case.
		assertThrows(ServerArchipelException.class, () -> helperMgr.getIDByCode("PLANT", "CODE", "ID", "NONE"));
	}

	@Test
	void sequenceUpdatesAndObjectsByCode() throws Exception {
		long first = helperMgr.getSequenceNextVal("SEQ_LTX_SORT_SESSION");
		// Two calls on the same sequence give consecutive values.
		assertEquals(first + 1, helperMgr.getSequenceNextVal("SEQ_LTX_SORT_SESSION"));

		helperMgr.updateColumn("LANGUAGE", "DESCRIPTION", 2, "Deutsch");
		assertEquals("Deutsch", value("SELECT DESCRIPTION FROM LANGUAGE WHERE ID = 2"));
		// Writing null needs the SQL type, here VARCHAR.
		helperMgr.updateColumn("LANGUAGE", "DESCRIPTION", 2, null, Types.VARCHAR);
		assertNull(value("SELECT DESCRIPTION FROM LANGUAGE WHERE ID = 2"));

		assertEquals("Plant 1", helperMgr.getPersistentObjectByCode(Plant.class, "PLANT", "CODE", "ID", "P1").getName());
		assertNull(helperMgr.getPersistentObjectByCode(Plant.class, "PLANT", "CODE", "ID", "NONE"));

		String file = Files.createTempFile("flags", ".txt").toString();
		// An existing temp file is reported present and writable; a name with no file is reported
		// absent.
		assertTrue(helperMgr.getFileFlags(file).isFilePresent() && helperMgr.getFileFlags(file).isWriteAllowed());
		assertFalse(helperMgr.getFileFlags(file + ".missing").isFilePresent());
	}

	@Test
	void updateUserSessionSwitchesBusinessUnitAndLanguage() throws Exception {
		Plant plant = new Plant(1);
		plant.setLanguageID(1);
		BusinessUnit businessUnit = new BusinessUnit(2);
		businessUnit.setPlant(plant);
		Language german = new Language(2);
		german.setTranslateDescription(true);

		// With german, translate flag set, as current language, the returned session keeps the
		// given business unit and language.
		UserSession session = helperMgr.updateUserSession(new UserSession(businessUnit, german, german, null));
		assertEquals(businessUnit, session.getBusinessUnit());
		assertEquals(german, session.getCurrentLanguage());

		// A bare Language(2) without the flag as current language comes back as the plant's
		// language 1, whose translate flag is set.
		session = helperMgr.updateUserSession(new UserSession(businessUnit, new Language(2), german, null));
		assertEquals(new Language(1), session.getCurrentLanguage());
		assertTrue(session.getCurrentLanguage().isTranslateDescription());
	}

	@Test
	void describesADuplicateKeyByTableAndColumns() {
		// The constraint name in the Oracle message is turned into a table and column description;
		// the expected text starts and ends with a line break and separates its two sentences with
		// #.
		assertEquals("\nERP customer record already exists.#The value of the columns (CODE) must be unique in the ERP customer table.\n",
				Main.getBean(HelperMgr.class).getConstraintDescriptionOracle(
						"ORA-00001: unique constraint (ABS.UQ_ERP_I_CUSTOMER_CODE) violated", 1, Locale.ENGLISH));
	}

	@Test
	void erpObjectsToAbsObjectsAndTransferStatus() throws Exception {
		ErpUtils erp = Main.getBean(ErpUtils.class);
		String[] kinds = { "ConsumptionPoint", "CostCenter", "Customer", "DeliveryPoint", "Department" };
		// Type numbers 1 to 5 follow the kinds array, and ERP object 1 maps to ABS object 10 plus
		// the type, e.g. type 3 gives Customer[13].
		for (int type = 1; type <= 5; type++) {
			int t = type;
			assertEquals("obvatia.bl.customer." + kinds[t - 1] + "[" + (10 + t) + "]",
					inTransaction(() -> erp.getAbsObjectForErpObject(1, t)).toString());
		}
		inTransaction(() -> {
			// Type 3 is the customer kind, so the transfer status of ERP_I_CUSTOMER row 1 becomes
			// 1.
			erp.updateSuccessfullyTransferredObject(1, 3);
			return null;
		});
		assertEquals(1, ((Number) value("SELECT TRANSFER_STATUS FROM ERP_I_CUSTOMER WHERE ID = 1")).intValue());
		// A type outside 1 to 5 is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> erp.updateSuccessfullyTransferredObject(1, 9));
	}

	@Test
	void winWashWsdlLocationOfThePlant() throws Exception {
		// Plant 1's location comes from the sample data; plant 2 is added with its own location.
		assertEquals("http://127.0.0.1:8088/WinWash/WinWashService?wsdl",
				inTransaction(() -> WinWashConfiguration.getInstance().getWsdlLocation(1)).toString());
		execute("INSERT INTO PLANT (ID, CODE, NAME, LANGUAGE_ID, WINWASH_WSDL_LOCATION) VALUES (2, 'P2', 'Plant 2', 1, 'http://127.0.0.2/ws?wsdl')");
		assertEquals("http://127.0.0.2/ws?wsdl", inTransaction(() -> WinWashConfiguration.getInstance().getWsdlLocation(2)).toString());

		execute("UPDATE PLANT SET WINWASH_WSDL_LOCATION = 'no url' WHERE ID = 1");
		// The loaded location is kept in a static field; clearing it through reflection makes the
		// next call read the changed, invalid value from the database.
		Field loaded = WinWashConfiguration.class.getDeclaredField("wsdlLocation");
		loaded.setAccessible(true);
		loaded.set(null, null);
		ServerArchipelException e = assertThrows(ServerArchipelException.class,
				() -> inTransaction(() -> WinWashConfiguration.getInstance().getWsdlLocation(1)));
		assertEquals("URL is not valid no url", e.getMessage());
	}

	private static boolean translatesGerman() throws Exception {
		return inTransaction(() -> {
			Language german = new Language(2);
			Main.getBean(IPDLanguage.class).load(german);
			return german.isTranslateDescription();
		});
	}

	@Test
	void cachedLoadUntilTheClassIsNoLongerCacheable() throws Exception {
		// The dummy session caches Language objects while it is this thread's nested session.
		Session session = AppServer.getInstance().createDummySession(new Plant(1));
		session.getCacheManager().setCacheableObjects(new Class[] { Language.class });
		session.getCacheManager().setEnabled(true);
		AppServer.startNestedSession(session);
		try {
			assertFalse(translatesGerman());
			execute("UPDATE LANGUAGE SET TRANSLATE_DESCRIPTION = 1 WHERE ID = 2");
			// The cached copy is returned, so the changed flag is not seen yet.
			assertFalse(translatesGerman());
			session.getCacheManager().removeCacheableObjects(new Class[] { Language.class });
			// Once Language is no longer cacheable, the load reads the row again and sees the
			// flag.
			assertTrue(translatesGerman());
		} finally {
			// Ends the nested session even when an assertion fails.
			AppServer.endNestedSession();
		}
	}
}
