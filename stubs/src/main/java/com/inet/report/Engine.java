// Stand-in for i-net Clear Reports' report engine (com.inet.report.Engine), written from the report server's calls
// (ABSEngineFactory, ReportListener). A report definition in its plainest form is a properties file with a "title"
// and a "query" whose {?NAME} prompts the engine binds; the engine renders one plain text page from the title, the
// report file's name, the prompts and the rows the query reads through the connection it was given.
package com.inet.report;

import com.inet.report.event.EngineFinishEvent;
import com.inet.report.event.EngineFinishListener;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One rendering of a report. A prompt's value may hold several values separated by ','; each is bound, so that a
 * query can say {@code ID IN ({?PARAM_ID})}. The definitions have no subreports.
 */
public class Engine {

	private static final Pattern PROMPT = Pattern.compile("\\{\\?(\\w+)\\}");

	private final Path reportFile;
	private final String title;
	private final String query;
	private final Map<String, String> prompts = new TreeMap<>();
	private final List<EngineFinishListener> finishListeners = new ArrayList<>();
	private Connection connection;
	private boolean connectionCloseOnFinishing;

	public Engine(String reportFile) throws ReportException {
		this.reportFile = Path.of(reportFile);
		Properties definition = new Properties();
		try (Reader in = Files.newBufferedReader(this.reportFile, StandardCharsets.UTF_8)) {
			definition.load(in);
		} catch (IOException e) {
			throw new ReportException("Cannot read the report " + reportFile + ": " + e);
		}
		title = definition.getProperty("title");
		query = definition.getProperty("query");
	}

	public void addFinishListener(EngineFinishListener listener) {
		finishListeners.add(listener);
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void setConnectionCloseOnFinishing(boolean close) {
		connectionCloseOnFinishing = close;
	}

	public int getSubReportCount() {
		return 0;
	}

	public Engine getSubReport(int index) {
		throw new IndexOutOfBoundsException("The report has no subreport " + index);
	}

	public String getReportTitle() {
		return title;
	}

	/** Sets the value of the prompt {?name}. */
	public void setPrompt(String name, String value) {
		prompts.put(name, value);
	}

	/**
	 * Renders the page. The finish listeners are told, and the connection closed when asked, whatever the outcome.
	 */
	public byte[] execute() throws ReportException {
		try {
			List<String> values = new ArrayList<>();
			StringBuilder sql = new StringBuilder();
			Matcher prompt = PROMPT.matcher(query);
			while (prompt.find()) {
				String value = prompts.get(prompt.group(1));
				if (value == null) {
					throw new ReportException("The prompt " + prompt.group(1) + " has no value");
				}
				List<String> promptValues = Arrays.asList(value.split(","));
				values.addAll(promptValues);
				prompt.appendReplacement(sql, String.join(", ", Collections.nCopies(promptValues.size(), "?")));
			}
			prompt.appendTail(sql);

			StringBuilder page = new StringBuilder(title).append("\nReport: ").append(reportFile.getFileName()).append('\n');
			prompts.forEach((name, value) -> page.append(name).append(": ").append(value).append('\n'));
			page.append('\n');
			try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
				for (int i = 0; i < values.size(); i++) {
					statement.setString(i + 1, values.get(i));
				}
				try (ResultSet rows = statement.executeQuery()) {
					int columns = rows.getMetaData().getColumnCount();
					for (int c = 1; c <= columns; c++) {
						page.append(c > 1 ? " | " : "").append(rows.getMetaData().getColumnLabel(c));
					}
					int count = 0;
					while (rows.next()) {
						page.append('\n');
						for (int c = 1; c <= columns; c++) {
							page.append(c > 1 ? " | " : "").append(rows.getString(c));
						}
						count++;
					}
					page.append("\n\n").append(count).append(" row(s)\n");
				}
			}
			return page.toString().getBytes(StandardCharsets.UTF_8);
		} catch (SQLException e) {
			throw new ReportException(e.getMessage());
		} finally {
			if (connectionCloseOnFinishing && connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					// the connection is given up anyway
				}
			}
			for (EngineFinishListener listener : finishListeners) {
				listener.engineFinish(new EngineFinishEvent(this));
			}
		}
	}
}
