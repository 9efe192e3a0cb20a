package obvatia.dal;

import obvatia.bl.session.AppServer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A database transaction: one JDBC connection (not auto-committing) handed out by the TransactionManager.
 * The static methods act on the current thread's transaction, the innermost one AppServer keeps.
 */
public class Transaction {

	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	private final long uniqueID = NEXT_ID.getAndIncrement();
	private final Connection connection;

	Transaction(Connection connection) {
		this.connection = connection;
	}

	public long getUniqueID() {
		return uniqueID;
	}

	Connection connection() {
		return connection;
	}

	public static Connection getConnection() {
		return AppServer.getCurrentTransaction().connection;
	}

	public static void commit() throws SQLException {
		getConnection().commit();
	}

	public static void rollback() throws SQLException {
		getConnection().rollback();
	}
}
