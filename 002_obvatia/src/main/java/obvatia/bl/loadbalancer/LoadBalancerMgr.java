package obvatia.bl.loadbalancer;

import obvatia.bl.GenericManager;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsServerTransactional;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.ILoadBalancerAppServer;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.loadbalancer.IUpdateFailoverMaster;
import obvatia.loadbalancer.IUpdateFailoverProcess;
import obvatia.loadbalancer.UpdateFailoverMaster;

import java.sql.SQLException;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.stereotype.Service;

/**
 * Load-balancer failover in the database: the application servers registered in their clusters, the failover master
 * of each cluster (FAILOVER_MASTER: the master refreshes its row every refresh period, another server takes the row
 * over when it is gone or older than two periods) and the plant processes each server runs (FAILOVER_PROCESS).
 * Each change runs in a server transaction of its own, committed; the failover threads' errors go to their log.
 */
@Service
public class LoadBalancerMgr extends GenericManager {

	private static final String MERGE_FAILOVER_PROCESS = "MERGE INTO FAILOVER_PROCESS (APPLICATION_SERVER_ID, "
			+ "PLANT_PROCESS_ID, LAST_UPDATE) KEY (APPLICATION_SERVER_ID, PLANT_PROCESS_ID) VALUES (?, ?, LOCALTIMESTAMP)";

	/** Records the application server of the name in the cluster of the code, each created when missing. */
	@AbsServerTransactional(doCommit = true)
	public ApplicationServer registerApplicationServer(String name, String clusterCode) throws ServerArchipelException {
		PersistenceDelegate.update("MERGE INTO APP_SERVER_CLUSTER USING DUAL ON (CODE = ?) "
				+ "WHEN NOT MATCHED THEN INSERT (ID, CODE) VALUES (SEQ_ID.NEXTVAL, ?)", clusterCode, clusterCode);
		AppServerCluster cluster = new AppServerCluster(PersistenceDelegate.query(
				"SELECT ID FROM APP_SERVER_CLUSTER WHERE CODE = ?", rs -> rs.getLong(1), clusterCode).get(0));
		PersistenceDelegate.update("MERGE INTO APPLICATION_SERVER USING DUAL ON (NAME = ?) "
				+ "WHEN MATCHED THEN UPDATE SET APP_SERVER_CLUSTER_ID = ? "
				+ "WHEN NOT MATCHED THEN INSERT (ID, NAME, APP_SERVER_CLUSTER_ID) VALUES (SEQ_ID.NEXTVAL, ?, ?)",
				name, cluster.getID(), name, cluster.getID());
		return new ApplicationServer(PersistenceDelegate.query("SELECT ID FROM APPLICATION_SERVER WHERE NAME = ?",
				rs -> rs.getLong(1), name).get(0), cluster);
	}

	/** The failover master's first update, when its thread starts. */
	public void initializeFailoverMaster(long applicationServerId, long appServerClusterId, IMasterAppServer master)
			throws ServerArchipelException {
		try {
			self(this).updateFailoverMaster(new ApplicationServer(applicationServerId), new AppServerCluster(appServerClusterId), master);
		} catch (SQLException e) {
			throw new ServerArchipelException(e.getMessage());
		}
	}

	/**
	 * The failover master's updates, one each refresh period (FailoverRefreshSeconds of server.properties, else 30
	 * seconds), run while the caller holds the thread's monitor, until the thread is asked to stop or interrupted
	 * (false) or an update fails (true: the error is logged, the service needs a restart).
	 */
	public boolean processUpdateForFailoverMaster(long applicationServerId, long appServerClusterId,
			ApplicationServer applicationServer, AppServerCluster appServerCluster, IMasterAppServer master,
			IUpdateFailoverMaster updateFailoverMaster) {
		try {
			while (!updateFailoverMaster.isShouldStop()) {
				updateFailoverMaster.getMonitor().wait(refreshMillis());
				if (!updateFailoverMaster.isShouldStop()) {
					self(this).updateFailoverMaster(applicationServer, appServerCluster, master);
				}
			}
		} catch (InterruptedException e) {
			updateFailoverMaster.setShouldStop(true);
		} catch (SQLException | ServerArchipelException e) {
			master.log(e);
			return true;
		}
		return false;
	}

