package obvatia.reportserver;

import obvatia.util.ABSUtil;

import com.inet.report.Engine;

import java.io.PrintStream;
import java.util.Properties;

/**
 * What the report server does with each engine it creates: the request's prompts ({@code prompt<NAME>}
 * properties) become the engine's, and the report opened is shown on the server's console, its only UI.
 */
public class ReportListener {

	private static final String PROMPT = "prompt";

	private ReportListener() {
	}

	public static PrintStream getReportServerUI() {
		return System.out;
	}

	public static void setEnginePropertiesFromRequest(Engine engine, Properties requestProp, PrintStream ui) {
		setPrompts(engine, requestProp);
		ui.println(ABSUtil.getCurrentDateTimeToString() + " " + engine.getReportTitle() + " (" + requestProp.getProperty("report")
				+ ") for " + requestProp.getProperty("dbsysusername"));
	}

	/** Nothing to switch on: the engine binds every prompt as a bind variable. */
	public static void enableBindVariablesUsage(Engine engine) {
	}

	/** A subreport's engine reads with the request's prompts, as its main report's. */
	public static void updateConnectionInfo(Engine engine, Properties requestProp) {
		setPrompts(engine, requestProp);
	}

	private static void setPrompts(Engine engine, Properties requestProp) {
		for (String name : requestProp.stringPropertyNames()) {
			if (name.startsWith(PROMPT)) {
				engine.setPrompt(name.substring(PROMPT.length()), requestProp.getProperty(name));
			}
		}
	}
}
