package obvatia.dal.session;

import obvatia.bl.VersionDto;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JFrame;

import org.springframework.stereotype.Repository;

/**
 * The database update tool's queries on table SQLSCRIPT, where each script run is recorded (SCRIPTNAME,
 * ISSUCCESSFUL 'Y' once it ran to its end). "Run into the database" means recorded as successful. Each method runs
 * in a transaction of its own (or its caller's).
 */
@Repository
@AbsTransactional
public class DBToolSQLHelper {

	/** The update scripts (Script_MM.mm.uu.NN.sql) run into the database. */
	public ArrayList<String> getSuccesScriptsIntoDB() throws ServerArchipelException {
		return new ArrayList<>(PersistenceDelegate.query("SELECT SCRIPTNAME FROM SQLSCRIPT WHERE SCRIPTNAME LIKE "
				+ "'Script_%.%.%.%.sql' AND ISSUCCESSFUL = 'Y'", rs -> rs.getString(1)));
	}

	/** The last update script run into the database (by number), null when none. */
	public String getLastScriptRunIntoDB() throws ServerArchipelException {
		return getFirstOrLast(false, "Script_");
	}

	/** The first update script run into the database (by number), null when none. */
	public String getFirstScriptRunIntoDB() throws ServerArchipelException {
		return getFirstOrLast(true, "Script_");
	}

	/** The first or last update script run into the database of the version "MM.mm", null when none. */
	public String getFirstOrLastScriptRunIntoDBbyVers(boolean first, String version) throws ServerArchipelException {
		return getFirstOrLast(first, "Script_" + version + ".");
	}

	private String getFirstOrLast(boolean first, String prefix) throws ServerArchipelException {
		String found = null;
		for (String script : getSuccesScriptsIntoDB()) {
			if (script.startsWith(prefix) && (found == null || DBToolUtils.convertScriptNameToNumber(script)
					< DBToolUtils.convertScriptNameToNumber(found) == first)) {
				found = script;
			}
		}
		return found;
	}

	public boolean isScriptRunIntoDatabase(String scriptName) throws ServerArchipelException {
		return !PersistenceDelegate.query("SELECT 1 FROM SQLSCRIPT WHERE SCRIPTNAME = ? AND ISSUCCESSFUL = 'Y'",
				rs -> 1, scriptName).isEmpty();
	}

	/** After the database client ran the script: 0 when SQLSCRIPT holds it as successful, else 1 (an error). */
	public int afterScriptExecutionAction(File script) throws ServerArchipelException {
		return isScriptRunIntoDatabase(script.getName()) ? 0 : 1;
	}

	/**
	 * Whether the pack script (PACK_SCRIPT.sql or PACK_SCRIPT.&lt;hash&gt;.sql, run like any script) was run into the
	 * database; when it is mandatory and was not, the server log says so.
	 */
	public boolean isPackScriptRunIntoDB(boolean isMandatory, String dbUser) throws ServerArchipelException {
		boolean run = !PersistenceDelegate.query("SELECT 1 FROM SQLSCRIPT WHERE SCRIPTNAME LIKE 'PACK_SCRIPT.%' "
				+ "AND ISSUCCESSFUL = 'Y'", rs -> 1).isEmpty();
		if (!run && isMandatory) {
			ExceptionHandlerServer.addToLog("PACK_SCRIPT has not been run into the database of " + dbUser, 3);
		}
		return run;
	}

	/**
	 * Throws DBToolException when an update script is missing. Before the update (afterUpdate false) the update
	 * scripts to run must follow on each other within their version, from the last one run of it (lastScriptList)
	 * or from number 01 (a script .99, which closes a version, may come after a gap); after the update each of them
	 * must be run into the database.
	 */
	public void getMissingScripts(boolean afterUpdate, ArrayList scriptsToRun, File sqlScriptsDir,
			TreeMap<String, String> lastScriptList, VersionDto dbVersion, VersionDto serverVersion)
			throws DBToolException, ServerArchipelException {
		List<String> run = afterUpdate ? getSuccesScriptsIntoDB() : null;
		TreeMap<String, String> last = new TreeMap<>(lastScriptList);
		for (Object script : scriptsToRun) {
			String name = ((File) script).getName();
			if (!name.startsWith("Script_")) {
				continue;
			}
			long number = DBToolUtils.convertScriptNameToNumber(name);
			String previous = last.put(DBToolUtils.getVersionOfScript(name), name);
			long expected = (previous == null ? number / 100 * 100 : DBToolUtils.convertScriptNameToNumber(previous)) + 1;
			if (afterUpdate ? !run.contains(name) : number != expected && !name.endsWith(".99.sql")) {
				String message = (afterUpdate ? name : "An update script before " + name) + " is missing.";
				ExceptionHandlerServer.addToLog(message, 2);
				throw new DBToolException(message, message);
			}
		}
	}

	/** Whether the database user may create the Pack_Script package: on H2, whether the user is an administrator. */
	public boolean hasUserRightsForPackScript(JFrame parentFrame) throws ServerArchipelException {
		return PersistenceDelegate.query("SELECT IS_ADMIN FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = CURRENT_USER",
				rs -> rs.getBoolean(1)).get(0);
	}

	public void tablespaceCheck(ABSResourceBundle res, JFrame parentFrame) throws ServerArchipelException {
		throw new UnsupportedOperationException("H2 has no tablespaces");
	}

	public ArrayList getDatabaseSettingsLocaleAndTimezone() throws ServerArchipelException {
		throw new UnsupportedOperationException("H2 keeps no database locale and time zone");
	}

	public void storeDatabaseSettingsLocaleAndTimezone(String local, String timezone) throws ServerArchipelException {
		throw new UnsupportedOperationException("H2 keeps no database locale and time zone");
	}

	public boolean doCheck(CallbackObject progress, long id) {
		throw new UnsupportedOperationException("No database check on H2");
	}
}
