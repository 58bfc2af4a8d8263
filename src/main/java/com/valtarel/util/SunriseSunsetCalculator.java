/*
 * Turns a date and a location into the clock time of sunrise or sunset in the zone given at
 * construction, or null on days the event does not happen there. Both public methods share one
 * computation: it follows the sun's approximate position for that day to an hour angle, then to a
 * UTC time of day, and finally moves that time into the configured zone.
 */
package com.valtarel.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Official sunrise and sunset (zenith 90 deg 50') for a location and a date, by the Almanac for
 * Computers algorithm. Returns null when the sun does not rise or does not set that day.
 */
public class SunriseSunsetCalculator {

	private static final double OFFICIAL_ZENITH = 90.8333;

	private final Location location;
	private final TimeZone timeZone;

	public SunriseSunsetCalculator(Location location, String timeZoneIdentifier) {
		this.location = location;
		// An unknown identifier makes TimeZone.getTimeZone return GMT, so results then come out in
		// GMT with no error.
		this.timeZone = TimeZone.getTimeZone(timeZoneIdentifier);
	}

	public Calendar getOfficialSunriseCalendarForDate(Calendar date) {
		return computeEventCalendar(date, true);
	}

	public Calendar getOfficialSunsetCalendarForDate(Calendar date) {
		return computeEventCalendar(date, false);
	}

	private Calendar computeEventCalendar(Calendar date, boolean isSunrise) {
		Calendar day = Calendar.getInstance(timeZone);
		day.clear();
		// Only the year, month and day of the argument are kept, read in the argument's own zone;
		// its time of day plays no further part.
		day.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		double latitude = location.getLatitude().doubleValue();
		double longitudeHour = location.getLongitude().doubleValue() / 15.0;

		// Day of year plus a fraction of a day: 6 h for sunrise or 18 h for sunset, shifted by the
		// longitude in hours.
		double t = day.get(Calendar.DAY_OF_YEAR) + (((isSunrise ? 6 : 18) - longitudeHour) / 24.0);
		double meanAnomaly = 0.9856 * t - 3.289;
		double sunTrueLong = meanAnomaly + 1.916 * sinDeg(meanAnomaly) + 0.020 * sinDeg(2 * meanAnomaly) + 282.634;
		sunTrueLong = normalize(sunTrueLong, 360);

		double rightAscension = Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(sunTrueLong))));
		rightAscension = normalize(rightAscension, 360);
		// atan only gives -90 to 90, so the right ascension is moved into the 90-degree quadrant
		// of the true longitude: for 200, atan gives about 18.5, plus 180 - 0 yields 198.5, i.e.
		// 13.2 hours after dividing by 15.
		rightAscension += Math.floor(sunTrueLong / 90) * 90 - Math.floor(rightAscension / 90) * 90;
		rightAscension /= 15;

		double sinDeclination = 0.39782 * sinDeg(sunTrueLong);
		double cosDeclination = Math.cos(Math.asin(sinDeclination));
		double cosLocalHour = (Math.cos(Math.toRadians(OFFICIAL_ZENITH)) - sinDeclination * sinDeg(latitude))
				/ (cosDeclination * Math.cos(Math.toRadians(latitude)));
		// Outside [-1, 1] no hour angle exists: the sun stays above or below the zenith all day.
		if (cosLocalHour > 1 || cosLocalHour < -1) {
			return null;
		}
		double localHour = Math.toDegrees(Math.acos(cosLocalHour));
		if (isSunrise) {
			localHour = 360 - localHour;
		}
		localHour /= 15;

		double localMeanTime = localHour + rightAscension - 0.06571 * t - 6.622;
		// The result can fall below 0 or reach 24 or more; added as seconds to midnight UTC,
		// Calendar carries it into the previous or next day.
		double utcHours = normalize(localMeanTime, 24) - longitudeHour;

		Calendar result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		result.clear();
		result.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		result.add(Calendar.SECOND, (int) Math.round(utcHours * 3600));
		Calendar local = Calendar.getInstance(timeZone);
		local.setTimeInMillis(result.getTimeInMillis());
		return local;
	}

	private static double sinDeg(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	private static double normalize(double value, double range) {
		double v = value % range;
		return v < 0 ? v + range : v;
	}
}
