/*
 * Serves the concentrator console status page. GET gathers per-reader status and header details
 * into session attributes and forwards to ConcentratorConsole.jsp; POST first handles at most one
 * action, a reader restart, a debug toggle or a shutdown, redirecting back to console/ after it,
 * and otherwise falls through to the GET path. Reader rows come from UhfServerManager's
 * multi-readers, with offline scan counts from the local database and the last scan time per
 * workstation, and are sorted by workstation description.
 */
package com.jalrovik.http.java;

import com.jalrovik.config.ConfigurationManager;
import com.jalrovik.db.LocalDatabaseHandler;
import com.jalrovik.uhf.Main;
import com.jalrovik.uhf.MultiReader;
import com.jalrovik.uhf.UhfServerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@SuppressWarnings("serial")
public class UhfConsoleStatusServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Data is stored on the session rather than the request, and getSession creates one when
        // none exists.
        HttpSession session = request.getSession();

        createResponse(session);

        request.getRequestDispatcher("/ConcentratorConsole.jsp").forward(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        boolean responseRedirected = doActionsBasedOnParameters(request, response);

        if (!responseRedirected) {
            doGet(request, response);
        }
    }

    /**
     * Only the first present parameter of readerID, debugMode and shutdown is acted on; returning
     * true tells doPost a redirect was already sent, so it must not forward to the page as well.
     */
    private boolean doActionsBasedOnParameters(HttpServletRequest request, HttpServletResponse response) throws IOException {
        boolean responseRedirected = false;

        if (request.getParameter("readerID") != null) {
            // A non-numeric readerID makes Long.parseLong throw NumberFormatException.
            restartMultiReader(Long.parseLong(request.getParameter("readerID")));
            response.sendRedirect(request.getContextPath() + "/" + "console/");

            responseRedirected = true;
        } else if (request.getParameter("debugMode") != null) {
            // Debug mode becomes the inverse of the posted value: posting checked turns it off and
            // any other value turns it on.
            ConfigurationManager.getInstance().setDebugMode(!"checked".equals(request.getParameter("debugMode")));
            response.sendRedirect(request.getContextPath() + "/" + "console/");
            responseRedirected = true;
        } else if (request.getParameter("shutdown") != null) {
            Main.shutdownAndExit();
            response.sendRedirect(request.getContextPath() + "/" + "console/");
            responseRedirected = true;
        }

        return responseRedirected;
    }

    /**
     * Matches by workstation ID, so every multi-reader on that workstation is reset: status set to
     * 0 through UhfServerManager, flagged as used for the first time and marked to reconnect; an
     * unknown ID changes nothing.
     */
    private void restartMultiReader(long multiReaderID) {
        for (MultiReader multiReader : UhfServerManager.getInstance().getMultiReaders()) {
            if (multiReader.getWorkstationUHFReader().getWorkstation().getID() == multiReaderID) {
                UhfServerManager.getInstance().updateReaderStatus(List.of(multiReader), 0);
                multiReader.setUsedForFirstTime(true);
                multiReader.markForReconnect(); //mark for reconnect to restart the multi readers
            }
        }
    }

    private void createResponse(HttpSession session) {
        List<UhfStatusInfo> uhfReadersList = getUhfReaderList();

        session.setAttribute("listUhfStatusInfo", uhfReadersList);
        // A null header field appears as the text null in these joined strings.
        session.setAttribute("plantDetails", UhfConsoleHeaderInfo.getInstance().getPlantCode() + " - " + UhfConsoleHeaderInfo.getInstance().getPlantName());

        session.setAttribute("concentratorDetails", UhfConsoleHeaderInfo.getInstance().getConcentratorCode() + " - "
                + UhfConsoleHeaderInfo.getInstance().getConcentratorDescription());

        session.setAttribute("isOffline", UhfServerManager.getInstance().isOffline());

        // Set only while offline, so when online the session may still hold the value from an
        // earlier request.
        if (UhfServerManager.getInstance().isOffline()) {
            session.setAttribute("timeOfLastConnection", UhfConsoleHeaderInfo.getInstance().getTimeOfLastConnectionBeatufied());
        }

        session.setAttribute("debugChecked", ConfigurationManager.getInstance().isDebugMode() ? "checked" : " ");
        session.setAttribute("version", Main.getVersion() == null ? " " : Main.getVersion().toString());

        // Present license info is what marks the license as exceeded; the detail attributes below
        // are set only in that case.
        session.setAttribute("uhfLicenseExceeded", UhfConsoleHeaderInfo.getInstance().getLicenseConcentratorInfo() != null);

        if (UhfConsoleHeaderInfo.getInstance().getLicenseConcentratorInfo() != null) {
            session.setAttribute("plantCode", UhfConsoleHeaderInfo.getInstance().getPlantCode());
            session.setAttribute("concentratorLicenseMaxValue", UhfConsoleHeaderInfo.getInstance().getLicenseConcentratorInfo().getLicenseMaxValue());
            session.setAttribute("concentratorLicenseExceededValue", UhfConsoleHeaderInfo.getInstance().getLicenseConcentratorInfo().getLicenseExceededValue());
        }

        session.setAttribute("speedWayConnectReaderIp", UhfConsoleHeaderInfo.getInstance().getSpeedWayConnectReaderIp());
    }

    private List<UhfStatusInfo> getUhfReaderList() {
        List<UhfStatusInfo> uhfReadersList = new ArrayList<>();

        // Read once for all rows; a workstation missing from this map gets last scan 0.
        final Map<Long, Long> timeOfLastScans = UhfServerManager.getInstance().getLastTimeScansPerWorkstation();

        final List<MultiReader> readers = UhfServerManager.getInstance().getMultiReaders();

        for (MultiReader multiReader : readers) {
            UhfStatusInfo usi = new UhfStatusInfo();
            usi.setId(multiReader.getWorkstationUHFReader().getWorkstation().getID());
            usi.setCountOfflineScans(LocalDatabaseHandler.getInstance().getNumberOfOfflineScansForReader(multiReader.getWorkstationUHFReader().getWorkstation().getID()));
            usi.setIp(multiReader.getWorkstationUHFReader().getUhfReaderConfiguration().getIpAddress());
            usi.setPort(multiReader.getWorkstationUHFReader().getUhfReaderConfiguration().getPortNumber());

            Long lastScanTimeLong = timeOfLastScans.get(multiReader.getWorkstationUHFReader().getWorkstation().getID());
            long lastScanTime = (lastScanTimeLong == null) ? 0 : lastScanTimeLong;
            usi.setLastScan(lastScanTime);

            // Must follow setLastScan, since it works from lastScan.
            usi.calculateLastScanDifferenceAndColor();
            usi.setReaderStatus(calculateReaderStatus(multiReader, lastScanTime));
            usi.setWorkstationDescription(multiReader.getWorkstationUHFReader().getWorkstation().getDescription());

            uhfReadersList.add(usi);
        }

        // A null workstation description would make this comparison throw NullPointerException.
        Collections.sort(uhfReadersList, (usi1, usi2) -> usi1.getWorkstationDescription().compareTo(usi2.getWorkstationDescription()));

        return uhfReadersList;
    }

    /**
     * Connected readers are Reading when the last scan is within 60000 ms, else Idle; e.g. a scan
     * 45000 ms ago gives Reading, 90000 ms ago Idle, and lastScanTime 0 always Idle. Disconnected
     * readers are Reconnecting or else Not Connected, with the underscore replaced as
     * UhfStatusInfo expects.
     */
    private String calculateReaderStatus(MultiReader multiReader, long lastScanTime) {
        if (multiReader.isReaderConnected()) {
            if (System.currentTimeMillis() - lastScanTime > 60000L) {
                return UhfStatusInfo.Status.Idle.toString();
            } else {
                return UhfStatusInfo.Status.Reading.toString();
            }
        } else {
            if (multiReader.isReconnecting()) {
                return UhfStatusInfo.Status.Reconnecting.toString();
            }
        }
        return UhfStatusInfo.Status.Not_Connected.toString().replace("_", " ");
    }
}
