package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The object prints pick orders for the WorkOrders of the plant that were created up to 5 minutes before the run.
 * 
 * If the work order is printed, the EXTERNALPRINTTIMESTAMP column contains the current system time (date+time) at which the workorder was printed.
 */
@Service
@Scope("prototype")
public class ProcessPrintPickOrders implements MethodObject {

    /**
     * The resource bundle holds the log messages; the DAO fields below are used by run and are not
     * set anywhere in this class.
     */
    private ABSResourceBundle res = ABSResourceBundle
            .getBundle("ServerMessages_Res");
    private PlantProcess plantProcess;
    private IPDWorkOrder pdWorkOrder;
    private IPDReportParam pdReportParam;
    private IPDLanguage pdLanguage;
    private IPDPlant pdPlant;

    /**
     * Formats the cutoff as day-month-year with 24-hour time to the second, for the log header.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat(
            "dd-MM-yyyy HH:mm:ss");
    /**
     * Cutoff for creation time; set in run and read by logHeader, so logHeader must be called only
     * after it is assigned.
     */
    private Timestamp maxCreationTimestamp;

    public void initialize(PlantProcess plantProcess) {
        this.plantProcess = plantProcess;
    }

    public void run() throws ServerArchipelException {

        ScheduledProcessLogFile log = null;
        try
        {
            // Stays -1 when the plant process has no log job attached.
            long absLogProcessJobID = -1;
            AbsLogProcessJob absLogProcessJob = plantProcess
                    .getAbsLogProcessJob();
            if (absLogProcessJob != null)
            {
                absLogProcessJobID = absLogProcessJob.getID();
            }
            log = new ScheduledProcessLogFile(plantProcess.getProcess()
                    .getLogFileName(), ABSUtil.getTimestampToString(plantProcess
                    .getLastRun()), "", 0, absLogProcessJobID,
                    ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant()), null);
            log.addMessageLinePlusNewLine("");
            Calendar cal = Calendar.getInstance();
            // The cutoff is the current time minus five minutes with milliseconds cleared; a run
            // at 14:07:32.481 looks for work orders created up to 14:02:32.000.
            cal.add(Calendar.MINUTE, -5);
            cal.set(Calendar.MILLISECOND, 0);
            maxCreationTimestamp = new Timestamp(cal.getTimeInMillis());

            logHeader(log);

            // Find the WorkOrders to print up to the maximum creation time
            ArrayList<DTONumber> data = pdWorkOrder
                    .getWorkOrdersForPrintPickOrdersProcess(plantProcess
                            .getPlant().getID(), maxCreationTimestamp);
            // A null or empty result is logged and ends the run; the finally block still closes
            // the log.
            if (data == null || data.size() == 0)
            {
                // If nothing was found, log and quit
                log.addMessageLinePlusNewLine(res
                        .getString("msgProcessPrintPickOrders_NothingFound"));
                return;
            }

            String reportServerHost = ServerMgr.getInstance()
                    .getReportServerHost();
            int reportServerRMIPort = ServerMgr.getInstance()
                    .getReportServerRMIPort();
            int reportServerHttpPort = ServerMgr.getInstance()
                    .getReportServerHttpPort();

            // The printing engine is configured on each run with the server host and ports from
            // ServerMgr, just before printing.
            PrintingEngineManager.getInstance().setReportServerName(
                    reportServerHost);
            PrintingEngineManager.getInstance().setReportServerRMIport(
                    reportServerRMIPort);
            PrintingEngineManager.getInstance().setReportServerPort(
                    reportServerHttpPort);

            // Load the plant&language information because it's necessary to
            // know in which language the reports have to be printed
            pdPlant.loadInfo(plantProcess.getPlant());
            pdLanguage.loadInfo(plantProcess.getPlant().getLanguage());

            // Report params of the report run, one per work order
            ReportParam rp = null;
            ArrayList<ReportParam> rpList = new ArrayList<ReportParam>(
                    data.size());

            // One timestamp is taken once and reused, so every report parameter's date and time
            // and every EXTERNALPRINTTIMESTAMP written below carry the same moment.
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            Date date = new java.sql.Date(timestamp.getTime());
            long time = ABSUtil.fromTimeToLong(new Time(
                    timestamp.getTime()));

            // Used to pass all work orders to 1 report
            ArrayList workOrderIds = new ArrayList();

            Iterator<DTONumber> it = data.iterator();
            DTONumber dto = null;
            while (it.hasNext())
            {
                dto = it.next();
                // Each work order gets a report parameter built from its ID, and its ID is also
                // collected for the report's work-order parameter.
                rp = new ReportParam(dto.getID());
                rp.setDateValue1(date);
                rp.setNumber2Value(time);
                rpList.add(rp);
                workOrderIds.add(dto.getID());
                log.addMessageLinePlusNewLine(res
                        .getString("msgProcessPrintPickOrders_printingOk")
                        + " " + dto.getNumber());
                // Entries are removed from data as they are processed, so the list is empty after
                // the loop.
                it.remove();
            }

            long reportRunId = -1;
            try
            {
                // The parameters are committed before printing so the report can read them under
                // the returned report run ID.
                reportRunId = pdReportParam.createReportParams(rpList);
                Transaction.commit();
                printReport(plantProcess.getPlant(), reportRunId, workOrderIds);

                // After the report has been printed, set the external
                // printtimestamp
                Iterator<ReportParam> itRp = rpList.iterator();
                while (itRp.hasNext())
                {
                    // Each parameter's number value is used as the WORKORDER row ID to stamp; the
                    // stamps are committed together only after printReport returns, so a print
                    // failure leaves every work order unstamped.
                    pdWorkOrder.updateColumn("WORKORDER",
                            "EXTERNALPRINTTIMESTAMP", itRp.next()
                                    .getNumberValue(), timestamp);
                    itRp.remove();
                }
                Transaction.commit();
            } catch (Exception ex)
            {
                // The exception is rethrown after the finally block below has removed the report
                // parameters, and is then logged by the outer catch.
                throw ex;

            } finally
            {
                // Make sure that we clean up our report run in any case
                if (reportRunId > 0)
                {
                    this.pdReportParam.cleanUpReportParam(reportRunId);
                    Transaction.commit();
                }
            }

        } catch (Exception ex)
        {
            if (log != null)
            {
                // The error text is logged together with the exception message before the
                // exception is passed to the server exception handler.
                log
                        .addMessageLinePlusNewLine(
                                res
                                        .getString("msgProcessPrintPickOrders_ErrorPrinting")
                                        + ": " + ex.getMessage(),
                                3);
            }

            ExceptionHandlerServer.handle(ex);
        } finally
        {
            try
            {
                if (log != null)
                {
                    // Closing the log is done in its own try so that a failure there is only
                    // logged and does not replace the original outcome.
                    log.end();
                }
            } catch (Exception ex)
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }

    }

    private void logHeader(ScheduledProcessLogFile log) throws Exception {
        log
                .addMessageLinePlusNewLine(res
                        .getString("msgProcessPrintPickOrders"));
        log
                .addMessageLinePlusNewLine(res.getString("msgProcess_started_on")
                        + ": " + sdf.format(maxCreationTimestamp));
        log.addMessageLinePlusNewLine("");
    }

    private void printReport(Plant plant, long reportParamId, ArrayList workOrderIds)
            throws Exception {

        // The report language comes from the plant's language, which run loads before calling this
        // method.
        String languageCode = plant.getLanguage().getCode();

        // You can specify 1 workorder, but also specify a list of workorders
        // with the same parameter
        ReportEngineNew ren = new ReportEngineNew("PickOrder.rpt");
        ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportParamId));
        // setParameter is called once for each work-order ID, in list order, always under the same
        // parameter name.
        for (int i=0;i<workOrderIds.size();i++)
        {
            ren.setParameter("{?PARAM_WO_ID}", String.valueOf(workOrderIds.get(i)));
        }
        PrintingEngineManager.getInstance().print(ren);
    }
}
