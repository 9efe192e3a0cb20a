/*
 * Loads java.util.logging settings from a logging.properties resource found through the thread's
 * context class loader; when no such resource exists the LogManager keeps its current
 * configuration.
 */
package com.jalrovik.http.java;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.LogManager;

public final class LoggingUtil {

    public static void config() {
        // read configuration from the logging.properties file
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        URL url = cl.getResource("logging.properties");
        if (url != null) {
            try (InputStream in = url.openStream()){
                LogManager.getLogManager().readConfiguration(in);
            } catch (IOException ex) {
                // Read errors are printed, not rethrown.
                ex.printStackTrace(System.err);
            }
        }
    }
}
