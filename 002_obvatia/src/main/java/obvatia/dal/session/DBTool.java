/*
 * Base class for database-specific tools that bring a schema up to the running server version by
 * executing SQL script files from the configured scripts folder. The constructor picks the server
 * manager (remote or local), loads the helper bean and the last-script list, and checks the script
 * folders. The public updateDB first runs or verifies a pack script. The private overload then
 * collects numbered update scripts, Pl/Sql scripts and System_Settings scripts, adds conversion
 * scripts in interactive mode, and runs them either through a file-chooser confirmation or
 * silently. It then re-reads the versions. Script outcome travels through static fields (script
 * name, error code, log name) that setValues and setErrorCode fill and the runners read
 * afterwards. Vendor-specific work is left to the abstract methods.
 */
package obvatia.dal.session;

import obvatia.bl.IServerMgr;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.bl.session.UpdateDBTool;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.FrameServer;
import obvatia.forms.LogViewer;
import obvatia.forms.MainUI;
import obvatia.forms.MyFileChooser;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.JABSProgressBar;

import java.awt.Dimension;
import java.io.File;
import java.io.FilenameFilter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.NamingException;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public abstract class DBTool {

	/**
	 * Static, so every DBTool instance and subclass reads its localized messages and folder error
	 * texts from this one bundle.
	 */
	protected static final ABSResourceBundle res =
		ABSResourceBundle.getBundle("FrameServer_Res");

	protected String dbSID = null;

	protected String dbUser = null;

	protected String dbPassword = null;

	protected String dbServerName = null;

	/**
	 * Holds this instance so the anonymous Thread subclasses below can pass the tool to
	 * executeScripts; inside them "this" would be the thread.
	 */
	protected DBTool thisObj = null;
	
	/**
	 * These script-result fields are static, so one value is shared by every DBTool instance; the
	 * runners read them right after executeScripts returns.
	 */
	private static String thisScriptName;
	private static int thisErrorCode;
	/**
	 * Reset to false at the start of updateDB and set true by getUpdateScriptsToRun when an update
	 * finds numbered scripts; a failed pack script then aborts the run only if this is true.
	 */
	public boolean thisUpdateScripts;
	static String thisLogName;
	protected File sqlScriptsDir = null;

	protected VersionDto dbVersion;
	protected VersionDto serverVersion;
	/**
	 * Filled from the server manager in the constructor and passed to every getMissingScripts
	 * call; getlastScriptOfCurrentVersion reads the entry at its highest key.
	 */
	static TreeMap<String,String> lastScriptList = null;
	protected JFrame parentFrame;
	protected DBToolSQLHelper dbToolSQLHelper; 
	
	private IServerMgr serverMgr;
	
	/**
	 * Marker value stored in thisErrorCode before a run; the failure checks inside the runners
	 * treat it as "not a failure", while any other nonzero value opens the log viewer.
	 */
	private static final int SCRIPT_IN_PROGRESS = -999999;

	public static final String ABSDUMPDIR = "ABSDUMPDIR";
	/**
	 * Values for the checkPrivType argument of retrieveBackupPermission.
	 */
	public static final int CHECK_PRIV_ALL = 0;
	public static final int CHECK_PRIV_EXP_ONLY = 1;
	public static final int CHECK_PRIV_IMP_ONLY = 2;
	public static final int CHECK_PRIV_DIRECTORY_ONLY = 3;

	/**
	 * Every exception inside the try, including the missing-folder checks, is passed to
	 * ExceptionHandlerServer.handle rather than thrown directly from the constructor.
	 */
	protected DBTool(JFrame parentFrame) throws
		RemoteException,
		NamingException, ServerArchipelException {
		
		thisObj = this;
		this.parentFrame = parentFrame;
		// In remote mode the UI's server manager is used; otherwise the local singleton is used.
		if (FrameServer.isRemoteServer()) {
			serverMgr = MainUI.getServerManager();
		} else {
			serverMgr = ServerMgr.getInstance();
		}
		dbToolSQLHelper = Main.getBean(DBToolSQLHelper.class);
		try {
			
			lastScriptList = serverMgr.getLastScriptList();
			
			String sqlScriptsDirString = ABSFolders.getInstance().getSQLScriptsFolder();
			sqlScriptsDir = new File(sqlScriptsDirString);
	
			File fCompleted;
			String sqlCompletedDirString = ABSFolders.getInstance().getSQLScriptsCompletedFolder();
			fCompleted = new File(sqlCompletedDirString);
			// The completed, log and create-database folders must already exist as directories; a
			// missing one raises a ServerArchipelException carrying the folder path.
			if (!fCompleted.isDirectory()) {
				throw new ServerArchipelException(
						res.getString("msgFolder1") + " " + sqlCompletedDirString + " "
								+ res.getString("msgFolder2") + "!", "");
			}
	
			File fLog;
			String sqlLogDirString = ABSFolders.getInstance().getSQLScriptsLogFolder();
			fLog = new File(sqlLogDirString);
			if (!fLog.isDirectory()) {
				throw new ServerArchipelException("Directory "+sqlLogDirString
						+" does not exist!", "");
			}
			
			File fCreateDB;
			String sqlCreateDBDirString = ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder();
			fCreateDB = new File(sqlCreateDBDirString);
			if (!fCreateDB.isDirectory()) {
				throw new ServerArchipelException("Directory "+sqlCreateDBDirString
						+" does not exist!", "");
			}
	
			if (!fLog.isDirectory()) {
				throw new ServerArchipelException(
						res.getString("msgFolder1") + " " + sqlLogDirString + " "
								+ res.getString("msgFolder2") + "!", "");
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ");
		}
	}


	/**
	 * Records the name, result code and log name of the latest script. After executeScripts
	 * returns, the runners use them to report "!!! fail to run <name>" and to open the log viewer.
	 */
	public static void setValues(String scriptName, int errorCode,
		String logName) {
		thisScriptName = scriptName;
		thisErrorCode = errorCode;
		thisLogName = logName;
	}

	public static void setErrorCode(int errorCode) {
		thisErrorCode = errorCode;
	}

	/**
	 * Requires a database home directory from the server manager. The retValue passed on is 0 when
	 * a pack script ran cleanly or is already recorded. Otherwise it is the error code left by the
	 * pack script.
	 */
	public void updateDB(VersionDto dbVersion, VersionDto serverVersion, boolean updateDB,boolean automaticUpdate ) throws Exception {
		if (serverMgr.getDatabaseHomeDir() == null) {
			throw new ServerArchipelException(
					"OracleHome must be defined in server.properties file!", "");
		}

		this.dbVersion = dbVersion;
		this.serverVersion = serverVersion;
		int retValue = 0;
		// Clears the shared error code so that a result left over from an earlier run cannot fail
		// this one.
		setErrorCode(0);
		thisUpdateScripts = false;
		
		
		File packScriptToRun = null;
		
			// 1 means "no pack script was run"; runPackScript replaces it with the final
			// thisErrorCode.
			retValue = 1;
			// run PACK_SCRIPT if it is present in the scripts folder
	 		packScriptToRun = new File(sqlScriptsDir, "PACK_SCRIPT.sql");
			if (packScriptToRun.exists()) {
				retValue = runPackScript(parentFrame, packScriptToRun);
			} else {
				// Falls back to the hash-specific name, e.g. for hash abc the file
				// PACK_SCRIPT.abc.sql; the plain PACK_SCRIPT.sql takes precedence when both exist.
				packScriptToRun =new File(sqlScriptsDir, "PACK_SCRIPT." 
						+ serverVersion.getHash() + ".sql");
				if (packScriptToRun.exists()) 
					retValue = runPackScript(parentFrame, packScriptToRun);
			}
			// no pack script was run: it must already be recorded in the sqlscript table
			if (retValue == 1) {
			
				if (!isPackScriptRunIntoDB(true)) {
					throw new ServerArchipelException(res
							.getString("msgPackScriptMissing"), res
							.getString("msgPackScriptMissing"));
				} else 
					retValue = 0;
			}
		// The overload decides what to run; a nonzero retValue here means a pack script ran and
		// did not finish with code 0.
		updateDB(dbVersion, serverVersion, updateDB,automaticUpdate,retValue);
	}

	
	/**
	 * This method updates the scripts on oracle
	 * 
	 * @throws Exception
	 */
	private void updateDB(VersionDto dbVersion, VersionDto serverVersion,boolean updateDB,
			boolean automaticUpdate,int retValue) throws Exception {
		
		// start update scripts
		ArrayList scriptsToRun = getDBScriptsToRun(updateDB || automaticUpdate);
		// Check mode, with neither flag set, only reports missing scripts and never executes
		// anything; a DBToolException from the helper becomes a ServerArchipelException carrying
		// msgMissingUpdateScripts.
		if (!updateDB && !automaticUpdate ) {
			try {
				dbToolSQLHelper.getMissingScripts(false, scriptsToRun, sqlScriptsDir, lastScriptList, dbVersion, serverVersion);
			} catch (DBToolException ex) {
				throw new ServerArchipelException("", res
						.getString("msgMissingUpdateScripts"));
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ");
			}
		} else {
			// Conversion scripts are gathered only in interactive update mode; in automatic mode
			// this list stays empty.
			ArrayList conversionScripts = new ArrayList();
			if (updateDB) {
				
				conversionScripts.addAll(new UpdateDBTool(dbUser, dbPassword,
						sqlScriptsDir, (serverMgr.getDBUpdateType()))
						.getConversionScriptsToRun());
				if ((conversionScripts != null) && (conversionScripts
						.size() > 0)) {
					// Fewer than three conversion scripts counts as an incomplete set: e.g. with 2
					// found, a warning dialog is shown and both are dropped, so none run; with 3
					// or more, all are appended after the regular scripts.
					if (conversionScripts.size() < 3) {
						JOptionPane
						.showMessageDialog(
								parentFrame,
								"Conversion scripts not run. Not all scripts provided. See server log for details.",
								"Conversion warning", JOptionPane.ERROR_MESSAGE);
						conversionScripts.clear();
					} else {
						scriptsToRun.addAll(conversionScripts);
					}
				}

				// The tablespace check runs only when the update type equals "procedure", ignoring
				// case.
				if (serverMgr.getDBUpdateType().compareToIgnoreCase("procedure") == 0 ) {
					tablespaceCheck();
				}
				try {
					dbToolSQLHelper.getMissingScripts(false, scriptsToRun, sqlScriptsDir, lastScriptList, dbVersion, serverVersion);
				} catch (DBToolException ex) {
					throw new ServerArchipelException("", res
							.getString("msgMissingUpdateScripts"));
				} catch (Exception ex) {
					ExceptionHandlerServer.handle(ex, " ");
				}
			}
			
			if (scriptsToRun != null && scriptsToRun.size() > 0) {
				// retValue 0 means the pack script succeeded or is already recorded. In procedure
				// mode, if the helper reports missing rights, the method returns without running
				// anything.
				if(retValue==0){
					if (serverMgr.getDBUpdateType().compareToIgnoreCase("procedure") == 0 && !hasUserRightsForPackScript()) {
						return;
					}
					Thread.sleep(2000);
					if (updateDB) {
						// showFileChooser trims scriptsToRun to the user's selection; cancelling
						// the dialog aborts with a DBToolException in this branch.
						retValue = showFileChooser(scriptsToRun);
						if (retValue == JFileChooser.APPROVE_OPTION) {
							runUpdateScripts(parentFrame, scriptsToRun);			
						}else{
							throw new DBToolException("", "");
						}
					} else {
						runMuteUpdateScripts(parentFrame, scriptsToRun);
					}
				} else {
					// A nonzero retValue means the pack script failed. If getUpdateScriptsToRun
					// flagged pending numbered scripts, the update aborts. Otherwise the remaining
					// scripts still run, and cancelling the dialog just returns.
					if (thisUpdateScripts) {
						throw new DBToolException("", "");
					} else {
						Thread.sleep(2000);
						if (updateDB) {
							// there are new scripts to run
							retValue = showFileChooser(scriptsToRun);
							if (retValue == JFileChooser.APPROVE_OPTION) {
								runUpdateScripts(parentFrame, scriptsToRun);
							}else{
								return;
							}
						} else {
							runMuteUpdateScripts(parentFrame, scriptsToRun);
						}
					}
				}
			}
			// Any nonzero code aborts here. This includes a failed pack script even when no
			// further scripts were run, and a SCRIPT_IN_PROGRESS value that nothing replaced
			// during a run.
			if (thisErrorCode != 0) {
				throw new DBToolException("", "");
			}
			// Conversion scripts are moved out of the scripts folder only after every run ended
			// with code 0.
			if ((conversionScripts != null) && (conversionScripts.size() > 0)) {
				DBToolUtils.moveOldScripts(conversionScripts);
			}//for conversion scripts
			
			// Versions are re-read so that the final missing-scripts check (first argument true)
			// compares against the database version produced by the run.
			serverMgr.retrieveVersions();
			this.dbVersion = serverMgr.getDBVersion();
			
			try {
				dbToolSQLHelper.getMissingScripts(true, scriptsToRun, sqlScriptsDir, lastScriptList, this.dbVersion, serverVersion);
			} catch (DBToolException ex) {
				throw new ServerArchipelException("", res
						.getString("msgMissingUpdateScripts"));
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ");
			}
		}
	}

	/**
	 * Preselects every candidate and shows only files contained in scriptsToRun; File.equals
	 * compares paths, so only the exact candidate files appear. Returns the dialog result. Only on
	 * approve is the list reduced to the files the user left selected.
	 */
	private int showFileChooser(ArrayList scriptsToRun) throws Exception {
		File[] selectedFiles = new File[scriptsToRun.size()];
		Iterator iterator = scriptsToRun.iterator();
		int i = 0;
		while (iterator.hasNext())
			selectedFiles[i++] = (File) iterator.next();

		// Create file chooser
		MyFileChooser fc = new MyFileChooser(sqlScriptsDir,
				false, false);

		// The chooser is registered as its own property-change listener.
		fc.addPropertyChangeListener(fc);

		fc.setDialogTitle(res.getString("titleRunScripts"));
		fc.setPreferredSize(new Dimension(500, 400));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Disabling the accept-all filter leaves the candidate filter as the only choice, so other
		// .sql files in the folder cannot be picked.
		fc.setAcceptAllFileFilterUsed(false);
		fc.setMultiSelectionEnabled(true);

		FileFilter ff = new FileFilter() {
			@Override
			public boolean accept(File f) {
				return scriptsToRun.indexOf(f) > -1;
			}

			@Override
			public String getDescription() {
				return res.getString("msgScriptFileFilter") + " (*.sql)";
			}
		};

		fc.addChoosableFileFilter(ff);
		fc.setSelectedFiles(selectedFiles);
		int ret = fc.showDialog(parentFrame, res.getString("titleRun"));
		if (ret == JFileChooser.APPROVE_OPTION) { // run only the scripts the user left selected
			// retainAll keeps the original list order, so the execution order does not depend on
			// the order in which files were selected.
			scriptsToRun.retainAll(Arrays.asList(fc.getSelectedFiles()));
		}
		return ret;
	}

	/**
	 * Sets the in-progress marker, runs the scripts with a modal progress bar, and then runs the
	 * post-script steps only if the shared error code ended at exactly 0. The bar's range is the
	 * script count plus four.
	 */
	private void runUpdateScripts(final JFrame parentFrame, final ArrayList scriptsToRun)
	    throws Exception {
		thisErrorCode = SCRIPT_IN_PROGRESS;
		final JABSProgressBar progressBar = new JABSProgressBar(parentFrame);
		progressBar.setModal(true);
		progressBar.setSize(new Dimension(300, 50));
		progressBar.validate();
		progressBar.setTitle("Run script...");
		try {
			progressBar.setNoOfUnitsBar(scriptsToRun.size() + 4);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ");
		}

		final JFrame frame = parentFrame;

		// The body is called through th.run() rather than start(), so it executes on the calling
		// thread and the check at the end sees the final error code.
		Thread th = new Thread() {

			@Override
			public void run() {
				try {
					new UpdateDBTool(dbUser, dbPassword, sqlScriptsDir,
							serverMgr.getDBUpdateType()).executeScripts(
							thisObj, scriptsToRun,
							progressBar, false);
				} catch (Exception e) {
					// On an exception the body only logs and returns, so thisErrorCode keeps its
					// last value. If that is still SCRIPT_IN_PROGRESS, no failure dialog appears
					// and the post-script steps below are skipped.
					ExceptionHandlerServer.addToLog(e.getMessage());
					return;
				}

				// A real failure is any nonzero code other than the marker; the log viewer gets
				// the log name with spaces replaced, e.g. "update log" becomes "update_log".
				if ((thisErrorCode != 0) && (thisErrorCode != SCRIPT_IN_PROGRESS)) {
					new LogViewer(frame,
													thisLogName.replace(' ', '_'));
					ExceptionHandlerServer.addToLog("!!! fail to run " + thisScriptName,
							3);
					ExceptionHandlerServer.addToLog("");
					if (FrameServer.getInstance() != null) {
						FrameServer.getInstance().setVisible(true);
					}
				}
			}
		};

		th.run();

		// Compile, synonyms, table grants, view grants and sorting-user grants run in this order.
		// An exception in one step skips the later steps and shows a dialog.
		if (thisErrorCode == 0) {
			// try to compile only invalid objects
			int retCompileInvalidObjects = 0;
			try {
				progressBar.setTitle("Compile invalid objects");
				// If compileInvalidObjectsWrapper throws, retCompileInvalidObjects stays 0 and the
				// object-error dialog below is not shown; only the exception dialog appears.
				retCompileInvalidObjects = compileInvalidObjectsWrapper();
				progressBar.increment();
				progressBar.repaint();

				progressBar.setTitle("Create public synonyms");
				createPublicSynonyms();
				progressBar.increment();
				progressBar.repaint();

				progressBar.setTitle("Grant select tables");
				grantToAbssoluteSelectTables();
				progressBar.increment();
				progressBar.repaint();
				
				progressBar.setTitle("Grant select to views");
				grantToAbssoluteSelectViews();
				progressBar.increment();
				progressBar.repaint();
				
				progressBar.setTitle("Grant to sorting users");
				grantToSortingUsers(dbUser);
				progressBar.increment();
				progressBar.repaint();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithDialog(parentFrame, ex, "");
			}
			
			// The bar is hidden and disposed before the dialog because the bar is modal.
			if (retCompileInvalidObjects != 0) {
				progressBar.setVisible(false);
				progressBar.dispose();
				ExceptionHandlerServer.handleWithDialog(parentFrame,
				    new Exception(
				        "Pl/Sql " + res.getString("msgObjError") + ". " +
				               res.getString("msgSee_ServerLog")),
				              "Pl/Sql " + res.getString("msgObjError") + "."
				                );
			}

		}
		progressBar.setVisible(false);
		progressBar.dispose();
	}

	/**
	 * runUpdateScripts treats any nonzero return as a Pl/Sql object error and shows msgObjError
	 * with a pointer to the server log.
	 */
	public abstract int compileInvalidObjectsWrapper()throws ServerArchipelException;
	
	/**
	 * Same flow as runUpdateScripts but with no progress bar (null is passed to executeScripts)
	 * and no post-script steps such as compiling, synonyms or grants.
	 */
	private void runMuteUpdateScripts(final JFrame parentFrame, final ArrayList scriptsToRun)
	throws Exception {
			
			thisErrorCode = SCRIPT_IN_PROGRESS;
			final JFrame frame = parentFrame;
	
			Thread th = new Thread() {
	
				@Override
				public void run() {
					try {
						new UpdateDBTool(dbUser, dbPassword, sqlScriptsDir, serverMgr.getDBUpdateType())
						.executeScripts(thisObj, scriptsToRun, null, false);
					} catch (Exception e) {
						ExceptionHandlerServer.addToLog(e.getMessage());
						return;
					}
	
					if ((thisErrorCode != 0) && (thisErrorCode != SCRIPT_IN_PROGRESS)) {
						new LogViewer(frame, thisLogName.replace(' ', '_'));
						ExceptionHandlerServer.addToLog("!!! fail to run " + thisScriptName,
								3);
						ExceptionHandlerServer.addToLog("");
						if (FrameServer.getInstance() != null)
							FrameServer.getInstance().setVisible(true);
					}
				}
			};
	
			th.run();
		}

	/**
	 * Runs the single pack script as a one-element list and returns the shared error code. That
	 * code is 0 on success, and SCRIPT_IN_PROGRESS if executeScripts threw and nothing replaced
	 * the marker.
	 */
	private int runPackScript(final JFrame parentFrame, final File packScript)
		throws Exception {
		thisErrorCode = SCRIPT_IN_PROGRESS;
		JFrame frame = parentFrame;
		final ArrayList scripts = new ArrayList();

		scripts.add(packScript);
		Thread th = new Thread() {

			@Override
			public void run() {
				try {
					new UpdateDBTool(dbUser, dbPassword, sqlScriptsDir,
							serverMgr.getDBUpdateType()).executeScripts(
							thisObj, scripts, null, false);
				} catch (Exception e) {
					ExceptionHandlerServer.addToLog(e.getMessage());
					return;
				}

				if ((thisErrorCode != 0) && (thisErrorCode != SCRIPT_IN_PROGRESS)) {
					new LogViewer(frame,
													thisLogName.replace(' ', '_'));
					ExceptionHandlerServer.addToLog("!!! fail to run " + thisScriptName,
							3);
					ExceptionHandlerServer.addToLog("");
					if (FrameServer.getInstance() != null) {
						FrameServer.getInstance().setVisible(true);
					}
				}
			}
		};
		th.run();
		return thisErrorCode;
	}

	/**
	 * List order is numbered update scripts, then Pl/Sql scripts, then System_Settings. The
	 * updateDB flag affects only the numbered update scripts.
	 */
	protected ArrayList getDBScriptsToRun(boolean updateDB)
		throws ServerArchipelException {
		ArrayList scripts = new ArrayList();
		scripts.addAll(getUpdateScriptsToRun(updateDB));

		scripts.addAll(getPlSqlScriptsToRun());

		scripts.addAll(getOtherScriptsToRun());
		return scripts;
	}

	/**
	 * Instance field rewritten by getPlSqlScriptsToRun and read by its filename lambdas;
	 * getOtherScriptsToRun declares a local array of the same name instead.
	 */
	String[] template = null;       

	/**
	 * Returns the Pl/Sql scripts of the current server version and moves
	 * the older ones away.
	 * 
	 * @return list of script files
	 */
	private ArrayList getPlSqlScriptsToRun() throws ServerArchipelException {
		ArrayList scripts = new ArrayList();
		template = new String[5];
		// The order is important.
		template[0] = "Plsql_functions";
		template[1] = "Plsql_packages";
		template[2] = "Plsql_procedures";
		template[3] = "Plsql_views";
		template[4] = "Plsql_triggers";
		// An empty entry means no current-version file exists for that template; the move filter
		// below then treats every older file of that template as old.
		String[] maxScript = {"","","","","",""};
		// Minor and micro are zero-padded to two characters and major is left as is, e.g. major 7,
		// minor 3, micro 12 gives "7.03.12".
		final String version =
			serverVersion.getMajor() + "." +
			(serverVersion.getMinor().length() < 2 ? "0" + serverVersion.getMinor() :
			 serverVersion.getMinor()) + "." +
			(serverVersion.getMicro().length() < 2 ? "0" + serverVersion.getMicro() :
			 serverVersion.getMicro());

		for (int i = 0; i < template.length; i++) {
			final int ind = i;
			try {
				// scripts of exactly the current version and build hash
				FilenameFilter ff = (File dir, String name) -> {
					return (name.equalsIgnoreCase(template[ind].toLowerCase() + "_" + version + 
																				"." + serverVersion.getHash() + ".sql") );
				};
				File[] files = sqlScriptsDir.listFiles(ff);
				if (files != null && files.length > 0) {
					File maxPlsql = files[files.length - 1];
					maxScript[i] = maxPlsql.getName();
					for (int k = 0; k < files.length; k++) {
						scripts.add(files[k]);
					}
				} else {
					// An absent current-build file is logged as missing (level 2) only if the
					// database has no record of it being run.
					final String plSqlObjectName = template[ind] + "_" + version + "." + 
																		serverVersion.getHash() + ".sql";
					if (!isScriptRunIntoDatabase(plSqlObjectName)) {
						ExceptionHandlerServer.addToLog(
								template[ind] + "_" + version + "." + 
								serverVersion.getHash() + ".sql is missing.", 2);
					}
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ");
			}
		}

		// move the older Pl/Sql scripts up to the current version
		ArrayList oldScripts = new ArrayList();
		for (int i = 0; i < template.length; i++) {
			final int ind = i;

			try {
				// A file is old when its lowercase name starts with the template, sorts at or
				// below template_version.999.sql, and sorts strictly below the current file. E.g.
				// plsql_views_7.03.11.h.sql is below plsql_views_7.03.12.<hash>.sql, so it is
				// moved; the current file itself fails the strict comparison.
				FilenameFilter ff = (File dir, String name) -> {
					return ( (name.toLowerCase().startsWith
								 (template[ind].toLowerCase())
								 && name.toLowerCase().compareTo
								 (template[ind].toLowerCase() + "_" + version + ".999.sql") <=
								 0)
								&& (maxScript[ind].equals("")
										|| name.toLowerCase().compareTo
										(maxScript[ind].toLowerCase()) < 0));
				};
				File[] files = sqlScriptsDir.listFiles(ff);

				if ( (files != null)
						 && (files.length > 0)) {
					for (int k = 0; k < files.length; k++) {
						oldScripts.add(files[k]);
					}
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ");
			}

		}
		// Unlike the numbered update scripts, old Pl/Sql scripts are moved whichever update mode
		// is used.
		DBToolUtils.moveOldScripts(oldScripts);

		return scripts;
	}

	/**
	 * Returns the other SQL scripts of the current server build.
	 * 
	 * @return list of script files
	 */
	private ArrayList getOtherScriptsToRun() throws ServerArchipelException {
		String[] template = new String[1];
		template[0] = "System_Settings";

		ArrayList scripts = new ArrayList();

		for (int i = 0; i < template.length; i++) {
			final int ind = i;

			try {
				// Only System_Settings.<hash>.sql for the current build hash matches.
				FilenameFilter ff = (File dir, String name) -> {
					return (name.equalsIgnoreCase(
							template[ind].toLowerCase() + "." +
							serverVersion.getHash() + ".sql"));
				};

				File[] files = sqlScriptsDir.listFiles(ff);

				if ( (files != null)
						 && (files.length > 0)) {
					for (int j = 0; j < files.length; j++) {
						scripts.add(files[j]);
					}
				} else {
					final String scriptName = template[ind] + "." +
							serverVersion.getHash() + ".sql";
					// As with Pl/Sql scripts, a missing file is logged only when the database has
					// no record of it.
					if (!isScriptRunIntoDatabase(scriptName)) {
						ExceptionHandlerServer.addToLog(
								template[ind] + "." +
								serverVersion.getHash() + ".sql is missing.", 2);
					}
				}

			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ");
			}
		}

		return scripts;
	}

	public abstract void setDatabaseParameters(String DB_SID, String DB_USER,
		String DB_PASS, String DB_SERV, String SYS_PASS_ORA, String SYS_USR,
		int port, String serviceName) throws
		ServerArchipelException;
	
	public abstract String[] initDatabases()
		throws ServerArchipelException;

	public abstract String getHostName();

	public abstract boolean connectToDatabase(String userName,
		String password, String sid, boolean showMessage)
		throws ServerArchipelException;

	public abstract Vector getDatabaseUsers(String userName,
		boolean includeDbo, String userType) throws
		ServerArchipelException;

	public abstract Vector createUserInDatabase(String userName,
		String password, String defaultTablespace, boolean importAsSys)
		throws ServerArchipelException, Exception;

	public abstract String getDataTS(String userName, String schemaName)
		throws ServerArchipelException;

	public abstract Vector createSortingUserInDatabase(String userName,
		String password, String sortTablespace, String dataTS)
		throws ServerArchipelException, Exception;

	public abstract Vector dropUserFromDatabase(String userName,
		String selectedUserName, boolean isSortingUser , boolean isDboUser)
		throws ServerArchipelException, Exception;

	
	public abstract void rebuildIndexes(String userName, String schemaName)
			throws ServerArchipelException;

	
	public abstract void analyseSchema(String userName, String schemaName)
		throws ServerArchipelException;

	public abstract String getUserDatabaseVersion(String userName,
		String password) throws Exception ;

	public abstract String getUserCustomerCode(String userName, String schemaName) throws Exception;

	public abstract String getDatabaseHomeDir();

	public abstract void actionsAfterImport(String userName, String schemaName)throws Exception;

	public abstract ArrayList getAllTableNames(String userName, String schemaName) throws Exception;
	
	public abstract ArrayList getAllI_TableNames(String userName, String schemaName) throws Exception;

	/**
	 * Called from runUpdateScripts after the scripts and the compile step.
	 */
	protected abstract void createPublicSynonyms() throws ServerArchipelException;

	protected abstract void grantToAbssoluteSelectViews()
		throws ServerArchipelException;
	
	/**
	 * Grants select on the tables.
	 */
	protected abstract void grantToAbssoluteSelectTables()
	throws ServerArchipelException;

	/**
	 * When a new sorting user is created the select grants on some objects
	 * must be granted to it
	 * 
	 *@param schemaName the name of the schema
	 */
	
	public abstract void grantToSortingUsers(String schemaName) throws ServerArchipelException, Exception;
	
	public abstract String retrieveBackupLocation(String dumpType, String instance)throws ServerArchipelException;

	public abstract void updateBackupLocation(String dumpType, String instance, String directory)throws ServerArchipelException;
	
	public abstract boolean retreiveBeckupDirectoryAccessForNormalConnection(String dbUserName, String schemaName, boolean backupToExternal)throws ServerArchipelException;
	
	public abstract String[] retreiveBackupFileNamesFromBackupLocation(String resetCode, String backupToExternal, String instance)throws ServerArchipelException;

	/**
	 * checkPrivType takes one of the CHECK_PRIV_ constants declared at the top of this class.
	 */
	public abstract boolean retrieveBackupPermission(String directory, String permission, String dbOwner, int checkPrivType)throws ServerArchipelException;

	public abstract void grantOrRevokeBackupPermission(boolean grant, String directory, String permission, String dbOwner)throws ServerArchipelException;

	public abstract String retrieveDatabaseSCN(String schemaName)throws ServerArchipelException;

	public abstract String retrieveDBVersion(String schemaName)throws ServerArchipelException;
	
	// Data Pump
	public abstract void startDataPumpExport(String dbUserName, String dbUserOwner, String sqlPath, String dumpFile, String resetCode, boolean exportToExternal,
	  boolean estimation, String instance, String metadata)throws ServerArchipelException;
	
	public abstract void startDataPumpImport(String dbUserName, String dbUserOwner, String tbname, String dumpFile, String backupDirectory, String options, boolean importFromExternal, String parameters)throws ServerArchipelException;

	/**
	 * Returns the update scripts between the last script run into the
	 * database and the server version.
	 * 
	 * @return list of script files
	 */
	protected ArrayList getUpdateScriptsToRun(boolean updateDB)
		throws ServerArchipelException {

		// Upper bound of the range: Script_<major>.<minor>.<micro>.99.sql, or .99.99.sql when the
		// server version has no micro part, with each part passed through fill2chars.
		String toScriptS = "Script_" +
				ABSUtil.fill2chars(serverVersion.getMajor()) +
				"." + ABSUtil.fill2chars(serverVersion.getMinor());
		if (serverVersion.getMicro() != null) {
			toScriptS += "." + ABSUtil.fill2chars(serverVersion.getMicro()) +
					".99.sql";
		} else {
			toScriptS += ".99.99.sql";
		}

		// Names are converted to numbers so that the range checks below compare numerically rather
		// than as text.
		long toScript = DBToolUtils.convertScriptNameToNumber(
				toScriptS);

		String fromScriptS = dbToolSQLHelper.getLastScriptRunIntoDB();

		// If no script is recorded in the database, the range starts at the database version
		// itself with .00.00 or .00 appended.
		if (fromScriptS == null) {
			fromScriptS = "Script_" + dbVersion.toString() +
					(dbVersion.getMicro() == null ? ".00.00.sql" : ".00.sql");
		}

		long fromScript = DBToolUtils.convertScriptNameToNumber(
				fromScriptS);
		// Scripts numbered below the first recorded script predate the database's history and are
		// always classed as old.
		String firstScriptS = dbToolSQLHelper.getFirstScriptRunIntoDB();
		long firstScript = DBToolUtils.convertScriptNameToNumber(
				firstScriptS);

		final String what = "Script_";
		File[] files = null;
		ArrayList allScripts = new ArrayList();

		try {
			FilenameFilter ff = (File dir, String name) -> {
				return name.toLowerCase().startsWith(what.toLowerCase()) &&
						name.toLowerCase().endsWith(".sql");
			};

			// listFiles returns null when the folder cannot be listed; the resulting
			// NullPointerException is reported as a folder error and allScripts stays empty.
			files = sqlScriptsDir.listFiles(ff);
			allScripts = new ArrayList(files.length);

			for (int i = 0; i < files.length; i++) {
				allScripts.add(files[i]);
			}
		} catch (NullPointerException ex) {
			ExceptionHandlerServer.handle(
					new ServerArchipelException("",
				"sqlscripts " + res.getString("msgFolder3")), " ");
		}

		ArrayList scripts = new ArrayList();
		ArrayList oldScripts = new ArrayList();
		ArrayList ranScripts = dbToolSQLHelper.getSuccesScriptsIntoDB();

		if ( (allScripts != null) &&
				(allScripts.size() > 0)) {
			// Sorted with FileComparator before classification.
			Collections.sort(allScripts, new FileComparator());

			File f;
			Iterator it = allScripts.iterator();

			while (it.hasNext()) {
				f = (File) it.next();
				long scriptNo =
					DBToolUtils.convertScriptNameToNumber(f.getName());
				if (scriptNo < firstScript) {
					oldScripts.add(f);
					continue;
				}
				String scriptName = f.getName();
				// Scripts in the range (fromScript, toScript] are candidates. A .99.sql script is
				// old when the database version string compares at or above the script's
				// major.minor with leading zeros removed. If reading the version fails, the error
				// is rethrown in update mode; otherwise the script is silently left out.
				if (scriptNo > fromScript && scriptNo <= toScript) {
					try {
						if (scriptName.endsWith(".99.sql") && 
								(dbVersion.toString().compareToIgnoreCase(
									ABSUtil.DeleteLeadChar(DBToolUtils.getVersionMajorAndMinorFromScript(scriptName, 
																																											 scriptName),'0'))	>= 0)) {
							oldScripts.add(f);
						} else {
							scripts.add(f);
						}
					} catch (ServerArchipelException e) {
						if (updateDB) {
							throw e;
						}
					}
				}

				// At or below the last recorded script: an already-successful script is old.
				// Otherwise it is compared to the first script recorded for its own version, and
				// anything at or below that is old. Remaining gaps are run, subject to the same
				// .99 rule. If that lookup fails, the script is included only in update mode.
				// Scripts above toScript are not classified and stay in the folder.
				if (scriptNo <= fromScript) {
					if (ranScripts.contains(scriptName)) {
						oldScripts.add(f);
					} else {
						try {
							final String startScriptByVersS =
								dbToolSQLHelper.getFirstOrLastScriptRunIntoDBbyVers(true,
									DBToolUtils.getVersionMajorAndMinorFromScript(scriptName,
											scriptName));
							final long startScriptByVers = DBToolUtils.
									convertScriptNameToNumber(startScriptByVersS);
							if (scriptNo <= startScriptByVers) {
								oldScripts.add(f);
							} else {
								if (scriptName.endsWith(".99.sql") && 
										(dbVersion.toString().compareToIgnoreCase(ABSUtil.
											DeleteLeadChar(DBToolUtils.	getVersionMajorAndMinorFromScript(scriptName, 
																																												scriptName),'0')) >= 0)) {
									oldScripts.add(f);
								} else {
									scripts.add(f);
								}
							}
						} catch (Exception e) {
							if (updateDB)
								scripts.add(f);
						}
					}
				}
			}
			// Old scripts are moved only in update mode, so check mode leaves the folder
			// untouched.
			if (updateDB) {
				DBToolUtils.moveOldScripts(oldScripts);
			}

			// Tells updateDB that numbered scripts are pending, which makes a failed pack script
			// abort the update.
			if (scripts.size() > 0 && updateDB) {
				thisUpdateScripts = true;
			}
		}
		return scripts;
	}

	/**
	 * Reads the names of successful numbered scripts from SQLSCRIPT; in LIKE, "_" matches any
	 * single character while "." is literal. An empty result is raised as NO_DATA_FOUND and passed
	 * to the handler, and the method still returns the empty list.
	 */
	private ArrayList getSuccesScriptsIntoDB() throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList scripts = new ArrayList();
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(
					"select scriptname from SQLSCRIPT where scriptname like 'Script_%.%.%.%.sql' "
					+
					" and issuccessful = 'Y' ");
			rs = stmt.executeQuery();
			while (rs.next()) {
				scripts.add(rs.getString(1));
			}
			if (scripts.size() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ");
		} finally {
			try {
				DbUtils.close(rs,stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ");
			}
		}

		return scripts;
	}

	private boolean isPackScriptRunIntoDB(boolean isMandatory) throws
		ServerArchipelException {
		// Checks the pack-script record for the current dbUser.
		return dbToolSQLHelper.isPackScriptRunIntoDB(isMandatory, dbUser);
	}

	
	/**
	 * TreeMap.lastKey throws NoSuchElementException when the map is empty, so this assumes the
	 * constructor loaded at least one entry.
	 */
	public String getlastScriptOfCurrentVersion() {
		return lastScriptList.get(lastScriptList.lastKey());
	}
	
	public boolean doCheck(CallbackObject progress, long id) {
		return dbToolSQLHelper.doCheck(progress, id);
	}


	
	private boolean hasUserRightsForPackScript() throws ServerArchipelException {   
		// The helper receives parentFrame so it can show its own dialog.
		return dbToolSQLHelper.hasUserRightsForPackScript(parentFrame);
	}
	
	private void  tablespaceCheck() throws ServerArchipelException {   
		// Passes the shared resource bundle and parent frame to the helper for its messages.
		dbToolSQLHelper.tablespaceCheck(res, parentFrame);
	}
	
	public ArrayList getDatabaseSettingsLocaleAndTimezone() throws ServerArchipelException {
		return dbToolSQLHelper.getDatabaseSettingsLocaleAndTimezone();
	}
	public void storeDatabaseSettingsLocaleAndTimezone(String local,String timezone) throws ServerArchipelException {
		dbToolSQLHelper.storeDatabaseSettingsLocaleAndTimezone(local, timezone);
	}


	private boolean isScriptRunIntoDatabase(String scriptName) throws ServerArchipelException {
		// Used for the Pl/Sql and System_Settings lookups, so a missing file is reported only when
		// the database has no record of it.
		return dbToolSQLHelper.isScriptRunIntoDatabase(scriptName);
	}

	public int afterScriptExecutionAction(File script) throws ServerArchipelException {
		// Delegates the post-execution handling of one script file to the helper and returns its
		// result code unchanged.
		return dbToolSQLHelper.afterScriptExecutionAction(script);
	}
	
	
}
