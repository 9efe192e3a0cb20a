/*
 * Runs Oracle SQL script files one after another through sqlplus and records how each one ended.
 * Before each run, a sqlplus command.file in the scripts folder is rewritten to wrap the script:
 * it marks the script 'N' in the user's sqlscript table, spools output to a log, runs the script
 * and then marks it 'Y'. sqlplus is started on that file and reads the password from its input. A
 * zero result moves the script to the completed folder, and a non-zero result stops the run. The
 * script name, error code and log name then go to DlgAdminTool or DBTool. All scripts share one
 * command.file and one errorCode, so calls must not overlap.
 */
package obvatia.bl.session;

import obvatia.bl.IServerMgr;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.dal.session.DBTool;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.DlgAdminTool;
import obvatia.forms.FrameServer;
import obvatia.forms.MainUI;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.JABSProgressBar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.naming.NamingException;

/**
 * One instance holds the connection user, password, scripts folder and update type, and runs any
 * number of script lists with them.
 */
public class UpdateDBTool {
    private String dbUser = null;
    private String dbPassword = null;
    private File sqlScriptsDir = null;
    /**
     * Result of the current or last run: the sqlplus exit code plus the post-script action result,
     * or 1 when a script could not be started.
     */
    private int errorCode = 0;

    private boolean noPlSqlLog = false;
    private String databaseHomeDir = null;
    /**
     * Compared case-insensitively with "procedure", which turns on the wrapped type 4 scripts and
     * the cleanup of their temporary files.
     */
    private String dbUpdateType = null;

    /**
     * Supplies the Oracle home, the connection URL, logging and the post-script action. It is the
     * remote manager when the server is remote and the local singleton otherwise.
     */
    IServerMgr serverMgr;

