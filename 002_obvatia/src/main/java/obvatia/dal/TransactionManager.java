package obvatia.dal;

import obvatia.bl.session.Session;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * Hands out database transactions on the server database and takes them back. There is one manager
 * per name (the default one and "BATCH"), all on the same pool of connections.
 */
public class TransactionManager {

	private static final Map<String, TransactionManager> MANAGERS = new ConcurrentHashMap<>();
	private static JdbcConnectionPool pool;

	private TransactionManager() {
	}

	/**
	 * Opens the server database (URL, user and password of server.properties).
	 */
	public static synchronized void initialize(String url, String user, String password) {
		pool = JdbcConnectionPool.create(url, user, password);
		pool.setMaxConnections(50);
	}

	public static synchronized void close() {
		if (pool != null) {
			pool.dispose();
			pool = null;
		}
	}

	public static TransactionManager getInstance() {
		return getInstance("DEFAULT");
	}

	public static TransactionManager getInstance(String name) {
		return MANAGERS.computeIfAbsent(name, n -> new TransactionManager());
	}

	/**
	 * A new transaction for work of the given session.
	 */
	public Transaction getTransaction(Session session, String className, String methodName) throws SQLException {
		return newTransaction();
	}

	/**
	 * A new transaction for work of the server itself.
	 */
	public Transaction getServerTransaction(String className, String methodName) throws SQLException {
		return newTransaction();
	}

	private Transaction newTransaction() throws SQLException {
		Connection connection = pool.getConnection();
		connection.setAutoCommit(false);
		return new Transaction(connection);
	}

	/**
	 * Takes a transaction back: what it did not commit is rolled back and its connection returns to the pool.
	 */
	public void releaseTransaction(Transaction transaction) throws SQLException {
		try {
			transaction.connection().rollback();
		} finally {
			transaction.connection().close();
		}
	}
}
