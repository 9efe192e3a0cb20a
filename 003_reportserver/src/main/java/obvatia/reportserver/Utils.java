package obvatia.reportserver;

import java.io.File;

/**
 * The report server's report definitions.
 */
public class Utils {

	private Utils() {
	}

	/** The path of the report definition in the report folder, or null when there is no such file. */
	public static String getReportPath(String rptName) {
		File report = new File(MainReportServer.getInstance().getProperty("ReportFolder"), rptName);
		return report.isFile() ? report.getPath() : null;
	}
}
