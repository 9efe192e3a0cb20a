// Stand-in for i-net Clear Reports' com.inet.report.ReportException, written from the report server's calls
// (ABSEngineFactory): a report that cannot be created or rendered.
package com.inet.report;

/**
 * A report engine's failure: its definition cannot be read, a prompt has no value or its query fails.
 */
public class ReportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportException(String message) {
		super(message);
	}
}
