/*
 * Builds a report engine for one request: it resolves the report path, creates the engine through
 * the parent factory, attaches a database connection and a finish listener, and records it as an
 * opened report. Each subreport then gets its own connection and listener. All of this runs under
 * one class-wide lock. On a runtime or report failure, connections already obtained are closed and
 * the opened-report entry is removed before the exception is rethrown.
 */
package obvatia.reportserver;

import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.util.ABSUtil;

import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.cache.EngineFactoryImpl;

import java.sql.Connection;
import java.util.Properties;

public class ABSEngineFactory extends EngineFactoryImpl {

  @Override
  public Engine createEngine(Properties requestProp) throws ReportException {
    Connection[] connSubs = null;
    Connection conn = null;
    Engine engine = null;
    // Locking on the class object means engine creation runs one request at a time, even across
    // separate factory instances.
    synchronized (ABSEngineFactory.class) {
      try {
        String report = Utils.getReportPath(RptServerUtils.extractRptName(requestProp.getProperty("report")));
        if (report == null)
          throw new NullPointerException("Report not found !");
        // The raw name is replaced with the resolved path before super.createEngine reads the
        // request properties.
        requestProp.put("report", report);
        engine = super.createEngine(requestProp);
        conn = MainReportServer.getInstance().getDatabaseConnection();
        if (conn == null)
          throw new NullPointerException("Cannot connect database !");        
        String openByUser = " User: " + requestProp.getProperty("dbsysusername") + "  at: " + ABSUtil.getCurrentDateTimeToString();
        PrintingEngineManager.getInstance().addToOpenedReports(engine.hashCode(), report + openByUser);
        engine.addFinishListener(new ABSEngineListener());
        engine.setConnection(conn);
        // On success the connection is not closed here, because the engine is set to close it when
        // it finishes.
        engine.setConnectionCloseOnFinishing(true);

        MainReportServer.getInstance().loadProperties();
        ReportListener.setEnginePropertiesFromRequest(engine, requestProp, ReportListener.getReportServerUI());
        int subReportCount = engine.getSubReportCount();
        if (subReportCount > 0) {
          // There is one slot per subreport, filled as each connection is obtained, so the catch
          // block can close just the non-null entries.
          connSubs = new Connection[subReportCount];
          for (int i = 0; i < subReportCount; i++) {
            Engine subEngine = engine.getSubReport(i);
            Connection subReportConn = MainReportServer.getInstance().getDatabaseConnection();
            if (subReportConn == null)
              throw new NullPointerException(i + " Cannot connect database !");              
            connSubs[i] = subReportConn;
            
            // Subreports are recorded under the main engine's hash code, not their own.
            PrintingEngineManager.getInstance().addToOpenedReports(engine.hashCode(), subEngine.getReportTitle() + " -- subreport");
            subEngine.addFinishListener(new ABSEngineListener());
            subEngine.setConnection(subReportConn);
            subEngine.setConnectionCloseOnFinishing(true);
            ReportListener.enableBindVariablesUsage(subEngine);
            ReportListener.updateConnectionInfo(subEngine, requestProp);
          } 
        } 
      } catch (RuntimeException | ReportException failure) {
        try {
          if (connSubs != null && connSubs.length > 0) {
            for (int i = 0; i < connSubs.length; i++) {
              if (connSubs[i] != null)
                MainReportServer.getInstance().closeDatabaseConnection(connSubs[i]); 
            } 
          }           
          if (conn != null) {
            // An entry is only added after conn is obtained, so there is nothing to remove when
            // conn is null.
            if (engine != null)
              PrintingEngineManager.getInstance().removeFromOpenedReports(engine.hashCode()); 
            MainReportServer.getInstance().closeDatabaseConnection(conn);
          } 
        } catch (Exception e) {
          e.printStackTrace();
        } 
        // The original failure is rethrown, while errors during cleanup are only printed.
        throw failure;
      } 
    } 
    return engine;
  }
}
