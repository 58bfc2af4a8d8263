/*
 * Reads and writes the beacon table through one SQLiteDatabase that every instance shares
 * statically, opened from the singleton helper in each constructor. Queries turn rows into Beacon
 * objects, names, ids or coordinates, and pass positions to GeoMath for distance and bearing. Most
 * list and search queries hide rows whose id is 0 or less. Each write stamps the row with a UTC
 * text time and with epoch milliseconds. Bulk inserts can be grouped between mBeginTransaction and
 * mCommitTransaction, and populateOnFirstRun starts a BeaconPopulateTask when the stored flags ask
 * for a load.
 */
package com.valtarel.beacon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.BeaconPopulateTask;

/*
 * Database manager for Beacons
 * 
 */

public class DB_Beacons {
	/**
	 * Only the Activity constructor sets this; the no-argument constructor leaves it null, and
	 * populateOnFirstRun and getContext both read it.
	 */
	private Context context;
	public boolean ready = false;
	/**
	 * Pattern for the str_updated text column; each write prints it with Locale.US from a UTC
	 * DateTime.
	 */
	private DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("yyyMMdd.HHmmss");
	/**
	 * Static, so every DB_Beacons shares one helper and one open database. A new instance
	 * reassigns both, and calling close on any instance closes them for all.
	 */
	private static DB_Beacons$OpenHelper dbHelper = null;
	/**
	 * Compiled once per instance against the database that is open at construction, then reused by
	 * insertBeacon, which rebinds all nine parameters on each call.
	 */
	private SQLiteStatement insertStatement;
	private static SQLiteDatabase database;
	private static final String logTag = Beacon.class.getSimpleName();
	
	public static String getLogTag() {
		return logTag;
	}

	public static Context getContext(DB_Beacons db) {
		return db.context;
	}
	
	/**
	 * Constructor for callers without an activity: it opens the shared database and compiles the
	 * insert statement but leaves context null.
	 */
	public DB_Beacons(){
		DB_Beacons.dbHelper = DB_Beacons$OpenHelper.getInstance(SailGribApp.getAppContext());
		DB_Beacons.database = DB_Beacons.dbHelper.getWritableDatabase();
		
		this.insertStatement = DB_Beacons.database.compileStatement(
		"insert into beacon " + "(id, name,comment,light, latitude,longitude,image_filename,str_updated, updated)" +
				"values (?,?,?,?,?,?,?,?,?);");
        
        this.insertStatement.clearBindings();
	}
	
	/**
	 * The activity argument is not read; the application context is used instead, so no activity
	 * is retained.
	 */
	public DB_Beacons(Activity activity) {

		this.context =  SailGribApp.getAppContext();
		PreferenceManager.getDefaultSharedPreferences(this.context);
		DB_Beacons.dbHelper = DB_Beacons$OpenHelper.getInstance(this.context); 
		DB_Beacons.database = DB_Beacons.dbHelper.getWritableDatabase();
		
		this.insertStatement = DB_Beacons.database.compileStatement(
		"insert into beacon " + "(id, name,comment,light, latitude,longitude,image_filename,str_updated, updated)" +
				"values (?,?,?,?,?,?,?,?,?);");
        
        this.insertStatement.clearBindings();

	}
	
