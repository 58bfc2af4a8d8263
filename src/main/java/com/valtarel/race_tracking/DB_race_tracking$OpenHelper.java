/*
 * Opens the racetracking.db SQLite file at schema version 7 through one shared helper and creates
 * three tables: race, boat and position. Boats and positions point to their race only by race_id,
 * together with boat_id_in_race, the boat's number within that race. An upgrade from an older
 * version drops all three tables and rebuilds them empty, so stored races, boats and positions are
 * lost, and the preferences naming the active race are reset.
 */
package com.valtarel.race_tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.valtarel.paid.SailGribApp;

public class DB_race_tracking$OpenHelper extends SQLiteOpenHelper {

	private DB_race_tracking$OpenHelper(Context context) {
		// Raising this version number makes the next open of an existing file run onUpgrade.
		super(context, "racetracking.db", null, 7);
	}

	private static DB_race_tracking$OpenHelper instance;

	public static DB_race_tracking$OpenHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so this process-wide instance does not hold on to an
			// Activity.
			instance = new DB_race_tracking$OpenHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	// STEP 1 - create tables
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Race names are UNIQUE, so inserting a second race with the same name fails.
		final String CREATE_RACE_TABLE = 
				"CREATE TABLE race (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"name TEXT UNIQUE, " +
				"position_file_type TEXT, " +
				"position_header TEXT, " +
				"modified LONG, " +
				"created LONG, " + 
				"start_time LONG, " + 
				"race_course_file_name TEXT," +
				"start_point TEXT," +
				"ranking_point TEXT," +
				"reference_boat_id_in_race INTEGER)";		
		db.execSQL(CREATE_RACE_TABLE);
		
		// No foreign keys: a boat row is tied to its race only by race_id, and boat_id_in_race is
		// its number within that race.
		final String CREATE_BOAT_TABLE =  
				"CREATE TABLE boat (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +	
				"race_id INTEGER NOT NULL, " +				
				"name TEXT, " +
				"boat_class TEXT, " +
				"hull_count INTEGER, " +
				"length DOUBLE, " +
				"width DOUBLE, " +
				"display_color INTEGER, " +
				"polar TEXT, " +
				"boat_id_in_race INTEGER NOT NULL, " +
				"free_text_1 TEXT, " +
				"rating DOUBLE, " +
				"display INTEGER, " +
				"skipper TEXT, " +
				"free_text_2 TEXT, " +
				"free_text_3 TEXT, " +
				"arrived INTEGER," +
				"arrival_time LONG," +
				"retired INTEGER," +	
				"ranking_gross INTEGER," +
				"ranking_net INTEGER," +
				"ranking_gross_class INTEGER," +
				"ranking_net_class INTEGER," +	
				"modified LONG, " +
				"created LONG);";
		db.execSQL(CREATE_BOAT_TABLE);

		// Positions carry race_id and boat_id_in_race but no boat row id, so they match a boat
		// through that pair.
		final String CREATE_POSITION_TABLE = 
				"CREATE TABLE position (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"race_id INTEGER, " +
				"boat_id_in_race INTEGER, " +
				"latitude DOUBLE, " +
				"longitude DOUBLE, " +
				"position_time LONG, " +
				"created LONG);";
		db.execSQL(CREATE_POSITION_TABLE);
			
	}

	// STEP 2 - Upgrade the database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		final String DROP_RACE_TABLE = "DROP TABLE IF EXISTS race;";
		// Drops happen before onCreate because each CREATE TABLE fails if the table still exists.
		db.execSQL(DROP_RACE_TABLE);
		
		final String DROP_BOAT_TABLE = "DROP TABLE IF EXISTS boat;";
		db.execSQL(DROP_BOAT_TABLE);
		

		final String DROP_POSITION_TABLE = "DROP TABLE IF EXISTS position;";
		db.execSQL(DROP_POSITION_TABLE);
	
		
		// Rebuild the empty schema after the drops.
		onCreate(db);
		
		/*
		 * Reset active race settings
		 */
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		// Active race settings would now name races that no longer exist, so they are blanked and
		// the start time goes back to 00:00.
		SharedPreferences.Editor editor = prefs.edit();
		// Racecourse name
		editor.putString("active_race_racecourse", "");
		editor.putString("active_race_ranking_waypoint", "");
		editor.putString("active_race_start_date", "");
		editor.putString("active_race_start_time", "00:00");

		// commit writes synchronously, so the reset is stored before onUpgrade returns.
		editor.commit();
	}
}
