/*
 * Log writer for one UHF concentrator server that names each file after the server ID and the
 * current day. On cleanup it deletes concentrator logs older than EXPIRATION_LOG_DAYS days. path
 * and rootFileName below are inherited from MessageQueueThread.
 */
package com.jalrovik.log;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.MessageQueueThread;

import java.io.File;

public class UhfServerMessageQueueThread extends MessageQueueThread {

	public static final String LOG_FILENAME_UHF_CONCENTRATOR = "ABSUHFConcentrator";
	private static final int EXPIRATION_LOG_DAYS = 30;

	public UhfServerMessageQueueThread(String uhfServerIDCode) throws ServerArchipelException {
		super(ABSFolders.getInstance().getLogFolder(), LOG_FILENAME_UHF_CONCENTRATOR + "_" + uhfServerIDCode, true,
				true);
	}

	@Override
	protected String getFileName() {
		int year = java.time.LocalDate.now().getYear();
		int month = ABSUtil.getMonthNumber(new java.util.Date(System.currentTimeMillis()));
		int day = ABSUtil.getDayOfMonth(new java.util.Date(System.currentTimeMillis()));

		// Month and day are zero-padded so every date suffix has eight digits; for example, month
		// 3 and day 5 give "03" and "05", so the suffix is the year followed by 0305 and then
		// ".log".
		String monthTwoDecimal = String.valueOf(month);
		String dayTwoDecimal = String.valueOf(day);

		if (month < 10) {
			monthTwoDecimal = "0" + month;
		}

		if (day < 10) {
			dayTwoDecimal = "0" + day;
		}

		return (path + rootFileName + "_" + year + monthTwoDecimal + dayTwoDecimal + ".log");
	}

	@Override
	protected void deleteOldLogs() {

		File f = new File(path);
		File matchingFiles[] = f.listFiles((File dir, String name) -> {
			// Split on "_", the name must have three parts, the last exactly 12 characters long:
			// an eight-digit date plus ".log". This holds only when the server ID has no
			// underscore, and files of every server ID in the folder are checked.
			if (name.startsWith(LOG_FILENAME_UHF_CONCENTRATOR) && name.split("_").length == 3
					&& name.split("_")[2].length() == 12) {

				String logDate = name.split("_")[2];

				String startDateString = logDate.substring(0, 4) + "-" + logDate.substring(4, 6) + "-"
						+ logDate.substring(6, 8);

				java.sql.Date startDate = java.sql.Date.valueOf(startDateString);
				java.sql.Date endDate = new java.sql.Date(System.currentTimeMillis());

				// calculate days between dates
				if (ABSUtil.getDaysBetween(endDate, startDate) > EXPIRATION_LOG_DAYS) {
					return true;
				}
			}

			return false;
		});

		for (File file : matchingFiles) {
			boolean deleteOk = file.delete();
			if (!deleteOk && Logger.isDebugEnabled()) {
				Logger.debug("Unable to delete file " + file);
			}
		}
	}

}
