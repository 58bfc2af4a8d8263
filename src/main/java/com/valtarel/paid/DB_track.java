/*
 * Records device positions in a SQLite track table, stamping each one with its insertion time, and
 * reads them back as Location objects. The constructor opens the shared database and compiles a
 * nine-column insert, which insertPoint fills for each Location. getLocations and
 * getLastSavedLocation are static and use the static database, so an instance must be constructed
 * first. deletePreviousDays and deletePreviousData prune rows, and vacuumDb compacts the file once
 * it passes a size threshold. Day windows start at local midnight numberOfDays minus one days
 * back, and are compared with UTC millisecond timestamps.
 */
package com.valtarel.paid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DB_track {
	private static final String TAG = "DB_track";
	private static SQLiteDatabase database;
	Context context;

	/**
	 * Used only to format the cutoff in the pruning log message.
	 */
	private DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss");

	// types to insert are float,integer,text, null. boolean should be converted
	// to text boolean true = "1", false = "0"
	private SQLiteStatement insertStatement;

	private static OpenHelper openHelper;

	
	/**
	 * The context is kept for vacuumDb, which needs it to locate the database file.
	 */
	public DB_track(Context mContext) {

		this.context = mContext;
		openHelper = OpenHelper.getInstance(this.context);
		database = openHelper.getWritableDatabase();

		// we prepare the same 9 columns insert for any type of position event
		// id is an autoincrement field
		insertStatement = database
				.compileStatement("insert into track_points (id, latitude, longitude, altitude, accuracy,"
						+ "speed, bearing, str_timestamp, timestamp) values (?,?,?,?,?,?,?,?,?);");
		insertStatement.clearBindings();
	}

	
	/**
	 * Performs a database VACUUM if the database file size is greater than the
	 * given number of megabytes.
	 * 
	 * @param sizeThresholdMb
	 *            the size threshold, in megabytes
	 * @return <code>true</code> if the VACUUM was performed
	 */
	public boolean vacuumDb(final double sizeThresholdMb) {
		long t1 = System.currentTimeMillis();
		String dbPath = database.getPath();
		final File file = context.getDatabasePath(dbPath);
		// Size is bytes divided by one million: a file of 12,500,000 bytes is 12.5, so a threshold
		// of 20 skips the vacuum.
		final double size = file.length() / 1E6; // in mb
		if (size < sizeThresholdMb) {
			Log.i(TAG, "Database Vacuum not run. Size "
					+ String.format("%.1fMo", size) + " under the trigger size of "
					+ sizeThresholdMb + "Mo");
			return false;
		}

		try {
			// VACUUM rebuilds the whole file and cannot run inside an open transaction; that
			// failure lands in the catch and returns false.
			database.execSQL("VACUUM;");
			t1 = System.currentTimeMillis() - t1;
			final double newSize = file.length() / 1E6;

			Log.i(TAG, "Database Vacuum successfully ran in " + t1
					+ " ms - Db size changed from "
					+ String.format("%.1fMo", size) + " to "
					+ String.format("%.1fMo", newSize));

			return true;
		} catch (SQLiteException e) {
			t1 = System.currentTimeMillis() - t1;
			Log.i(TAG, "Database Vacuum failed after " + t1 + " ms");
			return false;
		}
	}

	public void deletePreviousData() {
		// Removes every row; with AUTOINCREMENT, SQLite still keeps the last id, so new ids
		// continue from it.
		database.execSQL("delete from track_points");
		Log.d(TAG, " Removed all points from the track db");
	}

	public void close() {
		if (openHelper != null)
			openHelper.close();
	}

	public boolean isOpen() {
		if (database.isOpen())
			return true;
		else
			return false;
	}

	public int mIsOpen() {
		if (database.isOpen())
			return 1;
		else
			return 0;
	}

	public void mBeginTransaction() {
		database.beginTransaction();
	}

	public void mCommitTransaction() {
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void mOpenDb() {
		database = openHelper.getWritableDatabase();
	}

	// Inserts a Location only
	public void insertPoint(Location loc) {
		
		// be careful to the order !!!
		insertStatement.bindNull(1); // id autoincrement
		insertStatement.bindDouble(2, loc.getLatitude());
		insertStatement.bindDouble(3, loc.getLongitude());
		// Missing altitude, accuracy, speed or bearing are stored as 0, so they cannot later be
		// told apart from real zero readings.
		if (loc.hasAltitude())
			insertStatement.bindDouble(4, loc.getAltitude());
		else
			insertStatement.bindDouble(4, 0);
		if (loc.hasAccuracy())
			insertStatement.bindDouble(5, loc.getAccuracy());
		else
			insertStatement.bindDouble(5, 0);

		if (loc.hasSpeed())
			insertStatement.bindDouble(6, loc.getSpeed());
		else
			insertStatement.bindDouble(6, 0);

		if (loc.hasBearing())
			insertStatement.bindDouble(7, loc.getBearing());
		else
			insertStatement.bindDouble(7, 0);

		Long datetimenr;
		DateTime dt;
		// The stored time is the moment of insertion, not the time carried by the Location.
		dt = new DateTime();// default : current time
		datetimenr = dt.getMillis();
		dt = new DateTime(datetimenr, DateTimeZone.UTC);

		
		
		DateTimeFormatter fmt = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm:ss Z");
		// US locale and UTC make the text form identical on every device, whatever its language or
		// zone.
		String result = fmt.withLocale(Locale.US).withZoneUTC().print(dt);

		insertStatement.bindString(8, result);
		insertStatement.bindLong(9, datetimenr); // current time in ms

		insertStatement.executeInsert();
		// Clears the bindings so the reused statement starts empty for the next point.
		insertStatement.clearBindings();
	}

	public static ArrayList<Location> getLocations(int numberOfDays) {
		ArrayList <Location> mLocations = new ArrayList<Location>();
		DateTimeZone localTimeZone = DateTimeZone.getDefault();
		// Start of today in local time, moved back numberOfDays minus one days: 1 gives today's
		// local midnight and 3 gives midnight two days ago. Switching to UTC keeps the instant
		// unchanged.
		Long mCutoffDate = new DateTime( localTimeZone).withTimeAtStartOfDay().plusDays(-numberOfDays+1)
		.withZone( DateTimeZone.UTC ).getMillis();

		// Rows at or after the cutoff, oldest first, so the list is in track order.
		String query = "SELECT latitude, longitude,altitude, accuracy, speed, bearing, timestamp FROM track_points"+
						" WHERE timestamp >="+ mCutoffDate +" ORDER BY timestamp ASC";

		Cursor c = database.rawQuery(query, null);
		
		
		Location tmpLocation;
		if (c != null) {
			if (c.moveToFirst()) {
				// columns are, latitude, longitude, altitude, accuracy, speed, bearing,timestamp
				while (!c.isAfterLast()) {
					String LOCATION_DB = "track_db";
					tmpLocation = new Location(LOCATION_DB);
	            	tmpLocation.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
	            	tmpLocation.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
	            	tmpLocation.setAltitude(c.getDouble(c.getColumnIndex("altitude")));
	            	tmpLocation.setAccuracy(c.getFloat(c.getColumnIndex("accuracy")));
	            	tmpLocation.setSpeed(c.getFloat(c.getColumnIndex("speed")));
	            	tmpLocation.setBearing(c.getFloat(c.getColumnIndex("bearing")));
	            	// The Location time comes from the insertion timestamp stored by insertPoint.
	            	tmpLocation.setTime(c.getLong(c.getColumnIndex("timestamp")));
	                mLocations.add(tmpLocation);     
					c.moveToNext();
				}
			}
		}
		// Closed outside the null check, so this relies on rawQuery returning a cursor.
		c.close();
		return mLocations;
	}
	public void deletePreviousDays(int numberOfDays) {
		
		DateTimeZone localTimeZone = DateTimeZone.getDefault();
		// Same cutoff as getLocations for the same numberOfDays.
		Long mCutoffDate = new DateTime( localTimeZone).withTimeAtStartOfDay().plusDays(-numberOfDays+1)
		.withZone( DateTimeZone.UTC ).getMillis();

		// The count only feeds the log line. Both the count and the delete use <=, so a point
		// exactly at the cutoff is removed here, even though getLocations would include it.
		String query = "SELECT count(timestamp) as mCount from track_points WHERE timestamp <="+ mCutoffDate;
		int nrPos = 0;
		Cursor c = database.rawQuery(query, null);
		if (c != null) { 
			if (c.moveToFirst()) {
				nrPos = c.getInt(c.getColumnIndex("mCount"));
			}
			c.close();
		}
		
		Log.d(TAG, nrPos  + " positions older than "+numberOfDays+" days ("+ dateFormatter.print(mCutoffDate) + 
				") days will be removed from the track db");
		
		query = "DELETE  from track_points WHERE timestamp <="+ mCutoffDate;
		database.execSQL(query);


	}

	public static Location getLastSavedLocation() {
		// SQLite fills the bare columns from the row holding the maximum timestamp, which gives
		// the newest point; on an empty table the single result row holds nulls.
		String query = "SELECT latitude, longitude,altitude, accuracy, speed, bearing, MAX(timestamp) as maxtimestamp FROM track_points";
		// Returned even when no row is read, so callers get a Location in every case.
		Location mLocation = new Location("track_db");

		Cursor c = database.rawQuery(query, null);
		if (c != null) { 
			if (c.moveToFirst()) {
				mLocation.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
				mLocation.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
				mLocation.setAltitude(c.getDouble(c.getColumnIndex("altitude")));
				mLocation.setAccuracy(c.getFloat(c.getColumnIndex("accuracy")));
				mLocation.setSpeed(c.getFloat(c.getColumnIndex("speed")));
				mLocation.setBearing(c.getFloat(c.getColumnIndex("bearing")));
				mLocation.setTime(c.getLong(c.getColumnIndex("maxtimestamp")));
			}
		}
		c.close();
		return mLocation;
	}

	// ========================================================
	public static class OpenHelper extends SQLiteOpenHelper {

		/**
		 * One helper per process, built on the application context.
		 */
		private static OpenHelper instance;

		public static OpenHelper getInstance(final Context context) {
			if (instance == null)
				instance = new OpenHelper(context.getApplicationContext());

			return instance;
		}

		private OpenHelper(final Context context) {

			super(context, "sailgrib_track.db", null, 1);

		}

		
		@Override
		public void onCreate(final SQLiteDatabase database) {
			database.execSQL("CREATE TABLE track_points (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" latitude REAL," +
					" longitude REAL," +
					" altitude REAL," +
					" accuracy REAL," +
					" speed REAL," +
					" bearing REAL," +
					" str_timestamp STRING," +
					" timestamp INTEGER);");
			
			// This timestamp index serves the range filters in getLocations and
			// deletePreviousDays.
			database.execSQL("CREATE INDEX timpestamp_idx ON track_points (timestamp);");
				
		}

		@Override
		public void onUpgrade(final SQLiteDatabase database, int oldVersion,
				int newVersion) {
			// An upgrade drops all recorded points and recreates the empty table and index.
			database.execSQL("DROP TABLE IF EXISTS track_points;");
			onCreate(database);
		}

	}
}
