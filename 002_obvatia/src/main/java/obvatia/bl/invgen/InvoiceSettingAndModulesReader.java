/*
 * Reads the invoice debug level and the emblems-on-sales-note setting for one plant in the
 * constructor and keeps them in final fields, so the getters never query again.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.exceptions.ServerArchipelException;

/** The plant's settings an invoice run works with, read once when the run starts. */
public class InvoiceSettingAndModulesReader {

	private final int debugLevel;

	private final int settingEmblemsOnSalesNote;

	/**
	 * A ServerArchipelException from either read propagates, so no reader exists without both
	 * values.
	 */
	InvoiceSettingAndModulesReader(long plantID) throws ServerArchipelException {
		IPDSystemSetting pdSystemSetting = Main.getBean(IPDSystemSetting.class);
		debugLevel = pdSystemSetting.getInvoiceDebugLevel(plantID);
		settingEmblemsOnSalesNote = pdSystemSetting.getSettingEmblemsOnSalesNote(plantID);
	}

	public int getDEBUG_LEVEL() {
		return debugLevel;
	}

	public int getSettingEmblemsOnSalesNote() {
		return settingEmblemsOnSalesNote;
	}
}
