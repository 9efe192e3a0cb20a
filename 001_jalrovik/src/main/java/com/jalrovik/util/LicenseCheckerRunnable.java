/*
 * Runnable that asks the UHF application server for the license-exceeding information of the
 * locally configured plant and stores it on the console header singleton.
 */
package com.jalrovik.util;

import obvatia.dto.uhf.LicenseCheckerUHFConcentratorDTO;
import obvatia.exceptions.ServerArchipelException;

import com.jalrovik.db.LocalDatabaseHandler;
import com.jalrovik.http.java.UhfConsoleHeaderInfo;
import com.jalrovik.log.Logger;
import com.jalrovik.proxy.ProxyUhfAppServer;

public class LicenseCheckerRunnable implements Runnable {
    @Override
    public void run() {
        try {
            // While the server connection is down, the remote call is skipped and the previously
            // stored license info is left unchanged.
            if (!ProxyUhfAppServer.getInstance().isConnectionUpAndRunning()) return;
            LicenseCheckerUHFConcentratorDTO licenceInfo = ProxyUhfAppServer.getInstance().getUhfMgr().getConcentratorLicenseExceedingInfo(LocalDatabaseHandler.getInstance().getGeneralConfiguration().getPlantCode());
            UhfConsoleHeaderInfo.getInstance().setLicenseConcentratorInfo(licenceInfo);

        } catch (ServerArchipelException e) {
            // A server failure is only logged, so the stored info keeps its last value.
            Logger.log(e);
        }
    }
}
