/*
 * Looks up GRIB records and forecast times through database tables that index the records of
 * loaded GRIB files, then reads those records from the GribFile objects. Current types
 * "uogrd"/"vogrd" go to the current table and other types to the first wind table, while the
 * numbered wind methods choose between the first and second wind tables by gribNb.
 * getBestWindGribFile combines these lookups with a bounding-box test on the "ugrd" record's grid
 * to pick file 1 or 2 for a position and time. Read failures are logged and become null, and a
 * missing id or time comes back as null or 0.
 */
package com.valtarel.weather_routing.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valtarel.paid.DB_current;
import com.valtarel.paid.DB_wind;
import com.valtarel.paid.DB_wind_2;
import com.valtarel.paid.SailGribApp;

import java.io.IOException;
import java.util.NoSuchElementException;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.NoValidGribException;
import net.sourceforge.jgrib.NotSupportedException;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class RoutingGrib {

	private static final String logTag = RoutingGrib.class.getSimpleName();
	private static Logger logger = Logger.getLogger(RoutingGrib.class);
	/**
	 * Database helpers, each built with false: windDb and windDb2 serve the first and second wind
	 * files, currentDb the current file.
	 */
	private DB_wind windDb = new DB_wind(false);
	private DB_wind_2 windDb2 = new DB_wind_2(false);
	private DB_current currentDb = new DB_current(false);
	private static Context appContext = SailGribApp.getAppContext();

	public RoutingGrib(GribFile gribwind_file, GribFile gribwind_file2) {

	}
	public RoutingGrib() {
	}
	
	/**
	 * Resolves the record id for the time and type from the table chosen by searchType, then reads
	 * that record from gribFile, so the caller must pass the file that matches that table. Returns
	 * null when no row is found or when reading fails.
	 */
	public GribRecord getGribRecord(GribFile gribFile, long searchTimeMs, String searchType) {

		int db_id = 0;
		Cursor c;
		if (searchType.equals("uogrd") || searchType.equals("vogrd"))
			c = currentDb.getRecordIdForTypeDatetimenr(searchTimeMs, searchType);
		else
			c = windDb.getRecordIdForTypeDatetimenr(searchTimeMs, searchType);
		// Only the first row is used; an empty cursor leaves db_id at 0.
		if (c.moveToFirst()) {
			db_id = c.getInt(c.getColumnIndex("id"));
		}
		c.close();
		// An id of 0 means "not found", so a record indexed as 0 can never be returned.
		if (db_id == 0)
			return null;

		// Every caught failure, OutOfMemoryError included, is logged to both the Android log and
		// log4j and then falls through to return null.
		try {
			return gribFile.getRecord(db_id);
		} catch (NoSuchElementException e) {
			Log.e(logTag, "NoSuchElementException: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools getGribRecord NoSuchElementException: " + e.getMessage());
		} catch (IOException e) {
			Log.e(logTag, "IOException: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools getGribRecord IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e(logTag, "NoValidGribException: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools getGribRecord NoValidGribException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e(logTag, "NotSupportedException: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools getGribRecord NotSupportedException: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(logTag, "NullPointerException: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools getGribRecord NullPointerException: " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e(logTag, "OutOfMemoryError: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools getGribRecord OutOfMemoryError: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Same lookup as getGribRecord, but the table is chosen by gribNb: 1 selects the first wind
	 * table and any other value the second. A null file returns null before any query.
	 */
	public GribRecord getWindGribRecord(int gribNb, GribFile gribFile, long searchTimeMs, String searchType) {
		if (gribFile == null)
			return null;

		int db_id = 0;
		Cursor c;
		if (gribNb == 1)
			c = windDb.getRecordIdForTypeDatetimenr(searchTimeMs, searchType);
		else
			c = windDb2.getRecordIdForTypeDatetimenr(searchTimeMs ,searchType);

		if (c.moveToFirst()) {
			db_id = c.getInt(c.getColumnIndex("id"));
		}
		c.close();
		if (db_id == 0)
			return null;

		try {
			return gribFile.getRecord(db_id);
		} catch (NoSuchElementException e) {
			Log.e(logTag, "NoSuchElementException: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools getGribRecord NoSuchElementException: " + e.getMessage());
		} catch (IOException e) {
			Log.e(logTag, "IOException: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools getGribRecord IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e(logTag, "NoValidGribException: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools getGribRecord NoValidGribException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e(logTag, "NotSupportedException: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools getGribRecord NotSupportedException: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(logTag, "NullPointerException: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools getGribRecord NullPointerException: " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e(logTag, "OutOfMemoryError: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools getGribRecord OutOfMemoryError: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Returns 1 or 2 for the wind file to use at a position and time. For each file it takes the
	 * "ugrd" record at the previous forecast time, tests whether the point lies in its grid and
	 * uses |dx*dy| as the cell area. A point in only one file picks that file if its record exists
	 * and a later forecast time is known; a point in both picks the smaller cell area, with ties
	 * going to file 1. Every other case logs and returns 1.
	 */
	public int getBestWindGribFile(GribFile gribFile1 , GribFile gribFile2, double lat, double lon, long tsMs) {
		DateTimeFormatter fmt = ISODateTimeFormat.dateTime();


		// no second grib file loaded
		if (gribFile2 == null)
			return 1;

		/*******************************************/
		/***** Check record for first grib file ****/
		/*******************************************/
		long prevGribTime1 = getPrevWindGribTime(1, tsMs, "ugrd");
		long nextGribTime1 = getNextWindGribTime(1, tsMs, "ugrd");
		// isGeoPointInGribFile reads the same record that the next line reads again, so each
		// file's record is fetched twice.
		boolean isGeopointInGribFile1 = isGeoPointInGribFile(lat, lon, 1, gribFile1, prevGribTime1);
		GribRecord record1 = getWindGribRecord(1, gribFile1, prevGribTime1, "ugrd");
		
		// 10000 makes a file without a record count as very coarse. Example: dx=0.5, dy=-0.5 gives
		// 0.25, which beats a file with dx=dy=1.0 (area 1.0), so file 2 would be chosen.
		double resolution1 = 10000.;
		if (record1 != null)
			resolution1 = Math.abs(record1.getGDS().getGridDX() * record1.getGDS().getGridDY());

		/**********************************************/
		/***** Check record for second grib file ******/
		/**********************************************/
		long prevGribTime2 = getPrevWindGribTime(2, tsMs, "ugrd");
		long nextGribTime2 = getNextWindGribTime(2, tsMs, "ugrd");
		boolean isGeopointInGribFile2 = isGeoPointInGribFile(lat, lon, 2, gribFile2, prevGribTime2);
		GribRecord record2 = getWindGribRecord(2, gribFile2, prevGribTime2, "ugrd");

		double resolution2 = 10000.;
		if (record2 != null)
			resolution2 = Math.abs(record2.getGDS().getGridDX() * record2.getGDS().getGridDY());


		
		// nextGribTime > 0 requires that the table has a forecast time after tsMs; a result of 0
		// fails this branch and ends in the default 1.
		if ( isGeopointInGribFile1 && !isGeopointInGribFile2 && record1 != null && nextGribTime1 > 0) {
			// point only in grib file 1, so return grib file 1
			return 1;
		} else if (!isGeopointInGribFile1 && isGeopointInGribFile2 && record2 != null && nextGribTime2 > 0) {
			// point only in grib file 2, so return grib file 2
			return 2;
		} else if (isGeopointInGribFile1 && isGeopointInGribFile2) {
			// point in both grib files
			if (resolution2 < resolution1) {
				return 2;
			} else {
				// by default return grib file1
				return 1;
			}
			
		}

		// point in no grib file

     	Log.d(logTag, "no best gib file found for lat: " + String.format("%.2f",lat) + " lon: "+String.format("%.2f",lon)+
				" time "+fmt.print(new DateTime(tsMs)));
		return 1; // by default return gribFile1;
	}

	/**
	 * Same decision as the other overload, but from times and records the caller has already
	 * fetched, so no database query is made. The previous times are not read, and tsMs only feeds
	 * the log message. A null record2 returns 1 at once.
	 */
	public int getBestWindGribFile(long prevGribTime1, long nextGribTime1, GribRecord record1,
								   long prevGribTime2, long nextGribTime2, GribRecord record2,
								   double lat, double lon, long tsMs) {

		DateTimeFormatter fmt = ISODateTimeFormat.dateTime();


		// no record from the second grib file
		if (record2 == null)
			return 1;


		boolean isGeopointInGribFile1 = isGeoPointInGribFile(lat, lon, record1);

		double resolution1 = 10000.;
		if (record1 != null)
			resolution1 = Math.abs(record1.getGDS().getGridDX() * record1.getGDS().getGridDY());

        /**********************************************/
		/***** Check record for second grib file ******/
		/**********************************************/

		boolean isGeopointInGribFile2 = isGeoPointInGribFile(lat, lon, record2);

		// record2 cannot be null here because of the early return, so no placeholder area is
		// needed.
		double resolution2 = Math.abs(record2.getGDS().getGridDX() * record2.getGDS().getGridDY());

		if ( isGeopointInGribFile1 && !isGeopointInGribFile2 && record1 != null && nextGribTime1 > 0) {
			// point only in grib file 1, so return grib file 1
			return 1;
		} else if (!isGeopointInGribFile1 && isGeopointInGribFile2 && record2 != null && nextGribTime2 > 0) {
			// point only in grib file 2, so return grib file 2
			return 2;
		} else if (isGeopointInGribFile1 && isGeopointInGribFile2) {
			// point in both grib files
			if (resolution2 < resolution1) {
				return 2;
			} else {
				// by default return grib file1
				return 1;
			}

		}

		// point in no grib file

		Log.d(logTag, "no best gib file found for lat: " + String.format("%.2f",lat) + " lon: "+String.format("%.2f",lon)+
				" time "+fmt.print(new DateTime(tsMs)));
		return 1; // by default return gribFile1;
	}

	/**
	 * Queries the current table for "uogrd"/"vogrd" and the first wind table otherwise; returns 0
	 * when no row comes back.
	 */
	public long getPrevGribTime(long searchTimeMs, String searchType) {
		long prevGribTime = 0;

		Cursor c;
		if (searchType.equals("uogrd") || searchType.equals("vogrd"))
			c = currentDb.getPreviousGribTimeforDateTime(searchTimeMs, searchType);
		else
			c = windDb.getPreviousGribTimeforDateTime(searchTimeMs, searchType);

		if (c.moveToFirst()) {
			prevGribTime = c.getLong(c.getColumnIndex("prevgribtime"));
		}
		c.close();

		return prevGribTime;
	}

	/**
	 * Both wind components query with "ugrd" and both current components with "uogrd", so u and v
	 * share one time axis.
	 */
	public long getNextGribTime(long searchTimeMs, String searchType) {
		long nextGribTime = 0;

		Cursor c = null;
		if (searchType.equals("ugrd") || searchType.equals("vgrd")) {
			c = windDb.getNextGribTimeforDateTime(searchTimeMs, "ugrd");
		} else if (searchType.equals("uogrd") || searchType.equals("vogrd")) {
			c = currentDb.getNextGribTimeforDateTime(searchTimeMs, "uogrd");
		}

		// c stays null for any type other than these four.
		if (c != null && c.moveToFirst()) {
			nextGribTime = c.getLong(c.getColumnIndex("nextgribtime"));
		}
		c.close();

		return nextGribTime;
	}

	/**
	 * gribNb 2 selects the second wind table and any other value the first, whereas
	 * getWindGribRecord sends every value but 1 to the second; pass only 1 or 2 so the two agree.
	 */
	public long getPrevWindGribTime(int gribNb, long searchTimeMs, String searchType) {
		long prevGribTime = 0;

		Cursor c;
		if (gribNb == 2)
			c = windDb2.getPreviousGribTimeforDateTime(searchTimeMs, searchType);
		else
			c = windDb.getPreviousGribTimeforDateTime(searchTimeMs, searchType);

		if (c.moveToFirst()) {
			prevGribTime = c.getLong(c.getColumnIndex("prevgribtime"));
		}
		c.close();

		return prevGribTime;
	}

	public long getNextWindGribTime(int gribNb, long searchTimeMs, String searchType) {
		long nextGribTime = 0;

		Cursor c;
		if (gribNb == 2)
			c = windDb2.getNextGribTimeforDateTime(searchTimeMs, searchType);
		else
			c = windDb.getNextGribTimeforDateTime(searchTimeMs, searchType);

		if (c.moveToFirst()) {
			nextGribTime = c.getLong(c.getColumnIndex("nextgribtime"));
		}
		c.close();

		return nextGribTime;
	}

	/**
	 * Returns null after logging when the file cannot be opened or parsed, so callers must check
	 * for null.
	 */
	public GribFile readGribFile(String gribPath) {
		GribFile tmpGribfile = null;
		try {
			// open file
			tmpGribfile = new GribFile(gribPath);
			Log.v(logTag, " Loaded grib file " + gribPath);
		} catch (IOException e) {
			Log.e(logTag, "IOException: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools readGribFile IOException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e(logTag, "NotSupportedException: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools readGribFile NotSupportedException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e(logTag, "NoValidGribException: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools readGribFile NoValidGribException: " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e(logTag, "OutOfMemoryError: " + e.getMessage(), e);
			logger.error("WeatherRoutingCalcTools readGribFile OutOfMemoryError: " + e.getMessage());
		}
		return tmpGribfile;

	}
	
	/**
	 * Asks only the first wind table whether the type is present; returns false with a warning
	 * when that helper is null.
	 */
	public boolean isTypeIn(String string) {
		if (windDb != null)
			return windDb.isTypeIn(string);
		Log.w(logTag, "db_wind== null ");
		logger.warn(logTag + "db_wind== null");
		return false;
	}
	
	/**
	 * tsMs must be an exact indexed forecast time, as returned by getPrevWindGribTime, or no
	 * record is found and the result is false.
	 */
	public boolean isGeoPointInGribFile(double lat, double lon, int gribNb, GribFile gribFile, long tsMs) {
		GribRecord record = getWindGribRecord(gribNb, gribFile, tsMs, "ugrd");
		return isGeoPointInGribFile(lat, lon, record);

	}

	/**
	 * Inclusive bounding-box test on the grid corners from the GDS; min/max make the corner order
	 * irrelevant, and a null record gives false.
	 */
	public boolean isGeoPointInGribFile(double lat, double lon, GribRecord record) {

		if (record == null)
			return false;

		double lat1 = record.getGDS().getGridLat1();
		double lat2 = record.getGDS().getGridLat2();

		double lon1 = record.getGDS().getGridLon1();
		double lon2 = record.getGDS().getGridLon2();

		// Shift the grid limits and the tested longitude by 360 degrees so that
		// grids crossing the -180/+180 transition or given in 0..360 degrees
		// can be compared with a simple min/max test.

		if ((lon1 > 0.0) && (lon2 < 0.0)) {
			// Grid crossing the antimeridian, e.g. lon1=170, lon2=-170: lon2 becomes 190 and a
			// point at -175 becomes 185, inside 170..190.
			lon2 = lon2 + 360.0;
			if (lon < 0.0)
				lon = lon + 360.0;
		}
		// A 0..360 grid spanning 180, e.g. 100..250: a point at -120 becomes 240. These blocks run
		// in sequence, so a shift made above is seen by the later tests.
		if (lon1 < 180.0 && lon2 > 180.0) {
			if (lon < 0.0)
				lon = lon + 360.0;
		}
		// e.g. 350..10: lon1 becomes -10, giving -10..10 against the unshifted point.
		if (lon1 > 180.0 && lon2 < 180.0) {
			lon1 = lon1 - 360.0;
		}
		// e.g. grid 200..300 and lon -100: the grid becomes -160..-60 and the point falls inside.
		if (lon1 > 180.0 && lon2 > 180.0) {
			if (lon < 0.0) {
				lon1 = lon1 - 360.0;
				lon2 = lon2 - 360.0;
			}
		}
		// e.g. grid 300..400 and lon 20: the point becomes 380, inside the grid.
		if (lon1 < 360.0 && lon2 > 360.0) {
			if (lon < 360.0)
				lon = lon + 360.0;
		}

		if ((lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)) && (lon >= Math.min(lon1, lon2) && lon <= Math.max(lon1, lon2))) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * A null file counts as not covering the point; each file is tested at its own previous
	 * forecast time for tssMs.
	 */
	public boolean isGeoPointInGribFiles(GribFile gribFile1, GribFile gribFile2, double lat, double lon, long tssMs) {
		boolean isGeopointInGribFile1 = false;
		boolean isGeopointInGribFile2 = false;
		if (gribFile1 != null)
			isGeopointInGribFile1 = isGeoPointInGribFile(lat, lon, 1, gribFile1, getPrevWindGribTime(1, tssMs, "ugrd"));
		if (gribFile2 != null)
			isGeopointInGribFile2 = isGeoPointInGribFile(lat, lon, 2, gribFile2, getPrevWindGribTime(2, tssMs, "ugrd"));
		return (isGeopointInGribFile1 || isGeopointInGribFile2);
	}
}
