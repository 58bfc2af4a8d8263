/*
 * Manages the offlinecharts.db file at schema version 8 through one shared helper that is built
 * from the application context. The helper creates the charts, mbtiles_files, download_references
 * and disclosure tables. On any version change it drops all four tables and recreates them, so
 * stored charts, ownership and disclosures are lost and must be reloaded.
 */
package com.valtarel.chart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenHelper extends SQLiteOpenHelper {

	private static OpenHelper instance;

	public static OpenHelper getInstance(Context context) {
		if (instance == null) {
			// Using the application context keeps the single helper from holding an activity.
			instance = new OpenHelper(context.getApplicationContext());
		}

		return instance;
	}

	private OpenHelper(Context context) {
		super(context, "offlinecharts.db", null, 8);
	}

	@Override
	public void onCreate(SQLiteDatabase sql) {    	
		String charts = "CREATE TABLE charts (id INTEGER PRIMARY KEY AUTOINCREMENT, "+
				" sku TEXT, active INTEGER,"+
				" source TEXT, name TEXT, description TEXT, url TEXT, minzoom INTEGER, maxzoom INTEGER,"+
				" type TEXT, format TEXT, tileformat TEXT,"+
				" westlong DOUBLE, northlat DOUBLE, eastlong DOUBLE, southlat DOUBLE,"+	
				" polygon TEXT,"+
				" version TEXT, size DOUBLE, updated LONG, timestamp LONG, downloaded INT,"+
				" owned INT,purchasetime LONG,price STRING, disclosure STRING);";

		sql.execSQL(charts);

		String mbtiles_files = "CREATE TABLE mbtiles_files (id INTEGER PRIMARY KEY AUTOINCREMENT, "+
				" name TEXT, size DOUBLE, modified LONG);";
		sql.execSQL(mbtiles_files);
		String dl_references =  "CREATE TABLE download_references (id INTEGER PRIMARY KEY AUTOINCREMENT, reference LONG, updated LONG);";
		sql.execSQL(dl_references);

		// disclosed has no declared type, so SQLite stores whatever value is bound without type
		// conversion.
		String disclosure =  "CREATE TABLE disclosure (id INTEGER PRIMARY KEY AUTOINCREMENT, country TEXT,disclosed);";
		sql.execSQL(disclosure);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables are dropped before onCreate because CREATE TABLE fails if the table already
		// exists.
		db.execSQL("DROP TABLE IF EXISTS charts;");
		db.execSQL("DROP TABLE IF EXISTS mbtiles_files;");
		db.execSQL("DROP TABLE IF EXISTS download_references;");
		db.execSQL("DROP TABLE IF EXISTS disclosure;");
		onCreate(db);
	}
}
