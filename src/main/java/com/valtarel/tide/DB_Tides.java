/*
 * Wraps the shared tide database. It reads principal and secondary harbor rows for names,
 * positions, harmonic constants and adjustment values, finds harbors near a position, inside a box
 * or matching typed text, and bulk-loads both tables. The helper and database handle are static,
 * so every instance uses the same connection, and close() affects all of them. The constructor
 * that takes an Activity also compiles the two insert statements and, guided by stored preference
 * flags, starts the import tasks that fill the tables. Bulk inserts go through those compiled
 * statements, and the begin and commit pair lets a caller wrap many of them in one transaction.
 */
package com.valtarel.tide;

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

import unnamed.HarborImportTask;
import unnamed.SubHarborImportTask;

public class DB_Tides {
	private static final String TAG = "DB_Tides";
	/**
	 * Set only by the Activity constructor, so getContext returns null for an instance made with
	 * the no-argument constructor.
	 */
	private Context context;
	/**
	 * Static: each constructor reassigns these to the singleton helper and its writable handle,
	 * and every instance queries through them.
	 */
	private static DB_Tides$OpenHelper openHelper;
	private static SQLiteDatabase database;
	/**
	 * Compiled per instance, and only by the Activity constructor, so inserting needs an instance
	 * built that way.
	 */
	private SQLiteStatement harborInsertStatement, subHarborInsertStatement;
	private boolean loading = false;

	/**
	 * Opens the shared database without compiling insert statements or checking whether an import
	 * is needed.
	 */
	public DB_Tides() {
		openHelper = DB_Tides$OpenHelper.getInstance(SailGribApp.getAppContext());
		database = openHelper.getWritableDatabase();
	}