	public void populateOnFirstRun(){
		//Load the beacons if the table is empty and they were never loaded, or if a refresh is requested
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean beacon_populated = prefs.getBoolean("beacon_populated", false);
		boolean refresh = prefs.getBoolean("beacon_refresh", false);
    	int numberBeacon = getBeaconCount();
		
		// Example: with 0 rows and beacon_populated false a load starts. With 0 rows and
		// beacon_populated true none starts, so a table emptied after a load stays empty. With
		// beacon_refresh true a load starts whatever the count. Neither flag is changed here.
		if((numberBeacon == 0 && !beacon_populated) || refresh){
			new BeaconPopulateTask(this).execute(); 
		}
	}
	
	
	/**
	 * Counts every row, including ids of 0 or less, which the list queries leave out.
	 */
	public int getBeaconCount(){
		Cursor cursor = DB_Beacons.database.rawQuery("SELECT count(*) as mCount FROM beacon", null);
        int count = 0;
        
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("mCount"));
        }
        cursor.close();
        
        return count;
	}
	
	//Gathers information about a beacon with a given database ID 
	public Beacon getBeacon(int id){
		// If no row has this id, the Beacon comes back as its no-argument constructor built it.
		// The id itself is never set on it, and str_updated is not read.
		Beacon myBeacon = new Beacon();
		String query = "SELECT name,comment, light, latitude, longitude," +
				"image_filename, updated FROM beacon WHERE id=" + id;
    	Cursor c = database.rawQuery(query, null);
    	if (c.moveToFirst())
    	{
    		myBeacon.setName(c.getString(c.getColumnIndex("name")));
    		myBeacon.setComment(c.getString(c.getColumnIndex("comment")));
    		myBeacon.setLight(c.getString(c.getColumnIndex("light")));
    		myBeacon.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
    		myBeacon.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
    		myBeacon.setImage_filename(c.getString(c.getColumnIndex("image_filename")));
    		myBeacon.setUpdatetimemilli(c.getLong(c.getColumnIndex("updated")));
    	}
    	
    	c.close();
		return myBeacon;
	}
	
	/**
	 * The empty default is returned when no row has this id, so callers cannot tell a missing
	 * beacon from an empty name.
	 */
	public String getBeaconName(int beaconID){
		String name = "";
		String query = "SELECT name FROM beacon WHERE id=" + beaconID;
    	Cursor c = database.rawQuery(query, null);
    	if (c.moveToFirst())
    	{
    		name = c.getString(c.getColumnIndex("name"));
    	}
    	
    	c.close();
		return name;
	}

	/**
	 * Matches the stored name exactly. insertBeacon and updateBeaconName store names with spaces
	 * turned into underscores, so pass "North_Pier" rather than "North Pier". Returns the id of
	 * the first matching row, or -1 when none matches.
	 */
	public int getBeaconId(String name) {
		int id = -1;
		String query = "SELECT id FROM beacon WHERE name=?";
		Cursor c = database.rawQuery(query, new String[]{String.valueOf(name)});
		if (c.moveToFirst()) {
			id = c.getInt(c.getColumnIndex("id"));
		}

		c.close();
		return id;
	}
	
	/**
	 * Returns 0 for an unknown id, and 0 is also a valid latitude; getBeaconLongitude below does
	 * the same.
	 */
	public double getBeaconLatitude(int id){
		String theQuery = "SELECT latitude FROM beacon WHERE id=" + id;
		Cursor c = database.rawQuery(theQuery, null);
		double latitude= 0 ;
		if (c.moveToFirst())
    	{
			latitude = c.getDouble(c.getColumnIndex("latitude"));
    	}
    	
    	c.close();
		return latitude;
	}
	
	public double getBeaconLongitude(int id){
		String theQuery = "SELECT longitude FROM beacon WHERE id=" + id;
		Cursor c = database.rawQuery(theQuery, null);
		double longitude= 0 ;
		if (c.moveToFirst())
    	{
			longitude = c.getDouble(c.getColumnIndex("longitude"));
    	}
    	
    	c.close();
		return longitude;
	}

	/**
	 * Scans every row, including ids of 0 or less, and keeps the one with the smallest
	 * GeoMath.distance. Returns -2 when the table is empty or no beacon is nearer than the
	 * starting bound.
	 */
	public int getClosestBeaconId(double mLat, double mLon) {

		Cursor c = DB_Beacons.database.rawQuery("SELECT id, latitude, longitude FROM beacon", null);
		int closestBeaconId = -2;

		if (c.moveToFirst()) {
			double curr_dist;
			// Starting bound, in whatever unit GeoMath.distance returns; a beacon at 100000 or
			// more is never chosen.
			double min_dist = 100000;

			while (!c.isAfterLast()) {
				int curr_id = c.getInt(c.getColumnIndex("id"));
				double latitude = c.getDouble(c.getColumnIndex("latitude"));
				double longitude = c.getDouble(c.getColumnIndex("longitude"));

				curr_dist = GeoMath.distance(mLat, mLon, latitude, longitude);
				if (curr_dist < min_dist) {
					min_dist = curr_dist;
					closestBeaconId = curr_id;
				}

				c.moveToNext();
			}
		}
		
		c.close();
		return closestBeaconId;
	}
	
	/**
	 * Same scan as getClosestBeaconId, but the bound is the caller's maxDist, which then shrinks
	 * to each new best. Example with maxDist 5 and rows at 7, 3 and 4: 7 fails, 3 wins and lowers
	 * the bound to 3, and 4 fails, so the id of the row at 3 is returned. With no row under 5 the
	 * result is -2.
	 */
	public int getClosestBeaconIdLessThanMaxDist(double mLat, double mLon, double maxDist) {
		
		Cursor c = DB_Beacons.database.rawQuery("SELECT id, latitude, longitude FROM beacon", null);
		int closestBeaconId = -2;
		if (c.moveToFirst()) {
			while (c.isAfterLast() == false){
				int curr_id = c.getInt(c.getColumnIndex("id"));
				double latitude= c.getDouble(c.getColumnIndex("latitude"));
				double longitude = c.getDouble(c.getColumnIndex("longitude"));
			
				double currDistToBeacon = GeoMath.distance(mLat, mLon, latitude, longitude);
				
				if (currDistToBeacon < maxDist){
					maxDist = currDistToBeacon;
					closestBeaconId = curr_id;
				}
				c.moveToNext();
			}//eof while
		}
		c.close();
		return closestBeaconId;
	}
	
	/**
	 * Returns 0 when the id is missing, the same value as standing on the beacon.
	 */
	public double getDistanceToBeacon(double currLat, double currLon, int beaconID){
		Cursor c = database.rawQuery("SELECT id, latitude, longitude FROM beacon WHERE id = " + beaconID, null);
		double distToBeacon = 0;
		if (c.moveToFirst()){
			double latitude= c.getDouble(c.getColumnIndex("latitude"));
			double longitude = c.getDouble(c.getColumnIndex("longitude"));
			distToBeacon = GeoMath.distance(currLat, currLon, latitude, longitude);
		}
		c.close();
		return distToBeacon;
	}

	/**
	 * Returns 0 when the id is missing, and 0 is also a valid bearing.
	 */
	public double getBearingToBeacon(double currLat, double currLon, int beaconID) {
		Cursor c = DB_Beacons.database.rawQuery("SELECT id, latitude, longitude FROM beacon WHERE id = " + beaconID, null);
		double bearingToBeacon = 0;

		if (c.moveToFirst()) {
			double latitude = c.getDouble(c.getColumnIndex("latitude"));
			double longitude = c.getDouble(c.getColumnIndex("longitude"));
			bearingToBeacon = GeoMath.bearing(currLat, currLon, latitude, longitude);
		}
		
		c.close();
		return bearingToBeacon;
	}
	
	/**
	 * Builds Beacons in name order for rows with id above 0 through the six-argument constructor,
	 * so neither id nor distance is set on them.
	 */
	public ArrayList<Beacon> getBeaconList() {

		ArrayList<Beacon> beaconArrayList = new ArrayList<Beacon>();
		Cursor c = DB_Beacons.database
				.rawQuery(
						"SELECT id, name, comment, light, latitude, longitude,image_filename FROM beacon WHERE id > 0 ORDER BY name ASC",
						null);

		if (c.moveToFirst()) {
			while (c.isAfterLast() == false) {

				int m_id = c.getInt(c.getColumnIndex("id"));
				String m_name = c.getString(c.getColumnIndex("name"));
				String m_comment = c.getString(c.getColumnIndex("comment"));
				String m_light = c.getString(c.getColumnIndex("light"));
				double latitude = c.getDouble(c.getColumnIndex("latitude"));
				double longitude = c.getDouble(c.getColumnIndex("longitude"));
				String m_image_filename = c.getString(c.getColumnIndex("image_filename"));
				Beacon myBeacon = new Beacon(m_name, m_comment, m_light, latitude, longitude, m_image_filename);

				beaconArrayList.add(myBeacon);
				c.moveToNext();
			}//eof while
		}//eof if
		
		c.close();
		return beaconArrayList;
	}

	/**
	 * Computes each beacon's distance from the given position while reading the rows and stores it
	 * in the Beacon. The list is then sorted ascending by that distance, so no database order is
	 * requested.
	 */
	public ArrayList<Beacon> getDistanceSortedBeaconList(double mLat, double mLon) {

		ArrayList<Beacon> beaconArrayList = new ArrayList<Beacon>();
		Cursor c = DB_Beacons.database.rawQuery("SELECT id, name, comment, light, latitude, longitude, image_filename FROM beacon WHERE id > 0", null);

		if (c.moveToFirst()) {
			while (c.isAfterLast() == false) {
				int m_id = c.getInt(c.getColumnIndex("id"));
				String m_name = c.getString(c.getColumnIndex("name"));
				String m_comment = c.getString(c.getColumnIndex("comment"));
				String m_light = c.getString(c.getColumnIndex("light"));
				double lat = c.getDouble(c.getColumnIndex("latitude"));
				double lon = c.getDouble(c.getColumnIndex("longitude"));
				String m_image_filename = c.getString(c.getColumnIndex("image_filename"));

				// Distance from current position
				double distance = GeoMath.distance(mLat, mLon, lat, lon);

				Beacon myBeacon = new Beacon(m_name, m_comment, m_light, lat, lon, m_image_filename, distance);
				beaconArrayList.add(myBeacon);
				c.moveToNext();
			}// eof while
		}// eof if
		
		c.close();
		
		//Sort by distance
		Collections.sort(beaconArrayList, new DB_Beacons$CustomComparator(this));
		return beaconArrayList;
	}

	//Method to return a list of beacons inside the given bounds
	public ArrayList<Beacon> getBoundedBeaconList(double latnth, double latSth, double lonEast, double lonWest) {

		ArrayList<Beacon> beaconArrayList = new ArrayList<Beacon>();
		// Bounds are inclusive and compared as plain numbers. A row exactly on the north edge
		// matches, but a box whose lonWest is greater than lonEast, such as one spanning longitude
		// 180, matches nothing. Only id, name and position are read, and distance is passed as 0.
		String theQuery = "SELECT id, name, latitude, longitude FROM beacon WHERE latitude <= "
				+ latnth + " AND latitude >= " + latSth + " AND longitude <= " + lonEast
				+ " AND longitude >= " + lonWest + " AND id > 0";
		
		Cursor c = DB_Beacons.database.rawQuery(theQuery, null);

		double latitude;
		double longitude;
		String name;
		int id;

		if (c.moveToFirst()) {

			while (c.isAfterLast() == false) {
				
				id = c.getInt(c.getColumnIndex("id"));
				name = c.getString(c.getColumnIndex("name"));
				latitude = c.getDouble(c.getColumnIndex("latitude"));
				longitude = c.getDouble(c.getColumnIndex("longitude"));
				
				Beacon myBeacon = new Beacon(id, name,latitude, longitude, 0);
				beaconArrayList.add(myBeacon);

				c.moveToNext();
			}
		}
		
		c.close();
		return beaconArrayList;
	}

	//Get the names that exist in the database, based on a user query (similar to finding a waypoint)
	public ArrayList<String> getBeaconLike(String theName) {
		Cursor c;
		String[] whereArgs = new String[2];
		ArrayList<String> stringList = new ArrayList<String>();
		
		// A non-empty search is wrapped in % for a substring match against name or comment, so
		// "pier" becomes "%pier%"; an empty search lists every name. Both branches skip ids of 0
		// or less and sort by name, the same order getBeaconIdLike uses.
		if (theName.length() > 0) {
			theName = "%" + theName + "%";
			whereArgs[0] = theName;
			whereArgs[1] = theName;
			c = database.rawQuery("SELECT name FROM beacon WHERE (name LIKE ? OR comment LIKE ?) AND id > 0 ORDER BY name ASC", whereArgs);
		} else {
			theName = "'" + theName + "'";
			whereArgs[0] = theName;
			
			//Get the name of all beacons, alphabetically sorted
			//Beacons with id <= 0 are left out
			c = database.rawQuery("SELECT name FROM beacon WHERE id > 0 ORDER BY name ASC", null);
		}
		
	    c.moveToFirst();
		while (c.isAfterLast() == false) {
			// get the current record
			stringList.add(c.getString(0));
			// move the cursor to the next row
			c.moveToNext();
		}
		// always close the cursor
		
		c.close();
		return stringList;
	}
	
	
	/**
	 * Repeats getBeaconLike's query and order for the same search text, so a position taken from
	 * that name list maps back to its id. Example: searching "pier" with position 2 gives the id
	 * of the third name that getBeaconLike("pier") returned. Returns -1 when position is out of
	 * range.
	 */
	public int getBeaconIdLike(String searchArg, int position){
		Cursor c;
		String[] whereArgs = new String[4];
		int ID = -1;
		
		if (searchArg.length() > 0) {
			searchArg = "%" + searchArg + "%";
			whereArgs[0] = searchArg;
			whereArgs[1] = searchArg;
			whereArgs[2] = searchArg;
			whereArgs[3] = searchArg;
			c = database.rawQuery("SELECT id, name FROM beacon WHERE (name LIKE ? OR comment LIKE ?) AND id > 0 ORDER BY name ASC", new String[]{whereArgs[0], whereArgs[1]});
		} else {
			searchArg = "'" + searchArg + "'";
			whereArgs[0] = searchArg;
			c = database.rawQuery("SELECT id, name FROM beacon WHERE id > 0 ORDER BY name ASC", null);
		}
		
	    if (c.moveToPosition(position))
	    {
	    	ID = c.getInt(c.getColumnIndex("id"));
	    }
	    
	    c.close();
	    return ID;
   }
	
	/* UPDATE ROUTINES */
	// Updates the latitude and the longitude of the beacon with beaconID
		public void updateBeaconLocation(int beaconID, double latitude, double longitude) {
			// Both str_updated and updated come from this one DateTime, so the two columns
			// describe the same instant; the other update methods below do the same.
			DateTime curDateTime = new DateTime(DateTimeZone.UTC);

			String sql = "UPDATE beacon SET latitude = " + latitude
					+ ", longitude = " + longitude + ", str_updated = '"
					+ timeFormatter.withLocale(Locale.US).print(curDateTime) + "', updated = "
					+ curDateTime.getMillis() + " WHERE id = " + beaconID;
			DB_Beacons.database.execSQL(sql);
		}
		
		public void updateBeaconName(int beaconID, String name) {
			DateTime curDateTime = new DateTime(DateTimeZone.UTC);
			// Spaces become underscores, as in insertBeacon, so getBeaconId finds the name only in
			// this form.
			name = name.replace(" ", "_");

			// The new value is bound as a parameter, so quotes in it need no escaping; the time
			// values and the id are written into the SQL text.
			String sql = "UPDATE beacon SET name = ?"
					+ ", str_updated = '" + timeFormatter.withLocale(Locale.US).print(curDateTime)
					+ "', updated = " + curDateTime.getMillis() + " WHERE id = "
					+ beaconID;
			DB_Beacons.database.execSQL(sql, new Object[]{name});

		}
		
		public void updateBeaconComment(int beaconID, String comment){
			DateTime curDateTime = new DateTime(DateTimeZone.UTC);
			String sql = "UPDATE beacon SET comment = ?"
					+ ", str_updated = '" + timeFormatter.withLocale(Locale.US).print(curDateTime)
					+ "', updated = " + curDateTime.getMillis() + " WHERE id = "
					+ beaconID;
			DB_Beacons.database.execSQL(sql, new Object[]{comment});

		}
		
		public void updateBeaconLight(int beaconID, String light){
			DateTime curDateTime = new DateTime(DateTimeZone.UTC);
			String sql = "UPDATE beacon SET light = ?"
					+ ", str_updated = '" + timeFormatter.withLocale(Locale.US).print(curDateTime)
					+ "', updated = " + curDateTime.getMillis() + " WHERE id = "
					+ beaconID;
			DB_Beacons.database.execSQL(sql, new Object[]{light});

		}
		
		public void updateBeaconImageFilename(int beaconID, String image_filename){
			DateTime curDateTime = new DateTime(DateTimeZone.UTC);
			String sql = "UPDATE beacon SET image_filename = ?"
					+ ", str_updated = '" + timeFormatter.withLocale(Locale.US).print(curDateTime)
					+ "', updated = " + curDateTime.getMillis() + " WHERE id = "
					+ beaconID;
			DB_Beacons.database.execSQL(sql, new Object[]{image_filename});

		}
		
		public void updateBeaconDistance(int beaconID, double distance){
			DateTime curDateTime = new DateTime(DateTimeZone.UTC);
			String sql = "UPDATE beacon SET distance = '" + distance + "'"
					+ ", str_updated = '" + timeFormatter.withLocale(Locale.US).print(curDateTime)
					+ "', updated = " + curDateTime.getMillis() + " WHERE id = "
					+ beaconID;
			DB_Beacons.database.execSQL(sql);

		}

	/* DELETE ROUTINES */
	public void deleteLocation(int beaconID) {
		// Removes one row; an unknown id deletes nothing and raises no error.
		String sql = "DELETE FROM beacon WHERE id = " + beaconID;
		DB_Beacons.database.execSQL(sql);
	}

	public void deleteAll() {
		// Delete all records for a clean slate
		String sqlQueryString = "DELETE FROM beacon ";
		DB_Beacons.database.execSQL(sqlQueryString);
	}
	
	//Delete all beacons before loading new ones
	public void deletePreviousData(){
		// Runs the same statement as deleteAll. With AUTOINCREMENT, SQLite keeps counting, so ids
		// of later inserts do not restart at 1.
		String sql = "DELETE FROM beacon";
	    DB_Beacons.database.execSQL(sql);
	}

	/* COMMON ROUTINES */
	public void close() {
		// Closes the shared helper, so every DB_Beacons instance loses its database until mOpenDb
		// or a new instance reopens it.
		if (dbHelper!=null) {
			dbHelper.close();
		}
	}

	public boolean isOpen() {
		boolean databaseIsOpen = false;

		if (database.isOpen()) {
			databaseIsOpen = true;
		}

		return databaseIsOpen;
	}
	
	//Transaction helpers
	public  void mBeginTransaction(){
		// Must be followed by mCommitTransaction on the same thread; until then, writes stay
		// uncommitted.
		database.beginTransaction();
	}
	
	public  void mCommitTransaction(){
		// Always marks success before ending, so everything since mBeginTransaction is committed;
		// no helper here ends a transaction without committing.
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	//Returns 1 if the database is open, else 0
	public int mIsOpen(){
		if (database.isOpen()) {
			return 1;
		}
		return 0;
	}
	
	public void mOpenDb(){
		SQLiteDatabase db = DB_Beacons.dbHelper.getWritableDatabase();
		DB_Beacons.database = db;
	}
	
	//Insert routine using the compiled insert statement
    public void insertBeacon(Beacon myBeaconObject) {
        try{
        	// Binding null to the INTEGER PRIMARY KEY lets SQLite assign the next id, so any id
        	// held in the Beacon is ignored.
        	this.insertStatement.bindNull(1);//Allow id to auto-increment
        	// A null name throws here, and Android's bindString also rejects null for comment,
        	// light or image filename. The catch below logs that and skips the row.
        	this.insertStatement.bindString(2, myBeaconObject.getName().replace(" ", "_"));//bind the new resource string
        	this.insertStatement.bindString(3, myBeaconObject.getComment());
        	this.insertStatement.bindString(4, myBeaconObject.getLight());
        	this.insertStatement.bindDouble(5, myBeaconObject.getLatitude());
        	this.insertStatement.bindDouble(6, myBeaconObject.getLongitude());
        	this.insertStatement.bindString(7, myBeaconObject.getImage_filename());

        	//Update current date/time
        	// Get the current date and time in UTC time zone
    		final DateTime curDateTime = new DateTime(DateTimeZone.UTC);

    		Long curTimemilis = curDateTime.getMillis();
    		String timestring = timeFormatter.withLocale(Locale.US).print(curDateTime);
        	
        	this.insertStatement.bindString(8, timestring);
        	this.insertStatement.bindLong(9, curTimemilis);
        
            this.insertStatement.executeInsert();
            // Reached only on success. A failure leaves the earlier bindings set, but each call
            // rebinds all nine before executing.
            this.insertStatement.clearBindings();

        }catch(RuntimeException se){
            // The failure is only logged: the caller gets no signal and the row is not inserted.
            Log.e(logTag,"RuntimeException " + se.getMessage());
        }
    }
}
