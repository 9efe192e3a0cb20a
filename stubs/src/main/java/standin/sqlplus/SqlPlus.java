// Stand-in for Oracle's sqlplus, the database client that the application server's database update (UpdateDBTool)
// runs, written from the command file UpdateDBTool writes.
package standin.sqlplus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Started by the script sqlplus/bin/sqlplus as {@code sqlplus user@url @commandfile}, where url is the JDBC URL of the
 * server's database (H2 opened with AUTO_SERVER, so this process reaches the running server's file); as sqlplus does
 * for a login without a password, it reads the password from the first line of its standard input. It
 * reads the command file as sqlplus does: {@code @"file"} runs a file; {@code spool file} / {@code spool off}; {@code
 * whenever sqlerror exit ...} / {@code continue}; {@code set errorlogging on|off} (table SPERRORLOG, created when
 * missing, records the errors); other {@code set} lines change nothing here; a statement ends with ';' or a line "/";
 * a declare/begin block ends with a line "/" and runs its statements, with its handler {@code exception when
 * dup_val_on_index then} on a duplicate key; {@code exit} commits and ends. Each statement and error goes to standard
 * output and to the spool file. On an SQL error under {@code whenever sqlerror exit} it commits and exits with the
 * error's code.
 */
public class SqlPlus {

	private static final String DUPLICATE_KEY_HANDLER = "exception when dup_val_on_index then";

	/** H2's error code of a duplicate key (Oracle's DUP_VAL_ON_INDEX). */
	private static final int DUPLICATE_KEY = 23505;

	private final Connection connection;
	private final String user;
	private PrintWriter spool;
	private boolean exitOnError;
	private boolean errorLogging;
	private Path script;

	private SqlPlus(Connection connection, String user) throws SQLException {
		this.connection = connection;
		this.user = user;
		connection.setAutoCommit(false);
	}

	public static void main(String[] args) throws Exception {
		int at = args[0].indexOf('@');
		String user = args[0].substring(0, at);
		String password = new BufferedReader(new InputStreamReader(System.in, Charset.defaultCharset())).readLine();
		SqlPlus sqlPlus = new SqlPlus(DriverManager.getConnection(args[0].substring(at + 1), user, password), user);
		sqlPlus.run(Path.of(args[1].substring(1)));
		sqlPlus.exit(0);
	}

	private void run(Path file) throws IOException, SQLException {
		StringBuilder buffer = new StringBuilder();
		boolean block = false;
		for (String line : Files.readAllLines(file, Charset.defaultCharset())) {
			script = file;
			String command = line.trim();
			String lower = command.toLowerCase();
			if (buffer.length() == 0) {
				if (command.isEmpty() || command.startsWith("--")) {
					continue;
				} else if (lower.startsWith("set ")) {
					if (lower.startsWith("set errorlogging ")) {
						errorLogging(lower.endsWith(" on"));
					}
					continue;
				} else if (lower.startsWith("whenever sqlerror ")) {
					// Any words after exit, such as a return code or rollback, are ignored in this
					// stub, which always commits and exits with the error's code; sqlplus honours
					// them.
					exitOnError = lower.startsWith("whenever sqlerror exit");
					continue;
				} else if (lower.startsWith("spool ")) {
					spool(command.substring(6).trim());
					continue;
				} else if (command.startsWith("@")) {
					run(Path.of(command.substring(1).replace("\"", "")));
					continue;
				} else if (lower.equals("exit") || lower.equals("quit")) {
					// Only a bare exit or quit ends the run in this stub; sqlplus also accepts a
					// code, commit or rollback after exit, which this stub does not treat as exit.
					exit(0);
				} else if (command.equals("/")) {
					continue;
				}
				block = lower.matches("(declare|begin)\\b.*");
			}
			if (command.equals("/")) {
				execute(buffer.toString(), block);
				buffer.setLength(0);
			} else {
				buffer.append(line).append('\n');
				if (!block && command.endsWith(";")) {
					String statement = buffer.toString().trim();
					execute(statement.substring(0, statement.length() - 1), false);
					buffer.setLength(0);
				}
			}
		}
	}

	private void execute(String sql, boolean block) throws SQLException {
		print(sql);
		try {
			if (block) {
				runBlock(sql);
			} else {
				runStatements(sql);
			}
		} catch (SQLException e) {
			print("ERROR: " + e.getMessage());
			if (errorLogging) {
				try (PreparedStatement ps = connection.prepareStatement(
						"INSERT INTO SPERRORLOG (USERNAME, TIMESTAMP, SCRIPT, MESSAGE, STATEMENT) VALUES (?, ?, ?, ?, ?)")) {
					ps.setString(1, user);
					ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
					ps.setString(3, script.toString());
					ps.setString(4, e.getMessage());
					ps.setString(5, sql);
					ps.execute();
				}
			}
			if (exitOnError) {
				exit(e.getErrorCode());
			}
		}
	}

	/** Runs "[declare] begin statements; [exception when dup_val_on_index then statements;] end;". */
	private void runBlock(String block) throws SQLException {
		String lower = block.toLowerCase();
		int begin = lower.indexOf("begin") + "begin".length();
		int handler = lower.indexOf(DUPLICATE_KEY_HANDLER);
		int end = lower.lastIndexOf("end");
		try {
			runStatements(block.substring(begin, handler < 0 ? end : handler));
		} catch (SQLException e) {
			if (handler < 0 || e.getErrorCode() != DUPLICATE_KEY) {
				throw e;
			}
			runStatements(block.substring(handler + DUPLICATE_KEY_HANDLER.length(), end));
		}
	}

	private void runStatements(String statements) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			for (String sql : statements.split(";")) {
				if (!sql.isBlank()) {
					statement.execute(sql.trim());
				}
			}
		}
	}

	private void errorLogging(boolean on) throws SQLException {
		errorLogging = on;
		if (on) {
			runStatements("CREATE TABLE IF NOT EXISTS SPERRORLOG (USERNAME VARCHAR(256), TIMESTAMP TIMESTAMP, "
					+ "SCRIPT VARCHAR(1024), IDENTIFIER VARCHAR(256), MESSAGE CLOB, STATEMENT CLOB)");
		}
	}

	private void spool(String file) throws IOException {
		if (spool != null) {
			spool.close();
		}
		spool = file.equalsIgnoreCase("off") ? null : new PrintWriter(Files.newBufferedWriter(Path.of(file), Charset.defaultCharset()));
	}

	private void print(String text) {
		System.out.println(text);
		if (spool != null) {
			spool.println(text);
		}
	}

	private void exit(int code) throws SQLException {
		connection.commit();
		connection.close();
		if (spool != null) {
			spool.close();
		}
		System.exit(code);
	}
}
