/*
 * Keeps one SQLiteOpenHelper per process for the beacon database file, bound to the application
 * context so no activity is held. onCreate builds the beacon table, and onUpgrade drops it and
 * recreates it empty, which discards every stored beacon.
 */
package com.valtarel.beacon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_Beacons$OpenHelper extends SQLiteOpenHelper {
	private static DB_Beacons$OpenHelper instance = null;
	
	//Get instance of the SQLiteOpenHelper
	public static DB_Beacons$OpenHelper getInstance(Context ctx){
		// The instance is created on the first call only; later calls return it and ignore their
		// ctx.
		if (DB_Beacons$OpenHelper.instance == null)
		{
			DB_Beacons$OpenHelper.instance = new DB_Beacons$OpenHelper(ctx.getApplicationContext());
		}
		return DB_Beacons$OpenHelper.instance;
	}
	
	//Private constructor: singleton pattern
	private DB_Beacons$OpenHelper(Context applicationContext) {
		super(applicationContext, "sailgrib_beacons.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqlQueryString = "CREATE TABLE beacon (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"name TEXT, comment TEXT, light TEXT, latitude DOUBLE, longitude DOUBLE, " +
				"image_filename TEXT, str_updated TEXT, updated LONG);";
		db.execSQL(sqlQueryString);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sqlQueryString = "DROP TABLE IF EXISTS beacon;";
		db.execSQL(sqlQueryString);
		onCreate(db);
	}
}