	public DB_Tides(Activity activity) {
		context = SailGribApp.getAppContext();
		SharedPreferences shared_prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		openHelper = DB_Tides$OpenHelper.getInstance(context);
		database = openHelper.getWritableDatabase();
		// The 35 placeholders follow the column list in order, and insertHarborTransac binds by
		// these positions. Adding a column means changing the column list, the count of question
		// marks and every bind index after it.
		this.harborInsertStatement = database
				.compileStatement("insert into harbor (id"
						+ ", name" + ",name_search"
						+ ", latitude" + ",longitude" + ",Z0"
						+ ",Sa_a"
						+ ",Q1_a"
						+ ",O1_a"
						+ ",K1_a"
						+ ",N2_a"
						+ ",M2_a"
						+ ",S2_a"
						+ ",MN4_a"
						+ ",M4_a"
						+ ",MS4_a"
						+ ",Sa_p"
						+ ",Q1_p"
						+ ",O1_p"
						+ ",K1_p"
						+ ",N2_p"
						+ ",M2_p"
						+ ",S2_p"
						+ ",MN4_p"
						+ ",M4_p"
						+ ",MS4_p"
						+ ",TZ"
						+ ",PV_h, PM_h, BM_h, BV_h"
						+ ",PV_t, PM_t, BM_t, BV_t)"
						+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");

		this.harborInsertStatement.clearBindings();
		// - sub-harbor
		this.subHarborInsertStatement = database
				.compileStatement("insert into sub_harbor (id"
						+ ", name" + ",name_search"
						+ ", id_principal"
						+ ", latitude" + ",longitude" + ", PV_h" + ", PM_h"
						+ ", BM_h" + ", BV_h" + ", PV_t" + ", PM_t" + ", BM_t"
						+ ", BV_t)"
						+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
		this.subHarborInsertStatement.clearBindings();
		
		// - Lecture de tables de marées.

		boolean shared_prefs_importCount = shared_prefs.getBoolean(
				"harbor_populated", false);
		boolean sharedpref_harbor_refresh = shared_prefs.getBoolean(
				"harbor_refresh", false);
		
		// Imports when the table is empty and has never been flagged as populated, or when a
		// refresh was requested. Example: on the first run the count is 0 and the flag is false,
		// so the import starts. If the table is later emptied, the stored true flag blocks a new
		// import until harbor_refresh is set. Both flags are written right after execute() is
		// called, whatever the outcome of the import.
		if ((getHarborCount() == 0 && shared_prefs_importCount == false)
				|| sharedpref_harbor_refresh == true) {
			new HarborImportTask(this).execute();
			SharedPreferences.Editor editor = shared_prefs.edit();
			editor.putBoolean("harbor_populated", true);
			editor.putBoolean("harbor_refresh", false);
			editor.commit();
		}
		
		boolean shared_prefs_sub_harbor_importCount = shared_prefs.getBoolean(
				"sub_harbor_populated", false);
		boolean sharedpref_sub_harbor_refresh = shared_prefs.getBoolean(
				"sub_harbor_refresh", false);
		// The same rule applies to secondary harbors with their own pair of flags, so either table
		// can be refilled without the other.
		if ((getSub_HarborCount() == 0 && shared_prefs_sub_harbor_importCount == false)
				|| sharedpref_sub_harbor_refresh == true) {
			new SubHarborImportTask(this).execute();
			SharedPreferences.Editor editor = shared_prefs.edit();
			editor.putBoolean("sub_harbor_populated", true);
			editor.putBoolean("sub_harbor_refresh", false);
			editor.commit();
		}
		
	}

	/**
	 * count(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives 0.
	 */
	public int getHarborCount() {
		String mquery = "SELECT count(*) as mCount FROM harbor";
		int count = 0;

		Cursor mcursor = database.rawQuery(mquery, null);
		if (mcursor.moveToFirst()) {
			count = mcursor.getInt(mcursor.getColumnIndex("mCount"));
		}
		mcursor.close();
		return count;
	}
	/**
	 * Same count for sub_harbor; the finally block closes the cursor even if the query throws.
	 */
	public int getSub_HarborCount() {
		Cursor mcursor = null;
		int count = 0;
		try {
			String mquery = "SELECT count(*) as mCount FROM sub_harbor";

			mcursor = database.rawQuery(mquery, null);
			if (mcursor.moveToFirst()) {
				count = mcursor.getInt(mcursor.getColumnIndex("mCount"));
			}

		} finally {
			if (mcursor != null)
				mcursor.close();
		}
		return count;
	}
	/**
	 * Looks only in the principal table and returns an empty string when no row has that id.
	 */
	public String getHarborName(int id) {

		String mquery = "SELECT name " + "FROM harbor " + "WHERE id=" + id;

		String harbor = "";
		Cursor mcursor = database.rawQuery(mquery, null);
		if (mcursor.moveToFirst()) {
			harbor = mcursor.getString(mcursor.getColumnIndex("name"));
		}
		mcursor.close();
		return harbor;
	}
	/**
	 * Searches both tables by id and returns the first row's name, or an empty string. If both
	 * tables hold the id with different names, UNION yields two rows, and the query sets no order
	 * between them.
	 */
	public String getAllHarborName(int id) {

		String mquery = "SELECT name " + "FROM harbor " + "WHERE id=" + id + " UNION "
				+ "SELECT name " + "FROM sub_harbor " + "WHERE id=" + id ;

		String harbor = "";
		Cursor mcursor = database.rawQuery(mquery, null);
		if (mcursor.moveToFirst()) {
			harbor = mcursor.getString(mcursor.getColumnIndex("name"));
		}
		mcursor.close();
		return harbor;
	}
	/**
	 * Searches principal harbors first and falls back to secondary ones only when nothing matched;
	 * -1 means neither table has that exact name. For a null argument, String.valueOf binds the
	 * text "null".
	 */
	public int getHarborId(String harbourName) {

		String mquery = "SELECT id FROM harbor WHERE name=?";

		int id = -1;
		Cursor mcursor = database.rawQuery(mquery, new String[] { String.valueOf(harbourName) });
		if (mcursor.moveToFirst()) {
			id = mcursor.getInt(mcursor.getColumnIndex("id"));
		}
		mcursor.close();
		if (id != -1) return id;
		
		String mquery2 = "SELECT id FROM sub_harbor WHERE name=?";
		Cursor mcursor2 = database.rawQuery(mquery2, new String[] { String.valueOf(harbourName) });
		if (mcursor2.moveToFirst()) {
			id = mcursor2.getInt(mcursor2.getColumnIndex("id"));
		}
		mcursor2.close();
		return id;
	}
	/**
	 * Reads the latitude from whichever table holds the id. 0.0 comes back when neither does,
	 * which looks the same as a harbor on the equator.
	 */
	public double getHarborLatitude(int id) {

		String mquery = "SELECT latitude "
				+ "FROM harbor "
				+ "WHERE id="
				+ id
				+ " UNION "
				+ "SELECT latitude "
				+ "FROM sub_harbor "
				+ "WHERE id = " + id;

		double lat = 0.0;
		Cursor mcursor = database.rawQuery(mquery, null);
		if (mcursor.moveToFirst()) {
			lat = mcursor.getDouble(mcursor.getColumnIndex("latitude"));
		}
		mcursor.close();
		return lat;
	}
	/**
	 * Same two-table lookup for longitude; a missing id gives 0.0.
	 */
	public double getHarborLongitude(int id) {

		String mquery = "SELECT longitude "
				+ "FROM harbor "
				+ "WHERE id="
				+ id
				+ " UNION "
				+ "SELECT longitude "
				+ "FROM sub_harbor "
				+ "WHERE id = " + id;

		double lon = 0.0;
		Cursor mcursor = database.rawQuery(mquery, null);
		if (mcursor.moveToFirst()) {
			lon = mcursor.getDouble(mcursor.getColumnIndex("longitude"));
		}
		mcursor.close();
		return lon;
	}
	/**
	 * Z0 exists only in the principal table, so an id found only in sub_harbor gives 0 here.
	 */
	public int getHarborZ0(int id) {

		String mquery = "SELECT Z0 " + "FROM harbor " + "WHERE id=" + id;

		int Z0 = 0;
		Cursor mcursor = database.rawQuery(mquery, null);
		if (mcursor.moveToFirst()) {
			Z0 = mcursor.getInt(mcursor.getColumnIndex("Z0"));
		}
		mcursor.close();
		return Z0;
	}
	/**
	 * Same single-table lookup for TZ, with 0 when the id is absent.
	 */
	public int getHarborTZ(int id) {

		String mquery = "SELECT TZ " + "FROM harbor " + "WHERE id=" + id;

		int TZ = 0;
		Cursor mcursor = database.rawQuery(mquery, null);
		if (mcursor.moveToFirst()) {
			TZ = mcursor.getInt(mcursor.getColumnIndex("TZ"));
		}
		mcursor.close();
		return TZ;
	}
	/**
	 * Returns a 2×10 array. Row 0 holds the amplitude (_a) columns and row 1 the phase (_p)
	 * columns, each in the order Sa, Q1, O1, K1, N2, M2, S2, MN4, M4, MS4, so column j of both
	 * rows refers to the same constituent. An unknown id leaves every entry 0.
	 */
	public int[][] getHarborHarmonicParameters(int id) {

		int[][] harmonicParameters = new int[2][10];

		String mquery = "SELECT id"
						+", name"
						+", latitude"
						+",longitude"
						+",Z0"
						+",Sa_a"
						+",Q1_a"
						+",O1_a"
						+",K1_a"
						+",N2_a"
						+",M2_a"
						+",S2_a"
						+",MN4_a"
						+",M4_a"
						+",MS4_a"
						+",Sa_p"
						+",Q1_p"
						+",O1_p"
						+",K1_p"
						+",N2_p"
						+",M2_p"
						+",S2_p"
						+",MN4_p"
						+",M4_p"
						+",MS4_p"
					 	+" FROM harbor"
					 	+" WHERE id="+id;
		
		Cursor mcursor = database.rawQuery(mquery, null);
		if (mcursor.moveToFirst()) {
			harmonicParameters[0][0] = mcursor.getInt(mcursor.getColumnIndex("Sa_a"));
			harmonicParameters[0][1] = mcursor.getInt(mcursor.getColumnIndex("Q1_a"));
			harmonicParameters[0][2] = mcursor.getInt(mcursor.getColumnIndex("O1_a"));
			harmonicParameters[0][3] = mcursor.getInt(mcursor.getColumnIndex("K1_a"));
			harmonicParameters[0][4] = mcursor.getInt(mcursor.getColumnIndex("N2_a"));
			harmonicParameters[0][5] = mcursor.getInt(mcursor.getColumnIndex("M2_a"));
			harmonicParameters[0][6] = mcursor.getInt(mcursor.getColumnIndex("S2_a"));
			harmonicParameters[0][7] = mcursor.getInt(mcursor.getColumnIndex("MN4_a"));
			harmonicParameters[0][8] = mcursor.getInt(mcursor.getColumnIndex("M4_a"));
			harmonicParameters[0][9] = mcursor.getInt(mcursor.getColumnIndex("MS4_a"));
			
			harmonicParameters[1][0] = mcursor.getInt(mcursor.getColumnIndex("Sa_p"));
			harmonicParameters[1][1] = mcursor.getInt(mcursor.getColumnIndex("Q1_p"));
			harmonicParameters[1][2] = mcursor.getInt(mcursor.getColumnIndex("O1_p"));
			harmonicParameters[1][3] = mcursor.getInt(mcursor.getColumnIndex("K1_p"));
			harmonicParameters[1][4] = mcursor.getInt(mcursor.getColumnIndex("N2_p"));
			harmonicParameters[1][5] = mcursor.getInt(mcursor.getColumnIndex("M2_p"));
			harmonicParameters[1][6] = mcursor.getInt(mcursor.getColumnIndex("S2_p"));
			harmonicParameters[1][7] = mcursor.getInt(mcursor.getColumnIndex("MN4_p"));
			harmonicParameters[1][8] = mcursor.getInt(mcursor.getColumnIndex("M4_p"));
			harmonicParameters[1][9] = mcursor.getInt(mcursor.getColumnIndex("MS4_p"));	
		}

		mcursor.close();
		return harmonicParameters;
	}
	
	/**
	 * Returns a 2×4 array from the principal table. Row 0 holds the _h columns and row 1 the _t
	 * columns, each in the order PV, PM, BM, BV; every entry is 0 when the id is absent.
	 */
	public double[][] getPrincipalHarborAdjustmentParameters(int id) {

		double[][] adjustmentParameters = new double[2][4];
		
		String mquery = "SELECT id"
				+",PV_h, PM_h, BM_h, BV_h"
				+",PV_t, PM_t, BM_t, BV_t"
				+" FROM harbor"
				+" WHERE id="+id;
		Cursor mcursor = database.rawQuery(mquery, null);
		if (mcursor.moveToFirst()) {
			adjustmentParameters[0][0] = mcursor.getDouble(mcursor.getColumnIndex("PV_h"));
			adjustmentParameters[0][1] = mcursor.getDouble(mcursor.getColumnIndex("PM_h"));
			adjustmentParameters[0][2] = mcursor.getDouble(mcursor.getColumnIndex("BM_h"));
			adjustmentParameters[0][3] = mcursor.getDouble(mcursor.getColumnIndex("BV_h"));
			
			adjustmentParameters[1][0] = mcursor.getDouble(mcursor.getColumnIndex("PV_t"));
			adjustmentParameters[1][1] = mcursor.getDouble(mcursor.getColumnIndex("PM_t"));
			adjustmentParameters[1][2] = mcursor.getDouble(mcursor.getColumnIndex("BM_t"));
			adjustmentParameters[1][3] = mcursor.getDouble(mcursor.getColumnIndex("BV_t"));
		}
		mcursor.close();
		return adjustmentParameters;
	}
	
	/**
	 * Same 2×4 layout and order as getPrincipalHarborAdjustmentParameters, read from sub_harbor
	 * instead.
	 */
	public double[][] getSubHarborAdjustmentParameters(int id) {

		double[][] adjustmentParameters = new double[2][4];
		
		String mquery = "SELECT id"
				+",PV_h, PM_h, BM_h, BV_h"
				+",PV_t, PM_t, BM_t, BV_t"
				+" FROM sub_harbor"
				+" WHERE id="+id;
		Cursor mcursor = database.rawQuery(mquery, null);
		if (mcursor.moveToFirst()) {
			adjustmentParameters[0][0] = mcursor.getDouble(mcursor.getColumnIndex("PV_h"));
			adjustmentParameters[0][1] = mcursor.getDouble(mcursor.getColumnIndex("PM_h"));
			adjustmentParameters[0][2] = mcursor.getDouble(mcursor.getColumnIndex("BM_h"));
			adjustmentParameters[0][3] = mcursor.getDouble(mcursor.getColumnIndex("BV_h"));
			
			adjustmentParameters[1][0] = mcursor.getDouble(mcursor.getColumnIndex("PV_t"));
			adjustmentParameters[1][1] = mcursor.getDouble(mcursor.getColumnIndex("PM_t"));
			adjustmentParameters[1][2] = mcursor.getDouble(mcursor.getColumnIndex("BM_t"));
			adjustmentParameters[1][3] = mcursor.getDouble(mcursor.getColumnIndex("BV_t"));
		}
		mcursor.close();
		return adjustmentParameters;
	}
	
	/**
	 * Gives the principal harbor id stored for a secondary harbor, or 0 when the id is not in
	 * sub_harbor.
	 */
	public int getPrincipalHarborId(int id) {

		String mquery = "SELECT id_principal "
				+ "FROM sub_harbor "
				+ "WHERE id=" + id;

		int id_principal = 0;
		Cursor mcursor = database.rawQuery(mquery, null);
		if (mcursor.moveToFirst()) {
			id_principal = mcursor.getInt(mcursor.getColumnIndex("id_principal"));
		}
		mcursor.close();
		return id_principal;
	}
	
	/**
	 * Name lookup in sub_harbor only; an empty string means no such id.
	 */
	public String getSubHarborName(int id) {

		String mquery = "SELECT name "
				+ "FROM sub_harbor "
				+ "WHERE id=" + id;

		String sub_harbor = "";
		Cursor mcursor = database.rawQuery(mquery, null);
		if (mcursor.moveToFirst()) {
			sub_harbor = mcursor.getString(mcursor.getColumnIndex("name"));
		}
		mcursor.close();
		return sub_harbor;
	}
	
	/**
	 * Scans every row of both tables and keeps the strictly smallest GeoMath.distance, so on a tie
	 * the first row read wins. It starts from min_d 100000 and min_id 1000. With empty tables, or
	 * no row nearer than 100000, it returns 1000 unchanged. Unlike getSortedHarbourList, it has no
	 * id > 0 filter and no paid switch.
	 */
	public int getClosestHarbourId(double latitude, double longitude) {

		String mquery = "SELECT id, latitude, longitude " 
				+ "FROM harbor " 
				+ "UNION " 
				+ "SELECT id, latitude, longitude "
				+ "FROM sub_harbor ";

		int min_id = 1000;
		double min_d = 100000;
		Cursor mcursor = database.rawQuery(mquery, null);

		if (mcursor.moveToFirst()) {
			while (mcursor.isAfterLast() == false) {
				int id = mcursor.getInt(mcursor.getColumnIndex("id"));

				double lat = mcursor.getDouble(mcursor
						.getColumnIndex("latitude"));
				double lon = mcursor.getDouble(mcursor
						.getColumnIndex("longitude"));
				double d = GeoMath.distance(latitude, longitude, lat, lon);
				if (d < min_d) {
					min_d = d;
					min_id = id;
				}
				mcursor.moveToNext();
			}
		}
		mcursor.close();

		return min_id;
	}

	/**
	 * Distance from the given point to the harbor with that id in either table. An unknown id
	 * gives 0.0, the same value as a point sitting on the harbor.
	 */
	public double getDistanceToHarbor(double latitude, double longitude,
			int harbor_id) {

		String mquery = "SELECT id, latitude, longitude " 
				+ "FROM harbor " 
				+ "WHERE id = "
				+ harbor_id
				+ " "
				+ "UNION "
				+ "SELECT id, latitude, longitude "
				+ "FROM sub_harbor "
				+ "WHERE id = "
				+ harbor_id;

		double d = 0.0;
		Cursor mcursor = database.rawQuery(mquery, null);

		if (mcursor.moveToFirst()) {
			double lat = mcursor.getDouble(mcursor.getColumnIndex("latitude"));
			double lon = mcursor
					.getDouble(mcursor.getColumnIndex("longitude"));
			d = GeoMath.distance(latitude, longitude, lat, lon);
		}
		mcursor.close();
		return d;
	}

	/**
	 * Same lookup as getDistanceToHarbor, but returns GeoMath.bearing from the given point to the
	 * harbor; an unknown id gives 0.0.
	 */
	public double getBearingToHarbor(double latitude, double longitude,
			int harbor_id) {

		String mquery = "SELECT id, latitude, longitude "
				+ "FROM harbor " 
				+ "WHERE id = "
				+ harbor_id
				+ " "
				+ "UNION " 
				+ "SELECT id, latitude, longitude "
				+ "FROM sub_harbor " 
				+ "WHERE id = "
				+ harbor_id;

		double bearing = 0.0;
		Cursor mcursor = database.rawQuery(mquery, null);

		if (mcursor.moveToFirst()) {
			double lat = mcursor.getDouble(mcursor.getColumnIndex("latitude"));
			double lon = mcursor
					.getDouble(mcursor.getColumnIndex("longitude"));
			bearing = GeoMath.bearing(latitude, longitude, lat, lon);
		}
		mcursor.close();
		return bearing;
	}

	public ArrayList<Harbor> getSortedHarbourList(double latitude,
			double longitude, boolean isPaid) {

		ArrayList<Harbor> list = new ArrayList<Harbor>();

		String mquery;
		// Principal rows with id 0 or below are always left out, and sub_harbor rows are added
		// only when isPaid is true. UNION drops rows that are identical in all four selected
		// columns.
		if (isPaid) {
			mquery = "SELECT id, name, latitude, longitude "
					+ "FROM harbor "
					+ "WHERE id > 0 " 
					+ "UNION " 
					+ "SELECT id, name, latitude, longitude "
					+ "FROM sub_harbor ";

		} else {

			mquery = "SELECT id, name, latitude, longitude "
					+ "FROM harbor "
					+ "WHERE id > 0 ";

		}

		Cursor mcursor = database.rawQuery(mquery, null);

		if (mcursor.moveToFirst()) {
			while (mcursor.isAfterLast() == false) {
				int id = mcursor.getInt(mcursor.getColumnIndex("id"));
				String name = mcursor.getString(mcursor.getColumnIndex("name"));
				double lat = mcursor.getDouble(mcursor
						.getColumnIndex("latitude"));
				double lon = mcursor.getDouble(mcursor
						.getColumnIndex("longitude"));
				// Each row's distance from the given point is stored in its Harbor, and the
				// comparator below sorts on it, nearest first.
				double d = GeoMath.distance(latitude, longitude, lat, lon);
				list.add(new Harbor(id, name, lat, lon, d));

				mcursor.moveToNext();
			}
		}
		mcursor.close();

		// sort
		Collections.sort(list, new DB_Tides$CustomComparator(this));

		return list;
	}

	public ArrayList<Harbor> getBoundedHarbourList(double latH, double latL,
			double lonH, double lonL, boolean isPaid) {
		ArrayList<Harbor> list = new ArrayList<Harbor>();

		String mquery;
		// Bounds are inclusive: a row is kept when latL ≤ latitude ≤ latH and lonL ≤ longitude ≤
		// lonH, so a box passed with lonL above lonH matches nothing. The same id > 0 and isPaid
		// rules as getSortedHarbourList apply.
		if (isPaid) {
			mquery = "SELECT id, name, latitude, longitude " 
					+ "FROM harbor " 
					+ "WHERE " 
					+ "latitude <= "+ latH 
					+ " AND latitude >= " + latL 
					+ " AND longitude <= " + lonH
					+ " AND longitude >= " + lonL
					+ " AND id > 0 "
					+ "UNION "
					+ " SELECT id, name, latitude, longitude " 
					+ "FROM sub_harbor "
					+ "WHERE " 
					+ "latitude <= "+ latH 
					+ " AND latitude >= " + latL 
					+ " AND longitude <= " + lonH
					+ " AND longitude >= " + lonL;
					
		} else {

			mquery = "SELECT id, name, latitude, longitude "
					+ "FROM harbor " 
					+ "WHERE " 
					+ "latitude <= "+ latH 
					+ " AND latitude >= " + latL 
					+ " AND longitude <= " + lonH
					+ " AND longitude >= " + lonL
					+ " AND id > 0 ";
			
		}

		Cursor mcursor = database.rawQuery(mquery, null);

		if (mcursor.moveToFirst()) {
			while (mcursor.isAfterLast() == false) {
				int id = mcursor.getInt(mcursor.getColumnIndex("id"));
				String name = mcursor.getString(mcursor.getColumnIndex("name"));
				double lat = mcursor.getDouble(mcursor
						.getColumnIndex("latitude"));
				double lon = mcursor.getDouble(mcursor
						.getColumnIndex("longitude"));
				// Distance is left at 0.0 and the list is not sorted, so a caller that needs
				// nearest-first order has to compute distances itself.
				list.add(new Harbor(id, name, lat, lon, 0.0));

				mcursor.moveToNext();
			}
		}
		mcursor.close();

		return list;
	}

	public ArrayList<String> getHarborLike(String name_like) {
		ArrayList<String> list = new ArrayList<String>();
		String mquery = null;
		String[] test = new String[4];
		Cursor mcursor;
		// Non-empty text is wrapped as %text% and bound once for each of the four placeholders, so
		// it matches anywhere in name or name_search. SQLite LIKE ignores ASCII case, and any % or
		// _ in the input also acts as a wildcard. ORDER BY sorts the whole union, and UNION keeps
		// each distinct name once. Empty text lists every name. name_like must not be null.
		if (name_like.length() > 0) {
			test[0] = "%" + name_like + "%";
			test[1] = test[0];
			test[2] = test[0];
			test[3] = test[0];
			mquery = "SELECT name " + "FROM harbor "
					+ "WHERE (name_search LIKE ? OR name LIKE ?) AND id > 0 "
					+ "UNION " + "SELECT name " + "FROM sub_harbor "
					+ "WHERE name_search LIKE ? OR name LIKE ? " + "ORDER BY name ASC";		
			mcursor = database.rawQuery(mquery, test);
		} else {
			test[0] = "'" + name_like + "'";
			mquery = "SELECT name " + "FROM harbor " + "WHERE id > 0 " + "UNION "
					+ "SELECT name " + "FROM sub_harbor " + "ORDER BY name ASC";
			mcursor = database.rawQuery(mquery, null);
		}
		// The return value is not needed: on an empty cursor isAfterLast is already true, so the
		// loop body never runs.
		mcursor.moveToFirst();
		while (mcursor.isAfterLast() == false) {
			list.add(mcursor.getString(0));
			mcursor.moveToNext();
		}
		mcursor.close();

		return list;
	}

	/**
	 * Returns the id at a given position in the same filtered, name-sorted result, or -1 when the
	 * position falls outside it, negative values included. This query selects id as well as name,
	 * so UNION keeps rows that share a name but differ in id, while getHarborLike keeps one row
	 * per name. Positions in the two lists line up only while names are distinct.
	 */
	public int getHarborIdLike(String name_like, int position) {
		String mquery = null;
		String[] test = new String[4];
		Cursor mcursor;
		if (name_like.length() > 0) {
			test[0] = "%" + name_like + "%";
			test[1] = test[0];
			test[2] = test[0];
			test[3] = test[0];
			mquery = "SELECT id, name " + "FROM harbor "
					+ "WHERE (name_search LIKE ? OR name LIKE ?) AND id > 0 "
					+ "UNION " + "SELECT id, name " + "FROM sub_harbor "
					+ "WHERE name_search LIKE ? OR name LIKE ? "
					+ "ORDER BY name ASC";
			mcursor = database.rawQuery(mquery, test);
		} else {
			test[0] = "'" + name_like + "'";
			mquery = "SELECT id, name " + "FROM harbor " + "WHERE id > 0 "
					+ "UNION " + "SELECT id, name " + "FROM sub_harbor "
					+ "ORDER BY name ASC";
			mcursor = database.rawQuery(mquery, null);
		}
		int id = -1;
		if (mcursor.moveToPosition(position)) {
			id = mcursor.getInt(mcursor.getColumnIndex("id"));
		}
		mcursor.close();
		return id;
	}

	/**
	 * Empties both tables but keeps their schema. The populated flags are left set, so the
	 * constructor will not reimport on its own unless a refresh flag is set.
	 */
	public void deletePreviousData() {
		database.execSQL("delete from harbor");
		database.execSQL("delete from sub_harbor");
	}

	/**
	 * Reports whether the shared connection is open; mIsOpen gives the same answer as 1 or 0.
	 */
	public boolean isOpen() {
		if (database.isOpen()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Starts a transaction on the shared connection, so inserts up to mCommitTransaction are
	 * written together rather than row by row. Android ties the transaction to the calling thread,
	 * so the begin, the inserts and the commit must run on one thread.
	 */
	public void mBeginTransaction() {
		database.beginTransaction();
	}

	/**
	 * Marks the transaction successful and then ends it, committing everything since
	 * mBeginTransaction. The insert methods swallow their own failures, so a row that failed is
	 * simply missing while the rest commit.
	 */
	public void mCommitTransaction() {
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public int mIsOpen() {
		if (database.isOpen()) {
			return 1;
		} else {
			return 0;
		}
	}

	/** Close the associated database. */
	public void close() {
		// The helper is static, so this closes the connection for every DB_Tides instance, and
		// queries fail until mOpenDb runs.
		if (openHelper != null) {
			openHelper.close();
		}
	}

	/** Open the associated database. */
	public void mOpenDb() {
		// Reassigns the static handle, so every instance uses the reopened connection.
		database = openHelper.getWritableDatabase();
	}

	/**
	 * Inserts a harbor record with the precompiled insert statement.
	 * 
	 * @param new_rec
	 *            The harbor record to insert
	 */
	public void insertHarborTransac(HarborRec new_rec) {
		// Positions 1 to 35 must match the column list compiled in the Activity constructor. Any
		// RuntimeException, such as a duplicate id or a null name rejected by bindString, is
		// logged and the row is skipped so a bulk import can go on. clearBindings is then skipped,
		// but the next call rebinds every position.
		try {
			this.harborInsertStatement.bindLong(1,new_rec.getId() );
			this.harborInsertStatement.bindString(2, new_rec.getName());
			this.harborInsertStatement.bindString(3, new_rec.getNameSearch());
			this.harborInsertStatement.bindDouble(4, new_rec.getLatitude());
			this.harborInsertStatement.bindDouble(5, new_rec.getLongitude());
			this.harborInsertStatement.bindLong(6, new_rec.getZ0());
			this.harborInsertStatement.bindLong(7, new_rec.getSa_a());
			this.harborInsertStatement.bindLong(8, new_rec.getQ1_a());
			this.harborInsertStatement.bindLong(9,new_rec.getO1_a() );
			this.harborInsertStatement.bindLong(10,new_rec.getK1_a() );
			this.harborInsertStatement.bindLong(11,new_rec.getN2_a() );
			this.harborInsertStatement.bindLong(12,new_rec.getM2_a() );
			this.harborInsertStatement.bindLong(13,new_rec.getS2_a() );
			this.harborInsertStatement.bindLong(14,new_rec.getMN4_a() );
			this.harborInsertStatement.bindLong(15,new_rec.getM4_a() );
			this.harborInsertStatement.bindLong(16,new_rec.getMS4_a() );
			this.harborInsertStatement.bindLong(17,new_rec.getSa_p() );
			this.harborInsertStatement.bindLong(18,new_rec.getQ1_p() );
			this.harborInsertStatement.bindLong(19,new_rec.getO1_p() );
			this.harborInsertStatement.bindLong(20,new_rec.getK1_p() );
			this.harborInsertStatement.bindLong(21,new_rec.getN2_p() );
			this.harborInsertStatement.bindLong(22,new_rec.getM2_p() );
			this.harborInsertStatement.bindLong(23,new_rec.getS2_p() );
			this.harborInsertStatement.bindLong(24,new_rec.getMN4_p() );
			this.harborInsertStatement.bindLong(25,new_rec.getM4_p() );
			this.harborInsertStatement.bindLong(26,new_rec.getMS4_p() );
			this.harborInsertStatement.bindLong(27, new_rec.getTZ());
			this.harborInsertStatement.bindDouble(28, new_rec.getPV_h());
			this.harborInsertStatement.bindDouble(29, new_rec.getPM_h());
			this.harborInsertStatement.bindDouble(30, new_rec.getBM_h());
			this.harborInsertStatement.bindDouble(31, new_rec.getBV_h());
			this.harborInsertStatement.bindDouble(32, new_rec.getPV_t());
			this.harborInsertStatement.bindDouble(33, new_rec.getPM_t());
			this.harborInsertStatement.bindDouble(34, new_rec.getBM_t());
			this.harborInsertStatement.bindDouble(35, new_rec.getBV_t());
			this.harborInsertStatement.executeInsert();
			this.harborInsertStatement.clearBindings();
		} catch (RuntimeException e) {
			Log.e(TAG, "RuntimeException " + e.getMessage());
		}
	}
	
	public void insertSub_HarborTransac(Sub_HarborRec new_rec) {
		// Same pattern for sub_harbor with 14 positions. id_principal at position 4 links the row
		// to its principal harbor, and a failing row is logged and skipped the same way.
		try {
			this.subHarborInsertStatement.bindLong(1,new_rec.getId());
			this.subHarborInsertStatement.bindString(2, new_rec.getName());
			this.subHarborInsertStatement.bindString(3, new_rec.getNameSearch());
			this.subHarborInsertStatement.bindLong(4, new_rec.getId_principal());
			this.subHarborInsertStatement.bindDouble(5, new_rec.getLatitude());
			this.subHarborInsertStatement.bindDouble(6, new_rec.getLongitude());
			this.subHarborInsertStatement.bindDouble(7, new_rec.getPV_h());
			this.subHarborInsertStatement.bindDouble(8, new_rec.getPM_h());
			this.subHarborInsertStatement.bindDouble(9, new_rec.getBM_h());
			this.subHarborInsertStatement.bindDouble(10, new_rec.getBV_h());
			this.subHarborInsertStatement.bindDouble(11, new_rec.getPV_t());
			this.subHarborInsertStatement.bindDouble(12, new_rec.getPM_t());
			this.subHarborInsertStatement.bindDouble(13, new_rec.getBM_t());
			this.subHarborInsertStatement.bindDouble(14, new_rec.getBV_t());
			this.subHarborInsertStatement.executeInsert();
			this.subHarborInsertStatement.clearBindings();
		} catch (RuntimeException e) {
			Log.e(TAG, "RuntimeException " + e.getMessage());
		}
	}

	public static Context getContext(DB_Tides db) {
		// Static accessor that reads an instance's private field when given the instance; null for
		// instances built without an Activity.
		return db.context;
	
	}

	public static SQLiteDatabase getDatabase() {
		// Returns the handle shared by all instances, which reflects the latest constructor or
		// mOpenDb call.
		return database;
	}

	public static String getTag() {
		return TAG;
	
	}

	public static boolean getLoading(DB_Tides db) {
		return db.loading;
	}

}
