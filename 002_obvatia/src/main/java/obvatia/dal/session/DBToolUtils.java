package obvatia.dal.session;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Helpers of the database update tool on the names of the update scripts, Script_MM.mm.uu.NN.sql: major, minor
 * and micro version, then the script's number within its version.
 */
public final class DBToolUtils {

	private DBToolUtils() {
	}

	/** Moves the scripts (files) to sqlscripts/completed/, replacing files of the same name there. */
	public static void moveOldScripts(ArrayList scripts) throws ServerArchipelException {
		for (Object script : scripts) {
			File file = (File) script;
			try {
				Files.move(file.toPath(), new File(ABSFolders.getInstance().getSQLScriptsCompletedFolder(), file.getName())
						.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new ServerArchipelException("Cannot move " + file + " to the completed scripts: " + e, e.toString());
			}
			ExceptionHandlerServer.addToLog(file.getName() + " moved to the completed scripts");
		}
	}

	/**
	 * The script's name as the number MMmmuuNN, so that names with or without leading zeros compare ("Script_1.0.0.00.sql"
	 * gives 1000000); no script (null) gives 0, before all.
	 */
	public static long convertScriptNameToNumber(String scriptName) {
		if (scriptName == null) {
			return 0;
		}
		String[] parts = scriptName.split("[_.]");
		long number = 0;
		for (int i = 1; i <= 4; i++) {
			number = number * 100 + Long.parseLong(parts[i]);
		}
		return number;
	}

	/** "MM.mm" of the script's name. */
	public static String getVersionMajorAndMinorFromScript(String scriptName, String originalName)
			throws ServerArchipelException {
		String[] parts = scriptName.split("[_.]");
		if (parts.length < 6) {
			throw new ServerArchipelException("Incorrect update script name " + originalName);
		}
		return parts[1] + "." + parts[2];
	}

	/** The script's name up to its number within the version ("Script_01.00.00"). */
	public static String getVersionOfScript(String scriptName) {
		return scriptName.substring(0, scriptName.lastIndexOf('.', scriptName.length() - 5));
	}
}
