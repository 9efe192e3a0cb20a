/*
 * Stores multi-read scan batches and their tags, and turns the tags of one subbatch into SCAN
 * rows. A batch is created first, and create returns its ID. Tags are then added per subbatch with
 * createContent. createScans copies one subbatch's tags into SCAN, together with the transaction
 * type of the batch's workstation, and remove deletes the content rows before the batch row. The
 * base class supplies nextID, update, query and the row reading that calls fill.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Batches in table MULTI_READ_SCAN_BATCH, their tags in MULTI_READ_SCAN_BATCH_CONTENT, and the scans (table SCAN)
 * the tags become.
 */
@Repository
public class PDMultiReadScanBatch extends PersistenceDelegate<MultiReadScanBatch> implements IPDMultiReadScanBatch {

	public PDMultiReadScanBatch() {
		// The table name and factory let the base class read and build batches; fill adds the
		// columns that are specific to a batch.
		super(MultiReadScanBatch.class, "MULTI_READ_SCAN_BATCH", MultiReadScanBatch::new);
	}

	@Override
	protected void fill(MultiReadScanBatch batch, ResultSet rs) throws SQLException {
		batch.setTimestamp(rs.getTimestamp("BATCH_TIMESTAMP"));
		// The workstation and the business unit are set as objects holding only their IDs; their
		// other fields are not loaded here.
		batch.setWorkstation(new Workstation(rs.getLong("WORKSTATION_ID")));
		batch.setBusinessUnit(new BusinessUnit(rs.getLong("BUSINESS_UNIT_ID")));
	}

	@Override
	public long create(MultiReadScanBatch batch) throws ServerArchipelException {
		// The ID is drawn before the insert so that it can be returned to the caller, who passes
		// it to createContent and createScans.
		long ID = nextID();
		update("INSERT INTO MULTI_READ_SCAN_BATCH (ID, WORKSTATION_ID, BUSINESS_UNIT_ID, BATCH_TIMESTAMP) VALUES (?, ?, ?, ?)",
				ID, batch.getWorkstation().getID(), batch.getBusinessUnit().getID(), batch.getTimestamp());
		return ID;
	}

	@Override
	public void remove(long batchID) throws ServerArchipelException {
		// The content rows that refer to the batch through MULTI_READ_SCAN_BATCH_ID are deleted
		// before the batch row itself.
		update("DELETE FROM MULTI_READ_SCAN_BATCH_CONTENT WHERE MULTI_READ_SCAN_BATCH_ID = ?", batchID);
		update("DELETE FROM MULTI_READ_SCAN_BATCH WHERE ID = ?", batchID);
	}

	@Override
	public void createContent(long batchID, int subbatch, String idCode, boolean containerTag, Timestamp scanTimestamp)
			throws ServerArchipelException {
		// containerTag is stored as 1 or 0, and the content row's ID comes straight from
		// SEQ_ID.NEXTVAL, not from nextID.
		update("INSERT INTO MULTI_READ_SCAN_BATCH_CONTENT (ID, MULTI_READ_SCAN_BATCH_ID, SUBBATCH, ID_CODE, CONTAINER_TAG, SCAN_TIMESTAMP)"
				+ " VALUES (SEQ_ID.NEXTVAL, ?, ?, ?, ?, ?)", batchID, subbatch, idCode, containerTag ? 1 : 0, scanTimestamp);
	}

	@Override
	public int createScans(long batchID, int subbatch) throws ServerArchipelException {
		// Each array holds workstation ID, transaction type ID, ID code, container tag and scan
		// timestamp, in the order of the INSERT's placeholders below; ORDER BY C.ID keeps the tags
		// in the order they were added.
		List<Object[]> scans = query("SELECT B.WORKSTATION_ID, W.TRANSACTION_TYPE_ID, C.ID_CODE, C.CONTAINER_TAG, C.SCAN_TIMESTAMP"
				+ " FROM MULTI_READ_SCAN_BATCH_CONTENT C JOIN MULTI_READ_SCAN_BATCH B ON B.ID = C.MULTI_READ_SCAN_BATCH_ID"
				+ " JOIN WORKSTATION W ON W.ID = B.WORKSTATION_ID WHERE C.MULTI_READ_SCAN_BATCH_ID = ? AND C.SUBBATCH = ? ORDER BY C.ID",
				rs -> new Object[] { rs.getObject(1), rs.getObject(2), rs.getObject(3), rs.getObject(4), rs.getObject(5) },
				batchID, subbatch);
		int failed = 0;
		for (Object[] scan : scans) {
			try {
				// Each scan is inserted on its own, so a failed insert is logged and counted
				// without stopping the rest: for example, 5 tags with 1 rejected insert return 1.
				update("INSERT INTO SCAN (ID, WORKSTATION_ID, TRANSACTION_TYPE_ID, ID_CODE, CONTAINER_TAG, SCAN_TIMESTAMP)"
						+ " VALUES (SEQ_ID.NEXTVAL, ?, ?, ?, ?, ?)", scan);
			} catch (ServerArchipelException e) {
				// scan[2] is the ID code, the third selected column.
				ExceptionHandlerServer.handleWithLogOnly(e, "Scan of " + scan[2] + " (batch " + batchID + "." + subbatch + ") not stored");
				failed++;
			}
		}
		return failed;
	}
}
