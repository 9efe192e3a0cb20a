package obvatia.dal.session;

import java.io.File;
import java.util.Comparator;

/**
 * Orders update scripts as they must run: by version, then by number (DBToolUtils.convertScriptNameToNumber).
 */
public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File a, File b) {
		return Long.compare(DBToolUtils.convertScriptNameToNumber(a.getName()), DBToolUtils.convertScriptNameToNumber(b.getName()));
	}
}
