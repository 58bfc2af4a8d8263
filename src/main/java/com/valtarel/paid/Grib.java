/*
 * Loads a GRIB weather file into a wind database and turns its records into map overlays for a
 * chosen forecast time. LoadGrib parses the file through readGribFile, copies records into DB_wind
 * in one transaction and posts progress to the Handler. CreateAnyTimeOverlay then asks that
 * database for the records just before and after the chosen time for each parameter, blends them
 * through interpolateValues, and rebuilds the non-static osmdroid overlays, routings and
 * isochrones. The parsed file and its name are static, so all instances share the last file
 * loaded, while dbWind belongs to one instance: CreateAnyTimeOverlay returns early unless LoadGrib
 * ran on that same object. Several steps persist flags to SharedPreferences.
 */
package com.valtarel.paid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.valtarel.vr.PositionFile;
import com.valtarel.weather_charts.WeatherChart;
import com.valtarel.weather_routing.RoutingRun;
import com.valtarel.weather_routing.overlay.RoutingDraw;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TimeZone;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.NoValidGribException;
import net.sourceforge.jgrib.NotSupportedException;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Instances built with the one-argument constructor carry no Handler or Activity, so only an
 * instance built with the four-argument constructor can run LoadGrib and show routing buttons.
 */
public class Grib {
	private static final String TAG = "Grib";

	/**
	 * log4j logger; most failures are written both here and to the Android log.
	 */
	private Logger logger = Logger.getLogger(Grib.class);
	/**
	 * Static: assigning it in either constructor changes the name seen by every Grib instance.
	 * readGribFile opens the file by this full path, and several methods strip the external
	 * storage root from it to get a short name.
	 */
	private static String gribFileName;
	/**
	 * Static parse result shared by all instances, set by readGribFile and null until a parse
	 * succeeds. Every record lookup below goes through it, with record numbers starting at 1.
	 */
	private static GribFile gribFile;
	/**
	 * Receives the init and progress messages posted by LoadGrib; only the four-argument
	 * constructor sets it, so LoadGrib needs an instance built that way.
	 */
	private Handler handler;
	/**
	 * Used for routing radio buttons and resource lookups in CreateAnyTimeOverlay and handed to
	 * the center and boat value overlays; null after the one-argument constructor.
	 */
	private Activity activity;
	/**
	 * Field initializers run before either constructor body, so context and preferences are ready
	 * in both constructors.
	 */
	private Context context = SailGribApp.getAppContext();
	private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	private DB_current dbCurrent = null;
	/**
	 * Set false at the start of each CreateAnyTimeOverlay call and true when a uogrd record exists
	 * at or before the chosen time; mirrored to the currentGrib preference and returned by
	 * getCurrentGrib.
	 */
	private boolean currentGrib;
	/**
	 * Picks UTC instead of the device time zone when routing start and end times are written on
	 * the radio buttons.
	 */
	private boolean useGmt = preferences.getBoolean("use_gmt", false);
	/**
	 * Turns on verbose logging of the currentGrib flag.
	 */
	private boolean debug = false;
	private boolean isVr = preferences.getBoolean("is_vr", false);
	private boolean newMethod = preferences.getBoolean("new_method", true);
	/**
	 * Overlay showing values at the map center; rebuilt on every CreateAnyTimeOverlay call,
	 * enabled after building and disabled again while routings are shown.
	 */
	private DisplayMapCenterValues mapCenterValues;
	/**
	 * Static overlay fetched at a fixed index of the map's overlay list; its drawing is switched
	 * off while grib overlays are shown.
	 */
	private MapCenterTargetOverlay mapCenterTargetOverlay;
	/**
	 * Grib file size in KiB by integer division, e.g. 2,500,000 bytes gives 2441; sent with the
	 * read event and appended to the summary log line.
	 */
	private int fileSize;
	/**
	 * Center-boat button looked up on each CreateAnyTimeOverlay call and passed to the center
	 * values overlay.
	 */
	private FloatingActionButton fab;
	/**
	 * Cache of parsed routing KML files, matched by name on later calls so files are not read
	 * again; reset when its size differs from the number of listed files.
	 */
	private ArrayList<Routing> routings;

	/**
	 * Re-reads the unit preferences after the field initializers; handler and activity stay null
	 * here.
	 */
	public Grib(String gribfileName) {
		gribFileName = gribfileName;
		
		this.context = SailGribApp.getAppContext();
		this.preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		useGmt = preferences.getBoolean("use_gmt", false);
		isVr = preferences.getBoolean("is_vr", false);
	}

	
	/**
	 * Keeps the handler for LoadGrib progress and the activity for routing controls; preferences
	 * and context come from the field initializers.
	 */
	public Grib(String gribfileName, Context context, Handler handler, Activity activity) {
		gribFileName = gribfileName;
		this.handler = handler;
		this.activity = activity;
	}

	/**
	 * 
	 *
	 * @return the GribFile
	 */
	public GribFile getGribFile() {
		// Null until a parse succeeds; shared by all instances because the field is static.
		return gribFile;
	}

	/**
	 * 
	 *
	 * @return the grib file name
	 */
	public String getGribFileName() {
		return gribFileName;
	}

	// Database with grib values
	private DB_wind dbWind = null;

	/**
	 * 
	 *
	 * @return the Grib database
	 */
	public DB_wind getDb() {
		// Null until LoadGrib has run on this instance.
		return dbWind;
	}

