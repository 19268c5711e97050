/*
 * Converts between epoch milliseconds and text: UTC ISO-8601 timestamps, durations as mm:ss.SSS or
 * as hours, minutes and seconds, and dates in a pattern the caller gives.
 */
package it.velreria.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

	/** ISO-8601 date time in UTC, as exchanged with the DM server */
	private static final String ISO_8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/**
	 * Builds a new SimpleDateFormat on each call, because that class is not thread-safe and a
	 * shared instance could be corrupted by concurrent callers.
	 */
	private static SimpleDateFormat getIsoFormat() {
		SimpleDateFormat format = new SimpleDateFormat(ISO_8601_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static String formatIso6801DateTime(long millis) {
		return getIsoFormat().format(new Date(millis));
	}

	public static long parseIso6801DateTime(String date) throws ParseException {
		return getIsoFormat().parse(date.trim()).getTime();
	}

	/**
	 * A duration as mm:ss.SSS
	 */
	public static String formatMillis(long millis) {
		// Minutes are not wrapped into hours: 125432 ms gives "02:05.432", and one hour gives
		// "60:00.000".
		return String.format(Locale.US, "%02d:%02d.%03d", millis / 60000, (millis / 1000) % 60, millis % 1000);
	}

	/**
	 * A duration as "1 h 2 min 3 sec"
	 */
	public static String formatMillisIntoHumanReadable(long millis) {
		long seconds = millis / 1000;
		StringBuilder sb = new StringBuilder();
		// 3723000 ms is 3723 s, which gives "1 h ", then 62 % 60 gives "2 min ", then "3 sec".
		if (seconds >= 3600)
			sb.append(seconds / 3600).append(" h ");
		if (seconds >= 60)
			sb.append((seconds / 60) % 60).append(" min ");
		sb.append(seconds % 60).append(" sec");
		return sb.toString();
	}

	public static String getDateFromMillis(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
