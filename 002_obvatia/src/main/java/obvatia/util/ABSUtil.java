package obvatia.util;

import java.rmi.registry.Registry;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Small helpers of the program: server list parsing, date parts in the local time zone, date and time texts,
 * executor shut-down and string padding.
 */
public class ABSUtil {

	private static final String DATE_TIME_FORMAT = "dd-MM-yyyy HH:mm:ss";

	/**
	 * The application servers of a configuration value such as {@code NSServer}: entries "host:port" separated
	 * by ','. Blanks around entries are ignored, empty entries skipped; a null value gives an empty list.
	 *
	 * @param nsServers   the configured servers
	 * @param defaultPort the port of an entry given as "host" alone; null or empty means the RMI registry's
	 *                    standard port (1099)
	 */
	public static List<ServerConfiguration> parseAvailableServers(String nsServers, String defaultPort) {
		List<ServerConfiguration> servers = new ArrayList<ServerConfiguration>();
		if (nsServers == null) {
			return servers;
		}
		int port = (defaultPort == null || defaultPort.trim().isEmpty()) ? Registry.REGISTRY_PORT
				: Integer.parseInt(defaultPort.trim());
		for (String entry : nsServers.split(",")) {
			entry = entry.trim();
			if (entry.isEmpty()) {
				continue;
			}
			int colon = entry.lastIndexOf(':');
			if (colon < 0) {
				servers.add(new ServerConfiguration(entry, port));
			} else {
				servers.add(new ServerConfiguration(entry.substring(0, colon).trim(),
						Integer.parseInt(entry.substring(colon + 1).trim())));
			}
		}
		return servers;
	}

	/** The ISO week-based year of the date: the year its ISO week (Monday to Sunday) belongs to. */
	public static int getYearNumberOfWeek(Date date) {
		return toLocalDate(date).get(IsoFields.WEEK_BASED_YEAR);
	}

	/** The month of the date, 1 (January) to 12. */
	public static int getMonthNumber(Date date) {
		return toLocalDate(date).getMonthValue();
	}

	/** The day of the month of the date, 1 to 31. */
	public static int getDayOfMonth(Date date) {
		return toLocalDate(date).getDayOfMonth();
	}

	/** The whole days from the start date's day to the end date's day (negative when end is before start). */
	public static int getDaysBetween(Date end, Date start) {
		return (int) ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end));
	}

	/**
	 * Shuts the executor down and waits up to the given time for its tasks to end; tasks still running then
	 * are interrupted (shutdownNow).
	 */
	public static void shutdownAndAwaitTerminationExecutorService(ExecutorService executorService, long millis) {
		executorService.shutdown();
		try {
			if (!executorService.awaitTermination(millis, TimeUnit.MILLISECONDS)) {
				executorService.shutdownNow();
			}
		} catch (InterruptedException e) {
			executorService.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}

	/** The string padded on the left with the fill character up to the length; a longer string is returned as is. */
	public static String LeftPad(String s, int length, char fill) {
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < length; i++) {
			sb.append(fill);
		}
		return sb.append(s).toString();
	}

	/** The timestamp as dd-MM-yyyy HH:mm:ss; empty for null. */
	public static String getTimestampToString(Timestamp timestamp) {
		return timestamp == null ? "" : new SimpleDateFormat(DATE_TIME_FORMAT).format(timestamp);
	}

	/** The current date and time as dd-MM-yyyy HH:mm:ss. */
	public static String getCurrentDateTimeToString() {
		return getTimestampToString(new Timestamp(System.currentTimeMillis()));
	}

	/** The time of day as the number HHmmss (e.g. 134501 for 13:45:01). */
	public static long fromTimeToLong(Time time) {
		return Long.parseLong(new SimpleDateFormat("HHmmss").format(time));
	}

	/** The value rounded half up to the given number of decimals. */
	public static double round(double value, int decimals) {
		return java.math.BigDecimal.valueOf(value).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue();
	}

	/** The number padded on the left with '0' to two characters ("1" gives "01"). */
	public static String fill2chars(String s) {
		return LeftPad(s, 2, '0');
	}

	/** The string without the leading characters c ("01.05" without '0' gives "1.05"). */
	public static String DeleteLeadChar(String s, char c) {
		int i = 0;
		while (i < s.length() && s.charAt(i) == c) {
			i++;
		}
		return s.substring(i);
	}

	// java.sql.Date does not support toInstant(), so go through the milliseconds
	private static LocalDate toLocalDate(Date date) {
		return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
