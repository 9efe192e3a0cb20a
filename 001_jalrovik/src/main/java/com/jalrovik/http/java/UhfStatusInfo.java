/*
 * One row of the console status table, filled by UhfConsoleStatusServlet. Reader status colors are
 * worked out on every call from readerStatus, while the last-scan text and colors are computed
 * once by calculateLastScanDifferenceAndColor from lastScan, so that method has to run after
 * setLastScan.
 */
package com.jalrovik.http.java;

/**
 * UhfStatusInfo contains information which is displayed on the Concentrator console status
 */
public class UhfStatusInfo {

    private long id;

    private String workstationDescription;
    private String ip;

    private int port;

    private String readerStatus;

    private long lastScan;
    private String lastScanForegroundColor;
    private String lastScanBackgroundColor;

    private String lascScanTimeDifference;

    private static final String YELLOW_COLOR = "#ffd633";
    private static final String RED_COLOR = "#ff4d4d";
    private static final String GREEN_COLOR = "#00b300";

    private int countOfflineScans;

    /**
     * The stored status strings are these names, except Not_Connected, which is stored and
     * compared with its underscore replaced by a space.
     */
    public enum Status {

        Reading, Idle, Not_Connected, Reconnecting
    }

    public String getReaderStatusBackgroundColor() {
        // readerStatus must be set before this is called, or equals on null throws
        // NullPointerException.
        if (getReaderStatus().equals(Status.Reading.toString())) {
            return GREEN_COLOR;
        } else if (getReaderStatus().equals(Status.Not_Connected.toString().replace("_", " "))) {
            return RED_COLOR;
        } else {
            // Idle, Reconnecting and any unrecognized status get yellow.
            return YELLOW_COLOR;
        }
    }

    public String getReaderStatusForegroundColor() {
        // Idle and Reconnecting get dark text on their yellow background; every other status gets
        // white.
        if (getReaderStatus().equals(Status.Idle.toString()) || getReaderStatus().equals(Status.Reconnecting.toString())) {
            return "#666B85";
        } else {
            return "white";
        }
    }

    /**
     * Null before the calculation or when lastScan is 0, empty when the scan is recent, red when
     * stale.
     */
    public String getLastScanBackgroundColor() {
        return lastScanBackgroundColor;
    }

    /**
     * Null unless a warning color has been set.
     */
    public String getLastScanForegroundColor() {
        return lastScanForegroundColor;
    }

    public String getWorkstationDescription() {
        return workstationDescription;
    }

    public void setWorkstationDescription(String workstationDescription) {
        this.workstationDescription = workstationDescription;
    }

    public String getIpAndPort() {
        return ip + ":" + port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getReaderStatus() {
        return readerStatus;
    }

    public void setReaderStatus(String readerStatus) {
        this.readerStatus = readerStatus;
    }

    public long getLastScan() {
        return lastScan;
    }

    public void calculateLastScanDifferenceAndColor() {

        // Zero means no scan is recorded: the text is empty and both colors keep their earlier
        // values.
        if (lastScan == 0) {
            lascScanTimeDifference = "";
            return;
        }
        // Each unit is the truncated elapsed time minus the larger units; e.g. 1660 minutes gives
        // days 1, hours 27 - 24 = 3 and minutes 1660 - 1440 - 180 = 40.
        final long days = (System.currentTimeMillis() - lastScan) / 86400000L;
        final long hours = (System.currentTimeMillis() - lastScan) / 3600000L - (24L * days);
        final long minutes = (System.currentTimeMillis() - lastScan) / 60000L - (1440L * days) - (60L * hours);

        lastScanBackgroundColor = "";

        // A gap of an hour or more marks the cell red with white text.
        if (days > 0) {
            lascScanTimeDifference = days + " days " + hours + " hours " + minutes + " min. ago";
            setWarningColorForBackAndForeground();
        } else if (hours > 0) {
            lascScanTimeDifference = hours + " hours " + minutes + " min. ago";
            setWarningColorForBackAndForeground();
        } else if (minutes > 0) {
            lascScanTimeDifference = minutes + " min. ago";
        } else {
            lascScanTimeDifference = "< 1 minute ago";
        }

        // Also red for 30 to 59 minutes, e.g. 45 min. ago, while 20 minutes keeps an empty
        // background.
        if (minutes >= 30) {
            setWarningColorForBackAndForeground();
        }
    }

    private void setWarningColorForBackAndForeground() {
        lastScanBackgroundColor = RED_COLOR;
        lastScanForegroundColor = "white";
    }

    public String getLastScanTimeDifference() {
        return lascScanTimeDifference;
    }

    public void setLastScan(long lastScan) {
        this.lastScan = lastScan;
    }

    public int getCountOfflineScans() {
        return countOfflineScans;
    }

    public void setCountOfflineScans(int countOfflineScans) {
        this.countOfflineScans = countOfflineScans;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
