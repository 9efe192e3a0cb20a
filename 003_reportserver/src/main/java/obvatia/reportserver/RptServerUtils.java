package obvatia.reportserver;

/**
 * Report names of requests.
 */
public class RptServerUtils {

	private RptServerUtils() {
	}

	/** The report's file name from a request's report, which may be a path or URL ("file:/.../PickOrder.rpt"). */
	public static String extractRptName(String report) {
		return report.substring(Math.max(report.lastIndexOf('/'), report.lastIndexOf('\\')) + 1);
	}
}
