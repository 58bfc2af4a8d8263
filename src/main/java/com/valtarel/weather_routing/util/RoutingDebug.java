/*
 * Logs the settings and timings of a weather routing run. printDebugInfo_1 combines the values it
 * is passed with preference values such as polar, wind grib file and wind speed multiplier. It
 * sends them to logcat only when toLogcat is true, and always to log4j at debug level.
 * printDebugInfo_3 and printDebugInfo_5 report the end time and elapsed time of the run to logcat
 * only. Each method builds its own UTC formatters per call.
 */
package com.valtarel.weather_routing.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.Route;
import com.valtarel.paid.SailGribApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class RoutingDebug {
	
	private static final String logTag = "RoutingDebug";	
	private static Logger logger = Logger.getLogger(RoutingDebug.class);

	
	/**
	 * Writes a banner and one line per run parameter. The route is read through r, so r must not
	 * be null.
	 */
	public static void printDebugInfo_1(long device_time, Date time, int timeStep, double lat1, double lon1,
			double lat2, boolean isAutoparameters,
			int bearing_sweep_angle, int bearing_sector_angle,
			int min_bearing_sector, double distance_points_isochrones, boolean isConstantWind, double constantWindSpeed, double constantWindDirection,
			int startAtSeaByLand, int endAtSeaByLand, String shapeFileName, String currentGribFileName, Route r, boolean toLogcat) {
		
		SimpleDateFormat MDTF = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		SimpleDateFormat SDF = new SimpleDateFormat("mm:ss.SSS");
		SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss");
		// UTC is set so logged times match across devices.
		MDTF.setTimeZone(TimeZone.getTimeZone("UTC"));
		SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
		sdf3.setTimeZone(TimeZone.getTimeZone("UTC"));
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		
		// When no polar has been chosen, the log shows the built-in default file name.
		String polarFileName = mPrefs.getString("polar", "sunfast3200.pol");
		String windGribFileName = mPrefs.getString("wind_gribfile_name", "");
		// The multiplier is stored as a string. A non-numeric value throws NumberFormatException
		// here, before anything is logged.
		int enteredSpeed = Integer.parseInt(mPrefs.getString("grib_wind_speed_multiplier","100"));
		
		if (toLogcat) {	
			Log.v("&&&", "============ New Run ====================");
			// DateFormat.format accepts a Long as a Number and treats it as epoch milliseconds.
			Log.v("&&&", " Device Time = " + MDTF.format(device_time));
			Log.v("&&&", " Start Time = " + MDTF.format(time));
			Log.v("&&&", " Route = " + r.getName());
			Log.v("&&&", " Route length = " + r.getLength());
			Log.v("&&&", " Route waypoints = " + r.getWaypointsCount());
			Log.v("&&&", " Polar = " + polarFileName);
			Log.v("&&&", " Wind grib file = " + windGribFileName);
			Log.v("&&&", " Wind speed multiplier = " + enteredSpeed + "%");
			Log.v("&&&", " Current grib file = " + currentGribFileName);
			Log.v("&&&", " Shapefile = " + shapeFileName);
			Log.v("&&&", " time step = " + timeStep);
			Log.v("&&&", " isAutoParameters = " + isAutoparameters);
			if (isAutoparameters)
				Log.v("&&&", " auto_speed_mode = " + Integer.parseInt(mPrefs.getString("auto_speed_mode","2")));
			Log.v("&&&", " bearingSweepAngle = " + bearing_sweep_angle + " / bearingSectorAngle = " + bearing_sector_angle);
			// This preference is read as an int, unlike the string-valued ones above.
			Log.v("&&&", " bs multiplier = " + mPrefs.getInt("bs_multiplier",1));
			Log.v("&&&", " min_bearing_sector = " + min_bearing_sector + " / maxPointsDistOnIsochrone = " + distance_points_isochrones);
			if (isConstantWind)
				Log.v("&&&", " isConstantWind = " + isConstantWind + " Speed/direction" + constantWindSpeed + " knt / " + constantWindDirection + "°");
			Log.v("&&&", " startAtSea = " + startAtSeaByLand + " / endAtSea = " + endAtSeaByLand);
		}
		// The log4j copy omits the wind speed multiplier, auto_speed_mode and bs multiplier lines
		// that logcat gets.
		logger.debug("============ New Run ====================");
		logger.debug(" Device Time = " + MDTF.format(device_time));
		logger.debug(" Start Time = " + MDTF.format(time));
		logger.debug(" Route = " + r.getName());
		logger.debug(" Route length = " + r.getLength());
		logger.debug(" Route waypoints = " + r.getWaypointsCount());
		logger.debug(" Polar = " + polarFileName);
		logger.debug(" Wind grib file = " + windGribFileName);
		logger.debug(" Current grib file = " + currentGribFileName);
		logger.debug(" Shapefile = " + shapeFileName);
		logger.debug(" time step = " + timeStep);
		logger.debug(" isAutoParameters = " + isAutoparameters);
		logger.debug(" bearingSweepAngle = " + bearing_sweep_angle + " / bearingSectorAngle = " + bearing_sector_angle);
		logger.debug(" min_bearing_sector = " + min_bearing_sector + " / maxPointsDistOnIsochrone = " + distance_points_isochrones);
		if (isConstantWind)
			logger.debug(" isConstantWind = " + isConstantWind + " Speed/direction" + constantWindSpeed + " knt / " + constantWindDirection + "°");
		logger.debug(" startAtSea = " + startAtSeaByLand + " / endAtSea = " + endAtSeaByLand);
		
	}

	
	/**
	 * Logs loop index i and the run's end time. The route duration is split into whole days plus a
	 * time of day.
	 */
	public static void printDebugInfo_3(int i, long current_run_time_millis, long start_run_time_millis) {
		SimpleDateFormat MDTF = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		SimpleDateFormat SDF = new SimpleDateFormat("HH:mm:ss.SSS");
		MDTF.setTimeZone(TimeZone.getTimeZone("UTC"));
		SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		Log.v("&&&"," Destination reached on loop i = " + i + " / End time :" + MDTF.format(current_run_time_millis));
		// Integer division gives whole days, and formatting the elapsed milliseconds as a UTC time
		// of day gives the remainder. For example, 90,061,500 ms prints as "1days 01:01:01.500".
		Log.v("&&&"," Destination reached on loop i = " + i + " / Route time :" + (current_run_time_millis-start_run_time_millis)/(24*60*60*1000) + "days " + SDF.format(current_run_time_millis-start_run_time_millis));
		
	}

	public static void printDebugInfo_5(long start_run_time_millis) {
		// Elapsed time is formatted as a UTC time of day, so full days are dropped. For example,
		// 25 h prints as 01:00:00.000.
		SimpleDateFormat SDF = new SimpleDateFormat("HH:mm:ss.SSS");
		SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
		
			// Wall-clock time elapsed since start_run_time_millis, shown in the HH:mm:ss.SSS format.
			Log.v("&&&"," Finished the main weather routing loop in " + SDF.format(System.currentTimeMillis()-start_run_time_millis));

	}
}
