/*
 * Runs a Work bean through a Spring context in which AbsTransactionAspect wraps each
 * @AbsTransactional call, then checks table T of an H2 in-memory database over a connection of its
 * own. The cases cover a commit, a rollback after an exception, SUPPORTS running with no
 * transaction counted, a NESTED call whose NestedTransactionProcessException undoes only its own
 * insert, and that same exception failing the whole call when it is thrown outside a nested one.
 */
package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import obvatia.bl.session.AppServer;
import obvatia.exceptions.NestedTransactionProcessException;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * AbsTransactionAspect around the methods of an @AbsTransactional bean, on an H2 database.
 */
class AbsTransactionAspectTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so the
	 * table created in start() outlives that connection; MODE=Oracle lets H2 accept the NUMBER
	 * type.
	 */
	private static final String URL = "jdbc:h2:mem:aspect;MODE=Oracle;DB_CLOSE_DELAY=-1";

	/**
	 * proxyTargetClass makes Spring proxy the class itself, so the bean can be looked up as Work
	 * even though Work implements no interface.
	 */
	@Configuration
	@EnableAspectJAutoProxy(proxyTargetClass = true)
	static class Config {
	}

	@AbsTransactional
	public static class Work {

		/**
		 * A private static method is not intercepted by the proxy, so it runs in whatever
		 * transaction the calling public method is in and writes through
		 * Transaction.getConnection().
		 */
		private static void insert(int id) throws SQLException {
			try (PreparedStatement ps = Transaction.getConnection().prepareStatement("INSERT INTO T VALUES (?)")) {
				ps.setInt(1, id);
				ps.executeUpdate();
			}
		}

		@AbsTransactional(doCommit = true)
		public void insertCommitted(int id) throws SQLException {
			insert(id);
		}

		@AbsTransactional(doCommit = true)
		public void insertThenFail(int id) throws Exception {
			insert(id);
			throw new ServerArchipelException("failed after the insert");
		}

		@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
		public int transactionsOpen() {
			return AppServer.getTransactionsNumber();
		}

		@AbsTransactional(doCommit = true)
		public void insertWithFailingNested(Work self, int id) throws Exception {
			insert(id);
			self.nestedInsertThenUndo(id + 1);
		}

		@AbsTransactional(propagation = AbsPropagation.NESTED)
		public void nestedInsertThenUndo(int id) throws Exception {
			insert(id);
			throw new NestedTransactionProcessException("undo the nested insert");
		}

		@AbsTransactional(doCommit = true)
		public void insertThenNestedFailureOutsideNested(int id) throws Exception {
			insert(id);
			throw new NestedTransactionProcessException("not nested: fails the call");
		}
	}

	private static AnnotationConfigApplicationContext context;
	private static Work work;

	@BeforeAll
	static void start() throws SQLException {
		TransactionManager.initialize(URL, "sa", "");
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// The table is shared by every test and never emptied, so each test uses its own IDs
			// (1, 2, 10 and 11, 20) to stay independent of the order the tests run in.
			s.execute("CREATE TABLE T (ID NUMBER PRIMARY KEY)");
		}
		context = new AnnotationConfigApplicationContext(Config.class, AbsTransactionAspect.class, Work.class);
		work = context.getBean(Work.class);
	}

	@AfterAll
	static void stop() {
		context.close();
		TransactionManager.close();
	}

	private static int rows(int id) throws SQLException {
		try (Connection c = DriverManager.getConnection(URL, "sa", "");
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM T WHERE ID = " + id)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void commitsWithDoCommit() throws Exception {
		work.insertCommitted(1);

		assertEquals(1, rows(1));
		// Once the call returns, no transaction may still be counted as open.
		assertEquals(0, AppServer.getTransactionsNumber());
	}

	@Test
	void rollsBackOnException() throws Exception {
		assertThrows(ServerArchipelException.class, () -> work.insertThenFail(2));

		assertEquals(0, rows(2));
	}

	@Test
	void supportsRunsWithoutTransaction() {
		assertEquals(0, work.transactionsOpen());
	}

	@Test
	void nestedSavepointIsRolledBackAndOuterCommits() throws Exception {
		// The call must return normally, with outer ID 10 kept and nested ID 11 gone: the nested
		// failure is absorbed inside the outer call.
		work.insertWithFailingNested(work, 10);

		assertEquals(1, rows(10));
		assertEquals(0, rows(11));
	}

	@Test
	void nestedProcessExceptionOutsideNestedIsThrownAndRolledBack() throws Exception {
		// Outside a NESTED method the same exception type reaches the caller, and the insert of 20
		// is rolled back.
		assertThrows(NestedTransactionProcessException.class, () -> work.insertThenNestedFailureOutsideNested(20));

		assertEquals(0, rows(20));
	}
}
