package obvatia.bl.session;

import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;
import java.util.Locale;

/**
 * What every application server view offers its callers, whether it is the server itself or a client's
 * stand-in for it (such as the concentrator's proxy): user and company names, report servers, settings,
 * the reference week and year and the customer's locale.
 */
public interface IAppServerCommon {

	public String getSysUserName(long sysUserID);

	public String getCompanyShortName();

	public HashMap<Long, ReportServerCluster> buildListOfReportServers() throws ServerArchipelException;

	public Object getSettingValue(Plant plant, String settingName) throws ServerArchipelException;

	public int getReferenceWeek() throws Exception;

	public int getReferenceYear() throws Exception;

	public Locale getCustomerLocale() throws Exception;
}
