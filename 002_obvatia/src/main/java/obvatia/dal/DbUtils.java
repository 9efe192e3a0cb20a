package obvatia.dal;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * JDBC helpers.
 */
public final class DbUtils {

	private DbUtils() {
	}

	/** Closes the result set and the statement, either of which may be null (not opened). */
	public static void close(ResultSet rs, Statement stmt) throws SQLException {
		try {
			if (rs != null) {
				rs.close();
			}
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}
}
