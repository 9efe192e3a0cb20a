package obvatia.bl.applicationaccess;

/**
 * The reports plant processes mail: the report definition's file name and the mail's subject.
 */
public enum ReportType {

	CONTAINERUSAGE("ContainerUsage.rpt", "Container usage report");

	private final String reportName;
	private final String subject;

	ReportType(String reportName, String subject) {
		this.reportName = reportName;
		this.subject = subject;
	}

	public String getReportName() {
		return reportName;
	}

	public String getSubject() {
		return subject;
	}
}
