/*
 * Keeps one shared SQLite helper for the current atlas database at schema version 2, creating the
 * current, atlas, pack and pack_member tables. Any upgrade wipes and rebuilds them.
 */
package com.valtarel.current_atlas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_Current_atlas$OpenHelper extends SQLiteOpenHelper
{
		private static DB_Current_atlas$OpenHelper instance;

		/**
		 * Built lazily on first call and reused afterwards; holding the application context means
		 * the shared instance does not keep the caller's context alive.
		 */
		public static DB_Current_atlas$OpenHelper getInstance(Context context)
		{
			if (instance == null)
				instance = new DB_Current_atlas$OpenHelper(context.getApplicationContext());

			return instance;
		}

		private DB_Current_atlas$OpenHelper(Context context)
		{
			// Raising this version number makes the next open run onUpgrade on existing installs.
			super(context, "sailgrib_currentatlas.db", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Each row stores one current vector as ucurr and vcurr, keyed by harbor, atlas,
			// coefficient, tide time and position.
			db.execSQL("CREATE TABLE current (id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "harbor_id INTEGER, atlas_id INTEGER, coefficient INTEGER, high_tide_dt INTGER, latitude DOUBLE, longitude DOUBLE, ucurr DOUBLE, vcurr DOUBLE, timestamp LONG);");

			db.execSQL("CREATE TABLE atlas (id INTEGER PRIMARY KEY, "
					+ "name TEXT, type TEXT, file_name TEXT, description TEXT, harbor_id INTEGER, top_latitude DOUBLE, bottom_latitude DOUBLE, left_longitude DOUBLE, right_longitude DOUBLE, d_latitude DOUBLE, d_longitude DOUBLE, loaded INTEGER, timestamp LONG,owned INT);");

			db.execSQL("CREATE TABLE pack (id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "sku TEXT, active INTEGER, source TEXT, name TEXT, description TEXT, "
					+ "westlong DOUBLE, northlat DOUBLE, eastlong DOUBLE, southlat DOUBLE, polygon TEXT, owned INT,purchasetime LONG,price STRING,timestamp LONG);");

			db.execSQL("CREATE TABLE pack_member (id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "pack_sku TEXT, atlas_id INTEGER, timestamp LONG);");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)

		{ 
		
			// Every version change drops all four tables, so loaded atlas data and pack ownership
			// rows are lost before onCreate rebuilds empty tables.
			db.execSQL("DROP TABLE IF EXISTS current;");
			db.execSQL("DROP TABLE IF EXISTS atlas;");			
			db.execSQL("DROP TABLE IF EXISTS pack;");
			db.execSQL("DROP TABLE IF EXISTS pack_member;");
			onCreate(db);

		}
		
		
		
			}
