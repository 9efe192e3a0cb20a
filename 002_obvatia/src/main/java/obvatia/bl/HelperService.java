package obvatia.bl;

import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.Locale;

import org.springframework.stereotype.Service;

/**
 * Look-ups of ids and values by code for the managers; the default row of a table is the one with DEFAULT_FLAG = 1.
 */
@Service
public class HelperService {

	/** The idColumn of the row whose column holds the code; throws when there is none. */
	public static long getIDByCode(String table, String column, String idColumn, Object code) throws ServerArchipelException {
		return Main.getBean(IPDApplicationServer.class).getIdByCode(table, idColumn, 1, new String[] { column }, new Object[] { code });
	}

	/** The column's value in the row whose first numberOfPairs columns hold the values; null when there is none. */
	public static Object getObjectByCode(String tableName, String column, int numberOfPairs, String[] columns,
			Object[] values) throws ServerArchipelException {
		return Main.getBean(IPDApplicationServer.class).getObjectByCode(tableName, column, numberOfPairs, columns, values);
	}

	public long getIdByCode(String table, String column, String idColumn, Object code) throws ServerArchipelException {
		return getIDByCode(table, column, idColumn, code);
	}

	public long getDefaultForTable(String table, Locale locale) throws ServerArchipelException {
		return Main.getBean(IPDApplicationServer.class).getFirstID(table, "DEFAULT_FLAG", "ID", 1);
	}
}
