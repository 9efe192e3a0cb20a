package obvatia.util;

import java.io.File;

/**
 * The program's folders. They lie under the program's home folder: the system property {@code abs.home}
 * when set, else the working folder. Each getter ends with the file separator, as callers append file names.
 */
public class ABSFolders {

	/** The system property that names the program's home folder. */
	private static final String HOME_PROPERTY = "abs.home";

	private static final ABSFolders INSTANCE = new ABSFolders();

	/** Whether the program runs as an installed program (the "-I" start flag). */
	private boolean installed;

	private ABSFolders() {
	}

	public static ABSFolders getInstance() {
		return INSTANCE;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	/** The folder holding the configuration files (config/). */
	public String getConfigFolder() {
		return getFolder("config");
	}

	/** The folder the logs are written to (log/). */
	public String getLogFolder() {
		return getFolder("log");
	}

	/** The folder of the database scripts (sqlscripts/). */
	public String getSQLScriptsFolder() {
		return getFolder("sqlscripts");
	}

	/** The scripts that create the database (sqlscripts/createdatabase/). */
	public String getSQLScriptsCreateDatabaseFolder() {
		return getFolder("sqlscripts" + File.separator + "createdatabase");
	}

	/** Where scripts go once run, and older scripts that will not run (sqlscripts/completed/). */
	public String getSQLScriptsCompletedFolder() {
		return getFolder("sqlscripts" + File.separator + "completed");
	}

	/** The logs of the scripts run (sqlscripts/log/). */
	public String getSQLScriptsLogFolder() {
		return getFolder("sqlscripts" + File.separator + "log");
	}

	private String getFolder(String name) {
		String home = System.getProperty(HOME_PROPERTY);
		if (home == null || home.isEmpty()) {
			home = System.getProperty("user.dir");
		}
		return new File(home, name).getPath() + File.separator;
	}
}
