/*
 * Probes the UHF readers listed by the server manager and records on the console header the IP of
 * the first one that accepts a TCP connection on port 443, or null when none does.
 */
package com.jalrovik.util;

import com.jalrovik.http.java.UhfConsoleHeaderInfo;
import com.jalrovik.log.Logger;
import com.jalrovik.uhf.MultiReader;
import com.jalrovik.uhf.UhfServerManager;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

public class SpeedWayConnectCheckerRunnable implements Runnable {

    @Override
    public void run() {
        List<MultiReader> multiReaders = UhfServerManager.getInstance().getMultiReaders();
        // The IP is cleared first so that a reader which stopped answering is not still reported
        // from an earlier run; it stays null for an empty list.
        UhfConsoleHeaderInfo.getInstance().setSpeedWayConnectReaderIp(null);
        for (MultiReader mr : multiReaders) {
            if (hasSpeedWayConnect(mr.getIpAddress())) {
                UhfConsoleHeaderInfo.getInstance().setSpeedWayConnectReaderIp(mr.getIpAddress());
                Logger.warning("Detected SpeedWayConnect software on UHF Reader " + mr.getIpAddress() + " !");
                // Later readers are not probed once one matches.
                break;
            }
        }
    }

    // A reader accepting connections on port 443 is taken as running SpeedWayConnect.
    private boolean hasSpeedWayConnect(String readerIP) {
        // Any IOException, such as a refused or unreachable host, counts as absent;
        // try-with-resources closes the socket at once.
        try (Socket socket = new Socket(readerIP, 443)) {
            return true;
        } catch (IOException ex) {
            return false;
        }
    }
}
