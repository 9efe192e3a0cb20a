/*
 * Server-side helper manager whose methods mostly forward generic lookups to data-access
 * delegates: finding IDs by column values, loading a persistent object by code, updating single
 * columns, reading sequence values and counting rows. It also copies a client UserSession's
 * business unit, languages and profile into the current server session. It reports whether a file
 * exists and is writable. It also turns a database constraint error message into localized text by
 * looking up the constraint's type and table through IPDAbsLog. Methods marked doCommit commit
 * their change, and most lookups let ServerArchipelException reach the caller.
 */
package obvatia.bl;

import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.session.SessionLockedException;
import obvatia.bl.session.UserSession;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.applicationaccess.IPDAbsLog;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.pwb.IPDLTXSortSessionLocation;
import obvatia.dto.util.FileFlags;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class HelperMgr extends GenericManager implements IHelperMgr {

	/**
	 * Data-access delegates: pdLTXSortSessionLocation serves the committing column updates and
	 * sequence reads, pdApplicationServer the multi-column ID lookups and row counts, and
	 * pdLanguage reloads a language in updateUserSession.
	 */
	private transient IPDLTXSortSessionLocation pdLTXSortSessionLocation;
	private transient IPDApplicationServer pdApplicationServer;
	private transient IPDLanguage pdLanguage;

	public HelperMgr() {
	}

    @Override
	public long getFirstID(String table, String whereField, String idField, Object whereValue) throws ServerArchipelException {
		return pdApplicationServer.getFirstID(table, whereField, idField, whereValue);
	}

    @AbsTransactional(throwToClient = ServerArchipelException.class)
    @Override
	public long getIDByCode(String table, String column, String idColumn, Object code) throws ServerArchipelException {
		// Unlike the other ID lookups, this single-column form goes through helperService rather
		// than pdApplicationServer.
		return helperService.getIdByCode(table, column, idColumn, code);
	}

    @AbsTransactional(throwToClient = ServerArchipelException.class)
    @Override
	public long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2,
			Object value2) throws ServerArchipelException {
		// Names and values are parallel arrays, so fieldName1 pairs with value1 and fieldName2
		// with value2; the pair count passed on is names.length, 2 here.
		String[] names = { fieldName1, fieldName2 };
		Object[] values = { value1, value2 };

		return getIDByCode(tableName, idFieldName, names.length, names, values);
	}

    @AbsTransactional(throwToClient = ServerArchipelException.class)
    @Override
	public long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2,
			Object value2, String fieldName3, Object value3) throws ServerArchipelException {

		// Same packing as the two-pair form, with three parallel entries and a count of 3.
		String[] names = { fieldName1, fieldName2, fieldName3 };
		Object[] values = { value1, value2, value3 };

		return getIDByCode(tableName, idFieldName, names.length, names, values);
	}

    @AbsTransactional(throwToClient = ServerArchipelException.class)
    @Override
	public long getIDByCode(String tableName, String idFieldName, int numberOfColumnPairs, String[] fieldNames,
			Object[] fieldValues) throws ServerArchipelException {
		// numberOfColumnPairs tells the delegate how many entries of fieldNames and fieldValues to
		// match, so both arrays need at least that many elements.
		return pdApplicationServer.getIdByCode(tableName, idFieldName, numberOfColumnPairs, fieldNames, fieldValues);
	}
	
	/*
     * Method which returns a PO in one call
     */
    @Override
	public <T extends PersistentObject> T getPersistentObjectByCode(
			Class<T> persistentObjectClass, String table, String column,
			String idColumn, Object code) throws ServerArchipelException {

		// Any failure, including a failed ID lookup, a class with no usable no-argument
		// constructor or a failed load, is logged and turns into a null result, so callers test
		// for null rather than catching an exception.
		T po = null;
		long id = 0;

		try
		{
			id = HelperService.getIDByCode(table, column, idColumn, code);
			IPersistenceDelegate<T> pdTable = PersistenceDelegate
					.getPersistenceDelegateByPO(persistentObjectClass);
			// newInstance needs an accessible no-argument constructor; the empty object gets only
			// its ID and is then filled from the database by the class's own persistence delegate.
			po = persistentObjectClass.newInstance();
			po.setID(id);
			pdTable.load(po);
		} catch (Exception e)
		{
			ExceptionHandlerServer.addToLog(e.getMessage());
			po = null;
		}
		return po;
	}

	/**
     * method that returns the id field code for the given conditions.
     * 
     */
    @AbsTransactional(throwToClient = ServerArchipelException.class)
    @Override
	public long getIDByCode(String tableName, String idFieldName, int numberOfColumnPairs, String[] fieldNames,
			Object[] fieldValues, Object[] operators) throws ServerArchipelException {

		// operators is a third parallel array, giving the comparison for each column and value
		// pair.
		return pdApplicationServer.getIDByCode(tableName, idFieldName, numberOfColumnPairs, fieldNames, fieldValues,
				operators);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void updateColumn(String tableName, String columnName,
			long id, Object value) throws ServerArchipelException {
		// doCommit on the method commits this single-column change when the call finishes.
		pdLTXSortSessionLocation.updateColumn(tableName, columnName, id,
				value);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void updateColumn(String tableName, String columnName,
			long id, Object value, int sqlType)
			throws ServerArchipelException {
		pdLTXSortSessionLocation.updateColumn(tableName, columnName,
				id, value, sqlType);
	}

	@Override
	public Object getObjectByCode(String tableName, String column,
			int numberOfPairs, String[] columns, Object[] values)
			throws ServerArchipelException {

		return HelperService.getObjectByCode(tableName, column, numberOfPairs,
				columns, values);
	}

	/**
     * Retrieves the next database sequence value for the specified sequence.
     * 
     */
    @AbsTransactional(doCommit = true)
    @Override
	public long getSequenceNextVal(String sequence) throws ServerArchipelException {
        // Committed with doCommit, so a caller's later rollback cannot give the value back.
        return pdLTXSortSessionLocation.getSequenceNextVal(sequence);
    }

	@Override
	public long getNumberOfLines(String tableName, String columnName,
			Object keyValue) throws ServerArchipelException {
		return pdApplicationServer.getNumberOfLines(tableName, columnName,
				keyValue);
	}

	@Override
	public UserSession updateUserSession(UserSession userSession)
			throws SessionLockedException {

		Session session = AppServer.getCurrentSession();

		if (userSession.getBusinessUnit() != null)
		{
			if (!userSession.getCurrentLanguage().isTranslateDescription())
			{
				try
				{
					// The plant's language is rebuilt from its ID alone and then loaded, so the
					// session gets a complete Language; a failure is only logged and the client's
					// language stays as it was.
					Language language = new Language(userSession
							.getBusinessUnit().getPlant().getLanguage()
							.getID());
					pdLanguage.load(language);
					userSession.setCurrentLanguage(language);
				} catch (Exception sqle)
				{
					ExceptionHandlerServer.handleWithLogOnly(sqle,
							sqle.getMessage());
				}

			}

			// The business unit is written to the server session only when it differs from the
			// current one; a null business unit on the client skips this block and the language
			// swap above.
			if (!userSession.getBusinessUnit().equals(
					session.getCurrentBusinessUnit()))
			{
				session.setBusinessUnit(userSession.getBusinessUnit());
			}
		}

		// The menu language and the profile are always copied, while the working language is
		// copied only when it differs.
		session.setCurrentLanguageForMenu(userSession
				.getCurrentLanguageForMenu());

		if (!session.getCurrentLanguage()
				.equals(userSession.getCurrentLanguage()))
		{
			session.setCurrentLanguage(userSession.getCurrentLanguage());
		}

		session.setSysUserProfile(userSession.getSysUserProfile());
		// Returns a fresh snapshot of the server session, not the object passed in, so the caller
		// sees any language the server substituted.
		return session.toUserSession();
	}

	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	@Override
	public FileFlags getFileFlags(String fileName) {
		// The path is not required to exist: a missing file gives filePresent false, and
		// File.canWrite also returns false for it.
		File file = new File(fileName);
		FileFlags f = new FileFlags();
		f.setFilePresent(file.exists());
		f.setWriteAllowed(file.canWrite());
		return f;
	}

    // *****************************************************************
	// This method returns a String with 2 parts, separated by '#': The
	// description of the constraint and the columns on which this
	// constraint applies.
	// Depending on the type of constraint, there can be only the first part
	// or both parts or nothing.
	// *****************************************************************
    @AbsTransactional
    public String getConstraintDescriptionOracle(String errorMessage, int errorCode, Locale locale)
	{
		// The result has the form "first#second". A null message returns an empty string with no
		// separator, and an error code outside the checked list returns just "#".
		String constraintDescriptionMsg = "";
		String addConstraintDescriptionMsg = "";

		IPDAbsLog pdAbsLog = Main.getBean(IPDAbsLog.class);

		if (errorMessage == null)
			return constraintDescriptionMsg;

		// Only these codes, three named constants plus two literal values, take part in the
		// lookup; for any other code the message is not parsed.
		if ((errorCode == ExceptionHandlerServer.DUP_VAL_ON_INDEX)
				|| (errorCode == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_PARENT)
				|| (errorCode == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_CHILD)
				|| (errorCode == 2290) || (errorCode == 2293))
		{
			String constraintName = null;
			try
			{
				// The name is taken from after the first '.' up to the first ") ". For "unique
				// constraint (OWNER.UK_X) violated" this gives "UK_X". With no '.' the start index
				// is 0, and with no ") " substring throws and the method returns "".
				constraintName = (errorMessage.substring(errorMessage
						.indexOf(".") + 1, errorMessage.indexOf(") ")));
			} catch (Exception ex)
			{
				constraintName = null;
			}

			if (constraintName == null)
				return constraintDescriptionMsg;

            // Both bundles use the caller's locale; table names are looked up as keys in the
            // DatabaseTables_Res bundle.
            ABSResourceBundle res = ABSResourceBundle.getBundle("ExceptionHandlerServer_Res",
                    locale);
            ABSResourceBundle resDB = ABSResourceBundle.getBundle("DatabaseTables_Res",
                    locale);

			String tableName = null;
			String referencedTableName = null;
			String indexColumnList = null;
			String constraintType = null;
			String searchCondition = null;

			try
			{
				// A name found among user indexes is treated as an index violation with type "I";
				// otherwise the constraint details are read instead.
				tableName = pdAbsLog.getTableNameFromUserIndexes(constraintName);
				if (tableName != null)
				{
					constraintType = "I";
					indexColumnList = pdAbsLog
							.getColumnNameFromUserIndexes(constraintName);
				} else
				{
					ArrayList<String> details = pdAbsLog
							.getDetailsForConstraintDescriptionLogging(constraintName);
					if (details != null)
					{
						// The details list is read by position: constraint type, table, search
						// condition, and the name of the referenced constraint.
						constraintType = details.get(0);
						tableName = details.get(1);
						searchCondition = details.get(2);
						String rConstraintName = details.get(3);
						// The referenced table is looked up only when a referenced constraint name
						// is present and not empty, which the parent-key message below needs.
						if ((rConstraintName != null)
								&& !rConstraintName.equals(""))
						{
							referencedTableName = pdAbsLog
									.getReferencedTableNameForLogging(constraintName);
						}
					}
				}

				// If neither lookup yields a type, or a lookup or bundle key fails, the catch
				// below returns whatever parts were already built.
				if (constraintType.equals("I"))
				{
					constraintDescriptionMsg = "\n" + resDB.getString(tableName)
							+ " " + res.getString("msgUniqueConstraint_1");
					// Only the index case fills the second part after the '#', listing the indexed
					// columns and the table.
					addConstraintDescriptionMsg = res
							.getString("msgUniqueConstraint_2")
							+ " ("
							+ indexColumnList
							+ ") "
							+ res.getString("msgUniqueConstraint_3")
							+ " "
							+ resDB.getString(tableName)
							+ " "
							+ res.getString("msgConstraintTable") + "\n";
				}

				if (constraintType.equals("R"))
				{
					// For type "R" the child-side error names the constraint's own table, while
					// the parent-side error names the referenced table.
					if (errorCode == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_CHILD)
					{
						constraintDescriptionMsg = "\n"
								+ res.getString("msgFKConstraint_1")
								+ " "
								+ resDB.getString(tableName)
								+ " "
								+ res.getString("msgConstraintTable");
					}
					if (errorCode == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_PARENT)
					{
						constraintDescriptionMsg = "\n"
								+ res.getString("msgFKConstraint_2")
								+ " "
								+ resDB.getString(referencedTableName)
								+ " "
								+ res.getString("msgConstraintTable");
					}
				}

				if (constraintType.equals("C"))
				{
					// The check-constraint text includes the raw search condition inside
					// parentheses, followed by the table name.
					constraintDescriptionMsg = "\n"
							+ res.getString("msgCheckConstraint_1")
							+ "  ("
							+ searchCondition
							+ ") "
							+ res.getString("msgCheckConstraint_2")
							+ " "
							+ resDB.getString(tableName)
							+ " "
							+ res.getString("msgConstraintTable");
				}

			} catch (Exception e)
			{
				return constraintDescriptionMsg + "#"
						+ addConstraintDescriptionMsg;
			}
		}
		return constraintDescriptionMsg + "#" + addConstraintDescriptionMsg;
	}

	@Override
	public long getDefaultForTable(String table, Locale locale) throws ServerArchipelException {
		return helperService.getDefaultForTable(table, locale);
	}
}
