package obvatia.newprintingengine;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The report server's client and its list of opened reports. In the application server it sends print and report
 * requests to the report server over HTTP (report name, {@code prompt<NAME>} per parameter value, {@code cmd=print}
 * to print); the report server's RMI port is a setting only. In the report server it keeps the reports its engines
 * have open, by engine.
 */
public class PrintingEngineManager {

	private static final PrintingEngineManager INSTANCE = new PrintingEngineManager();

	private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	private final List<Map.Entry<Integer, String>> openedReports = new ArrayList<>();
	private String reportServerName;
	private int reportServerRMIport;
	private int reportServerPort;

	private PrintingEngineManager() {
	}

	public static PrintingEngineManager getInstance() {
		return INSTANCE;
	}

	public void setReportServerName(String reportServerName) {
		this.reportServerName = reportServerName;
	}

	public void setReportServerRMIport(int reportServerRMIport) {
		this.reportServerRMIport = reportServerRMIport;
	}

	public void setReportServerPort(int reportServerPort) {
		this.reportServerPort = reportServerPort;
	}

	/** Has the report server print the report on its printer. */
	public void print(ReportEngineNew report) throws IOException, InterruptedException {
		request(report, true);
	}

	/** The report as the report server renders it. */
	public byte[] getReport(ReportEngineNew report) throws IOException, InterruptedException {
		return request(report, false);
	}

	private byte[] request(ReportEngineNew report, boolean print) throws IOException, InterruptedException {
		StringBuilder query = new StringBuilder("report=").append(encode(report.getReportName()))
				.append("&dbsysusername=").append(encode(System.getProperty("user.name")));
		if (print) {
			query.append("&cmd=print");
		}
		for (String[] parameter : report.getParameters()) {
			query.append("&prompt").append(encode(parameter[0].replaceAll("^\\{\\?|\\}$", ""))).append('=')
					.append(encode(parameter[1]));
		}
		HttpResponse<byte[]> response = HTTP.send(HttpRequest.newBuilder(
				URI.create("http://" + reportServerName + ":" + reportServerPort + "/?" + query)).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		if (response.statusCode() != 200) {
			throw new IOException(new String(response.body(), StandardCharsets.UTF_8));
		}
		return response.body();
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	public synchronized void addToOpenedReports(int engineHashCode, String description) {
		openedReports.add(Map.entry(engineHashCode, description));
	}

	/** Removes the engine's entries: its own and those of its subreports, which go by its hash code too. */
	public synchronized void removeFromOpenedReports(int engineHashCode) {
		openedReports.removeIf(entry -> entry.getKey() == engineHashCode);
	}

	/** The descriptions of the opened reports, in the order they were opened. */
	public synchronized List<String> getOpenedReports() {
		return openedReports.stream().map(Map.Entry::getValue).toList();
	}
}
