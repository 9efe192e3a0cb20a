package obvatia.bl.session;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.LoadBalancerService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The application server's run-time state: for each thread, the stack of sessions it works in and the
 * stack of nested transactions it has open (the innermost one is the current transaction).
 */
public class AppServer {

	private static final AppServer INSTANCE = new AppServer();

	private static final ThreadLocal<Deque<Session>> SESSIONS = ThreadLocal.withInitial(ArrayDeque::new);
	private static final ThreadLocal<Deque<Transaction>> TRANSACTIONS = ThreadLocal.withInitial(ArrayDeque::new);

	private ApplicationServer registeredDBObject;

	private AppServer() {
	}

	public static AppServer getInstance() {
		return INSTANCE;
	}

	public static Session getCurrentSession() {
		return SESSIONS.get().peek();
	}

	/** Starts the thread's session (the thread had none). */
	public static void startSession(Session session) {
		SESSIONS.get().clear();
		SESSIONS.get().push(session);
	}

	/** Ends the thread's session. */
	public static void endSession() {
		SESSIONS.remove();
	}

	public static void startNestedSession(Session session) {
		SESSIONS.get().push(session);
	}

	public static void endNestedSession() {
		SESSIONS.get().pop();
	}

	public static void startNestedTransaction(Transaction transaction) {
		TRANSACTIONS.get().push(transaction);
	}

	public static void endNestedTransaction() {
		TRANSACTIONS.get().pop();
	}

	public static int getTransactionsNumber() {
		return TRANSACTIONS.get().size();
	}

	public static Transaction getCurrentTransaction() {
		return TRANSACTIONS.get().peek();
	}

	/**
	 * A session of the server itself, working for the given plant.
	 */
	public Session createDummySession(Plant plant) {
		return new Session(plant);
	}

	/**
	 * The value of the licensed module stored for the plant, empty when there is none.
	 */
	public String getModuleValue(String plantCode, String module) throws ServerArchipelException {
		try (PreparedStatement ps = Transaction.getConnection().prepareStatement(
				"SELECT M.MODULE_VALUE FROM PLANT_MODULE M JOIN PLANT P ON P.ID = M.PLANT_ID WHERE P.CODE = ? AND M.MODULE = ?")) {
			ps.setString(1, plantCode);
			ps.setString(2, module);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
			}
		} catch (SQLException e) {
			throw new ServerArchipelException(e.getMessage());
		}
	}

	/** This application server as registered in the database at its start (APPLICATION_SERVER), with its cluster. */
	public ApplicationServer getRegisteredDBObject() {
		return registeredDBObject;
	}

	public void setRegisteredDBObject(ApplicationServer registeredDBObject) {
		this.registeredDBObject = registeredDBObject;
	}

	/** Runs a query on a new connection to the server database; throws when the database does not answer. */
	public void testDatabaseConnection() throws SQLException {
		Transaction transaction = TransactionManager.getInstance().getServerTransaction("AppServer", "testDatabaseConnection");
		startNestedTransaction(transaction);
		try (ResultSet rs = Transaction.getConnection().createStatement().executeQuery("SELECT 1 FROM DUAL")) {
			rs.next();
		} finally {
			endNestedTransaction();
			TransactionManager.getInstance().releaseTransaction(transaction);
		}
	}

	/**
	 * Restarts the load-balancer service (after a database outage); inNewThread: from a new thread, as a thread of
	 * the service asks, since the restart waits for the service's threads to end.
	 */
	public void reStartLoadBalancerService(boolean inNewThread) {
		LoadBalancerService service = Main.getBean(LoadBalancerService.class);
		if (inNewThread) {
			new Thread(service::restart, "LoadBalancerRestart").start();
		} else {
			service.restart();
		}
	}
}
