package obvatia.bl.scan;

import obvatia.dal.Transaction;
import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.dto.uhf.MonitorWorkstationDTO;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * The scans of the managers: the content of multi-read batches, the scans it becomes, and the UHF monitor's
 * workstations.
 */
@Service
public class ScanService {

	private transient IPDMultiReadScanBatch pdMultiReadScanBatch;

	/** Stores a container's tag as content of the sub-batch, scanned now; a failure is only logged. */
	public void createMultiReadScanBatchContentKnt(long batch, int subatch, String idCode) {
		createContent(batch, subatch, idCode, true, new Timestamp(System.currentTimeMillis()));
	}

	/** Stores an item's tag as content of the sub-batch; a failure is only logged. */
	public void createMultiReadScanBatchUnattended(long batch, int subatch, UniqueItemDTO item) {
		createContent(batch, subatch, item.getIdCode(), false, new Timestamp(item.getScanTimestamp()));
	}

	private void createContent(long batch, int subatch, String idCode, boolean containerTag, Timestamp scanTimestamp) {
		try {
			pdMultiReadScanBatch.createContent(batch, subatch, idCode, containerTag, scanTimestamp);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e, "Tag " + idCode + " of batch " + batch + "." + subatch + " not stored");
		}
	}

	/** Turns the sub-batch's content into scans of the batch's workstation; returns how many failed. */
	public int doMultiReadProcedureUnattended(long batch, int subatch) throws ServerArchipelException {
		return pdMultiReadScanBatch.createScans(batch, subatch);
	}

	/** Puts in the map, for the transaction type, the plant's UHF workstations that scan with it. */
	public void defineWorkstationsByTransactionTypeForUHFMonitor(Map<TransactionType, List<MonitorWorkstationDTO>> map,
			TransactionType transactionType, long plantID) throws ServerArchipelException {
		List<MonitorWorkstationDTO> workstations = new ArrayList<>();
		try (PreparedStatement ps = Transaction.getConnection().prepareStatement(
				"SELECT W.ID, W.DESCRIPTION, S.STATUS, (SELECT MAX(SC.SCAN_TIMESTAMP) FROM SCAN SC WHERE SC.WORKSTATION_ID = W.ID)"
						+ " FROM WORKSTATION W JOIN BUSINESS_UNIT B ON B.ID = W.BUSINESS_UNIT_ID"
						+ " JOIN WORKSTATION_UHF_READER R ON R.WORKSTATION_ID = W.ID"
						+ " LEFT JOIN UHF_READER_STATUS S ON S.UHF_READER_CONFIGURATION_ID = R.UHF_READER_CONFIGURATION_ID"
						+ " WHERE B.PLANT_ID = ? AND W.TRANSACTION_TYPE_ID = ? ORDER BY W.DESCRIPTION")) {
			ps.setLong(1, plantID);
			ps.setLong(2, transactionType.getID());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					MonitorWorkstationDTO workstation = new MonitorWorkstationDTO();
					workstation.setWorkstationID(rs.getLong(1));
					workstation.setDescription(rs.getString(2));
					workstation.setReaderStatus(rs.getInt(3));
					workstation.setLastScan(rs.getTimestamp(4));
					workstations.add(workstation);
				}
			}
		} catch (SQLException e) {
			throw new ServerArchipelException(e.getMessage());
		}
		map.put(transactionType, workstations);
	}
}
