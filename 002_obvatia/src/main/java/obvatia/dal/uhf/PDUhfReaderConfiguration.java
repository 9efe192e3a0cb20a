/*
 * Reads UHF reader configurations together with their region, reader model, brand and antennas.
 * fill maps the configuration's own columns and sets the region and model as objects holding only
 * their IDs. load then completes those objects from joined tables and replaces the antenna list.
 * getUhfReaderConfigForWorkstation looks up a workstation's configuration ID and loads it fully.
 */
package obvatia.dal.uhf;

import obvatia.bl.plant.Plant;
import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfReaderBrand;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfReaderModel;
import obvatia.bl.uhf.UhfRegion;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * UHF reader configurations in table UHF_READER_CONFIGURATION, their antennas in UHF_ANTENNA_CONFIGURATION.
 */
@Repository
public class PDUhfReaderConfiguration extends PersistenceDelegate<UhfReaderConfiguration> implements IPDUhfReaderConfiguration {

	public PDUhfReaderConfiguration() {
		super(UhfReaderConfiguration.class, "UHF_READER_CONFIGURATION", UhfReaderConfiguration::new);
	}

	@Override
	protected void fill(UhfReaderConfiguration config, ResultSet rs) throws SQLException {
		// The plant, region and model hold only their IDs; load adds the region's and model's
		// details, but plain reads through the base class do not.
		config.setPlant(new Plant(rs.getLong("PLANT_ID")));
		config.setIpAddress(rs.getString("IP_ADDRESS"));
		config.setPortNumber(rs.getInt("PORT_NUMBER"));
		config.setDescription(rs.getString("DESCRIPTION"));
		config.setUhfRegion(new UhfRegion(rs.getLong("UHF_REGION_ID")));
		config.setUhfreadermodel(new UhfReaderModel(rs.getLong("UHF_READER_MODEL_ID")));
		config.setFreqAutoset(rs.getInt("FREQ_AUTOSET"));
		config.setMaxNumberAntennas(rs.getInt("MAX_NUMBER_ANTENNAS"));
		config.setReaderMode(rs.getInt("READER_MODE"));
		config.setSearchMode(rs.getInt("SEARCH_MODE"));
		config.setSessionNumber(rs.getInt("SESSION_NUMBER"));
		config.setMinPower(rs.getInt("MIN_POWER"));
		config.setMaxPower(rs.getInt("MAX_POWER"));
		config.setIncrementPower(rs.getDouble("INCREMENT_POWER"));
		config.setTimeOutPeriod(rs.getInt("TIME_OUT_PERIOD"));
		config.setReaderStartStopControl(rs.getInt("READER_START_STOP_CONTROL"));
		// Numeric getters return 0 when the column is SQL NULL.
		config.setLDCEmptyFieldTimeout(rs.getLong("LDC_EMPTY_FIELD_TIMEOUT"));
		config.setLDCFieldPingInterval(rs.getLong("LDC_FIELD_PING_INTERVAL"));
		config.setAntennaHub(rs.getBoolean("ANTENNA_HUB"));
	}

	@Override
	public void load(UhfReaderConfiguration config) throws ServerArchipelException {
		// The row is written into the given config rather than a new object, and the returned list
		// is dropped. If there is no row, because the ID is unknown or a joined region, model or
		// brand is missing, config is left as it was, but the antennas below are still replaced.
		query("SELECT C.*, R.NAME REGION_NAME, R.DISABLE_FIXED_FREQ_MODE, M.MODEL_NUMBER, M.UHF_READER_BRAND_ID, B.BRAND_NUMBER"
				+ " FROM UHF_READER_CONFIGURATION C JOIN UHF_REGION R ON R.ID = C.UHF_REGION_ID"
				+ " JOIN UHF_READER_MODEL M ON M.ID = C.UHF_READER_MODEL_ID JOIN UHF_READER_BRAND B ON B.ID = M.UHF_READER_BRAND_ID"
				+ " WHERE C.ID = ?", rs -> {
					// fill runs first because it creates the region and model objects that the
					// following lines complete.
					fill(config, rs);
					config.getUhfRegion().setName(rs.getString("REGION_NAME"));
					config.getUhfRegion().setDisableFixedFreqMode(rs.getBoolean("DISABLE_FIXED_FREQ_MODE"));
					config.getUhfreadermodel().setModelNumber(rs.getInt("MODEL_NUMBER"));
					// The brand is created holding only its ID and then given its number.
					config.getUhfreadermodel().setUhfBrand(new UhfReaderBrand(rs.getLong("UHF_READER_BRAND_ID")));
					config.getUhfreadermodel().getUhfBrand().setBrandNumber(rs.getInt("BRAND_NUMBER"));
					return config;
				}, config.getID());
		// The antenna list is rebuilt on every load, ordered by antenna number, and is empty when
		// there are no antennas; each antenna refers back to this config.
		config.setAllUhfAntennaConfiguration(new ArrayList<>(query(
				"SELECT * FROM UHF_ANTENNA_CONFIGURATION WHERE UHF_READER_CONFIGURATION_ID = ? ORDER BY ANTENNA_NUMBER", rs -> {
					UhfAntennaConfiguration antenna = new UhfAntennaConfiguration(rs.getLong("ID"));
					antenna.setUhfReaderConfiguration(config);
					antenna.setAntennaNumber(rs.getInt("ANTENNA_NUMBER"));
					antenna.setActive(rs.getBoolean("ACTIVE"));
					antenna.setTxPowerActual(rs.getInt("TX_POWER_ACTUAL"));
					antenna.setTxPowerCalculated(rs.getInt("TX_POWER_CALCULATED"));
					antenna.setTxPowerIndex(rs.getInt("TX_POWER_INDEX"));
					antenna.setRxSensitivity(rs.getInt("RX_SENSITIVITY"));
					antenna.setRxSensitivityIndex(rs.getInt("RX_SENSITIVITY_INDEX"));
					antenna.setCableLoss(rs.getInt("CABLE_LOSS"));
					return antenna;
				}, config.getID())));
	}

	@Override
	public UhfReaderConfiguration getUhfReaderConfigForWorkstation(long workstationID) throws ServerArchipelException {
		// When a workstation has several reader links, only the first is used; when it has none,
		// the method returns null.
		List<UhfReaderConfiguration> configs = query("SELECT UHF_READER_CONFIGURATION_ID FROM WORKSTATION_UHF_READER WHERE WORKSTATION_ID = ?",
				rs -> new UhfReaderConfiguration(rs.getLong(1)), workstationID);
		if (configs.isEmpty()) {
			return null;
		}
		// load fills the ID-only configuration in place, so the same object is returned.
		load(configs.get(0));
		return configs.get(0);
	}
}