	/**
	 * One update of the cluster's failover master: the server refreshes its row; when it holds none, the row of
	 * another server that is stale goes and the server takes the cluster's row when there is none.
	 */
	@AbsServerTransactional(doCommit = true, throwToClient = Exception.class)
	public void updateFailoverMaster(ApplicationServer applicationServer, AppServerCluster cluster, IMasterAppServer master)
			throws SQLException, ServerArchipelException {
		if (PersistenceDelegate.update("UPDATE FAILOVER_MASTER SET LAST_UPDATE = LOCALTIMESTAMP "
				+ "WHERE APP_SERVER_CLUSTER_ID = ? AND APPLICATION_SERVER_ID = ?", cluster.getID(), applicationServer.getID()) == 1) {
			return;
		}
		if (PersistenceDelegate.update("DELETE FROM FAILOVER_MASTER WHERE APP_SERVER_CLUSTER_ID = ? "
				+ "AND LAST_UPDATE < DATEADD(MILLISECOND, ?, LOCALTIMESTAMP)", cluster.getID(), -2 * refreshMillis()) == 1) {
			master.debug("The failover master's record of cluster " + cluster.getID() + " was stale");
		}
		if (PersistenceDelegate.update("INSERT INTO FAILOVER_MASTER (APP_SERVER_CLUSTER_ID, APPLICATION_SERVER_ID, LAST_UPDATE) "
				+ "SELECT ?, ?, LOCALTIMESTAMP FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM FAILOVER_MASTER WHERE APP_SERVER_CLUSTER_ID = ?)",
				cluster.getID(), applicationServer.getID(), cluster.getID()) == 1) {
			master.debug("Application server " + applicationServer.getID() + " is the failover master of cluster " + cluster.getID());
		}
	}

	/** Deletes the cluster's failover-master row when this server holds it. */
	public void deleteFailOverMasterRecordForCurrentCluster(long appServerClusterId, IMasterAppServer master) {
		update(master::log, "DELETE FROM FAILOVER_MASTER WHERE APP_SERVER_CLUSTER_ID = ? AND APPLICATION_SERVER_ID = ?",
				appServerClusterId, registeredId());
	}

	/** Records (or refreshes) the plant process as run by this server. */
	public void createFailOverProcess(long plantProcessId, ILoadBalancerAppServer loadBalancer) {
		update(loadBalancer::log, MERGE_FAILOVER_PROCESS, registeredId(), plantProcessId);
	}

	/** Refreshes the rows of the processes the server runs (recording those that are missing). */
	public void updateExecutedFailOverProcesses(ApplicationServer applicationServer, IUpdateFailoverProcess updateFailoverProcess,
			ILoadBalancerAppServer loadBalancer, List<IPlantProcess> executedProcesses) {
		for (IPlantProcess process : executedProcesses) {
			update(loadBalancer::log, MERGE_FAILOVER_PROCESS, applicationServer.getID(), process.getID());
		}
	}

	public void removeFailOverProcess(long plantProcessId) {
		update(ExceptionHandlerServer::handle, "DELETE FROM FAILOVER_PROCESS WHERE APPLICATION_SERVER_ID = ? AND PLANT_PROCESS_ID = ?",
				registeredId(), plantProcessId);
	}

	public void removeAllFailOverProcesses(long applicationServerId, ILoadBalancerAppServer loadBalancer) {
		update(loadBalancer::log, "DELETE FROM FAILOVER_PROCESS WHERE APPLICATION_SERVER_ID = ?", applicationServerId);
	}

	/** Runs an INSERT, UPDATE, DELETE or MERGE. */
	@AbsServerTransactional(doCommit = true, throwToClient = Exception.class)
	public void updateInTransaction(String sql, Object... params) throws SQLException, ServerArchipelException {
		PersistenceDelegate.update(sql, params);
	}

	private void update(Consumer<Exception> log, String sql, Object... params) {
		try {
			self(this).updateInTransaction(sql, params);
		} catch (SQLException | ServerArchipelException e) {
			log.accept(e);
		}
	}

	private static long registeredId() {
		return AppServer.getInstance().getRegisteredDBObject().getID();
	}

	private static long refreshMillis() {
		String seconds = ServerMgr.getInstance().getServerProperty("FailoverRefreshSeconds");
		return seconds == null ? UpdateFailoverMaster.WAIT_MILLI_SECONDS : Long.parseLong(seconds) * 1000;
	}
}