	/**
	 * Return is latitude longitude are in the loaded grib file.
	 *
	 * @param latitude
	 * @param longitude
	 * @return true is location is in grib
	 */
	public boolean isInGribFile(double latitude, double longitude) {
		boolean result = false;
		// Nothing loaded means no coverage.
		if (gribFile == null) {
			return result;
		}
		GribRecord rec = null;
		try {
			// Only the first record's grid is checked, so the answer follows that grid even if
			// later records have other bounds.
			rec = gribFile.getRecord(1);
		} catch (NoSuchElementException e) {
			Log.e("com.sailgrib.paid.Grib", "NoSuchElementException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoSuchElementException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("com.sailgrib.paid.Grib", "IOException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e("com.sailgrib.paid.Grib", "NoValidGribException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoValidGribException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e("com.sailgrib.paid.Grib", "NotSupportedException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NotSupportedException: " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e("com.sailgrib.paid.Grib", "OutOfMemoryError: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, OutOfMemoryError: " + e.getMessage());
		}
		// Any read failure above leaves rec null and the answer false.
		if (rec == null) {
			return result;
		}

		// gc interleaves longitude and latitude per point, [lng0, lat0, lng1, lat1, ...], 2*nx*ny
		// entries. The last point's longitude sits at 2*nx*ny-2 and its latitude at 2*nx*ny-1,
		// e.g. nx=3, ny=2 gives indices 10 and 11.
		double[] gc = rec.getGridCoords();
		int ny = rec.getGDS().getGridNY();
		int nx = rec.getGDS().getGridNX();
		double lat1 = gc[1];
		double lat2 = gc[(nx * 2 * ny) - 1];
		double lng1 = gc[0];
		double lng2 = gc[(nx * 2 * ny) - 2];

		// Latitudes may run north to south or south to north, so the bounds are taken with min and
		// max.
		double latMin = Math.min(lat1, lat2);
		double latMax = Math.max(lat1, lat2);

		int order = Double.compare(lat1, lat2);

		// A grid that starts at or east of 0 and reaches 180 or more uses 0..360 longitudes; a
		// west longitude such as -10 becomes 350 so it compares on the same scale.
		if ((gc[0] >= 0) && (lng2 >= 180) && (longitude < 0)) {
			longitude += 360;
		}
		// A grid starting east and ending at or west of 0 crosses the antimeridian: e.g. lng1=170,
		// lng2=-170 becomes 190, and a longitude of -175 becomes 185, which lies between 170 and
		// 190.
		if ((gc[0] >= 0) && (lng2 <= 0)) {
			lng2 += 360;
			if (longitude < 0) {
				longitude += 360;
			}
		}

		// Strict comparisons, so a point exactly on a grid edge counts as outside.
		if ((latitude > latMin) && (latitude < latMax) && (longitude > lng1) && (longitude < lng2)) {
			result = true;
		}

		return result;
	}

	/**
	 * Load grib file into a data structure.
	 */
	private boolean readGribFile() {
		// The size is read from the file path relative to the external storage root, assuming
		// gribFileName starts with that root.
		File sdCard = Environment.getExternalStorageDirectory();

		// Get grib file size for analysis later
		fileSize = (int) (new File(sdCard, gribFileName.replaceFirst(sdCard.getAbsolutePath(), "")).length() / 1024);
		// The KiB size is sent as the fileSize parameter of the Grib_Request_Read analytics event.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("fileSize", String.valueOf(fileSize));
		FlurryAgent.logEvent("Grib_Request_Read", parameters);

		// grib file name without the storage path
		String shortGribFileName = gribFileName.replaceFirst(sdCard.getAbsolutePath(), "");

		// Cleared first so a failed parse leaves gribFile null instead of the previous file; the
		// catches below only log.
		gribFile = null;
		try {

			gribFile = new GribFile(gribFileName);
		} catch (IOException e) {
			Log.e("com.sailgrib.Grib", "IOException: " + e.getMessage(), e);
			logger.error("Grib readFile, IOException: " + e.getMessage());

		} catch (NotSupportedException e) {
			Log.e("com.sailgrib.Grib", "NotSupportedException: " + e.getMessage(), e);
			logger.error("Grib readFile, NotSupportedException: " + e.getMessage());

		} catch (NoValidGribException e) {
			Log.e("com.sailgrib.Grib", "NoValidGribException: " + e.getMessage(), e);
			logger.error("Grib readFile, NoValidGribException: " + e.getMessage());

		}
		// Save grib file name in preferences
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		// The file name and wind_gribfile_loaded are written whether or not the parse above
		// succeeded.
		SharedPreferences.Editor myEditor = myPrefs.edit();
		myEditor.putString("wind_gribfile_name", gribFileName);
		// Set flag that routing is ready with a grib
		myEditor.putBoolean("wind_gribfile_loaded", true);
		myEditor.commit();

		// The boolean result is the only failure signal LoadGrib receives from the parse.
		if (gribFile == null) {
			return false;
		}
		return true;
	}

	/**
	 * Close database
	 */
	public void CloseDb() {
		// Does nothing before LoadGrib has created the database.
		if (dbWind != null) {
			dbWind.close();
		}
	}

	/**
	 * Parses the file, stores its records in a fresh DB_wind with progress messages to the
	 * handler, then logs a one-line summary of the file. Needs handler set, so call it on an
	 * instance from the four-argument constructor, and before CreateAnyTimeOverlay.
	 */
	public void LoadGrib(Spinner spinnerMovie) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		// Records more than two days after the first are stored only if one of three gates holds:
		// sailgrib_free_paid equal to 1, the current time not past beta_out_date_milli, or
		// isPremium.
		long beta2_out_date_milli = Long.parseLong(prefs.getString("beta_out_date_milli", "1357430400000"));
		int sailgrib_free_paid = Integer.parseInt(prefs.getString("sailgrib_free_paid", "0"));
		boolean isPremium = prefs.getBoolean("isPremium", false);

		// Show weather routing
		SharedPreferences.Editor myEditor = preferences.edit();
		// show_wr is set before parsing, so it stays true even if the load fails.
		myEditor.putBoolean("show_wr", true);
		myEditor.commit();

		// The database objects are replaced before parsing, so a failed parse still leaves a new
		// dbWind in place.
		dbCurrent = new DB_current(false);
		dbWind = new DB_wind(context);
		if (!readGribFile()) {
			return;
		}

		// The init message gives the record count as max plus the file name; one message with key
		// total follows per record, so progress runs from 1 to max.
		int records = gribFile.getRecordCount();
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("act", "init");
		b.putInt("max", records);
		b.putString("fileName", gribFileName);
		msg.setData(b);
		handler.sendMessage(msg);

		// Read grib file records and insert records into database
		long firstForecastDateTimeNr = 0;
		// The first record's time is the reference for the two-day window in the loop; if it
		// cannot be read the reference stays 0.
		GribRecord rec = null;
		try {
			rec = gribFile.getRecord(1);
			firstForecastDateTimeNr = rec.getTime().getTimeInMillis();
		} catch (NoSuchElementException e) {
			Log.e("com.sailgrib.Grib", "NoSuchElementException: " + e.getMessage(), e);
			logger.error("Grib loadGrib, NoSuchElementException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("com.sailgrib.Grib", "IOException: " + e.getMessage(), e);
			logger.error("Grib loadGrib, IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e("com.sailgrib.Grib", "NoValidGribException: " + e.getMessage(), e);
			logger.error("Grib loadGrib, NoValidGribException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e("com.sailgrib.Grib", "NotSupportedException: " + e.getMessage(), e);
			logger.error("Grib loadGrib, NotSupportedException: " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e("com.sailgrib.Grib", "OutOfMemoryError: " + e.getMessage(), e);
			logger.error("Grib loadGrib, OutOfMemoryError: " + e.getMessage());
		}
		// 172800000 ms = 2 days

		boolean transactionOpen = false;
		try {
			// Holds the timestamp string of the latest ugrd record seen; each record inserted
			// after it, of any type, gets that string, and records before the first ugrd get an
			// empty string.
			String ugrdInSailgrib_date_time_via_Java = "";
			dbWind.mBeginTransaction();
			transactionOpen = true;
			// Record numbers are 1-based, so the loop runs from 1 to records inclusive.
			for (int i = 1; i < records + 1; i++) {
				rec = gribFile.getRecord(i);
				long currentRecordDateTimeNr = rec.getTime().getTimeInMillis();
				Message progressMsg = handler.obtainMessage();
				Bundle progress = new Bundle();
				progress.putInt("total", i);
				progressMsg.setData(progress);
				handler.sendMessage(progressMsg);
				// Both branches give the same UTC pattern ending in +00:00, e.g.
				// 2014-06-06T22:42:32+00:00; API 24 and later format with Joda-Time, older
				// versions with SimpleDateFormat set to UTC.
				if (rec.getType().equalsIgnoreCase("ugrd")) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
					formatter.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
						long timeMillis = rec.getTime().getTimeInMillis();
						DateTime dateTime = new DateTime(timeMillis);
						DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withZoneUTC();

						// withZoneUTC() prints e.g. "2014-06-06T22:42:32+00:00"
						ugrdInSailgrib_date_time_via_Java = fmt.print(dateTime);
					} else {
						ugrdInSailgrib_date_time_via_Java = formatter.format(rec.getTime().getTime());

					}
				}
				// Example: with the first record at T, a record at T+48h passes the <= test and is
				// stored, while one at T+54h is stored only when one of the three gates holds.
				if ((currentRecordDateTimeNr <= (firstForecastDateTimeNr + 172800000))
						|| (sailgrib_free_paid == 1)
						|| (System.currentTimeMillis() <= beta2_out_date_milli) || isPremium) {
					dbWind.insert(i, rec, gribFileName,
							ugrdInSailgrib_date_time_via_Java);
				}
			}
			// Reached only when every record was read; an exception in the loop commits in the
			// finally block below.
			dbWind.mCommitTransaction();
			transactionOpen = false;

		} catch (NoSuchElementException e) {
			Log.e("com.sailgrib.Grib", "NoSuchElementException: " + e.getMessage(), e);
			logger.error("Grib loadGrib, NoSuchElementException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("com.sailgrib.Grib", "IOException: " + e.getMessage(), e);
			logger.error("Grib loadGrib, IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e("com.sailgrib.Grib", "NoValidGribException: " + e.getMessage(), e);
			logger.error("Grib loadGrib, NoValidGribException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e("com.sailgrib.Grib", "NotSupportedException: " + e.getMessage(), e);
			logger.error("Grib loadGrib, NotSupportedException: " + e.getMessage());
		} finally {
			if (transactionOpen) {
				dbWind.mCommitTransaction();
			}
		}
		// Set flag that routing is ready with a grib
		myEditor.putBoolean("grib_loaded", true);
		myEditor.commit();

		// Builds a summary for the log: all type names joined with spaces and their count.
		String gribTypes = "";
		int numberOfDifferentTypes = 0;
		int numberOfRecords = gribFile.getRecordCount();

		for (int i = 0; i < gribFile.getTypeNames().length; i++) {
			gribTypes += gribFile.getTypeNames()[i] + " ";
			numberOfDifferentTypes++;
		}

		try {
			Cursor cursorDateFirst = dbWind.getFirstForecastTime();
			// Falls back to the first record's time when the database returns no row.
			long firstForecastTime = firstForecastDateTimeNr;
			if (cursorDateFirst.moveToFirst()) {
				firstForecastTime = cursorDateFirst.getLong(cursorDateFirst.getColumnIndex("firstfdatetimenr"));
			}
			cursorDateFirst.close();
			long nextForecastTime = 0;
			Cursor cursorDateNext = dbWind
					.getNextForecastTime(Long.toString(firstForecastTime));
			if (cursorDateNext.moveToFirst()) {
				nextForecastTime = cursorDateNext.getLong(cursorDateNext
						.getColumnIndex("nextfdatetimer"));
			}
			cursorDateNext.close();
			// Hours between the first and second stored forecast times by long division, e.g.
			// 10,800,000 ms gives 3.
			Long diffInHours = (nextForecastTime - firstForecastTime)
					/ (60 * 60 * 1000);

			// Estimated forecast span, e.g. a 3 h step with 80 records over 2 types gives 3*80/2 =
			// 120.
			Long numberOfForecasts = (diffInHours * numberOfRecords) / numberOfDifferentTypes;

			// One comma-separated line: file name without directory, type names, the estimate,
			// step hours, the first record's DX and DY, record count, its corner latitudes and
			// longitudes, and the size in KiB.
			logger.info("readFile,"
					+ gribFileName.substring(
							gribFileName.lastIndexOf('/') + 1,
							gribFileName.length()) + ","  + gribTypes + ","
					+ Long.toString(numberOfForecasts) + ","
					+ Long.toString(diffInHours) + ","
					+ gribFile.getRecord(1).getGDS().getGridDX() + ","
					+ gribFile.getRecord(1).getGDS().getGridDY() + ","
					+ gribFile.getRecordCount() + ","
					+ gribFile.getRecord(1).getGDS().getGridLat1() + ","
					+ gribFile.getRecord(1).getGDS().getGridLat2() + ","
					+ gribFile.getRecord(1).getGDS().getGridLon1() + ","
					+ gribFile.getRecord(1).getGDS().getGridLon2() + ","
					+ fileSize);

		} catch (NoSuchElementException e) {
			Log.e("com.sailgrib.Grib", "NoSuchElementException: " + e.getMessage(), e);
			logger.error("Grib loadGrib, NoSuchElementException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("com.sailgrib.Grib", "IOException: " + e.getMessage(), e);
			logger.error("Grib loadGrib, IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e("com.sailgrib.Grib", "NoValidGribException: " + e.getMessage(), e);
			logger.error("Grib loadGrib, NoValidGribException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e("com.sailgrib.Grib", "NotSupportedException: " + e.getMessage(), e);
			logger.error("Grib loadGrib, NotSupportedException: " + e.getMessage());
		}
	}

	/**
	 * Creates a grib overlay for main map
	 * 
	 * @param spinnerDate
	 * @param osmv
	 * @param mainActivity
	 * @param rePositionOnGribLocationChange
	 * @param numberGribRowsToSkip
	 * @param route
	 * @param mRun
	 * @param pf
	 * @param chart
	 * @param colorBarTimeinMillis
	 */
	public void CreateAnyTimeOverlay(DateTime spinnerDate, MapView osmv, MainActivity mainActivity,
			boolean rePositionOnGribLocationChange, int numberGribRowsToSkip,
			Route route, RoutingRun mRun, PositionFile pf, WeatherChart chart, long colorBarTimeinMillis) {
		// The local context shadows the field; both come from the application context.
		Context context = SailGribApp.getAppContext();
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		fab = (FloatingActionButton) mainActivity
				.findViewById(R.id.center_boat_btn);

		// The current flag is reset and persisted before any early return, so a call that exits
		// early leaves currentGrib false.
		currentGrib = false;
		SharedPreferences.Editor myEditor = sharedPreferences.edit();

		myEditor.putBoolean("currentGrib", false);
		myEditor.commit();

		// Without a chosen time or a loaded database nothing is redrawn and the overlays already
		// on the map stay.
		if (spinnerDate == null) {
			return;
		}
		// Time in millis UTC
		long spinnerDateInMilliseconds = spinnerDate.getMillis();

		if (dbWind == null) {
			return;
		}

		mainActivity.hideCustomGribRegion();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			// Save grib file name in preferences
			myEditor = sharedPreferences.edit();
			myEditor.putString("cur_gribfile_name", gribFileName);
			myEditor.commit();
		}

		if (!dbWind.isOpen()) {
			return;
		}
		// First stored forecast time, 0 when the table is empty; it feeds strCurrentDate, the run
		// start label shown by the center values overlay.
		Cursor cursorDateFirst = dbWind.getFirstForecastTime();
		long firstDate = 0;
		if (cursorDateFirst.moveToFirst()) {
			firstDate = cursorDateFirst.getLong(cursorDateFirst
					.getColumnIndex("firstfdatetimenr"));
		}
		cursorDateFirst.close();
		int firstForecastHour = Integer.parseInt(new SimpleDateFormat("HH")
				.format(firstDate));
		// The label is always formatted in UTC, whatever the device zone.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"EEE dd MMM yyyy - HH:mm 'UTC'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String strCurrentDate = sdf.format(firstDate);

		// For names containing this marker the run start label is taken from the file name instead
		// of the database.
		if (gribFileName.contains("gfs_vr_100")) {
			int hour = -1;
			int year = 2015;
			int month = 1;
			int day = 1;
			// date (yyyyMMdd) and hour are read from the last two underscore separated fields of the file name
			try {
				// Example: a name ending in _20150312_07.grb gives year 2015, month 3, day 12 and
				// hour 7. Any parse failure is logged and leaves hour at -1, so no branch below
				// matches and the database label stays.
				int startForecastDateTimePos = gribFileName.lastIndexOf("_");
				int forecastDatePrevCarat = gribFileName
						.lastIndexOf("_",
								Math.max(0, startForecastDateTimePos - 1));
				year = Integer
						.parseInt(gribFileName.substring(
								forecastDatePrevCarat + 1,
								forecastDatePrevCarat + 5));
				month = Integer.parseInt(gribFileName.substring(
						forecastDatePrevCarat + 5, forecastDatePrevCarat + 7));
				day = Integer.parseInt(gribFileName.substring(
						forecastDatePrevCarat + 7, forecastDatePrevCarat + 9));
				hour = Integer.parseInt(gribFileName.substring(
						startForecastDateTimePos + 1,
						startForecastDateTimePos + 3));
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
			}

			DateTimeFormatter fmt = DateTimeFormat
					.forPattern("EEE dd MMM yyy - HH:mm zz");
			// use hour to compute start
			if ((hour >= 0) && (hour < 4)) {
				// Hours 0-3 map to 12:00 UTC of the previous day, 4-9 to 00:00, 10-15 to 06:00,
				// 16-21 to 12:00 and 22 or later to 18:00 of the named day; e.g. hour 7 gives
				// 00:00, and 2015-03-01 with hour 2 gives 2015-02-28 12:00 through minusDays.
				DateTime forecastStart = new DateTime(year, month, day, 12, 0,
						DateTimeZone.UTC).minusDays(1);
				strCurrentDate = fmt.withZoneUTC().print(forecastStart);
			} else if ((hour >= 4) && (hour < 10)) {
				DateTime forecastStart = new DateTime(year, month, day, 00, 0,
						DateTimeZone.UTC);
				strCurrentDate = fmt.withZoneUTC().print(forecastStart);
			} else if ((hour >= 10) && (hour < 16)) {
				DateTime forecastStart = new DateTime(year, month, day, 06, 0,
						DateTimeZone.UTC);
				strCurrentDate = fmt.withZoneUTC().print(forecastStart);
			} else if ((hour >= 16) && (hour < 22)) {
				DateTime forecastStart = new DateTime(year, month, day, 12, 0,
						DateTimeZone.UTC);
				strCurrentDate = fmt.withZoneUTC().print(forecastStart);
			} else if (hour >= 22) {
				DateTime forecastStart = new DateTime(year, month, day, 18, 0,
						DateTimeZone.UTC);
				strCurrentDate = fmt.withZoneUTC().print(forecastStart);
			}
		}
		// Stays equal to firstDate when the database has no later forecast time.
		long secondDate = firstDate;
		Cursor cursorDateSecond = dbWind.getNextForecastTime(Long
				.toString(firstDate));
		if (cursorDateSecond.moveToFirst()) {
			secondDate = cursorDateSecond.getLong(cursorDateSecond
					.getColumnIndex("nextfdatetimer"));
		}
		cursorDateSecond.close();
		int secondForecastHour = Integer.parseInt(new SimpleDateFormat("HH")
				.format(secondDate));

		// Every prev/next lookup below uses the chosen time; the code treats 0 as no record of
		// that type on that side, and both sides are needed before a parameter is interpolated.
		long ruDateTimeNrCur = spinnerDateInMilliseconds;

		int prevUGrdRecordNumber = dbWind.getPrevRecordForType(
				ruDateTimeNrCur, "ugrd");
		int nextUGrdRecordNumber = dbWind.getNextRecordForType(
				ruDateTimeNrCur, "ugrd");
		int prevVGrdRecordNumber = dbWind.getPrevRecordForType(
				ruDateTimeNrCur, "vgrd");
		int nextVGrdRecordNumber = dbWind.getNextRecordForType(
				ruDateTimeNrCur, "vgrd");
		int prevVar180RecordNumber = dbWind.getPrevRecordForType(
				ruDateTimeNrCur, "var180");
		int nextVar180RecordNumber = dbWind.getNextRecordForType(
				ruDateTimeNrCur, "var180");

		int prevPrmslRecordNumber = dbWind.getPrevRecordForType(
				ruDateTimeNrCur, "prmsl");
		int nextPrmslRecordNumber = dbWind.getNextRecordForType(
				ruDateTimeNrCur, "prmsl");

		int prevApcpRecordNumber = dbWind.getPrevRecordForType(
				ruDateTimeNrCur, "apcp");
		int nextApcpRecordNumber = dbWind.getNextRecordForType(
				ruDateTimeNrCur, "apcp");

		// Accumulation durations of the two APCP records, used to turn accumulated precipitation
		// into a rate before blending.
		double prevApcpDuration = dbWind.getAPCPDuration(prevApcpRecordNumber);
		double nextApcpDuration = dbWind.getAPCPDuration(nextApcpRecordNumber);

		int prevTcdcRecordNumber = dbWind.getPrevRecordForType(
				ruDateTimeNrCur, "tcdc");
		int nextTcdcRecordNumber = dbWind.getNextRecordForType(
				ruDateTimeNrCur, "tcdc");

		int prevTmpRecordNumber = dbWind.getPrevRecordForType(
				ruDateTimeNrCur, "tmp");
		int nextTmpRecordNumber = dbWind.getNextRecordForType(
				ruDateTimeNrCur, "tmp");

		int prevHtsgwRecordNumber = dbWind.getPrevRecordForType(
				ruDateTimeNrCur, "htsgw");
		int nextHtsgwRecordNumber = dbWind.getNextRecordForType(
				ruDateTimeNrCur, "htsgw");

		int prevWvdirRecordNumber = dbWind.getPrevRecordForType(
				ruDateTimeNrCur, "wvdir");

		int nextWvdirRecordNumber = dbWind.getNextRecordForType(
				ruDateTimeNrCur, "wvdir");

		int prevWvperRecordNumber = dbWind.getPrevRecordForType(
				ruDateTimeNrCur, "wvper");
		int nextWvperRecordNumber = dbWind.getNextRecordForType(
				ruDateTimeNrCur, "wvper");

		int prevCapeRecordNumber = dbWind.getPrevRecordForType(
				ruDateTimeNrCur, "cape");
		int nextCapeRecordNumber = dbWind.getNextRecordForType(
				ruDateTimeNrCur, "cape");

		int prevHgtRecordNumber = dbWind.getPrevRecordForType(ruDateTimeNrCur,
				"hgt");
		int nextHgtRecordNumber = dbWind.getNextRecordForType(ruDateTimeNrCur,
				"hgt");

		// Wind u without v cannot give direction or speed, so the user is told and nothing is
		// redrawn.
		if ((prevUGrdRecordNumber > 0) && (prevVGrdRecordNumber == 0)) {
			Toast.makeText(SailGribApp.getAppContext(),
					context.getResources().getString(R.string.no_wind_vgrd),
					Toast.LENGTH_LONG).show();
			return;
		}
		// Ocean current components; their presence also marks the file as a current file further
		// down.
		int prevUCurGrdRecordNumber = dbWind.getPrevRecordForType(
				ruDateTimeNrCur, "uogrd");

		int nextUCurGrdRecordNumber = dbWind.getNextRecordForType(
				ruDateTimeNrCur, "uogrd");
		int prevVCurGrdRecordNumber = dbWind.getPrevRecordForType(
				ruDateTimeNrCur, "vogrd");
		int nextVCurGrdRecordNumber = dbWind.getNextRecordForType(
				ruDateTimeNrCur, "vogrd");

		// Guards the record reads below in case the static file was never parsed.
		if (gribFile == null) {
			return;
		}

		// Grib file must contain one of wind ugrd vgrd, wave htsgw or current
		if (((prevUGrdRecordNumber == 0) || (prevVGrdRecordNumber == 0)
				|| (nextUGrdRecordNumber == 0) || (nextVGrdRecordNumber == 0))
				// or one of wave
				&& ((prevHtsgwRecordNumber == 0) || (nextHtsgwRecordNumber == 0))
				// or ocean u velocity
				&& ((prevUCurGrdRecordNumber == 0) || (nextUCurGrdRecordNumber == 0))) {
			return;
		}

		// Corners of the grid used for map repositioning; they stay 0 unless one of the grids
		// below is found.
		double latGribStart = 0;
		double latGribEnd = 0;
		double lngGribStart = 0;
		double lngGribEnd = 0;

		double[] gc = null;
		int ny = 0;
		int nx = 0;
		// Grid geometry comes from the ugrd pair; the scalar overlays below (pressure, rain,
		// cloud, temperature, CAPE, height) reuse it with nbrValues, so they are drawn on the wind
		// grid.
		if ((prevUGrdRecordNumber > 0) && (nextUGrdRecordNumber > 0)) {
			gc = selectGridCoords(ruDateTimeNrCur, prevUGrdRecordNumber, nextUGrdRecordNumber);
			ny = selectGridNY(ruDateTimeNrCur, prevUGrdRecordNumber, nextUGrdRecordNumber);
			nx = selectGridNX(ruDateTimeNrCur, prevUGrdRecordNumber, nextUGrdRecordNumber);
		}

		int nbrValues = 0;
		if ((prevUGrdRecordNumber > 0) && (nextUGrdRecordNumber > 0)) {
			nbrValues = selectValueCount(ruDateTimeNrCur, prevUGrdRecordNumber, nextUGrdRecordNumber);
		}

		// wind direction and speed for every grid point
		double[] cwdir = null;
		double[] cwpow = null;
		try {
			// Sized by nbrValues, which is 0 in files without wind, so these arrays are empty
			// rather than null.
			cwdir = new double[nbrValues];
			cwpow = new double[nbrValues];
		} catch (OutOfMemoryError out) {
			Log.e("Grib", "OutOfMemoryError creating wgrd wpow ");
			return;
		}
		if ((prevUGrdRecordNumber > 0) && (nextUGrdRecordNumber > 0))

		{
			// interpolate u and v wind components
			float[] gribwindu = interpolateValues(ruDateTimeNrCur,
					prevUGrdRecordNumber, nextUGrdRecordNumber, false, 0, 0);
			float[] gribwindv = interpolateValues(ruDateTimeNrCur,
					prevVGrdRecordNumber, nextVGrdRecordNumber, false, 0, 0);
			// The loop stops at the shortest of the three lengths and is skipped when either
			// interpolation returned null, leaving unfilled entries at 0.
			int loopLimit = 0;
			if ((gribwindu != null) && (gribwindv != null)) {
				loopLimit = Math.min(nbrValues,
						Math.min(gribwindu.length, gribwindv.length));
			}
			for (int pntNbr = 0; pntNbr < loopLimit; pntNbr++) {
				// atan2(y, x)
				cwdir[pntNbr] = Math.atan2(gribwindu[pntNbr],
						gribwindv[pntNbr])
						+ Math.PI;
				// Example: u=0, v=-5 gives atan2(0,-5)+π = 2π for direction and sqrt(0+25) = 5 for
				// speed; u=3, v=4 gives speed 5. Directions fall in (0, 2π] radians.
				double mag = Math.sqrt(((double) gribwindu[pntNbr] * gribwindu[pntNbr]) + ((double) gribwindv[pntNbr] * gribwindv[pntNbr]));
				cwpow[pntNbr] = mag;
			}
		}

		float var180Values[] = null;
		// var180 values are blended without a no-data check.
		if ((prevVar180RecordNumber > 0) && (nextVar180RecordNumber > 0)) {
			var180Values = interpolateValues(ruDateTimeNrCur, prevVar180RecordNumber, nextVar180RecordNumber, false, 0, 0);
		}

		float prmslValues[] = null;
		if ((prevPrmslRecordNumber > 0) && (nextPrmslRecordNumber > 0)) {
			prmslValues = interpolateValues(ruDateTimeNrCur,
					prevPrmslRecordNumber, nextPrmslRecordNumber, false, 0, 0);
		}

		float apcpValues[] = null;
		if ((prevApcpRecordNumber > 0) && (nextApcpRecordNumber > 0)) {
			// Each APCP record is scaled by the reciprocal of its own duration before weighting,
			// e.g. a duration of 6 gives factor 1/6; any result over 1000 is then set to 0.
			apcpValues = interpolateValues(ruDateTimeNrCur,
					prevApcpRecordNumber, nextApcpRecordNumber,
					(float) (1 / prevApcpDuration),
					(float) (1 / nextApcpDuration), true, 1000, 0);
		}

		float tcdcValues[] = null;
		// Cloud cover and temperature values over 1000 are replaced by 0.
		if ((prevTcdcRecordNumber > 0) && (nextTcdcRecordNumber > 0)) {
			tcdcValues = interpolateValues(ruDateTimeNrCur,
					prevTcdcRecordNumber, nextTcdcRecordNumber, true, 1000, 0);
		}

		float tmpValues[] = null;
		if ((prevTmpRecordNumber > 0) && (nextTmpRecordNumber > 0)) {
			tmpValues = interpolateValues(ruDateTimeNrCur, prevTmpRecordNumber,
					nextTmpRecordNumber, true, 1000, 0);
		}

		float capeValues[] = null;
		if ((prevCapeRecordNumber > 0) && (nextCapeRecordNumber > 0)) {

			// verifyValues is false, so the 1000 limit has no effect for CAPE.
			capeValues = interpolateValues(ruDateTimeNrCur,
					prevCapeRecordNumber, nextCapeRecordNumber,
					false, 1000, 0);
		}
		float hgtValues[] = null;
		if ((prevHgtRecordNumber > 0) && (nextHgtRecordNumber > 0)) {
			hgtValues = interpolateValues(ruDateTimeNrCur,
					prevHgtRecordNumber, nextHgtRecordNumber, false, 0, 0);
		}

		float htsgwValues[] = null;
		double[] gcWave = null;
		int nxWave = 0;
		int nyWave = 0;
		// The default 2 doubles as the no-wave marker tested when botTopLimit is chosen below.
		int topWaveLimit = 2;
		if ((prevHtsgwRecordNumber > 0) && (nextHtsgwRecordNumber > 0)) {
			// Wave heights over 100 are replaced by 100; wave overlays use the htsgw records' own
			// grid and count rather than the wind grid.
			htsgwValues = interpolateValues(ruDateTimeNrCur,
					prevHtsgwRecordNumber, nextHtsgwRecordNumber, true, 100, 100);
			topWaveLimit = htsgwValues.length;
			gcWave = selectGridCoords(ruDateTimeNrCur, prevHtsgwRecordNumber, nextHtsgwRecordNumber);
			nyWave = selectGridNY(ruDateTimeNrCur, prevHtsgwRecordNumber, nextHtsgwRecordNumber);
			nxWave = selectGridNX(ruDateTimeNrCur, prevHtsgwRecordNumber, nextHtsgwRecordNumber);
		}

		float wvdirValues[] = null;
		if ((prevWvdirRecordNumber > 0) && (nextWvdirRecordNumber > 0)) {
			// noDataValue equals noDataLimit here, so wave direction and period are clamped at
			// 1000 rather than zeroed.
			wvdirValues = interpolateValues(ruDateTimeNrCur,
					prevWvdirRecordNumber, nextWvdirRecordNumber, true, 1000, 1000);
		}

		float wvperValues[] = null;
		if ((prevWvperRecordNumber > 0) && (nextWvperRecordNumber > 0)) {
			wvperValues = interpolateValues(ruDateTimeNrCur,
					prevWvperRecordNumber, nextWvperRecordNumber, true, 1000, 1000);
		}

		float[] cuValues = null;
		float[] cvValues = null;
		double gcCurrent[] = null;
		int topCurrentLimit = 2;
		int nxCurrent = 0, nyCurrent = 0;
		// A uogrd record at or before the chosen time marks the file as a current file and
		// persists that flag.
		if (prevUCurGrdRecordNumber > 0) {
			currentGrib = true;
			myEditor.putBoolean("currentGrib", true);
			myEditor.commit();
			if (debug) {
				Log.v(TAG, "createAnytimeOverlay currentGrib :  " + currentGrib);
			}
			// Current components over 1000 are clamped to 1000, the marker that
			// smoothCurrentValues later treats as missing.
			cuValues = interpolateValues(ruDateTimeNrCur,
					prevUCurGrdRecordNumber, nextUCurGrdRecordNumber, true,
					1000, 1000);
			cvValues = interpolateValues(ruDateTimeNrCur,
					prevVCurGrdRecordNumber, nextVCurGrdRecordNumber, true,
					1000, 1000);
			if (cuValues != null) {
				topCurrentLimit = cuValues.length;
				// Current coordinates are rebuilt from the previous uogrd record's corners and
				// size instead of being taken from the record as is.
				gcCurrent = computeAdjustedCoords(prevUCurGrdRecordNumber);
				nyCurrent = selectGridNY(ruDateTimeNrCur, prevUCurGrdRecordNumber, nextUCurGrdRecordNumber);
				nxCurrent = selectGridNX(ruDateTimeNrCur, prevUCurGrdRecordNumber, nextUCurGrdRecordNumber);
				// u and v are smoothed separately with the same length, each against its own
				// previous record.
				cuValues = smoothCurrentValues(prevUCurGrdRecordNumber,
						cuValues, topCurrentLimit);
				cvValues = smoothCurrentValues(prevVCurGrdRecordNumber,
						cvValues, topCurrentLimit);
			}
		}
		// clear / remove old overlay
		List<Overlay> mapOverlays = osmv.getOverlays();
		// Removes from the top index down to just above the last static index, so the indices of
		// entries still to remove do not shift; the static overlays at 0..lastStaticIndex stay.
		int mapOverlaysPreviousSize = mapOverlays.size();
		int lastStaticIndex = SailGribApp.getStaticOverlaysLastIndex();
		for (int rmvOvrlyCntr = mapOverlaysPreviousSize - 1; rmvOvrlyCntr > lastStaticIndex; rmvOvrlyCntr--) {
			mapOverlays.remove(rmvOvrlyCntr);
		}
		// With static overlays present, the map-center target at its fixed index is hidden; a
		// different overlay type at that index is only logged.
		if (mapOverlays.size() > 1) {
			try {
				mapCenterTargetOverlay = (MapCenterTargetOverlay) mapOverlays.get(SailGribApp.getStaticOverlayMapcentertarget());
				mapCenterTargetOverlay.disableDrawing();

			} catch (ClassCastException e) {
				Log.e(TAG, " " + e.getMessage());
			}
		}

		// Display choices are read once here, before the preference writes below.
		boolean showWindDirection = sharedPreferences.getBoolean(
				"display_wind", true);
		boolean showMeanSeaLevelPressure = sharedPreferences.getBoolean(
				"display_pressure", true);
		boolean showPrecipitationRate = sharedPreferences.getBoolean(
				"display_precipitation", false);
		boolean showCloudCoverPercent = sharedPreferences.getBoolean(
				"display_cloud_cover", false);
		boolean showTemperature = sharedPreferences.getBoolean(
				"display_air_temperature", false);
		boolean showCape = sharedPreferences.getBoolean("display_cape", false);
		boolean showHGT500 = sharedPreferences.getBoolean("display_hgt500",
				false);

		boolean showWaveHeight = sharedPreferences.getBoolean(
				"display_wave_height", false);
		boolean showWaveDirection = sharedPreferences.getBoolean(
				"display_wave_direction", false);
		boolean showCurrents = sharedPreferences.getBoolean("display_current",
				false);
		boolean showGridCoordinates = sharedPreferences.getBoolean(
				"grid_coordinates", false);

		try {
			// wave direction only file: show wave direction
			if ((prevUGrdRecordNumber == 0) && (prevWvdirRecordNumber > 0)
					&& (prevUCurGrdRecordNumber == 0)) {
				// These writes happen after the display flags were read, so they change what is
				// drawn from the next call onward, not in this one.
				SharedPreferences.Editor myEdit = sharedPreferences.edit();
				myEdit.putBoolean("display_wave_direction", true);
				myEdit.commit();
			}

			if ((prevWvdirRecordNumber == 0)) {
				SharedPreferences.Editor myEdit = sharedPreferences.edit();
				myEdit.putBoolean("display_wave_direction", false);
				myEdit.commit();
			}

			// A file with currents but no wind, wave height or wave direction turns current
			// display on.
			if (((prevUGrdRecordNumber == 0) && (prevHtsgwRecordNumber == 0)
					&& (prevWvdirRecordNumber == 0) && (prevUCurGrdRecordNumber > 0))) {
				SharedPreferences.Editor myEdit = sharedPreferences.edit();
				myEdit.putBoolean("display_current", true);
				myEdit.commit();
			}

			// Overlays are added in drawing order, later ones on top: height, currents, CAPE, wave
			// height, temperature, cloud, rain, wave arrows, wind, pressure, then center values
			// and grid.
			if (showHGT500 && (prevHgtRecordNumber > 0)
					&& (nextHgtRecordNumber > 0) && (hgtValues != null)) {
				mapOverlays.add(new HGT500MapOverlay(context, nx, ny,
						hgtValues, gc, nbrValues));
			}
			if (showCurrents) {
				if (prevUCurGrdRecordNumber > 0
						&& nextUCurGrdRecordNumber > 0 && cuValues != null) {
					mapOverlays.add(new CurrentArrowOverlay(context,
							nxCurrent, nyCurrent, cuValues, cvValues,
							gcCurrent, cuValues.length));
				}
			}
			if (showCape && (prevCapeRecordNumber > 0)
					&& (nextCapeRecordNumber > 0) && (capeValues != null)) {
				mapOverlays.add(new CAPEMapOverlay(context, nx, ny,
						capeValues, gc, nbrValues));
			}
			// wave
			if (showWaveHeight && (prevHtsgwRecordNumber > 0)
					&& (nextHtsgwRecordNumber > 0)) {
				mapOverlays.add(new WaveHeightMapOverlay(context, nxWave,
						nyWave, htsgwValues, gcWave, topWaveLimit));
			}
			if (showTemperature && (prevTmpRecordNumber > 0)
					&& (nextTmpRecordNumber > 0) && (tmpValues != null)) {
				mapOverlays.add(new AirTemperatureMapOverlay(context, nx,
						ny, tmpValues, gc, nbrValues));
			}
			if (showCloudCoverPercent && (prevTcdcRecordNumber > 0)
					&& (nextTcdcRecordNumber > 0) && (tcdcValues != null)) {
				mapOverlays.add(new CloudCoverMapOverlay(context, nx, ny,
						tcdcValues, gc, nbrValues));
			}
			if (showPrecipitationRate && (prevApcpRecordNumber > 0)
					&& (nextApcpRecordNumber > 0) && (apcpValues != null)) {
				mapOverlays.add(new RainMapOverlay(context, nx, ny,
						apcpValues, gc, nbrValues));
			}

			// Wave arrows take their lengths from htsgwValues, so they are skipped when wave
			// height is missing even if directions exist.
			if (showWaveDirection && (prevWvdirRecordNumber > 0)
					&& (nextWvdirRecordNumber > 0) && (htsgwValues != null)) {

				mapOverlays.add(new WaveArrowOverlay(context, nxWave, nyWave,
						htsgwValues, wvdirValues, gcWave, topWaveLimit));
			}

			if ((prevUGrdRecordNumber > 0) && (nextUGrdRecordNumber > 0)) {
				// The speed gradient is drawn under the barbs only when monochrome_windbarbs is
				// set.
				if (sharedPreferences.getBoolean("monochrome_windbarbs", false)) {
					mapOverlays
							.add(new WindGradientOverlay(context, nx, ny,
									cwpow, gc, cwdir.length));
				}
				mapOverlays.add(new WindBarbOverlay(context, nx, ny,
						osmv.getWidth(), osmv.getHeight(), cwdir, cwpow, gc,
						cwdir.length));
			}
			if (showMeanSeaLevelPressure && (prevPrmslRecordNumber > 0)
					&& (nextPrmslRecordNumber > 0) && (prmslValues != null)) {
				mapOverlays.add(new PressureMapOverlay(context, nx, ny,
						prmslValues, gc, nbrValues));
			}
			// number of values: wind, else wave, else current
			int midTopLimit = (nbrValues == 0) ? topWaveLimit : nbrValues;
			// Value count for the center overlay: wind, else wave, else current. E.g. a wind file
			// with 5000 values gives 5000; a wave file with 1200 values gives 1200; a current-only
			// file has nbrValues 0 and topWaveLimit still 2, so topCurrentLimit is used.
			int botTopLimit = ((nbrValues == 0) && (midTopLimit == 2)) ? topCurrentLimit : midTopLimit;

			// Receives every interpolated array, null for each parameter the file lacks.
			mapCenterValues = new DisplayMapCenterValues(context, spinnerDate.getMillis(), nx, ny, nxWave, nyWave,
							nxCurrent, nyCurrent, cwdir, cwpow, var180Values, prmslValues, 
							apcpValues, tcdcValues, tmpValues, capeValues, hgtValues, htsgwValues, wvdirValues,wvperValues,  
							cuValues, cvValues, gc, gcWave, gcCurrent,
										botTopLimit, topWaveLimit, 
										numberGribRowsToSkip, strCurrentDate, gribFileName, fab, activity);
			mapCenterValues.enableDrawing();
			mapOverlays.add(mapCenterValues);
			// GridOverlay
			if (showGridCoordinates && (prevUGrdRecordNumber > 0)
					&& (nextUGrdRecordNumber > 0)) {
				mapOverlays.add(new DisplayGridOverlay(context, nx, ny, gc,
						nbrValues));

			} else if (showGridCoordinates && (prevUGrdRecordNumber == 0)
					&& (prevWvdirRecordNumber > 0)
					&& (nextWvdirRecordNumber > 0)
					&& (prevUCurGrdRecordNumber == 0)) {
				mapOverlays.add(new DisplayGridOverlay(context, nxWave,
						nyWave, gcWave, topWaveLimit));

			} else if (showGridCoordinates && (prevUGrdRecordNumber == 0)
					&& (prevWvdirRecordNumber == 0)
					&& (prevUCurGrdRecordNumber > 0)
					&& (nextUCurGrdRecordNumber > 0)) {
				mapOverlays.add(new DisplayGridOverlay(context, nxCurrent,
						nyCurrent, gcCurrent, topCurrentLimit));

			}
		} catch (NoSuchElementException e) {
			// An exception here stops adding the remaining overlays; repositioning, routing and
			// chart handling below still run.
			Log.e("com.sailgrib.Grib", "NoSuchElementException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoSuchElementException: " + e.getMessage());

		} catch (OutOfMemoryError e) {
			Log.e("com.sailgrib.Grib", "OutOfMemoryError: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, OutOfMemoryError: " + e.getMessage());
			String text = this.context.getString(R.string.malloc_overlay);
			Toast toast = Toast.makeText(this.context, text, Toast.LENGTH_SHORT);
			toast.show();
		} catch (NullPointerException e) {
			Log.e("com.sailgrib.Grib", "NullPointerException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NullPointerException: " + e.getMessage());
		}

		// Re-centers and zooms the map on the grid, using the wind grid first, then the wave grid,
		// then the current grid.
		if (rePositionOnGribLocationChange) {
			int latCenter;
			int lngCenter;
			// Corners come from the first and last grid points; the last pair sits at 2*(count-1),
			// e.g. 100 values gives longitude at 198 and latitude at 199.
			if (((prevUGrdRecordNumber > 0) && (nextUGrdRecordNumber > 0))
					&& (nbrValues > 0) && (gc != null)) {
				latGribStart = gc[1];
				lngGribStart = gc[0];
				int mapCenterXPos = ((nbrValues - 1) * 2);
				latGribEnd = gc[mapCenterXPos + 1];
				lngGribEnd = gc[mapCenterXPos];

			} else if ((((prevWvdirRecordNumber > 0) && (nextWvdirRecordNumber > 0))
					|| ((prevHtsgwRecordNumber > 0)
							&& (nextHtsgwRecordNumber > 0) && (topWaveLimit > 0))) && (gcWave != null)) {
				latGribStart = gcWave[1];
				lngGribStart = gcWave[0];
				int mapCenterXPos = ((topWaveLimit - 1) * 2);
				latGribEnd = gcWave[mapCenterXPos + 1];
				lngGribEnd = gcWave[mapCenterXPos];

			} else if (((prevUCurGrdRecordNumber > 0) && (nextUCurGrdRecordNumber > 0))
					&& (topCurrentLimit > 0) && (gcCurrent != null)) {
				latGribStart = gcCurrent[1];
				lngGribStart = gcCurrent[0];
				int mapCenterXPos = ((topCurrentLimit - 1) * 2);
				latGribEnd = gcCurrent[mapCenterXPos + 1];
				lngGribEnd = gcCurrent[mapCenterXPos];

			}

			// A grid ending west of the antimeridian, e.g. 170 to -170, becomes 170 to 190 so the
			// center lands at 180 instead of 0.
			if ((lngGribStart > 0) && (lngGribEnd < 0)) {
				lngGribEnd = lngGribEnd + 360;
			}

			// center in micro degrees
			latCenter = (int) ((latGribStart + latGribEnd) * 0.5 * 1e6);
			lngCenter = (int) ((lngGribStart + lngGribEnd) * 0.5 * 1e6);
			// lat_prevfile holds the last center latitude in micro degrees as a string; the map
			// moves only when the new center differs from it by more than 1 micro degree, so
			// showing the same grid again keeps the current view.
			double latPrevPosFile = Double.parseDouble(sharedPreferences
					.getString("lat_prevfile", "0.0"));

			if ((Math.abs(latPrevPosFile - latCenter) > 1)) {
				GeoPoint p = new GeoPoint(latCenter, lngCenter);
				IMapController IMmapController = osmv.getController();
				IMmapController.setCenter(p);
				IMmapController.animateTo(p);
				// zoomToSpan takes the grid's latitude and longitude spans in micro degrees, e.g.
				// 40 to 50 degrees gives 10,000,000.
				IMmapController.zoomToSpan(
						(int) Math.abs((latGribStart * 1e6) - (latGribEnd * 1e6)),
						(int) Math.abs((lngGribStart * 1e6) - (lngGribEnd * 1e6)));
				IMmapController.setZoom(osmv.getZoomLevel());
				IMmapController.animateTo(new GeoPoint(latCenter, lngCenter));

				SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
				prefsEditor.putString("lat_prevfile", String.valueOf(latCenter));
				prefsEditor.commit();
				prefsEditor = sharedPreferences.edit();
				prefsEditor.putString("lng_prevfile", String.valueOf(lngCenter));
				prefsEditor.commit();

			}
		}

		// Routing display and boat tracking flags decide which of the center and boat overlays
		// draw below.
		boolean show_wr = sharedPreferences.getBoolean("show_wr", true);
		boolean isTrackBoat = sharedPreferences.getBoolean("track_boat", false);
		
		// Stays 0 unless routing display is on, a route is given and a routing run exists.
		int nIsochrones = 0;
		if (show_wr && (route != null)) {
            RoutingDraw.drawRouteWaypoints(activity, osmv, route);

            if (mRun != null) {
                nIsochrones = mRun.getIsochrones().size();
            }
        }

		if (nIsochrones > 0 && show_wr && route != null && mRun != null) {
			// WR
			boolean is_vr = sharedPreferences.getBoolean("is_vr", false);

			// Equivalent to draw_isochrone with either VR off or vr_draw_pivot_only off.
			if (sharedPreferences.getBoolean("draw_isochrone", true) && ((!is_vr || (is_vr && !sharedPreferences.getBoolean("vr_draw_pivot_only", true))))) {
				// Indices run 1..size-1 but at least to 1, so a run with one isochrone still draws
				// index 1.
				for (int j = 1; j <= Math.max(1, mRun.getIsochrones().size() - 1); j++) {
					mRun.drawIsochrone(j);
				}
			}

			if (sharedPreferences.getBoolean("draw_isochrone_pivot_points", true) && !sharedPreferences.getBoolean("is_vr", false)) {
				for (int j = 1; j <= Math.max(1, mRun.getIsochrones().size() - 1); j++) {
					mRun.drawPivotIsochronePoints(j);
				}
			}

			/*
			 * VR
			 */

			if (sharedPreferences.getBoolean("is_vr", false) && sharedPreferences.getBoolean("draw_isochrone", true)) {
				for (int isochroneNumber = 1; isochroneNumber <= Math.max(1,
						mRun.getIsochrones().size() - 1); isochroneNumber++) {
					mRun.drawVrWindShiftIsochrone(isochroneNumber);
				}
			}

			if (sharedPreferences.getBoolean("is_vr", false) && sharedPreferences.getBoolean("draw_isochrone", true)) {
				for (int isochroneNumber = 1; isochroneNumber <= Math.max(1,
						mRun.getIsochrones().size() - 1); isochroneNumber++) {
					mRun.drawVrWindShiftIsochronePoints(isochroneNumber);
				}
			}

			if (sharedPreferences.getBoolean("is_vr", false) && (pf != null)) {
				mRun.drawVrPath(pf);
			}

			if (sharedPreferences.getBoolean("draw_points_cloud", false)) {
				// These loops stop at nIsochrones-1 with no minimum, so a run with one isochrone
				// draws no cloud or segments.
				for (int isochroneNumber = 1; isochroneNumber < nIsochrones; isochroneNumber++) {
					mRun.drawPointsCloud(isochroneNumber);
				}
			}

			if (sharedPreferences.getBoolean("draw_isochrone_segment", false)) {
				for (int isochroneNumber = 1; isochroneNumber < nIsochrones; isochroneNumber++) {
					mRun.drawIsochroneSegments(isochroneNumber);
				}
			}

			// Unless a boat is tracked the center values are re-enabled; topWaveLimit is zeroed
			// without wave data before the boat values overlay may use it below.
			if (!isTrackBoat) {
				if (htsgwValues == null) {
					topWaveLimit = 0;
				}
				// Update boat value
				mapCenterValues.enableDrawing();
			}
		} else {
			// WF
			if (!isTrackBoat) {
				if (htsgwValues == null) {
					topWaveLimit = 0;
				}

				mapCenterValues.enableDrawing();
			}
		}
		
        // loaded_routing_files is a comma-separated list of KML names; an empty string still
        // splits into one empty entry.
        String loadedRoutingList = sharedPreferences.getString("loaded_routing_files", "");
        String[] loadedRoutingFiles = loadedRoutingList.split(",");
        // The parsed routing cache is discarded whenever its size differs from the number of
        // listed files, so all files are read again.
        if (routings == null || routings.size() != loadedRoutingFiles.length) {
            routings = new ArrayList<Routing>();
        }

        // The routing controls appear only when the list holds more than one character.
        if (sharedPreferences.getString("loaded_routing_files", "").length() > 1) {
            // show radiogroup / radio buttons
            RadioGroup rg = (RadioGroup) activity.findViewById(R.id.radioGroupRoutings);
            // Buttons radioR0 to radioR4 are found by name; those past the number of files are
            // hidden, e.g. two files hide radioR2 to radioR4.
            rg.setVisibility(View.VISIBLE);

            // hide unused buttons
            for (int r = loadedRoutingFiles.length; r < 5; r++) {
                int resID = activity.getResources().getIdentifier("radioR" + r, "id", context.getPackageName());
                RadioButton rb = (RadioButton) activity.findViewById(resID);
                rb.setVisibility(View.GONE);
            }

            DateTimeFormatter intervalFormatter = DateTimeFormat.forPattern("ddMMM HH:mm");
            DateTimeZone dateTimeZoneDefault = DateTimeZone.getDefault();
            // With routings shown, both the map-center target and the center values overlay stop
            // drawing.
            mapCenterTargetOverlay = (MapCenterTargetOverlay) osmv.getOverlays().get(SailGribApp.getStaticOverlayMapcentertarget());
            mapCenterTargetOverlay.disableDrawing();
            mapCenterValues.disableDrawing();
            // r carries over between iterations and after the loop, where it is replaced by the
            // routing matching the checked button.
            Routing r = new Routing();
            try {
                for (int i = 0; i < loadedRoutingFiles.length; i++) {
                    String routingFile = loadedRoutingFiles[i];
                    boolean matchFound = false;

                    // check if routing already instantiated
                    for (int routingCtr = 0; routingCtr < routings.size(); routingCtr++) {
                        // Names match without regard to case.
                        if (routings.get(routingCtr).getName().equalsIgnoreCase(routingFile)) {
                            r = routings.get(routingCtr);
                            matchFound = true;
                            break;
                        }
                    }

                    if (!matchFound) {
                        // read routing file
                        File file = new File(Environment.getExternalStorageDirectory() + "/sailgrib/routing/" + routingFile);

                        // Routings with a start time of 0 or less are not cached, but are still
                        // labeled and drawn for this call.
                        r = new RoutingKmlFileReader().getRouting(file);
                        if (r.getStartTime() > 0) { // empty routings are not kept
                            routings.add(r);
                        }
                    }

                    int resID = activity.getResources().getIdentifier("radioR" + i, "id", context.getPackageName());
                    RadioButton rb = (RadioButton) activity.findViewById(resID);
                    // With more files than buttons the loop stops at the first missing button, so
                    // only as many routings as buttons are drawn.
                    if (rb == null) {
                        break;
                    }
                    rb.setBackgroundResource(R.drawable.rbutton);


                    DateTime startDate = new DateTime(r.getStartTime(), DateTimeZone.UTC);

                    DateTime endDate = new DateTime(r.getEndTime(), DateTimeZone.UTC);

                    // Button text has three lines: start time, end time and the duration from
                    // getTimeStringDDHHMM.
                    String message = "";
                    if (useGmt) {
                        message += intervalFormatter.withZone(DateTimeZone.UTC).print(startDate) + "\n";
                        message += intervalFormatter.withZone(DateTimeZone.UTC).print(endDate) + "\n";
                    } else {
                        message += intervalFormatter.withZone(dateTimeZoneDefault).print(startDate) + "\n";
                        message += intervalFormatter.withZone(dateTimeZoneDefault).print(endDate) + "\n";
                    }
                    message += DisplayBoatPointValues.getTimeStringDDHHMM(r.getEndTime() - r.getStartTime());
                    rb.setText(message);

                    int rbColor;

                    // The button text color and the route line share the color chosen by the
                    // file's index.
                    switch (i) {

                        case 0:
                            rbColor = Color.rgb(0, 0, 205);
                            break;
                        case 1:
                            rbColor = Color.rgb(0, 100, 0);
                            break;
                        case 2:
                            rbColor = Color.rgb(255, 140, 0);
                            break;
                        case 3:
                            rbColor = Color.rgb(255, 20, 147);
                            break;
                        case 4:
                            rbColor = Color.rgb(139, 69, 19);
                            break;
                        default:
                            rbColor = Color
                                    .rgb(30, 144, 255); /* dodger blue */

                    }

                    rb.setTextColor(rbColor);
                    rb.setVisibility(View.VISIBLE);

                    // computes all GeoPoints for route and adds to overlay
                    mapOverlays.add(new RoutingOverlay(context, r, rbColor));
                    if (spinnerDate != null) {
                        // Boat position and values at the chosen time; the marker color name
                        // follows the same index as the button.
                        double[] b = r.getBoatData(spinnerDateInMilliseconds);// time in millis
                        String color;
                        switch (i) {
                            case 0:
                                color = "red";
                                break;
                            case 1:
                                color = "green";
                                break;
                            case 2:
                                color = "orange";
                                break;
                            case 3:
                                color = "pink";
                                break;
                            case 4:
                                color = "brown";
                                break;
                            default:
                                color = "clear";
                        }
                        RoutingKml.drawBoatPoint(osmv, b[0], b[1], b[2], b[3], color);
                    }

                }
            } catch (NullPointerException e) {
                // A NullPointerException ends the loop, keeping the routings already drawn.
                Log.e(TAG, "" + e.getMessage());
            }


            // When no checked button is found, indexOfChild gives -1 and the idx >= 0 test fails,
            // so no boat values are shown.
            Integer radioButtonID = rg.getCheckedRadioButtonId();
            View radioButton = rg.findViewById(radioButtonID);
            Integer idx = rg.indexOfChild(radioButton);
            if (isTrackBoat && (idx != null) && (idx >= 0)
                    && (idx < loadedRoutingFiles.length)) {
                // display boat values
                String routingFile = loadedRoutingFiles[idx];
                // Looks up the routing whose name matches the checked button's file; if none
                // matches, r stays the last one from the loop.
                for (int routingCtr = 0; routingCtr < Math.min(routings.size(), loadedRoutingFiles.length); routingCtr++) {
                    if (routings.get(routingCtr).getName().equalsIgnoreCase(routingFile)) {
                        r = routings.get(routingCtr);
                        break;
                    }
                }
                if (spinnerDate != null) {
                    if (htsgwValues == null) {
                        topWaveLimit = 0;
                    }
                    // Boat values overlay for the selected routing, given the same interpolated
                    // arrays as the center overlay.
                    DisplayBoatPointValues dbpv = new DisplayBoatPointValues(r,
                            context, nx, ny, nxWave, nyWave, cwdir,
                            cwpow, var180Values, prmslValues, apcpValues, tcdcValues,
                            tmpValues, capeValues, hgtValues,
                            htsgwValues, wvdirValues,wvperValues,
                            gc, gcWave, nbrValues, topWaveLimit,
                            numberGribRowsToSkip,
                            spinnerDateInMilliseconds, strCurrentDate,
                            gribFileName, gribFile, activity);
                    mapOverlays.add(dbpv);
                }

            }
        }

        if (chart != null) {
            // The chart is drawn only when the color bar time is within one minute of the chosen
            // time, e.g. 30 s apart draws, 90 s apart does not.
            long diff = Math.abs(colorBarTimeinMillis - spinnerDateInMilliseconds);

            if (diff < 60 * 1000) {
                chart.setDoDraw(true);

            } else {
                chart.setDoDraw(false);

            }

        }
    }
	
	/**
	 * Returns true is wind data is from ucgrd, vcgrd.
	 * 
	 * @return true is wind data is from ucgrd, vcgrd.
	 */
	public boolean getCurrentGrib() {
		// Reflects the last CreateAnyTimeOverlay call on this instance; false before any call.
		if (debug) {
			Log.v(TAG, "getCurrentGrib :  " + currentGrib);
		}
		return currentGrib;
	}

	/**
	 * Select grid coordinates in a single array, from the two records
	 */
	private double[] selectGridCoords(long ruDateTimeNrCur, int prevGribRecord, int nextGribRecord) {
		// Returns the interleaved coordinates of one record of the pair: the previous one, unless
		// the grids differ in size and the time lies after the next record, i.e. (t - t1) > (t2 -
		// t1). Example t1=0 h, t2=6 h: t=5 h keeps the previous grid, t=7 h takes the next.
		double[] gc = null;
		GribRecord currentDateGribRecord = null;
		GribRecord nextGribRecordLoc = null;
		try {
			currentDateGribRecord = gribFile.getRecord(prevGribRecord);
			nextGribRecordLoc = gribFile.getRecord(nextGribRecord);
		} catch (NoSuchElementException e) {
			Log.e("com.sailgrib.Grib", "NoSuchElementException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoSuchElementException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("com.sailgrib.Grib", "IOException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e("com.sailgrib.Grib", "NoValidGribException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoValidGribException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e("com.sailgrib.Grib", "NotSupportedException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NotSupportedException: " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e("com.sailgrib.Grib", "OutOfMemoryError: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, OutOfMemoryError: " + e.getMessage());
		}
		// Null is returned when either record cannot be read.
		if ((currentDateGribRecord != null) && (nextGribRecordLoc != null)) {
			int ny = 0;
			int nx = 0;
			try {
				ny = currentDateGribRecord.getGDS().getGridNY();
				nx = currentDateGribRecord.getGDS().getGridNX();
				int ny2 = nextGribRecordLoc.getGDS().getGridNY();
				int nx2 = nextGribRecordLoc.getGDS().getGridNX();
				if ((ny != ny2) || nx != nx2) {
					long timestamp_type1_long = currentDateGribRecord.getTime().getTimeInMillis();
					long timestamp_type2_long = nextGribRecordLoc.getTime().getTimeInMillis();
					if ((ruDateTimeNrCur - timestamp_type1_long) > (timestamp_type2_long - timestamp_type1_long)) {
						gc = nextGribRecordLoc.getGridCoords();
						ny = ny2;
						nx = nx2;
					} else {
						gc = currentDateGribRecord.getGridCoords();
					}
				} else {
					gc = currentDateGribRecord.getGridCoords();
				}
			} catch (NoSuchElementException e) {
				Log.e("Grib", "NoSuchElementException: " + e.getMessage());
				ny = 0;
				nx = 0;
			} catch (OutOfMemoryError e) {
				Log.e("Grib", "OutOfMemoryError getting coords ");
				return null;
			}

			// lat1 and lat2 hold gc[0] and gc[2*nx*ny-2], the first and last longitudes.
			double lat1 = gc[0];
			double lat2 = gc[nx * 2 * ny - 2];

			// shift negative longitudes when the grid crosses the antimeridian
			if (lat1 >= 0 && lat2 < 0) {
				// Every even index up to the last longitude that is 0 or less is shifted, e.g.
				// -170 becomes 190, so the grid's longitudes rise across the antimeridian.
				for (int i = 0; i <= nx * 2 * ny - 2; i += 2) {
					if (gc[i] <= 0) {
						gc[i] = gc[i] + 360;
					}
				}
			}
			return gc;
		} else {
			return null;
		}
	}

	/**
	 * Select grid Ny from closest record
	 */
	private int selectGridNY(long ruDateTimeNrCur, int prevGRibRecord,
			int nextGribRecord) {
		// Same rule as selectGridCoords, but without the size check: the next record's NY only
		// when the time is past it; 0 signals a read failure.
		GribRecord currentDateGribRecord = null;
		GribRecord nextGribRecordLoc = null;
		int nextDateDefaultRecord = nextGribRecord;
		int prevDateDefaultRecord = prevGRibRecord;

		// Reads a single GribRecord from a GribFile
		try {
			currentDateGribRecord = gribFile.getRecord(prevDateDefaultRecord);
			nextGribRecordLoc = gribFile.getRecord(nextDateDefaultRecord);
			long timestamp_type1_long = currentDateGribRecord.getTime()
					.getTimeInMillis();
			long timestamp_type2_long = nextGribRecordLoc.getTime()
					.getTimeInMillis();

			if ((ruDateTimeNrCur - timestamp_type1_long) > (timestamp_type2_long - timestamp_type1_long)) {
				return nextGribRecordLoc.getGDS().getGridNY(); // closer
				// to
				// next
			} else {
				return currentDateGribRecord.getGDS().getGridNY();
			}

		} catch (NoSuchElementException e) {
			Log.e("com.sailgrib.Grib", "NoSuchElementException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoSuchElementException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("com.sailgrib.Grib", "IOException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e("com.sailgrib.Grib", "NoValidGribException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoValidGribException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e("com.sailgrib.Grib", "NotSupportedException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NotSupportedException: " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e("com.sailgrib.Grib", "OutOfMemoryError: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, OutOfMemoryError: " + e.getMessage());
		}
		// error values
		return 0;
	}

	/**
	 * Select grid NX from closest record
	 */
	private int selectGridNX(long ruDateTimeNrCur, int prevGRibRecord,
			int nextGribRecord) {
		// Same rule as selectGridNY, returning NX; 0 signals a read failure.
		GribRecord currentDateGribRecord = null;
		GribRecord nextGribRecordLoc = null;
		int nextDateDefaultRecord = nextGribRecord;
		int prevDateDefaultRecord = prevGRibRecord;

		// Reads a single GribRecord from a GribFile
		try {
			currentDateGribRecord = gribFile.getRecord(prevDateDefaultRecord);
			nextGribRecordLoc = gribFile.getRecord(nextDateDefaultRecord);
			long timestamp_type1_long = currentDateGribRecord.getTime()
					.getTimeInMillis();
			long timestamp_type2_long = nextGribRecordLoc.getTime()
					.getTimeInMillis();

			if ((ruDateTimeNrCur - timestamp_type1_long) > (timestamp_type2_long - timestamp_type1_long)) {
				return nextGribRecordLoc.getGDS().getGridNX(); // closer
				// to
				// next
			} else {
				return currentDateGribRecord.getGDS().getGridNX();
			}

		} catch (NoSuchElementException e) {
			Log.e("com.sailgrib.Grib", "NoSuchElementException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoSuchElementException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("com.sailgrib.Grib", "IOException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e("com.sailgrib.Grib", "NoValidGribException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoValidGribException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e("com.sailgrib.Grib", "NotSupportedException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NotSupportedException: " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e("com.sailgrib.Grib", "OutOfMemoryError: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, OutOfMemoryError: " + e.getMessage());
		}
		// error values
		return 0;
	}

	/**
	 * Select number of grid values from closest record
	 */
	private int selectValueCount(long ruDateTimeNrCur, int prevGRibRecord,
			int nextGribRecord) {
		// Value count of the record chosen by the same rule, here written with <= for the previous
		// record; 0 signals a read failure.
		GribRecord currentDateGribRecord = null;
		GribRecord nextGribRecordLoc = null;
		int nextDateDefaultRecord = nextGribRecord;
		int prevDateDefaultRecord = prevGRibRecord;

		// Reads a single GribRecord from a GribFile
		try {
			currentDateGribRecord = gribFile.getRecord(prevDateDefaultRecord);
			nextGribRecordLoc = gribFile.getRecord(nextDateDefaultRecord);
			long timestamp_type1_long = currentDateGribRecord.getTime()
					.getTimeInMillis();
			long timestamp_type2_long = nextGribRecordLoc.getTime()
					.getTimeInMillis();

			if ((ruDateTimeNrCur - timestamp_type1_long) <= (timestamp_type2_long - timestamp_type1_long)) {
				return currentDateGribRecord.getValues().length;
			} else {
				// closer to next
				return nextGribRecordLoc.getValues().length;
			}

		} catch (NoSuchElementException e) {
			Log.e("com.sailgrib.Grib", "NoSuchElementException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoSuchElementException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("com.sailgrib.Grib", "IOException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e("com.sailgrib.Grib", "NoValidGribException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoValidGribException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e("com.sailgrib.Grib", "NotSupportedException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NotSupportedException: " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e("com.sailgrib.Grib", "OutOfMemoryError: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, OutOfMemoryError: " + e.getMessage());
		}
		// error values
		return 0;
	}

	/**
	 * Unscaled form with both scale factors set to 1.
	 */
	private float[] interpolateValues(long ruDateTimeNrCur,
			int previousCursorPosition, int nextCursorPosition,
			boolean verifyValues, float noDataLimit, float noDataValue) {

		return interpolateValues(ruDateTimeNrCur, previousCursorPosition,
				nextCursorPosition, (float) 1.0, (float) 1.0,
				verifyValues, noDataLimit, noDataValue);
	}

	/**
	 * Interpolates values from two closest records
	 * 
	 * @param ruDateTimeNrCur
	 * @param previousCursorPosition
	 * @param nextCursorPosition
	 * @param prevScaleFactor
	 * @param nextScaleFactor
	 * @param verifyValues
	 * @param noDataLimit
	 *            if this value is exceeded then set value to noDataValue
	 * @param noDataValue
	 *            set value to this value if noDataLimit is exceeded
	 * @return the interpolated values, or null if a record could not be read
	 */
	private float[] interpolateValues(long ruDateTimeNrCur,
			int previousCursorPosition, int nextCursorPosition,
			float prevScaleFactor, float nextScaleFactor,
			boolean verifyValues, float noDataLimit, float noDataValue) {

		// Blends two records of one type at a time: linear weights when their value counts match,
		// otherwise the whole of one record, then optional no-data replacement. Returns null when
		// either record cannot be read.
		float interpolatedValues[] = null;
		GribRecord interpolateRec = null;
		GribRecord nextRec = null;

		// Reads a single GribRecord from a GribFile
		try {
			interpolateRec = gribFile.getRecord(previousCursorPosition);
			nextRec = gribFile.getRecord(nextCursorPosition);
		} catch (NoSuchElementException e) {
			Log.e("com.sailgrib.Grib", "NoSuchElementException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoSuchElementException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("com.sailgrib.Grib", "IOException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e("com.sailgrib.Grib", "NoValidGribException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoValidGribException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e("com.sailgrib.Grib", "NotSupportedException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NotSupportedException: " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e("com.sailgrib.Grib", "OutOfMemoryError: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, OutOfMemoryError: " + e.getMessage());
		}

		if ((interpolateRec != null) && (nextRec != null)) {
			// Record times come from the database rather than from the records.
			long timestamp_type1_long = dbWind
					.getRecDateTimeMilli(previousCursorPosition);
			long timestamp_type2_long = dbWind
					.getRecDateTimeMilli(nextCursorPosition);
			int interpolateRecValuesLength;
			int nextRecValuesLength;
			float prevValues[];
			float nextValues[];
			interpolateRecValuesLength = interpolateRec.getValues().length;
			nextRecValuesLength = nextRec.getValues().length;
			// Equal lengths mean point i in both records can be blended directly.
			if (nextRecValuesLength == interpolateRecValuesLength) {
				interpolatedValues = new float[interpolateRecValuesLength];
				prevValues = interpolateRec.getValues();
				nextValues = nextRec.getValues();

				// Defaults used when both records share a time (range 0): the previous values
				// times prevScaleFactor are returned alone.
				float prevDelta = (float) 0.0 * nextScaleFactor;
				float nextDelta = (float) 1.0 * prevScaleFactor;
				long range = timestamp_type2_long - timestamp_type1_long;
				if (range > 0) {
					// linear weights of prev and next values
					nextDelta = (float) (timestamp_type2_long - ruDateTimeNrCur)
							* prevScaleFactor
							/ (float) range;
					prevDelta = (float) (ruDateTimeNrCur - timestamp_type1_long)
							* nextScaleFactor
							/ (float) range;
				}
				// interpolate values = nearest value if no
				// other value
				// to interpolate with
				for (int i = 0; i < interpolateRecValuesLength; i++) {
					// Example t1=0 h, t2=6 h, t=2 h: the previous value gets weight 4/6 and the
					// next 2/6, so 10 and 16 give 12. nextDelta is the weight of prevValues and
					// prevDelta that of nextValues, each already carrying its record's scale
					// factor.
					interpolatedValues[i] = (prevValues[i] * nextDelta)
							+ (nextValues[i] * prevDelta);
				}
			} else {
				// get closest of prev and next
				if ((ruDateTimeNrCur - timestamp_type1_long) <= (timestamp_type2_long - timestamp_type1_long)) {
					interpolatedValues = new float[interpolateRecValuesLength];
					prevValues = interpolateRec.getValues();
					for (int i = 0; i < interpolateRecValuesLength; i++) {
						interpolatedValues[i] = (prevValues[i] * prevScaleFactor);
					}
				} else {
					interpolatedValues = new float[nextRecValuesLength];
					nextValues = nextRec.getValues();
					for (int i = 0; i < nextRecValuesLength; i++) {
						interpolatedValues[i] = (nextValues[i] * nextScaleFactor);
					}
				}
			}

			// Remove no data values
			if (verifyValues) {
				// Only values above noDataLimit are replaced; low or negative values pass through.
				for (int i = 0; i <= (interpolatedValues.length - 1); i++) {
					if (interpolatedValues[i] > noDataLimit) {
						interpolatedValues[i] = noDataValue;
					}

				} // end for each value in a grib record
			} // end if verify values
		} else {
			Log.e("Grib", "prevRec or nextRec null ");
		}

		return interpolatedValues;
	}

	/**
	 * Recomputes the grid coordinates of a record from its corner coordinates and grid size
	 */
	private double[] computeAdjustedCoords(int currentDateCurrentGribRecordPosition) {
		// Rebuilds point coordinates from the record's corner latitudes and longitudes and its
		// grid size, and returns the record's coordinate array with those values written into it.
		GribRecord currentRecord = null;

		// Reads a single GribRecord from a GribFile
		try {
			currentRecord = gribFile.getRecord(currentDateCurrentGribRecordPosition);
		} catch (NoSuchElementException e) {
			Log.e(TAG, "NoSuchElementException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoSuchElementException: " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e(TAG, "NoValidGribException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoValidGribException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e(TAG, "NotSupportedException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NotSupportedException: " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "OutOfMemoryError: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, OutOfMemoryError: " + e.getMessage());
		}

		double[] gc = null;

		File sdCard = Environment.getExternalStorageDirectory();
		// lastDir is -1 when the short name has no '/', and then the coordinates are returned as
		// the record gives them.
		int lastDir = gribFileName.replaceFirst(sdCard.getAbsolutePath(), "").lastIndexOf("/");
		double latSouth = currentRecord.getGDS().getGridLat1();
		double latNorth = currentRecord.getGDS().getGridLat2();
		double lngWest = currentRecord.getGDS().getGridLon1();
		double lngEast = currentRecord.getGDS().getGridLon2();
		// Grid Particulars
		int ny = currentRecord.getGDS().getGridNY();
		int nx = currentRecord.getGDS().getGridNX();
		// Steps from the corners: e.g. lat1=40, lat2=50, ny=11 gives grdDy=-1, and longitudes 0 to
		// 20 with nx=21 give grdDx=1; Math.max(1, n-1) keeps a single row or column from dividing
		// by zero.
		double grdDy = -(latNorth - latSouth) / Math.max(1, (ny - 1));
		double grdDx = (lngEast - lngWest) / Math.max(1, (nx - 1));

		try {
			gc = currentRecord.getGridCoords();
			int nbrValues = currentRecord.getValues().length;

			// adjust grib coordinates
			if ((nbrValues > 0) && (lastDir != -1)) {
				// Point i sits in column i % nx and row i / nx; with grdDy=-1, row 3 gets gc[1]+3.
				// Only min(values, nx*ny) points are rewritten, starting from the record's own
				// first point.
				for (int i = 0, n = Math.min(nbrValues, (ny * nx)); i < n; i++) {

					gc[(i * 2)] = gc[0] + ((i % nx) * grdDx);
					gc[(i * 2) + 1] = gc[1] - ((i / nx) * grdDy);
				}
			}

			// Logs the recomputed steps next to the steps stored in the record.
			Log.d(TAG, "adjusted GribCoordinates: dLat:" + grdDy
					+ " was: " + currentRecord.getGDS().getGridDY()
					+ " dLng: " + grdDx + " was: "
					+ currentRecord.getGDS().getGridDX());
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "NotSupportedException: " + e.getMessage(), e);
			logger.error("Grib loadGrib, NotSupportedException: " + e.getMessage());
			String text = this.context.getString(R.string.malloc_overlay);
			Toast toast = Toast.makeText(this.context, text, Toast.LENGTH_SHORT);
			toast.show();

		}
		return gc;
	}

	/**
	 * smooth out artifacts in bsh_current_ grib files
	 */
	private float[] smoothCurrentValues(int currentDateCurrentGribRecordPosition,
										float[] currentDateCurrentGribRecordValues,
										int currentDateCurrentGribRecordValuesLength) {
		// Edits the given array in place and returns it, treating 1000 as the missing marker set
		// by the clamp in interpolateValues; runs only for center 255, subcenter 0, table version
		// 3 and short names starting with the prefix tested below.
		GribRecord currentRecord = null;

		// Reads a single GribRecord from a GribFile
		try {
			currentRecord = gribFile.getRecord(currentDateCurrentGribRecordPosition);
		} catch (NoSuchElementException e) {
			Log.e("com.sailgrib.Grib", "NoSuchElementException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoSuchElementException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("com.sailgrib.Grib", "IOException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e("com.sailgrib.Grib", "NoValidGribException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NoValidGribException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e("com.sailgrib.Grib", "NotSupportedException: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, NotSupportedException: " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e("com.sailgrib.Grib", "OutOfMemoryError: " + e.getMessage(), e);
			logger.error("Grib CreateOverlay, OutOfMemoryError: " + e.getMessage());
		}
		// The prefix is matched without regard to case against the part of the short name after
		// its last '/'.
		File sdCard = Environment.getExternalStorageDirectory();
		String shortName = gribFileName.replaceFirst(sdCard.getAbsolutePath(), "");
		int lastDir = shortName.lastIndexOf("/");
		// only for center 255/0, table version 3 and bsh_current_ files
		if (currentRecord.getPDS().getCenterId() == 255 && currentRecord.getPDS().getSubcenterId() == 0) {
			if (currentRecord.getPDS().getTableVersion() == 3 && shortName.regionMatches(true, lastDir + 1, "bsh_current_", 0, 12)) {
				for (int j = 1; j < currentDateCurrentGribRecordValuesLength - 1; j++) {// isolated missing value calculated as mean of surrounding values
					// Example: 0.2, 1000, 0.4 becomes 0.2, 0.3, 0.4; two missing values in a row
					// are left for the passes below.
					if (currentDateCurrentGribRecordValues[j] == (float) 1000 && currentDateCurrentGribRecordValues[j - 1] < (float) 1000 && currentDateCurrentGribRecordValues[j + 1] < (float) 1000)
						currentDateCurrentGribRecordValues[j] = (currentDateCurrentGribRecordValues[j - 1] + currentDateCurrentGribRecordValues[j + 1]) / (float) 2.0;
				}
				int ny = currentRecord.getGDS().getGridNY();
				int nx = currentRecord.getGDS().getGridNX();
				for (int i = 1; i < ny - 1; i++) //remove 1000 value ghost rows
				{
					// A row counts as missing when its sum equals 1000*nx, e.g. nx=4 sums to 4000,
					// and is replaced by the mean of the rows above and below; the first and last
					// rows are never replaced.
					double rowTotal = 0;
					for (int j = 0; j < nx; j++) {
						rowTotal += currentDateCurrentGribRecordValues[(i * nx) + j];
					}
					if (rowTotal == 1000 * nx) {
						for (int k = 0; k < nx; k++) {
							currentDateCurrentGribRecordValues[(i * nx) + k] = (currentDateCurrentGribRecordValues[((i - 1) * nx) + k] + currentDateCurrentGribRecordValues[((i + 1) * nx) + k]) / (float) 2.0;
						}
					}
				}
				for (int i = 1; i < nx - 1; i++) //remove 1000 value ghost columns
				{
					double colTotal = 0;
					for (int j = 0; j < ny; j++) {
						// Same test as for rows, over the ny values of column i.
						colTotal += currentDateCurrentGribRecordValues[(j * nx) + i];
					}
					// Columns are filled from their left and right neighbours after the rows, so a
					// value may be averaged twice.
					if (colTotal == 1000 * ny) {
						for (int k = 0; k < ny; k++) {
							currentDateCurrentGribRecordValues[(k * nx) + i] = (currentDateCurrentGribRecordValues[(k * nx) + i - 1] + currentDateCurrentGribRecordValues[(k * nx) + i + 1]) / (float) 2.0;
						}
					}
				}
				for (int k = 0; k < currentDateCurrentGribRecordValuesLength; k++)// values above 100 are set to the missing value 1000
				{
					// This also catches means taken next to a missing neighbour, e.g. (1000+0.2)/2
					// = 500.1 goes back to 1000.
					if (Math.abs(currentDateCurrentGribRecordValues[k]) > 100)
						currentDateCurrentGribRecordValues[k] = (float) 1000;
				}
			}
		}
		return currentDateCurrentGribRecordValues;
	}
}
