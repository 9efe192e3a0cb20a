package obvatia.newprintingengine;

import java.util.ArrayList;
import java.util.List;

/**
 * A report for the report server to render: the report definition's file name and its parameters, each a name
 * such as {?PARAM_WO_ID} with a value; a name set more than once keeps all its values.
 */
public class ReportEngineNew {

	private final String reportName;
	private final List<String[]> parameters = new ArrayList<>();

	public ReportEngineNew(String reportName) {
		this.reportName = reportName;
	}

	public void setParameter(String name, String value) {
		parameters.add(new String[] { name, value });
	}

	public String getReportName() {
		return reportName;
	}

	public List<String[]> getParameters() {
		return parameters;
	}
}
