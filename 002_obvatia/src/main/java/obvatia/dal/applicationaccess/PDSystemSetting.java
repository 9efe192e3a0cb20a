package obvatia.dal.applicationaccess;

import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * System settings in table SYSTEM_SETTING: one value per plant and code. Settings are plain values, not
 * persistent objects, so this delegate has no persistent class.
 */
@Repository
public class PDSystemSetting implements IPDSystemSetting {

	private static final String UHF_MONITOR_GRAPH_HOURS = "UHF_MONITOR_GRAPH_HOURS";

	private static final String UHF_READER_STATUS_EMAIL = "UHF_READER_STATUS_EMAIL";

	@Override
	public int getNumberOfHoursForGraphDisplay(long plantID) throws ServerArchipelException {
		return getInt(plantID, UHF_MONITOR_GRAPH_HOURS);
	}

	@Override
	public String getUhfReaderStatusEmailAddress(long plantID) throws ServerArchipelException {
		return getValue(plantID, UHF_READER_STATUS_EMAIL);
	}

	@Override
	public int getInvoiceDebugLevel(long plantID) throws ServerArchipelException {
		return getInt(plantID, "INVOICE_DEBUG_LEVEL");
	}

	@Override
	public int getSettingEmblemsOnSalesNote(long plantID) throws ServerArchipelException {
		return getInt(plantID, "EMBLEMS_ON_SALES_NOTE");
	}

	/**
	 * A missing setting reads as 0. A stored value that is not a whole number throws
	 * NumberFormatException from Integer.parseInt, not ServerArchipelException.
	 */
	private int getInt(long plantID, String code) throws ServerArchipelException {
		String value = getValue(plantID, code);
		return value == null ? 0 : Integer.parseInt(value);
	}

	/**
	 * Null both when the plant has no row for the code and when the row's SETTING_VALUE is NULL.
	 */
	private String getValue(long plantID, String code) throws ServerArchipelException {
		try (PreparedStatement ps = Transaction.getConnection().prepareStatement(
				"SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE PLANT_ID = ? AND CODE = ?")) {
			ps.setLong(1, plantID);
			ps.setString(2, code);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is read, so plant and code are meant to pick out a single
				// row.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new ServerArchipelException(e.getMessage());
		}
	}
}
