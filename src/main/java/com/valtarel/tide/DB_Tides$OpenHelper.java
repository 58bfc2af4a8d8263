/*
 * Creates and versions the SQLite file that holds two tide tables: principal harbors, with
 * harmonic amplitude and phase columns, a TZ value and adjustment values, and secondary harbors
 * that point to a principal row through id_principal. getInstance hands out one process-wide
 * helper built on the application context.
 */
package com.valtarel.tide;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_Tides$OpenHelper extends SQLiteOpenHelper {

	private static DB_Tides$OpenHelper sharedInstance;

	/**
	 * The helper is built lazily on first call and wraps the application context instead of the
	 * caller's, so the shared instance does not keep an activity alive.
	 */
	public static DB_Tides$OpenHelper getInstance(Context context) {
		if (sharedInstance == null) {
			sharedInstance = new DB_Tides$OpenHelper(context.getApplicationContext());
		}
		return sharedInstance;
	}

	private DB_Tides$OpenHelper(Context context) {
		// Schema version 1; raising this number makes onUpgrade run on devices that already have
		// the file.
		super(context, "sailgrib_tides.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE harbor (id INTEGER PRIMARY KEY"
				+ ", name TEXT" + ", name_search TEXT"
				+ ", latitude DOUBLE" + ", longitude DOUBLE" + ", Z0 INTEGER"
				+ ", Sa_a INTEGER"
				+ ", Q1_a INTEGER"
				+ ", O1_a INTEGER"
				+ ", K1_a INTEGER"
				+ ", N2_a INTEGER"
				+ ", M2_a INTEGER"
				+ ", S2_a INTEGER"
				+ ", MN4_a INTEGER"
				+ ", M4_a INTEGER"
				+ ", MS4_a INTEGER"
				+ ", Sa_p INTEGER"
				+ ", Q1_p INTEGER"
				+ ", O1_p INTEGER"
				+ ", K1_p INTEGER"
				+ ", N2_p INTEGER"
				+ ", M2_p INTEGER"
				+ ", S2_p INTEGER"
				+ ", MN4_p INTEGER"
				+ ", M4_p INTEGER"
				+ ", MS4_p INTEGER"
				+ ", TZ INTEGER"
				+ ", PV_h DOUBLE, PM_h DOUBLE, BM_h DOUBLE, BV_h DOUBLE"
				+ ", PV_t DOUBLE, PM_t DOUBLE, BM_t DOUBLE, BV_t DOUBLE);");
		// id_principal is a plain INT column with no foreign-key constraint, so SQLite does not
		// check that it names an existing harbor row.
		db.execSQL("CREATE TABLE sub_harbor (id INTEGER PRIMARY KEY"
				+ ", name TEXT" + ", name_search TEXT" + ", id_principal INT"
				+ ", latitude DOUBLE" + ", longitude DOUBLE"
				+ ", PV_h DOUBLE" + ", PM_h DOUBLE" + ", BM_h DOUBLE"
				+ ", BV_h DOUBLE" 
				+ ", PV_t DOUBLE" + ", PM_t DOUBLE" + ", BM_t DOUBLE"
				+ ", BV_t DOUBLE);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// An upgrade discards every stored harbor and recreates empty tables, so the data has to
		// be imported again afterwards.
		db.execSQL("DROP TABLE IF EXISTS harbor;");
		db.execSQL("DROP TABLE IF EXISTS sub_harbor;");
		onCreate(db);

	}

}
