package obvatia.dal;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.CacheFactory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.cache.ObjectsCache;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Base of the persistence delegates: loads and stores the objects of one persistent class in its table with JDBC
 * on the current thread's transaction. Each delegate gives its table and how a row fills an object, and registers
 * itself for its class when it is created. Loads go through the current session's cache when it is enabled for the class.
 */
public abstract class PersistenceDelegate<T extends PersistentObject> implements IPersistenceDelegate<T> {

	/**
	 * One delegate per persistent class. A later delegate for the same class replaces the earlier
	 * one.
	 */
	private static final Map<Class<?>, PersistenceDelegate<?>> DELEGATES = new ConcurrentHashMap<>();

	private final String tableName;

	private final Supplier<T> factory;

	protected PersistenceDelegate(Class<T> persistentClass, String tableName, Supplier<T> factory) {
		this.tableName = tableName;
		this.factory = factory;
		// The delegate can be found from its creation on.
		DELEGATES.put(persistentClass, this);
	}

	/** The delegate of the persistent class. */
	@SuppressWarnings("rawtypes")
	public static PersistenceDelegate getPersistenceDelegateByPO(Class<?> persistentClass) {
		// Null when no delegate of that class has been created.
		return DELEGATES.get(persistentClass);
	}

	/** The objects of the rows that meet the criteria (all rows when sc is null), in ID order. */
	public List<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The criteria text goes straight after the table name, and its ? placeholders take
		// getValues() in order.
		return query("SELECT * FROM " + tableName + (sc == null ? "" : sc.getWhereClause()) + " ORDER BY ID",
				this::read, sc == null ? new Object[0] : sc.getValues());
	}

	/** Sets the object's fields from its row. */
	protected abstract void fill(T object, ResultSet rs) throws SQLException;

	/** A new object of the current row. */
	protected T read(ResultSet rs) throws SQLException {
		// The ID is set here, so fill need only set the other columns.
		T object = factory.get();
		object.setID(rs.getLong("ID"));
		fill(object, rs);
		return object;
	}

	@Override
	public void load(T object) throws ServerArchipelException {
		loadRow(object);
	}

	/** Fills the object from the row of its ID (none: ServerArchipelException), or from the session's cache when it holds the object. */
	protected void loadRow(T object) throws ServerArchipelException {
		ObjectsCache cache = cacheFor(object);
		// On a cache hit the cached values are copied in and the database is not queried.
		if (cache != null && cache.containsKey(object)) {
			try {
				cache.copyValues(object, object.getID());
				return;
			} catch (Exception e) {
				// logged by the cache, which no longer holds the class: load from the database
			}
		}
		// The mapper fills the given object. An empty result means no row has that ID.
		if (query("SELECT * FROM " + tableName + " WHERE ID = ?", rs -> {
			fill(object, rs);
			return object;
		}, object.getID()).isEmpty()) {
			throw new ServerArchipelException(object + " not found");
		}
		// Only an object loaded successfully from the database is cached.
		if (cache != null) {
			cache.addToCache(object);
		}
	}

	private static ObjectsCache cacheFor(PersistentObject object) {
		Session session = AppServer.getCurrentSession();
		if (session == null || !session.getCacheManager().isEnabled()) {
			return null;
		}
		ObjectsCache cache = session.getCacheManager().getCache(CacheFactory.PERSISTENT_OBJECTS);
		// Null also when the session's cache does not take this class.
		return cache.getCacheableObjects().contains(object.getClass()) ? cache : null;
	}

	/** The rows of the query, each mapped to an object. */
	public static <R> List<R> query(String sql, RowMapper<R> mapper, Object... params) throws ServerArchipelException {
		// Statement and result set are closed even when reading fails.
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			List<R> list = new ArrayList<>();
			while (rs.next()) {
				list.add(mapper.map(rs));
			}
			return list;
		} catch (SQLException e) {
			throw new ServerArchipelException(e.getMessage());
		}
	}

	/** Runs an INSERT, UPDATE or DELETE and returns the number of rows it changed. */
	public static int update(String sql, Object... params) throws ServerArchipelException {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new ServerArchipelException(e.getMessage());
		}
	}

	/** A new ID from the database's sequence. */
	protected static long nextID() throws ServerArchipelException {
		// Oracle-style sequence query, expected to return exactly one row.
		return query("SELECT SEQ_ID.NEXTVAL FROM DUAL", rs -> rs.getLong(1)).get(0);
	}

	private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
		// Uses the current thread's transaction connection, which stays open; only the statement
		// is closed.
		PreparedStatement ps = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameter indexes start at 1.
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	/** Maps the current row of a result set. */
	@FunctionalInterface
	public interface RowMapper<R> {
		R map(ResultSet rs) throws SQLException;
	}
}
