/*
 * Turns chart x values back into clock times: x is treated as milliseconds after startTimestamp
 * and printed as HH:mm:ss, in UTC when the use_gmt preference is true and in the default time zone
 * otherwise. startTimestamp must match the origin the chart used to compute its x values.
 */
package com.valtarel.graph;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.valtarel.paid.SailGribApp;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeAxisValueFormatter implements IAxisValueFormatter {
	private static final String logTag = "TimeAxisValueFormatter";

	public long startTimestamp;
	DateTimeFormatter utcTimeFormatter = DateTimeFormat.forPattern("HH:mm:ss")
			.withZone(DateTimeZone.UTC);
	DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm:ss");
	DateTimeFormatter utcDateTimeFormatter = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss")
			.withZone(DateTimeZone.UTC);

	private SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(SailGribApp.getAppContext());

	@Override
	public String getFormattedValue(float x, AxisBase axis) {
		// The float x is truncated to whole milliseconds before the offset is added; for example,
		// 90500.7 becomes 90500, which prints 1:30 after the start time.
		long realTimeStamp = startTimestamp + Float.valueOf(x).longValue();
		// The preference is read on every label, so a change takes effect at the next redraw.
		boolean useGmt = prefs
				.getBoolean("use_gmt", false);
		if (useGmt) {
			return utcTimeFormatter.print(realTimeStamp);
		}
		return timeFormatter.print(realTimeStamp);
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}
}
