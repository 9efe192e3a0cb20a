package obvatia.reportserver;

import obvatia.util.ABSFolders;

import com.inet.report.ReportServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The report server: serves print and report requests over HTTP (the i-net report server's listener) with
 * ABSEngineFactory, which gives each report engine a connection to the server database. Its settings are
 * config/reportserver.properties under its home folder (abs.home, else the working folder): the database's URL,
 * user and password, the HTTP port, the report folder and the output folder printed reports land in.
 */
public class MainReportServer {

	public static final String PROPERTIES_FILENAME = "reportserver.properties";

	private static final MainReportServer INSTANCE = new MainReportServer();

	private volatile Properties properties;

	private MainReportServer() {
	}

	public static void main(String[] args) throws IOException {
		MainReportServer server = getInstance();
		server.loadProperties();
		int port = Integer.parseInt(server.getProperty("HttpPort"));
		ReportServer.start(port, new ABSEngineFactory(), new File(server.getProperty("OutputFolder")));
		ReportListener.getReportServerUI().println("Report server listening on port " + port + ", reports from "
				+ server.getProperty("ReportFolder") + ", printed to " + server.getProperty("OutputFolder"));
	}

	public static MainReportServer getInstance() {
		return INSTANCE;
	}

	/** Reads the settings file again, so that changed settings apply from the next request on. */
	public void loadProperties() {
		Properties loaded = new Properties();
		try (InputStream in = new FileInputStream(ABSFolders.getInstance().getConfigFolder() + PROPERTIES_FILENAME)) {
			loaded.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		properties = loaded;
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	/** A new connection to the server database, or null when it cannot be had. */
	public Connection getDatabaseConnection() {
		try {
			return DriverManager.getConnection(getProperty("DBConnectionURL"), getProperty("DBUser"), getProperty("DBPassword"));
		} catch (SQLException e) {
			System.err.println("No connection to the database: " + e);
			return null;
		}
	}

	public void closeDatabaseConnection(Connection connection) throws SQLException {
		connection.close();
	}
}