    public UpdateDBTool(String dbUser, String dbPassword, File sqlScriptsDir, String updateType) throws RemoteException, NamingException {
        if(FrameServer.isRemoteServer())   serverMgr = MainUI.getServerManager();
        else                               serverMgr = ServerMgr.getInstance();

        this.dbUser = dbUser;
        this.dbPassword = dbPassword;
        this.sqlScriptsDir = sqlScriptsDir;
        this.dbUpdateType = updateType;

        // A failure here is only logged, so databaseHomeDir stays null and every later
        // executeScripts call is rejected with DBToolException.
        try{
            this.databaseHomeDir = serverMgr.getDatabaseHomeDir();
            this.noPlSqlLog = serverMgr.isNoPlSqlLog();
        } catch(Exception ex){
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
    }

    /**
     * Collects the Script_*.tmp wrappers that type 4 rewriting leaves in the scripts folder;
     * prefix and suffix are matched case-insensitively. A null from listFiles (folder missing or
     * unreadable) gives an empty list.
     */
    private ArrayList getTempFilesToDelete() throws ServerArchipelException{
        ArrayList scripts = new ArrayList();
        try{
            FilenameFilter ff = (File dir, String name) ->
                    name.toLowerCase().startsWith("script_".toLowerCase()) && name.toLowerCase().endsWith(".tmp");
            File[] files = this.sqlScriptsDir.listFiles(ff);
            if(files != null){
                for(int i = 0; i < files.length; i++){
                    scripts.add(files[i]);
                }
            }
        } catch(Exception ex){
            ExceptionHandlerServer.handle(ex, " ");
        }
        return scripts;
    }

    public void executeScripts(Object parentObj, ArrayList<File> scriptsToRun, JABSProgressBar progressBar, boolean disposeProgressBar) throws DBToolException{
        // Always holds the last script started, so on failure the log name and setValues refer to
        // the failing script. It stays empty when the list is empty.
        String scriptName = ""; // set this variable every time before throws the exception
        String logName = "";

        // This throw comes before the try, so the finally block does not run: no setValues call
        // and no progress bar disposal.
        if(this.databaseHomeDir == null) throw new DBToolException("OracleHome must be defined in server.properties file!", "");
        try {
            if ((scriptsToRun != null) && (scriptsToRun.size() > 0)) {
                // Reset on each non-empty run so an earlier failure does not carry over.
                this.errorCode = 0;
                Iterator it = scriptsToRun.iterator();

                while (it.hasNext()) {
                    File currentScript = (File) it.next();
                    scriptName = currentScript.getName();

                    // Rewrites command.file for this script just before it runs. This call is
                    // outside the inner try, so a preparation failure leaves through the outer
                    // catches rather than the per-script handler.
                    String[] command = this.executeScriptOracle(currentScript);

                    if(progressBar != null) progressBar.setTitle("Run script " + scriptName);
                    try {
                        // The two results are added, so either a non-zero sqlplus exit or a
                        // non-zero post-script action stops the run; for example, 0 + 0 continues.
                        this.errorCode = this.executeOneCommand(command); // start running current script
                        this.errorCode += this.serverMgr.afterScriptExecutionAction(currentScript);

                        if(progressBar != null) progressBar.increment();
                        if(progressBar != null) progressBar.repaint();

                        // A failed script is left in the scripts folder and not moved to
                        // completed.
                        if(this.errorCode != 0) {
                            break;
                        }

                        //-- rename script and move it from the ./sqlscripts/ folder to the ./sqlscripts/completed/ folder
                        File script = new File(this.sqlScriptsDir + String.valueOf(File.separatorChar) + scriptName);
                        // The completed-folder string is joined to the name with no separator
                        // added.
                        File renameToScript = new File(ABSFolders.getInstance().getSQLScriptsCompletedFolder() + scriptName);

                        boolean b = false;
                        // Deleting an existing copy first lets a rerun replace the earlier
                        // completed file, since renameTo can fail when the target exists.
                        if(renameToScript.exists()) {
                            b = renameToScript.delete();
                        }
                        b = script.renameTo(renameToScript);

                    } catch (Exception ex) {
                        try {
                            this.serverMgr.handleWithLogOnly(ex, "Skipped running " + currentScript + " due to incorrect file name " + ex.getMessage());
                        } catch (Exception x) {
                            ExceptionHandlerServer.handleWithLogOnly(x, "");
                        }
                        this.errorCode = 1; // the script did not run: stop as for a failed script
                        break;
                    }
                }
            }

            //-- delete script files in temporary folder
            if (dbUpdateType.compareToIgnoreCase("procedure") == 0) {
                try {
                    ArrayList tmpFiles = getTempFilesToDelete();
                    if (tmpFiles != null && tmpFiles.size() > 0) {
                        Iterator it = tmpFiles.iterator();
                        boolean b = false;
                        while (it.hasNext()) {
                            b = ((File) it.next()).delete();
                        }
                    }
                } catch (Exception x) {
                    ExceptionHandlerServer.handleWithLogOnly(x, "");
                }
            }

            if(this.errorCode != 0) {
                // Drops the last three characters of the name and keeps the dot. Example: "Script
                // 12.sql" becomes "Script 12.", then "Script_12.", then "Script_12.log", the same
                // name the command file spools to.
                logName = ABSFolders.getInstance().getSQLScriptsLogFolder() + scriptName.substring(0, scriptName.length() - 3).replace(' ', '_') + "log";
            }
        } catch (ServerArchipelException ex) {
            this.errorCode = 1;
            throw new DBToolException(ex.getMessage(), ex.getOriginalMessage());
        } catch (Exception ex) {
            this.errorCode = 1;
            try {
                this.serverMgr.handleWithLogOnly(ex, "Error running " + scriptName + ": " + ex.getMessage());
            } catch (Exception x) {
                ExceptionHandlerServer.handleWithLogOnly(x, "");
            }
        } finally {
            // Only these two caller types receive the outcome; any other parentObj gets nothing.
            if(parentObj instanceof DlgAdminTool)
                DlgAdminTool.setValues(scriptName, this.errorCode, logName); //Must be set if error. Otherwise empty service variables used instead
            if(parentObj instanceof DBTool)
                DBTool.setValues(scriptName, this.errorCode, logName); //Must be set if error. Otherwise empty service variables used instead

            // The bar is closed only when the caller asks, so one bar can span several calls.
            if(progressBar != null && disposeProgressBar) {
                progressBar.dispose();
            }
        }
    }

    /** The sqlplus command as an argument list; the password is not in it: sqlplus asks for it on its input. */
    public String[] executeScriptOracle(File currentScript) throws Exception{
        // Overwrites the shared command.file, so the returned command must run before the next
        // script is prepared.
        this.rewriteCommandFileOracle(currentScript); //-- rewriting function

        this.serverMgr.addToLog("... running " + currentScript.getPath());
        // The connect argument is user@URL with no password. The last argument tells sqlplus to
        // run command.file, which in turn runs the real script.
        return new String[] {this.databaseHomeDir + File.separatorChar + "bin" + File.separatorChar + "sqlplus",
                this.dbUser + "@" + this.serverMgr.getDBConnectionURL(),
                "@" + this.sqlScriptsDir + File.separatorChar + "command.file"};
    }

    /**
     * Starts sqlplus and blocks until it exits, returning its exit code. With "whenever sqlerror
     * exit sql.sqlcode" in the command file, a failing statement makes that code non-zero.
     */
    private int executeOneCommand(String[] command) throws Exception {
        Runtime rt = Runtime.getRuntime();
        Process process = rt.exec(command); //this throws exception
        // Closing the process input after the password sends end-of-input, so sqlplus does not
        // wait for more.
        try (OutputStream input = process.getOutputStream()) {
            input.write((this.dbPassword + "\n").getBytes(Charset.defaultCharset())); // answers sqlplus's password prompt
        }

        // Both output streams are drained on their own threads into the error log, so a full pipe
        // buffer cannot stall sqlplus before waitFor returns.
        StreamGobbler errorGobbler = new StreamGobbler(ExceptionHandlerServer.getErrorLog(), process.getErrorStream());
        // any output?
        StreamGobbler outputGobbler = new StreamGobbler(ExceptionHandlerServer.getErrorLog(), process.getInputStream());
        // kick them off
        errorGobbler.start();
        outputGobbler.start();
        // wait for the exit code
        return process.waitFor();
    }

    /**
     * Writes command.file for one script, picking one of four layouts from the file name. Types 1
     * and 3 write the same lines, type 2 drops the stop-on-error and commit lines, and type 4 runs
     * a generated wrapper file instead of the script.
     */
    private void rewriteCommandFileOracle(File script) throws ServerArchipelException {
        String scriptName = script.getName();
        // script name escaped for use inside SQL string literals
        String sqlScriptName = scriptName.replace("'", "''");
        String abssoluteName = script.getAbsolutePath();
        File commandFile = new File(this.sqlScriptsDir + String.valueOf(File.separatorChar) + "command.file");
        OutputStream fileOutput = null; // for all scripts

        // The checks run in order and later ones win. A Script_ or deleteITables name that is not
        // run as "procedure" stays type 1; for example, deleteITables.abc.sql in another update
        // type runs unwrapped.
        int scriptType = 1; // SQL Scripts

        if(scriptName.startsWith("Plsql_")) scriptType = 2; // PL/SQL packages
        if(scriptName.startsWith("System_Settings")) scriptType = 3; // SQL Scripts with system settings
        if((scriptName.startsWith("Script_") || scriptName.startsWith("deleteITables")) && dbUpdateType.compareToIgnoreCase("procedure") == 0) {
            scriptType = 4; // PL/SQL script "Script_xxxx.sql" or "deleteITables.hash.sql"
        }
        // The array has room for the longest layout: 22 lines for types 1 and 3, 20 for type 2 and
        // 24 for type 4.
        String[] line = new String[25];
        String logName = this.getNewLogFileName(scriptName);

        // Shared by every layout and reused later as the write-loop index.
        int i = 0; // index of the next free element of the line array

        try{

            if((scriptType == 1) || (scriptType == 3)){ // SQL Scripts
                //-- write header --
                line[i++] = "set echo on\r\n";
                line[i++] = "set define off\r\n";
                line[i++] = "set errorlogging on\r\n";
                line[i++] = "truncate table sperrorlog;\r\n";
                line[i++] = "whenever sqlerror exit sql.sqlcode\r\n";
                // Spaces become underscores here, just as in the log name executeScripts reports.
                line[i++] = "spool " + ABSFolders.getInstance().getSQLScriptsLogFolder() + logName.replace(' ', '_') + "\r\n";
                line[i++] = "\r\ndeclare\r\n";
                line[i++] = "begin\r\n";
                line[i++] = "  insert into " + this.dbUser + ".sqlscript (scriptname, issuccessful, createddate) values ('" + sqlScriptName + "', 'N', sysdate);\r\n";
                line[i++] = "exception when dup_val_on_index then \r\n";
                line[i++] = "  update " + this.dbUser + ".sqlscript set issuccessful = 'N', modifieddate = sysdate where scriptname = '" + sqlScriptName + "';\r\n";
                line[i++] = "end;\r\n";
                line[i++] = "/\r\n";
                line[i++] = "commit;\r\n\r\n";

                //-- set up the script --
                line[i++] = "@\"" + abssoluteName + "\"\r\n";

                //-- write footer --
                line[i++] = "\r\nupdate " + this.dbUser + ".sqlscript set issuccessful = 'Y' where scriptname = '" + sqlScriptName + "';\r\n";
                line[i++] = "commit;\r\n";
                line[i++] = "set errorlogging off\r\n";
                line[i++] = "set define on\r\n";
                line[i++] = "set echo off\r\n";
                line[i++] = "spool off\r\n";
                line[i++] = "exit\r\n"; // we need to exit from SQL session in case we run our scripts from the DBTool program
            }

            // Without "whenever sqlerror", errors while creating packages do not end the session,
            // so the footer still sets 'Y'.
            if (scriptType == 2){ // PL/SQL packages
                //-- write header --
                line[i++] = "set echo on\r\n";
                line[i++] = "set define off\r\n";
                line[i++] = "set errorlogging on\r\n";
                line[i++] = "truncate table sperrorlog;\r\n";
                line[i++] = "spool " + ABSFolders.getInstance().getSQLScriptsLogFolder() + logName.replace(' ', '_') + "\r\n";
                line[i++] = "\r\ndeclare\r\n";
                line[i++] = "begin\r\n";
                line[i++] = "  insert into " + this.dbUser + ".sqlscript (scriptname, issuccessful, createddate) values ('" + sqlScriptName + "', 'N', sysdate);\r\n";
                line[i++] = "exception when dup_val_on_index then \r\n";
                line[i++] = "  update " + this.dbUser + ".sqlscript set issuccessful = 'N', modifieddate = sysdate where scriptname = '" + sqlScriptName + "';\r\n";
                line[i++] = "end;\r\n";
                line[i++] = "/\r\n";

                //-- set up the script --
                line[i++] = "@\"" + abssoluteName + "\"\r\n";

                //-- write footer --
                line[i++] = "\r\nupdate " + this.dbUser + ".sqlscript set issuccessful = 'Y' where scriptname = '" + sqlScriptName + "';\r\n";
                line[i++] = "set errorlogging off\r\n";
                line[i++] = "set define on\r\n";
                line[i++] = "set echo off\r\n";
                line[i++] = "spool off\r\n";
                line[i++] = "exit\r\n"; // we need to exit from SQL session in case we run our scripts from the DBTool program
                line[i++] = "\r\n";
                line[i++] = "\r\n";
                line[i++] = "\r\n";
            }

            if(scriptType == 4) { // PL/SQL script "Script_xxxx.sql". Here we run specially prepared new script file
                BufferedReader in = null;
                BufferedWriter out = null;
                try {
                    // The prefix is the name up to and including the dot before "sql". Example:
                    // Script_0042.sql gives prefix "Script_0042." and a file such as
                    // Script_0042.<random>.tmp, which getTempFilesToDelete later finds.
                    File tempFile = File.createTempFile(scriptName.substring(0, scriptName.indexOf(".sql") + 1), ".tmp", this.sqlScriptsDir);
                    // A backup removal at JVM exit; deleteITables wrappers do not start with
                    // "Script_", so they are removed only this way.
                    tempFile.deleteOnExit();

                    Path path = Paths.get(abssoluteName);
                    in = Files.newBufferedReader(path, Charset.defaultCharset());

                    String str;

                    path = Paths.get(tempFile.getAbsolutePath());
                    out = Files.newBufferedWriter(path, Charset.defaultCharset());

                    // The wrapper is one anonymous block that builds the whole script text in a
                    // clob from single-quoted literals.
                    out.write("declare\r\nc clob := '';\r\nbegin\r\n");
                    out.write("dbms_output.enable(100000);\r\nc := c || '");
                    while((str = in.readLine()) != null){
                        // At each section-break line the current literal is closed and a new
                        // concatenation starts, so the text is split into several literals. The
                        // break line itself is still copied into the next one.
                        if(str.contains("--section break")){ // we are interested only in section breaks
                            out.write("';\r\nc := c || '");
                        }
                        // A lone "/" line would make sqlplus run the wrapper block early, so such
                        // lines are left out.
                        if(!str.trim().equalsIgnoreCase("/")) { // lines consisting of a single "/" are not copied
                            out.write(str.replaceAll("'", "''") + '\r' + '\n'); // for Oracle we need change every single quote on two
                        }
                    }
                    out.write("';\r\n");
                    // Example: the lines "insert into t values ('a');" and "/" give c := c ||
                    // 'insert into t values (''a'');' and then the call below.
                    out.write(this.dbUser + ".Pack_Script.execScriptFile(c);\r\nend;\r\n/");

                    //-- write header --
                    line[i++] = "set echo on\r\n";
                    line[i++] = "set define off\r\n";
                    line[i++] = "set errorlogging on\r\n";
                    line[i++] = "truncate table sperrorlog;\r\n";
                    line[i++] = "whenever sqlerror exit sql.sqlcode\r\n";
                    line[i++] = "spool " + ABSFolders.getInstance().getSQLScriptsLogFolder() + logName.replace(' ', '_') + "\r\n";
                    line[i++] = "\r\ndeclare\r\n";
                    line[i++] = "begin\r\n";
                    line[i++] = "  insert into " + this.dbUser + ".sqlscript (scriptname, issuccessful, createddate) values ('" + sqlScriptName + "', 'N', sysdate);\r\n";
                    line[i++] = "exception when dup_val_on_index then \r\n";
                    line[i++] = "  update " + this.dbUser + ".sqlscript set issuccessful = 'N', modifieddate = sysdate where scriptname = '" + sqlScriptName + "';\r\n";
                    line[i++] = "end;\r\n";
                    line[i++] = "/\r\n";
                    line[i++] = "commit;\r\n\r\n";

                    //-- set up the script --
                    line[i++] = "set serveroutput on size 100000\r\n";
                    line[i++] = "@\"" + tempFile.getAbsolutePath() + "\"\r\n";
                    line[i++] = "\r\nset serveroutput off\r\n";

                    //-- write footer --
                    line[i++] = "update " + this.dbUser + ".sqlscript set issuccessful = 'Y' where scriptname = '" + sqlScriptName + "';\r\n";
                    line[i++] = "commit;\r\n";
                    line[i++] = "set errorlogging off\r\n";
                    line[i++] = "set define on\r\n";
                    line[i++] = "set echo off\r\n";
                    line[i++] = "spool off\r\n";
                    line[i++] = "exit\r\n"; // we need to exit from SQL session in case we run our scripts from the DBTool program
                } catch (IOException x) {
                    ExceptionHandlerServer.handleWithLogOnly(x, "");
                    throw new ServerArchipelException("Script " + scriptName + " can not be prepared: " + x.getMessage(), x.getMessage());
                } finally {
                    try {
                        if (in!= null) in.close();
                        if (out != null) out.close();
                    } catch (Exception ex) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, "");
                    }
                }
            }

            //write info to the file
            boolean b = false;
            // createNewFile does nothing when the file exists, so the old command.file is deleted
            // first.
            b = commandFile.delete(); // delete old command.file
            try{
                b = commandFile.createNewFile(); // create new empty command.file
            } catch(Exception ex){
                throw new ServerArchipelException("Command file can not be created: " + ex.getMessage(), ex.getMessage());
            }
            // all preparation has been made, now we can write to the file (exactly into commandFile variable)

            Path path = Paths.get(commandFile.getAbsolutePath());
            fileOutput = Files.newOutputStream(path); // open stream
            // Every slot is visited, but only the filled, contiguous prefix 0..i-1 is non-null and
            // written.
            for(i = 0; i < line.length; i++){ // all filled elements of the array
                if(line[i] != null){
                    fileOutput.write(line[i].getBytes(Charset.defaultCharset())); // write to the file
                }
            }
            fileOutput.flush();
        } catch(IOException ex){
            try{
                this.serverMgr.handle(ex);
            } catch(Exception x){
                ExceptionHandlerServer.handleWithLogOnly(x, "");
            }
            throw new ServerArchipelException("Command file can not be written: " + ex.getMessage(), ex.getMessage());
        } finally{
            if(fileOutput != null){ // we have to close stream
                try{
                    fileOutput.close();
                } catch(Exception ex){
                    try{
                        this.serverMgr.handle(ex);
                    } catch(Exception x){
                        ExceptionHandlerServer.handleWithLogOnly(x, "");
                    }
                }
            }
        }
    }

    /**
     * Swaps the text after the last dot for "log". Example: Plsql_x.1.sql gives Plsql_x.1.log. A
     * name without a dot makes substring throw StringIndexOutOfBoundsException.
     */
    private String getNewLogFileName(String scriptName){
        return scriptName.substring(0, scriptName.lastIndexOf(".")) + ".log";
    }

    /**
     * Lists the version-specific conversion scripts in the order executeScripts must run them:
     * deleteITables, then EmptyITableDatabaseScript, then the import packages. A file missing from
     * the folder is simply left out.
     */
    public ArrayList getConversionScriptsToRun() throws ServerArchipelException {
        ArrayList scripts = new ArrayList();
        try{
            VersionDto serverVersion = serverMgr.getServerVer();
            // Minor and micro each go through ABSUtil.LeftPad with width 2 and '0' before being
            // joined with dots.
            String version = serverVersion.getMajor() + "." + ABSUtil.LeftPad(serverVersion.getMinor(), 2, '0') + "." + ABSUtil.LeftPad(serverVersion.getMicro(), 2, '0');
            String[] template = new String[]{
                    "deleteITables." + serverVersion.getHash() + ".sql",
                    "EmptyITableDatabaseScript." + serverVersion.getHash() + ".sql",
                    "Plsql_import_packages_" + version + "." + serverVersion.getHash() + ".sql"
            };

            //-- collecting the script file named "deleteITables." + serverVersion.getHash() + ".sql"
            FilenameFilter ff = (File dir, String name) ->
                    name.equalsIgnoreCase("deleteITables." + serverVersion.getHash() + ".sql");
            // Names are matched case-insensitively, and only the first match is taken for each
            // template.
            File[] files = sqlScriptsDir.listFiles(ff);
            if(files != null && files.length > 0){
                scripts.add(files[0]);
            }

            //-- collecting the script file named "EmptyITableDatabaseScript." + serverVersion.getHash() + ".sql"
            ff = (File dir, String name) ->
                    name.equalsIgnoreCase("EmptyITableDatabaseScript." + serverVersion.getHash() + ".sql");
            files = sqlScriptsDir.listFiles(ff);
            if(files != null && files.length > 0){
                scripts.add(files[0]);
            }

            //-- collecting the script file named "Plsql_import_packages_" + version + "." + serverVersion.getHash() + ".sql"
            ff = (File dir, String name) ->
                    name.equalsIgnoreCase("Plsql_import_packages_" + version + "." + serverVersion.getHash() + ".sql");
            files = sqlScriptsDir.listFiles(ff);
            if(files != null && files.length > 0){
                scripts.add(files[0]);
            }

            //-- checking hash and collected scripts
            if(scripts.size() > 0 && scripts.size() < 3){
                for(int i = 0; i < template.length; i++){
                    File scriptChk = new File(this.sqlScriptsDir + String.valueOf(File.separatorChar) + template[i]);
                    if(!scripts.contains(scriptChk)){
                        ExceptionHandlerServer.addToLog(template[i] + " is missing.", 2);
                    }
                }
            }
        } catch(Exception ex){
            // Errors are handled here, and the scripts collected so far are still returned.
            ExceptionHandlerServer.handle(ex, " ");
        }
        return scripts;
    }
}
