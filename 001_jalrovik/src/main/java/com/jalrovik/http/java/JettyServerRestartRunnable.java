/*
 * Keeps restarting the Jetty server from a Runnable: run keeps calling HttpJettyServer.startServer
 * until shutdown sets the volatile stop flag, and after a failed start it waits SLEEP_TIME_MILIS,
 * one minute, then stops the server before trying again.
 */
package com.jalrovik.http.java;

import com.jalrovik.log.Logger;

public class JettyServerRestartRunnable implements Runnable {

    public static final Object MONITOR = new Object();

    public static final int SLEEP_TIME_MILIS = 60000;

    private volatile boolean shouldStop = false;

    @Override
    public void run() {
        while (!shouldStop) {
            try {
                Logger.info("Jetty server stared");
                HttpJettyServer.startServer();
            } catch (Exception e) {
                Logger.log(e);

                try {
                    Logger.info("Jetty server stoped");
                    Thread.sleep(SLEEP_TIME_MILIS);
                    HttpJettyServer.stopServer();
                } catch (Exception ex) {
                   Logger.log(ex);
                }
            }
        }
    }

    public void shutdown() {
        try {
            // Set before stopping the server, so that the loop exits instead of starting it again.
            setShouldStop(true);
            HttpJettyServer.stopServer();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public void setShouldStop(boolean shouldStop) {
        this.shouldStop = shouldStop;
    }
}
