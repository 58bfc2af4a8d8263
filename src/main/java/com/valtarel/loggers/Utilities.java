package com.valtarel.loggers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the file loggers.
 */
public class Utilities {

	/** The date in UTC as ISO 8601 with a literal Z, e.g. 2024-05-01T12:30:00Z. */
	public static String GetIsoDateTime(Date dateToFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(dateToFormat);
	}
}
