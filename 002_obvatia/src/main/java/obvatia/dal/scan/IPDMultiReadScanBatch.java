package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

/**
 * Persistence of the batches of multi-read scans and of their content (the tags of each sub-batch).
 */
public interface IPDMultiReadScanBatch {

	/** Stores a new batch and returns its ID. */
	long create(MultiReadScanBatch batch) throws ServerArchipelException;

	/** Removes the batch with its content. */
	void remove(long batchID) throws ServerArchipelException;

	/** Stores one tag of a sub-batch. */
	void createContent(long batchID, int subbatch, String idCode, boolean containerTag, Timestamp scanTimestamp)
			throws ServerArchipelException;

	/** Stores each tag of the sub-batch as a scan of the batch's workstation; returns how many could not be stored. */
	int createScans(long batchID, int subbatch) throws ServerArchipelException;
}
