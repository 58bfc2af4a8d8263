/*
 * Keeps a SQLite store of tidal current atlases. Reference tables describe each atlas grid
 * (atlas), purchasable packs (pack) and which atlases each pack contains (pack_member), and the
 * current table holds gridded u/v current samples per atlas, coefficient and high-tide time. The
 * two opening constructors open the shared static database, compile reusable insert statements,
 * and can wipe and reload the reference tables from bundled asset files. populateCurrent compares
 * the user-checked atlases with what the current table holds and hands any work to a delayed
 * import task; static accessors expose the database, insert statement and id lists to it. Read
 * paths blend stored grids in time between the bracketing high tides, then between the lowest and
 * highest stored coefficients, and getCurrentPoint also interpolates bilinearly inside the grid
 * cell around a position.
 */
package com.valtarel.current_atlas;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.osmdroid.views.MapView;

import unnamed.AtlasImportStarter;

/**
 * Class to manage current atlas data
 * <p>
 * This class manages both the reference and atlas current data get/insert/delete operations.
 *
 */
public class DB_Current_atlas {

    private static final String TAG = "DB_Current_atlas";
    /**
     * Static, so every instance reads and writes the same handle. The opening constructors,
     * mOpenDb and close act on it for all instances at once.
     */
    private static SQLiteDatabase database;
    /**
     * Set only by the three-argument constructor; the other two constructors fill it with the
     * application context.
     */
    public Context context;
    /**
     * Only the three-argument constructor sets this. populateCurrent dereferences it when no
     * import is needed, so an instance built another way must not reach that branch.
     */
    public Activity activity;
    public MapView mapView;
    /**
     * Turns on verbose logging, lets copyDbToSDCard run, and makes populateCurrent wipe the
     * current table and force a full import. The boolean constructor does not set it.
     */
    public boolean debugEnabled = false;
    boolean forceRefresh = false;


    /**
     * Static like database, obtained through the helper's getInstance with whichever context the
     * latest constructor supplied; close acts on it.
     */
    private static DB_Current_atlas$OpenHelper dbHelper;

    /**
     * Filled by populateCurrent from the loaded flag of the atlas table and read back through the
     * static accessors at the end; null until populateCurrent runs.
     */
    private ArrayList<Integer> checkedIds;
    private ArrayList<Integer> uncheckedIds;
    private ArrayList<Integer> atlasIds;

    /**
     * Compiled once per instance by the two opening constructors and reused for every row: each
     * use binds all parameters, executes and clears the bindings. They stay null on an instance
     * built with the no-argument constructor.
     */
    private SQLiteStatement atlasInsertStatement;
    /**
     * Handed to the import task through getCurrentInsertStatement, and also used by
     * insertCurrentTransac.
     */
    private SQLiteStatement currentInsertStatement;
    private SQLiteStatement packInsertStatement;
    private SQLiteStatement packMemberInsertStatement;


    // creating the class with the application context, without opening the database
    public DB_Current_atlas() {

        // A new instance's context field is always null at this point, so this constructor always
        // uses the application context. It fetches the helper but does not open the database, so
        // it relies on the static database already opened by another instance, and the insert
        // statements stay null.
        if (context == null)
            context = SailGribApp.getAppContext();

        dbHelper = DB_Current_atlas$OpenHelper.getInstance(context);
    }

    //creating the class
    public DB_Current_atlas(Context context, Activity activity, MapView mapView) {

        // activity is kept so populateCurrent can hide the loading spinner when there is nothing
        // to import.
        this.context = context;
        this.activity = activity;
        this.mapView = mapView;


        dbHelper = DB_Current_atlas$OpenHelper.getInstance(this.context);
        // Opening here also sets the static handle that every other instance and the static
        // getDatabase use.
        database = dbHelper.getWritableDatabase();

        // Ten placeholders in column order. insertCurrentTransac binds them by position 1 to 10,
        // so the column list and the binding code must change together.
        currentInsertStatement = database.compileStatement("insert into current (id, harbor_id,atlas_id,coefficient,high_tide_dt,latitude,longitude,ucurr,vcurr,timestamp) "
                + "values (?,?,?,?,?,?,?,?,?,?);");
        currentInsertStatement.clearBindings();

        // Fifteen placeholders. importAssetData binds positions 1 to 15 in exactly this column
        // order.
        atlasInsertStatement = database.compileStatement("insert into atlas (id, name,type,file_name,description,harbor_id,top_latitude,bottom_latitude,left_longitude,right_longitude,d_latitude,d_longitude,loaded, timestamp, owned) "
                + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        atlasInsertStatement.clearBindings();

        // Fifteen placeholders, bound by position in importAssetData, with owned, purchasetime and
        // price starting as 0, 0 and an empty string.
        packInsertStatement = database.compileStatement("insert into pack (id, sku, active, source,name,description,westlong,northlat,eastlong,southlat,polygon,owned,purchasetime,price, timestamp) "
                + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        packInsertStatement.clearBindings();

        // Four placeholders: id (bound null), pack sku, atlas id and timestamp.
        packMemberInsertStatement = database.compileStatement("insert into pack_member (id, pack_sku, atlas_id, timestamp) "
                + "values (?,?,?,?);");
        packMemberInsertStatement.clearBindings();

        // The atlas_refresh preference forces a reload on this construction even when the counts
        // match. It is reset to false after the reload so the reload happens only once.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean refresh = sharedPref.getBoolean("atlas_refresh", false);

        // Reference data counts as current when the atlas table has exactly one row per line of
        // the asset atlas files. Example: 40 rows and 40 asset lines with no refresh flag skip the
        // reload; 39 rows, or the flag set, trigger it.
        if (getAtlasCount() == getAtlasCountFromAssets() && !forceRefresh && !refresh) {
            new CurrentPackInventory(false);
        } else {
            // Only the reference tables are emptied and rows already in the current table are
            // kept. The deletes run before importAssetData so the import starts from empty tables.
            database.execSQL("delete from atlas");
            database.execSQL("delete from pack");
            database.execSQL("delete from pack_member");
            // Reloads atlas, pack and pack_member from the assets, which also marks every atlas
            // unchecked.
            importAssetData();
            // commit writes synchronously, so the flag is cleared before the constructor returns.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("atlas_refresh", false);
            editor.commit();
        }


    }

    // creating the class, optionally reloading the reference data from the assets
    public DB_Current_atlas(boolean debugEnabled) {
		
		// As in the no-argument constructor, context is always null here, so the application
		// context is used.
		if (context == null)
			context     = SailGribApp.getAppContext();
		
		dbHelper    	= DB_Current_atlas$OpenHelper.getInstance(context);
		database    	= dbHelper.getWritableDatabase();

		currentInsertStatement = database.compileStatement( "insert into current (id, harbor_id,atlas_id,coefficient,high_tide_dt,latitude,longitude,ucurr,vcurr,timestamp) " 
				+ "values (?,?,?,?,?,?,?,?,?,?);");
		currentInsertStatement.clearBindings();

		atlasInsertStatement = database.compileStatement( "insert into atlas (id, name,type,file_name,description,harbor_id,top_latitude,bottom_latitude,left_longitude,right_longitude,d_latitude,d_longitude,loaded, timestamp, owned) "
				+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
		atlasInsertStatement.clearBindings();

		packInsertStatement = database.compileStatement( "insert into pack (id, sku, active, source,name,description,westlong,northlat,eastlong,southlat,polygon,owned,purchasetime,price, timestamp) "
				+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
		packInsertStatement.clearBindings();

		packMemberInsertStatement = database.compileStatement( "insert into pack_member (id, pack_sku, atlas_id, timestamp) "
				+ "values (?,?,?,?);");
		packMemberInsertStatement.clearBindings();

		// Only the parameter is read; the debugEnabled field keeps its default false. With true,
		// the reference tables are wiped and reloaded unconditionally, without the count
		// comparison or the refresh preference that the three-argument constructor uses.
		if ( debugEnabled ) {
			database.execSQL("delete from atlas");
			database.execSQL("delete from pack");
			database.execSQL("delete from pack_member");
			importAssetData();
		}

    }


    // function to vacuum the database if file size > triggerSizeMb
    public boolean vacuumDb(double triggerSizeMb) {

        boolean res = false;

        long startTime = System.currentTimeMillis();

        // Size in megabytes at 1,000,000 bytes per megabyte. Example: a 25,300,000-byte file gives
        // 25.3, which reaches a trigger of 20 and runs VACUUM; 12,000,000 bytes gives 12.0 and
        // skips it.
        File dbFile = context.getDatabasePath(database.getPath());
        double originalSize = ((double) dbFile.length()) / 1000000.0;

        // Below the trigger nothing runs and false is returned; a size equal to the trigger does
        // run.
        if (originalSize < triggerSizeMb) {
            Log.i(TAG, "Database Vacuum not run. Size " + String.format("%.1fMo", originalSize) + " under the trigger size of " + triggerSizeMb + "Mo");
        } else {
            try {
                // VACUUM rebuilds the whole file and cannot run inside an open transaction. Any
                // SQLiteException is logged and reported as false.
                database.execSQL("VACUUM;");
                long endTime = System.currentTimeMillis();
                long deltaTime = endTime - startTime;

                // Measured again after VACUUM so the log shows the size change.
                double finalSize = ((double) dbFile.length()) / 1000000.0;
                Log.i(TAG, "Database Vacuum successfully ran in " + deltaTime + " ms - Db size changed from " + String.format("%.1fMo", originalSize) + " to " + String.format("%.1fMo", finalSize));
                res = true;
            } catch (SQLiteException e) {
                long endTime = System.currentTimeMillis();
                long deltaTime = endTime - startTime;
                Log.i(TAG, "Database Vacuum failed after " + deltaTime + " ms");
            }
        }

        // true only when VACUUM ran without an exception; a skipped or failed run returns false.
        return res;

    }

    // function to schedule the import of the atlases into the current table when needed
    public void populateCurrent() {

        // Set when any checked atlas lacks current rows or any unchecked atlas still has some, so
        // the flag covers removals as well as additions.
        boolean atlasesToAdd = false;

        // A fresh single-thread executor on each call. It is shut down at the end of this method,
        // and under the executor's default policy a delayed task already scheduled still runs
        // after shutdown.
        ScheduledExecutorService taskAtlasImportStarter = Executors.newSingleThreadScheduledExecutor();

        // The three lists are kept in fields because the import task reads them back through
        // getCheckedIdList and getAtlasIdList.
        checkedIds = getCheckedAtlasIds();
        uncheckedIds = getUncheckedAtlasIds();
        atlasIds = getAtlasIds();


        // In debug mode every current row is deleted first, so the import always runs for all
        // checked atlases.
        if (debugEnabled) {
            database.execSQL("delete from current");
            atlasesToAdd = true;
        } else {
            // loop through the checked atlases, if they are not in the current table, add them
            for (Integer id : checkedIds) {
                // One count query per atlas, and the loops do not stop at the first hit. A checked
                // atlas with zero current rows needs its data imported.
                if (getCurrentCount(id) == 0)
                    atlasesToAdd = true;
            }

            // loop through the unchecked atlases, if they are in the current table, delete them
            for (Integer id : uncheckedIds) {
                // An unchecked atlas that still has rows also sets the flag. Example: checked {3,
                // 7} and unchecked {5}; atlas 7 with 0 rows, or atlas 5 with 1200 rows, each
                // schedules the task.
                if (getCurrentCount(id) > 0)
                    atlasesToAdd = true;

            }
        }

        // jump to the import atlas if necessary
        if (atlasesToAdd) {
            // The task starts two seconds later on the executor thread and receives this instance.
            taskAtlasImportStarter.schedule(new AtlasImportStarter(this), 2, TimeUnit.SECONDS);
        } else {
            //  remove the spinner
            ProgressBar spinner = (ProgressBar) activity.findViewById(R.id.progress_bar_atlas_loading);
            // The spinner is looked up in activity, which only the three-argument constructor
            // sets; the null check covers a layout without that view, not a missing activity.
            if (spinner != null)
                spinner.setVisibility(View.GONE);
        }
        taskAtlasImportStarter.shutdown();

    }

    // function to get the number of records in the current table
    public int getCurrentCount() {

        int mCount = 0;

        Cursor c = database.rawQuery("SELECT count(*) as mCount FROM current", null);

        if (c.moveToFirst()) {
            mCount = c.getInt(c.getColumnIndex("mCount"));
        }
        c.close();

        if (debugEnabled)
            Log.v(TAG, "getCurrentCount = " + mCount);

        return mCount;
    }


    public void copyDbToSDCard() {
        // Runs only in debug mode; otherwise the method does nothing.
        if (debugEnabled) {
            try {
                File sdcard = Environment.getExternalStorageDirectory();
                File data = Environment.getDataDirectory();

                // Copies a fixed path under the data directory to a file of the same name at the
                // root of external storage, and only when that storage is writable.
                if (sdcard.canWrite()) {
                    String currentDBPath = "/data/" + "com.sailgrib.sailgrib_tides" + "/databases/" + "sailgrib_currentatlas.db";
                    File currentDB = new File(data, currentDBPath);
                    File backupDB = new File(sdcard, "sailgrib_currentatlas.db");

                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // transferFrom copies the whole source in one call, starting at offset 0 of
                    // the destination.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    Toast.makeText(context, backupDB.toString(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any failure, including a missing source file, is logged and shown as a toast
                // instead of propagating.
                Log.e(TAG, "IOException: " + e.getMessage(), e);
                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }


    // function to get the number of current records for the given atlas
    public int getCurrentCount(int atlasId) {

        int mCount = 0;
        // atlasId is an int, so the concatenated SQL is a plain numeric comparison.
        String sql = "SELECT count(*) as mCount FROM current WHERE atlas_id = " + atlasId;
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            mCount = c.getInt(c.getColumnIndex("mCount"));
        }
        c.close();


        if (debugEnabled)
            Log.v(TAG, "atlas_id: " + atlasId + " / Current records: " + mCount);

        return mCount;
    }


    // function to get the number of lat points in the current table for the specified current matrix
    public int getCurrentCountLat(double TopLat, double LeftLon, double
            bottomLat, double RightLon, long timeTideDt, int coeff) {

        int mCount = 0;
        // Counts the distinct latitudes of one grid (one coefficient and one high-tide time)
        // inside the box, with inclusive bounds, which is the number of rows of that grid.
        // Example: a box from 47.0 to 47.5 with a 0.1 step holds up to 6 latitudes.
        String sql = "SELECT count(DISTINCT latitude) as countLat from current " +
                "WHERE latitude <=" + TopLat + " AND latitude >=" + bottomLat + " AND longitude >=" + LeftLon +
                " AND longitude <= " + RightLon + " AND coefficient =" + coeff + " AND high_tide_dt =" + timeTideDt +
                " ORDER BY latitude DESC, longitude ASC" ;

        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            mCount = c.getInt(c.getColumnIndex("countLat"));
        }
        c.close();

        return mCount;
    }

    // function to get the number of lon points in the current table for the specified current matrix
    public int getCurrentCountLon(double TopLat, double LeftLon, double
            bottomLat, double RightLon, long timeTideDt, int coeff) {

        int mCount = 0;
        // Uses the same filter as getCurrentCountLat but counts distinct longitudes, giving the
        // number of grid columns; rows times columns is the node count of a complete grid.
        String sql = "SELECT count( DISTINCT longitude) as countLon from current " +
                "WHERE latitude <=" + TopLat + " AND latitude >=" + bottomLat + " AND longitude >=" + LeftLon +
                " AND longitude <= " + RightLon + " AND coefficient =" + coeff + " AND high_tide_dt =" + timeTideDt +
                " ORDER BY latitude DESC, longitude ASC";

        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            mCount = c.getInt(c.getColumnIndex("countLon"));
        }
        c.close();

        return mCount;
    }

    /**
     * Returns the current field of one atlas at time timeTide and coefficient coeff, as one point
     * per grid node inside the box. It blends the stored grids of the previous and next high tides
     * in time, once at the atlas's minimum coefficient and once at its maximum, then blends those
     * two fields by coefficient. Every returned point carries the zoom level derived from the
     * atlas steps.
     */
    public ArrayList<CurrentPoint> getCurrentPoints(int atlas_id, long timeTide, int coeff, double TopLat, double LeftLon, double bottomLat, double
            RightLon) {
        // The raw previous- and next-tide lists are reused for both coefficients; the two blend
        // lists keep the time-blended minimum and maximum fields.
        ArrayList<CurrentPoint> listPrevHigh = new ArrayList<CurrentPoint>();
        ArrayList<CurrentPoint> listNextHigh = new ArrayList<CurrentPoint>();
        ArrayList<CurrentPoint> listPrevHighBlend = new ArrayList<CurrentPoint>();
        ArrayList<CurrentPoint> listNextHighBlend = new ArrayList<CurrentPoint>();
        ArrayList<CurrentPoint> resultList = new ArrayList<CurrentPoint>();
        CurrentPoint curPoint = new CurrentPoint();

        // populate current with % blending coeff min with previous high tide and next high tide

        int zoomLevel;
        // For an unknown atlas id both steps are 0, which makes getZoomLevel return 10.
        zoomLevel = getZoomLevel(getAtlasLatitudeStep(atlas_id), getAtlasLongitudeStep(atlas_id));

        int minCoeff;
        String sql;
        Cursor c;

        // The lowest coefficient stored for the atlas selects the weak-tide grids.
        sql = "SELECT min(coefficient) as min_coeff from current " +
                "WHERE  atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            minCoeff = c.getInt(c.getColumnIndex("min_coeff"));

        } else {
            // 45 is only a fallback for a cursor with no row.
            minCoeff = 45;
        }
        c.close();

        int previousHighTime = 0;
        int nextHighTime = 0;
        // Latest stored high-tide time not after timeTide at that coefficient; the next query
        // takes the earliest one not before it. high_tide_dt is read with getInt, so it is held as
        // an int even though timeTide is a long.
        sql = "SELECT max(high_tide_dt) as prev_high_tide_dt from current " +
                "WHERE  high_tide_dt <= " + timeTide + " AND coefficient = " + minCoeff + " AND atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            previousHighTime = c.getInt(c.getColumnIndex("prev_high_tide_dt"));
        }
        c.close();
        sql = "SELECT min(high_tide_dt) as prev_high_tide_dt from current " +
                "WHERE  high_tide_dt >= " + timeTide + " AND coefficient = " + minCoeff + " AND atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            nextHighTime = c.getInt(c.getColumnIndex("prev_high_tide_dt"));
        }
        c.close();
        // calculate coefficients
        int denom = (nextHighTime - previousHighTime);
        double curDateRatio = 0;
        double prevDateRatio = 1;
        // Time weights: curDateRatio weights the next tide and prevDateRatio the previous one,
        // each being the distance to the opposite tide over the interval. Example: previous 1000,
        // next 2000 and timeTide 1250 give 250/1000.01 ≈ 0.25 and 750/1000.01 ≈ 0.75, and the 0.01
        // keeps their sum just under 1. When both tides have the same time (denom 0), the previous
        // grid is used alone with weights 1 and 0.
        if (denom != 0) {
            curDateRatio = ((double) (timeTide - previousHighTime)) / (denom+0.01);
            prevDateRatio = ((double) (nextHighTime - timeTide)) / (denom+0.01);
        }

        // current at the previous high tide
        sql = "SELECT latitude, longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + previousHighTime;
        // A bound of exactly 0 counts as absent, so callers pass 0 to leave that side of the box
        // open; a bound lying on the equator or prime meridian is dropped in the same way.
        if (TopLat != 0)
            sql += " AND latitude <=" + TopLat;
        if (bottomLat != 0)
            sql += " AND latitude >=" + bottomLat;
        if (LeftLon != 0)
            sql += " AND longitude >=" + LeftLon;
        if (RightLon != 0)
            sql += " AND longitude <=" + RightLon;
        // Sorting by latitude descending, then longitude ascending, gives every grid the same node
        // order, and the blend below relies on it to pair nodes by index.
        sql += " ORDER BY latitude DESC, longitude ASC";
        c = database.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    curPoint = new CurrentPoint();
                    curPoint.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
                    curPoint.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
                    curPoint.setUCurr(c.getDouble(c.getColumnIndex("ucurr")));
                    curPoint.setVCurr(c.getDouble(c.getColumnIndex("vcurr")));
                    curPoint.setMinZoomLevel(zoomLevel);
                    listPrevHigh.add(curPoint);
                } while (c.moveToNext());
            }
        }
        c.close();

        // current at the next high tide
        sql = "SELECT latitude, longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + nextHighTime;
        if (TopLat != 0)
            sql += " AND latitude <=" + TopLat;
        if (bottomLat != 0)
            sql += " AND latitude >=" + bottomLat;
        if (LeftLon != 0)
            sql += " AND longitude >=" + LeftLon;
        if (RightLon != 0)
            sql += " AND longitude <=" + RightLon;
        sql += " ORDER BY latitude DESC, longitude ASC";
        c = database.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    curPoint = new CurrentPoint();
                    curPoint.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
                    curPoint.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
                    curPoint.setUCurr(c.getDouble(c.getColumnIndex("ucurr")));
                    curPoint.setVCurr(c.getDouble(c.getColumnIndex("vcurr")));
                    curPoint.setMinZoomLevel(zoomLevel);
                    listNextHigh.add(curPoint);
                } while (c.moveToNext());
            }
        }
        c.close();

        // Nodes are paired by list position, so both grids must hold the same nodes in the same
        // order; a shorter next-tide list makes get(i) throw IndexOutOfBoundsException. These
        // blended points get no zoom level because only their u and v are read later.
        for (int i = 0; i < listPrevHigh.size(); i++) {
            curPoint = new CurrentPoint();
            curPoint.setLatitude(listPrevHigh.get(i).latitude);
            curPoint.setLongitude(listPrevHigh.get(i).longitude);
            curPoint.setUCurr(listPrevHigh.get(i).ucurr * prevDateRatio + listNextHigh.get(i).ucurr * curDateRatio);
            curPoint.setVCurr(listPrevHigh.get(i).vcurr * prevDateRatio + listNextHigh.get(i).vcurr * curDateRatio);
            listPrevHighBlend.add(curPoint);
        }

        // The highest coefficient stored for the atlas selects the strong-tide grids; 95 is used
        // when the cursor has no row.
        int maxCoeff;
        sql = "SELECT max(coefficient) as max_coeff from current " +
                "WHERE  atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            maxCoeff = c.getInt(c.getColumnIndex("max_coeff"));

        } else {
            maxCoeff = 95;
        }
        c.close();

        // fill the next blended list
        sql = "SELECT max(high_tide_dt) as prev_high_tide_dt from current " +
                "WHERE  high_tide_dt <= " + timeTide + " AND coefficient = " + maxCoeff + " AND atlas_id = " + atlas_id;
        // Previous and next high tides are looked up again because the maximum-coefficient grids
        // are searched under their own coefficient.
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            previousHighTime = c.getInt(c.getColumnIndex("prev_high_tide_dt"));
        }
        c.close();
        sql = "SELECT min(high_tide_dt) as prev_high_tide_dt from current " +
                "WHERE  high_tide_dt >= " + timeTide + " AND coefficient = " + maxCoeff + " AND atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            nextHighTime = c.getInt(c.getColumnIndex("prev_high_tide_dt"));
        }
        c.close();
        // calculate coefficients
        denom = (nextHighTime - previousHighTime);
        // Reset to the no-interval case, then recomputed from the maximum-coefficient bracket,
        // overwriting the weights of the minimum pass, which have already been applied.
        curDateRatio = 0;
        prevDateRatio = 1;
        if (denom != 0) {
            curDateRatio = ((double) (timeTide - previousHighTime)) / (denom+0.01);
            prevDateRatio = ((double) (nextHighTime - timeTide)) / (denom+0.01);
        }


        // fill the next blended list
        listPrevHigh.clear();

        // current at the previous high tide
        sql = "SELECT latitude, longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + maxCoeff + " AND high_tide_dt =" + previousHighTime;
        if (TopLat != 0)
            sql += " AND latitude <=" + TopLat;
        if (bottomLat != 0)
            sql += " AND latitude >=" + bottomLat;
        if (LeftLon != 0)
            sql += " AND longitude >=" + LeftLon;
        if (RightLon != 0)
            sql += " AND longitude <=" + RightLon;
        sql += " ORDER BY latitude DESC, longitude ASC";
        c = database.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    curPoint = new CurrentPoint();
                    curPoint.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
                    curPoint.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
                    curPoint.setUCurr(c.getDouble(c.getColumnIndex("ucurr")));
                    curPoint.setVCurr(c.getDouble(c.getColumnIndex("vcurr")));
                    curPoint.setMinZoomLevel(zoomLevel);
                    listPrevHigh.add(curPoint);
                } while (c.moveToNext());
            }
        }
        c.close();

        // Cleared so this list holds only maximum-coefficient nodes, just as listPrevHigh was
        // cleared before the query above.
        listNextHigh.clear();

        // current at the next high tide
        sql = "SELECT latitude, longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + maxCoeff + " AND high_tide_dt =" + nextHighTime;
        if (TopLat != 0)
            sql += " AND latitude <=" + TopLat;
        if (bottomLat != 0)
            sql += " AND latitude >=" + bottomLat;
        if (LeftLon != 0)
            sql += " AND longitude >=" + LeftLon;
        if (RightLon != 0)
            sql += " AND longitude <=" + RightLon;
        sql += " ORDER BY latitude DESC, longitude ASC";
        c = database.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    curPoint = new CurrentPoint();
                    curPoint.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
                    curPoint.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
                    curPoint.setUCurr(c.getDouble(c.getColumnIndex("ucurr")));
                    curPoint.setVCurr(c.getDouble(c.getColumnIndex("vcurr")));
                    curPoint.setMinZoomLevel(zoomLevel);
                    listNextHigh.add(curPoint);
                } while (c.moveToNext());
            }
        }
        c.close();

        // Despite its name, listNextHighBlend holds the time-blended maximum-coefficient field. It
        // uses the same index pairing rule as the minimum-coefficient blend.
        for (int i = 0; i < listPrevHigh.size(); i++) {
            curPoint = new CurrentPoint();
            curPoint.setLatitude(listPrevHigh.get(i).latitude);
            curPoint.setLongitude(listPrevHigh.get(i).longitude);
            curPoint.setUCurr(listPrevHigh.get(i).ucurr * prevDateRatio + listNextHigh.get(i).ucurr * curDateRatio);
            curPoint.setVCurr(listPrevHigh.get(i).vcurr * prevDateRatio + listNextHigh.get(i).vcurr * curDateRatio);
            curPoint.setMinZoomLevel(zoomLevel);
            listNextHighBlend.add(curPoint);
        }

        // The coefficient blend uses a fixed span of 45 to 95 whatever minCoeff and maxCoeff were:
        // coeff 45 gives the minimum field, 95 the maximum, 70 the midpoint (factor 0.5), and 105
        // extrapolates past the maximum (factor 1.2). Both blended lists are read at the positions
        // of listPrevHigh, so they must be at least that long.
        for (int i = 0; i < listPrevHigh.size(); i++) {
            // Coordinates come from listPrevHigh, which at this point holds the
            // maximum-coefficient previous-tide grid.
            double lat = listPrevHigh.get(i).latitude;
            double lon = listPrevHigh.get(i).longitude;
            double uc = listPrevHighBlend.get(i).ucurr + (listNextHighBlend.get(i).ucurr - listPrevHighBlend.get(i).ucurr) * ((double) (coeff - 45)) / 50.0;
            double vc = listPrevHighBlend.get(i).vcurr + ((double) (coeff - 45)) * (listNextHighBlend.get(i).vcurr - listPrevHighBlend.get(i).vcurr) / 50.0;
            curPoint = new CurrentPoint(lat, lon, uc, vc);
            curPoint.setMinZoomLevel(zoomLevel);
            resultList.add(curPoint);
        }


        return resultList;
    }


    /**
     * Applies the same time and coefficient blending as getCurrentPoints to every node of the
     * atlas, with no box filter. Unlike getCurrentPoints, it returns an empty list when either
     * maximum-coefficient grid is empty, because the final loop is driven by listNextHighBlend.
     */
    public ArrayList<CurrentPoint> getAllCurrentPoints(int atlas_id, long timeTide, int coeff) {
        ArrayList<CurrentPoint> listPrevHigh = new ArrayList<CurrentPoint>();
        ArrayList<CurrentPoint> listNextHigh = new ArrayList<CurrentPoint>();
        ArrayList<CurrentPoint> listPrevHighBlend = new ArrayList<CurrentPoint>();
        ArrayList<CurrentPoint> listNextHighBlend = new ArrayList<CurrentPoint>();

        ArrayList<CurrentPoint> resultList = new ArrayList<CurrentPoint>();
        CurrentPoint curPoint = new CurrentPoint();
        Random rnd = new Random();


        // populate current with % blending coeff min with previous high tide and next high tide

        int zoomLevel;
        // The zoom level is attached to every point, including the raw grid points.
        zoomLevel = getZoomLevel(getAtlasLatitudeStep(atlas_id), getAtlasLongitudeStep(atlas_id));

        int minCoeff;
        String sql;
        Cursor c;

        sql = "SELECT min(coefficient) as min_coeff from current " +
                "WHERE  atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            minCoeff = c.getInt(c.getColumnIndex("min_coeff"));

        } else {
            minCoeff = 45;
        }
        c.close();

        int previousHighTime = 0;
        int nextHighTime = 0;
        // Bracketing high tides at the minimum coefficient. The alias prev_high_tide_dt is reused
        // for the next-tide query and read back under the same name.
        sql = "SELECT max(high_tide_dt) as prev_high_tide_dt from current " +
                "WHERE  high_tide_dt <= " + timeTide + " AND coefficient = " + minCoeff + " AND atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            previousHighTime = c.getInt(c.getColumnIndex("prev_high_tide_dt"));
        }
        c.close();
        sql = "SELECT min(high_tide_dt) as prev_high_tide_dt from current " +
                "WHERE  high_tide_dt >= " + timeTide + " AND coefficient = " + minCoeff + " AND atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            nextHighTime = c.getInt(c.getColumnIndex("prev_high_tide_dt"));
        }
        c.close();
        // calculate coefficients
        int denom = (nextHighTime - previousHighTime);
        double curDateRatio = 0;
        double prevDateRatio = 1;
        // Same weights as in getCurrentPoints. Example: tides at 0 and 100 with timeTide 40 give
        // the next grid 40/100.01 and the previous grid 60/100.01.
        if (denom != 0) {
            curDateRatio = ((double) (timeTide - previousHighTime)) / (denom + 0.01);
            prevDateRatio = ((double) (nextHighTime - timeTide)) / (denom + 0.01);
        }

        // current at the previous high tide
        sql = "SELECT latitude, longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + previousHighTime;
        // With no box filter, the fixed ordering alone lets nodes of different grids be paired by
        // position.
        sql += " ORDER BY latitude DESC, longitude ASC";
        c = database.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    curPoint = new CurrentPoint();
                    curPoint.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
                    curPoint.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
                    curPoint.setUCurr(c.getDouble(c.getColumnIndex("ucurr")));
                    curPoint.setVCurr(c.getDouble(c.getColumnIndex("vcurr")));
                    curPoint.setMinZoomLevel(zoomLevel);
                    listPrevHigh.add(curPoint);
                } while (c.moveToNext());
            }
        }
        c.close();

        // current at the next high tide
        sql = "SELECT latitude, longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + nextHighTime;
        sql += " ORDER BY latitude DESC, longitude ASC";
        c = database.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    curPoint = new CurrentPoint();
                    curPoint.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
                    curPoint.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
                    curPoint.setUCurr(c.getDouble(c.getColumnIndex("ucurr")));
                    curPoint.setVCurr(c.getDouble(c.getColumnIndex("vcurr")));
                    curPoint.setMinZoomLevel(zoomLevel);
                    listNextHigh.add(curPoint);
                } while (c.moveToNext());
            }
        }
        c.close();

        // Pairs the previous and next minimum-coefficient grids by position, so they must match in
        // size and order.
        for (int i = 0; i < listPrevHigh.size(); i++) {
            curPoint = new CurrentPoint();
            curPoint.setLatitude(listPrevHigh.get(i).latitude);
            curPoint.setLongitude(listPrevHigh.get(i).longitude);
            curPoint.setUCurr(listPrevHigh.get(i).ucurr * prevDateRatio + listNextHigh.get(i).ucurr * curDateRatio);
            curPoint.setVCurr(listPrevHigh.get(i).vcurr * prevDateRatio + listNextHigh.get(i).vcurr * curDateRatio);
            listPrevHighBlend.add(curPoint);
        }

        int maxCoeff;
        sql = "SELECT max(coefficient) as max_coeff from current " +
                "WHERE  atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            maxCoeff = c.getInt(c.getColumnIndex("max_coeff"));

        } else {
            maxCoeff = 95;
        }
        c.close();

        // fill the next blended list
        sql = "SELECT max(high_tide_dt) as prev_high_tide_dt from current " +
                "WHERE  high_tide_dt <= " + timeTide + " AND coefficient = " + maxCoeff + " AND atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            previousHighTime = c.getInt(c.getColumnIndex("prev_high_tide_dt"));
        }
        c.close();
        sql = "SELECT min(high_tide_dt) as prev_high_tide_dt from current " +
                "WHERE  high_tide_dt >= " + timeTide + " AND coefficient = " + maxCoeff + " AND atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            nextHighTime = c.getInt(c.getColumnIndex("prev_high_tide_dt"));
        }
        c.close();
        // calculate coefficients
        denom = (nextHighTime - previousHighTime);
        // Reset to the no-interval case before recomputing from the maximum-coefficient bracket;
        // the minimum-coefficient weights are already applied.
        curDateRatio = 0;
        prevDateRatio = 1;
        if (denom != 0) {
            curDateRatio = ((double) (timeTide - previousHighTime)) / (denom + 0.01);
            prevDateRatio = ((double) (nextHighTime - timeTide)) / (denom + 0.01);
        }


        // fill the next blended list
        listPrevHigh.clear();

        // current at the previous high tide
        sql = "SELECT latitude, longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + maxCoeff + " AND high_tide_dt =" + previousHighTime;
        sql += " ORDER BY latitude DESC, longitude ASC";
        c = database.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    curPoint = new CurrentPoint();
                    curPoint.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
                    curPoint.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
                    curPoint.setUCurr(c.getDouble(c.getColumnIndex("ucurr")));
                    curPoint.setVCurr(c.getDouble(c.getColumnIndex("vcurr")));
                    curPoint.setMinZoomLevel(zoomLevel);
                    listPrevHigh.add(curPoint);
                } while (c.moveToNext());
            }
        }
        c.close();

        // Cleared so it holds only maximum-coefficient next-tide nodes.
        listNextHigh.clear();

        // current at the next high tide
        sql = "SELECT latitude, longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + maxCoeff + " AND high_tide_dt =" + nextHighTime;
        sql += " ORDER BY latitude DESC, longitude ASC";
        c = database.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    curPoint = new CurrentPoint();
                    curPoint.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
                    curPoint.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
                    curPoint.setUCurr(c.getDouble(c.getColumnIndex("ucurr")));
                    curPoint.setVCurr(c.getDouble(c.getColumnIndex("vcurr")));
                    curPoint.setMinZoomLevel(zoomLevel);
                    listNextHigh.add(curPoint);
                } while (c.moveToNext());
            }
        }
        c.close();

        // Both maximum-coefficient grids must be non-empty; otherwise listNextHighBlend stays
        // empty and so does the result.
        if (listPrevHigh.size() > 0 && listNextHigh.size() > 0) {
            for (int i = 0; i < listPrevHigh.size(); i++) {
                curPoint = new CurrentPoint();
                curPoint.setLatitude(listPrevHigh.get(i).latitude);
                curPoint.setLongitude(listPrevHigh.get(i).longitude);
                curPoint.setUCurr(listPrevHigh.get(i).ucurr * prevDateRatio + listNextHigh.get(i).ucurr * curDateRatio);
                curPoint.setVCurr(listPrevHigh.get(i).vcurr * prevDateRatio + listNextHigh.get(i).vcurr * curDateRatio);
                curPoint.setMinZoomLevel(zoomLevel);
                listNextHighBlend.add(curPoint);
            }
        }

        // The loop runs over listNextHighBlend and reads both blended lists at the same positions. All
        // four grid queries must therefore yield matching point lists.
        for (int i = 0; i < listNextHighBlend.size(); i++) {
            // listPrevHigh has the same size as listNextHighBlend because that list was built by
            // looping over it.
            double lat = listPrevHigh.get(i).latitude;
            double lon = listPrevHigh.get(i).longitude;
            // Same fixed 45 to 95 coefficient scale as getCurrentPoints; coeff 70 gives the
            // midpoint of the two blended fields.
            double uc = (listNextHighBlend.get(i).ucurr - listPrevHighBlend.get(i).ucurr) * ((double) (coeff - 45)) / 50.0 + listPrevHighBlend.get(i).ucurr;
            double vc = listPrevHighBlend.get(i).vcurr + ((double) (coeff - 45)) * (listNextHighBlend.get(i).vcurr - listPrevHighBlend.get(i).vcurr) / 50.0;
            curPoint = new CurrentPoint(lat, lon, uc, vc);
            curPoint.setMinZoomLevel(zoomLevel);
            resultList.add(curPoint);
        }


        return resultList;
    }

    // function to get the atlas_id of the point of interest
    public int getAtlasIdForCurrentPoint(double lat, double lon) {

        int rec_id = 0;

        // select the best atlas (i.e. with the smallest steps for the given lat and lon
        String sql = "SELECT id, min(d_latitude * d_longitude) as mindlatlon from atlas " +
                "WHERE  loaded == 1 AND bottom_latitude <= " + lat + " AND top_latitude >= " + lat +
                " AND left_longitude <= " + lon + " AND right_longitude >=" + lon;

        // Only loaded atlases whose bounds contain the point, edges included, are considered. When
        // min() is the only aggregate, SQLite takes the id from the row holding the minimum, so
        // the atlas with the smallest cell area d_latitude * d_longitude wins. Example: a 0.1 by
        // 0.1 atlas (0.01) beats a 0.5 by 0.5 one (0.25).
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            rec_id = c.getInt(c.getColumnIndex("id"));
        }
        c.close();

        return rec_id;

    }

    // function to return current value given the user position
    public double[] getCurrentPoint(double lat, double lon, int atlas_id, int coeff, long timeTide) {
        // Returns {u, v} at one position. It finds the grid cell around (lat, lon) and
        // interpolates bilinearly inside it for four grids: previous and next high tide, each at
        // the minimum and the maximum coefficient. It blends each pair in time, then blends the
        // two results by coefficient. Both values stay 0 when no corner of the cell is found.
        double[] uvCurrent = new double[2];
        double latstep = 0;
        double lonstep = 0;

        uvCurrent[0] = 0;
        uvCurrent[1] = 0;

        // retrieve the step values for the atlas
        String sql;
        Cursor c;

        sql = "SELECT d_latitude,d_longitude FROM atlas " +
                "WHERE  id = " + atlas_id;
        // The atlas's grid steps size the search window and rebuild missing corners; an unknown
        // atlas id leaves both at 0.
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            latstep = c.getDouble(c.getColumnIndex("d_latitude"));
            lonstep = c.getDouble(c.getColumnIndex("d_longitude"));
        }
        c.close();

        // The search window reaches one grid step each way, so any enclosing node lies inside it.
        // Example: lat 47.23 with a 0.1 step searches 47.13 to 47.33.
        double topLat = lat + latstep;
        double bottomLat = lat - latstep;
        double rightLon = lon + lonstep;
        double leftLon = lon - lonstep;

        int minCoeff;

        sql = "SELECT min(coefficient) as min_coeff from current " +
                "WHERE  atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            minCoeff = c.getInt(c.getColumnIndex("min_coeff"));

        } else {
            minCoeff = 45;
        }
        c.close();

        int previousHighTime = 0;
        int nextHighTime = 0;
        // The filters are written in a different order, but the bracket is the same as in
        // getCurrentPoints: the latest tide not after timeTide and the earliest not before it.
        sql = "SELECT max(high_tide_dt) as prev_high_tide_dt from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt <= " + timeTide;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            previousHighTime = c.getInt(c.getColumnIndex("prev_high_tide_dt"));
        }
        c.close();
        sql = "SELECT min(high_tide_dt) as next_high_tide_dt from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt >= " + timeTide;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            nextHighTime = c.getInt(c.getColumnIndex("next_high_tide_dt"));
        }
        c.close();
        // calculate coefficients
        int denom = (nextHighTime - previousHighTime);
        double curDateRatio = 0;
        double prevDateRatio = 1;
        double epsilon = 1E-5; // epsilon to ensure interpolation values are in [0,1]
        // Example: tides 1000 and 2000 with timeTide 1500 give 500/1000.00001 for each ratio, just
        // under 0.5.
        if (denom != 0) {
            curDateRatio = ((double) (timeTide - previousHighTime)) / (denom + epsilon);
            prevDateRatio = ((double) (nextHighTime - timeTide)) / (denom + epsilon);
        }

        // previous high tide, top left corner
        double latc1 = 0, lonc1 = 0, uc1 = 0, vc1 = 0;
        // Top-left corner: nodes at or north of lat and at or west of lon, within one step.
        // min(latitude) and max(longitude) pick the nearest such node. Example: lat 47.23, lon
        // -3.17 and step 0.1 give latitude 47.3 and longitude -3.2. ucurr and vcurr are read from
        // the same result row.
        sql = "SELECT min(latitude) as latitude, max(longitude) as longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + previousHighTime;
        sql += " AND latitude >= " + lat;
        sql += " AND longitude <= " + lon;
        sql += " AND latitude <=" + topLat;
        sql += " AND longitude >=" + leftLon;

        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            latc1 = c.getDouble(c.getColumnIndex("latitude"));
            lonc1 = c.getDouble(c.getColumnIndex("longitude"));
            uc1 = c.getDouble(c.getColumnIndex("ucurr"));
            vc1 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();

        // top right corner
        double latc2 = 0, lonc2 = 0, uc2 = 0, vc2 = 0;
        // Top-right corner: at or north of lat and strictly east of lon. The strict comparison
        // keeps a point lying on a grid column from matching both the left and right corners.
        sql = "SELECT min(latitude) as latitude, min(longitude) as longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + previousHighTime;
        sql += " AND latitude >= " + lat;
        sql += " AND longitude > " + lon;
        sql += " AND latitude <=" + topLat;
        sql += " AND longitude <=" + rightLon;

        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            latc2 = c.getDouble(c.getColumnIndex("latitude"));
            lonc2 = c.getDouble(c.getColumnIndex("longitude"));
            uc2 = c.getDouble(c.getColumnIndex("ucurr"));
            vc2 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();

        // bottom right corner
        double latc3 = 0, lonc3 = 0, uc3 = 0, vc3 = 0;
        // Bottom-right corner: strictly south of lat and strictly east of lon; max(latitude) and
        // min(longitude) pick the nearest node.
        sql = "SELECT max(latitude) as latitude, min(longitude) as longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + previousHighTime;
        sql += " AND latitude < " + lat;
        sql += " AND longitude > " + lon;
        sql += " AND latitude >=" + bottomLat;
        sql += " AND longitude <=" + rightLon;

        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            latc3 = c.getDouble(c.getColumnIndex("latitude"));
            lonc3 = c.getDouble(c.getColumnIndex("longitude"));
            uc3 = c.getDouble(c.getColumnIndex("ucurr"));
            vc3 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();

        // bottom left corner
        double latc4 = 0, lonc4 = 0, uc4 = 0, vc4 = 0;
        // Bottom-left corner: strictly south of lat and at or west of lon.
        sql = "SELECT max(latitude) as latitude, max(longitude) as longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + previousHighTime;
        sql += " AND latitude < " + lat;
        sql += " AND longitude <= " + lon;
        sql += " AND latitude >=" + bottomLat;
        sql += " AND longitude >=" + leftLon;

        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            latc4 = c.getDouble(c.getColumnIndex("latitude"));
            lonc4 = c.getDouble(c.getColumnIndex("longitude"));
            uc4 = c.getDouble(c.getColumnIndex("ucurr"));
            vc4 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();

        // rebuild the whole grid cell from the first corner found
        if (latc1 != 0 && lonc1 != 0) {
            // Corners are tried in order 1 to 4. The first with both coordinates non-zero fixes
            // the cell, and the other three are derived from it with the grid steps; a coordinate
            // of exactly 0 counts as not found. Example: corner 1 at (47.3, -3.2) with steps 0.1
            // gives corner 2 at (47.3, -3.1), corner 3 at (47.2, -3.1) and corner 4 at (47.2,
            // -3.2).
            lonc2 = lonc1 + lonstep;
            latc3 = latc1 - latstep;
            latc4 = latc3;
            latc2 = latc1;
            lonc4 = lonc1;
            lonc3 = lonc2;

        } else if (latc2 != 0 && lonc2 != 0) {
            // From corner 2 alone, the left column is one step west and the bottom row one step
            // south.
            lonc1 = lonc2 - lonstep;
            latc3 = latc2 - latstep;
            latc4 = latc3;
            lonc4 = lonc1;
            latc1 = latc2;
            lonc3 = lonc2;

        } else if (latc3 != 0 && lonc3 != 0) {
            // From corner 3 alone, the top row is one step north and the left column one step
            // west.
            latc1 = latc3 + latstep;
            lonc1 = lonc3 - lonstep;
            latc4 = latc3;
            latc2 = latc1;
            lonc2 = lonc3;
            lonc4 = lonc1;
        } else {
            // No corner lies within one step, so the point is outside the atlas grid and {0, 0} is
            // returned.
            if (latc4 == 0 || lonc4 == 0) {
                return uvCurrent;
            }
            // From corner 4 alone, the top row is one step north and the right column one step
            // east.
            latc1 = latc4 + latstep;
            lonc2 = lonc4 + lonstep;
            lonc1 = lonc4;
            latc3 = latc4;
            latc2 = latc1;
            lonc3 = lonc2;
        }

        // tolerance between the computed and the stored grid points to absorb rounding
        double d0lon = 0.005;
        // Each rebuilt corner becomes a box of ±0.005 degrees for the later queries. Example:
        // corner 1 at 47.3 searches latitudes 47.295 to 47.305. The grid steps must be larger than
        // 0.01 degrees for each box to hold a single node.
        double d0lat = 0.005;
        double d0lat11 = latc1 + d0lat;
        double d0lat12 = latc1 - d0lat;
        double d0lon11 = lonc1 + d0lon;
        double d0lon12 = lonc1 - d0lon;

        double d0lat21 = latc2 + d0lat;
        double d0lat22 = latc2 - d0lat;
        double d0lon21 = lonc2 + d0lon;
        double d0lon22 = lonc2 - d0lon;

        double d0lat31 = latc3 + d0lat;
        double d0lat32 = latc3 - d0lat;
        double d0lon31 = lonc3 + d0lon;
        double d0lon32 = lonc3 - d0lon;

        double d0lat41 = latc4 + d0lat;
        double d0lat42 = latc4 - d0lat;
        double d0lon41 = lonc4 + d0lon;
        double d0lon42 = lonc4 - d0lon;

        // bilinear interpolation within the grid cell
        double latSpan = latc1 - latc4;
        double ucMinPrev = 0;
        double vcMinPrev = 0;
        // latSpan always equals the latitude step, so it is 0 only for a zero step; the result
        // then stays 0 instead of dividing by zero.
        if (latSpan != 0) {
            // The left edge blends corners 1 and 4 by latitude, the right edge blends corners 2
            // and 3, and the two edges are then blended by longitude. Example: cell 47.2 to 47.3
            // and -3.2 to -3.1 with point (47.23, -3.17) gives top 0.3, bottom 0.7, left 0.7 and
            // right 0.3, so corner 4 gets 0.49 of the value. Corner currents come from the first
            // four queries, and a corner not found contributes 0.
            ucMinPrev = (uc1 * (lat - latc4) / latSpan + uc4 * (latc1 - lat) / latSpan) * (lonc3 - lon) / (lonc3 - lonc4)
                    + (uc2 * (lat - latc3) / (latc2 - latc3) + uc3 * (latc2 - lat) / (latc2 - latc3)) * (lon - lonc4) / (lonc3 - lonc4);
            vcMinPrev = (vc1 * (lat - latc4) / latSpan + vc4 * (latc1 - lat) / latSpan) * (lonc3 - lon) / (lonc3 - lonc4)
                    + (vc2 * (lat - latc3) / (latc2 - latc3) + vc3 * (latc2 - lat) / (latc2 - latc3)) * (lon - lonc4) / (lonc3 - lonc4);
        }

        // next high tide, minimum coefficient
        // top left corner
        sql = "SELECT min(latitude) as latitude, max(longitude) as longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + nextHighTime;
        // From here on, corners are matched at their rebuilt positions within the tolerance box. A
        // corner not found keeps the u and v of the previous stage.
        sql += " AND latitude >= " + d0lat12;
        sql += " AND latitude <= " + d0lat11;
        sql += " AND longitude >= " + d0lon12;
        sql += " AND longitude <= " + d0lon11;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            uc1 = c.getDouble(c.getColumnIndex("ucurr"));
            vc1 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();
        // top right corner
        sql = "SELECT min(latitude) as latitude, min(longitude) as longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + nextHighTime;
        sql += " AND latitude >= " + d0lat22;
        sql += " AND latitude <= " + d0lat21;
        sql += " AND longitude >= " + d0lon22;
        sql += " AND longitude <= " + d0lon21;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            uc2 = c.getDouble(c.getColumnIndex("ucurr"));
            vc2 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();
        // bottom right corner
        sql = "SELECT max(latitude) as latitude, min(longitude) as longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + nextHighTime;
        sql += " AND latitude >= " + d0lat32;
        sql += " AND latitude <= " + d0lat31;
        sql += " AND longitude >= " + d0lon32;
        sql += " AND longitude <= " + d0lon31;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            uc3 = c.getDouble(c.getColumnIndex("ucurr"));
            vc3 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();

        // bottom left corner
        sql = "SELECT max(latitude) as latitude, max(longitude) as longitude, ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + nextHighTime;
        sql += " AND latitude >= " + d0lat42;
        sql += " AND latitude <= " + d0lat41;
        sql += " AND longitude >= " + d0lon42;
        sql += " AND longitude <= " + d0lon41;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            uc4 = c.getDouble(c.getColumnIndex("ucurr"));
            vc4 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();

        double ucMinNext = 0;
        double vcMinNext = 0;
        // Same weights as for the previous tide, since the cell has not moved.
        if (latSpan != 0) {
            ucMinNext = (uc1 * (lat - latc4) / latSpan + uc4 * (latc1 - lat) / latSpan) * (lonc3 - lon) / (lonc3 - lonc4)
                    + (uc2 * (lat - latc3) / (latc2 - latc3) + uc3 * (latc2 - lat) / (latc2 - latc3)) * (lon - lonc4) / (lonc3 - lonc4);
            vcMinNext = (vc1 * (lat - latc4) / latSpan + vc4 * (latc1 - lat) / latSpan) * (lonc3 - lon) / (lonc3 - lonc4)
                    + (vc2 * (lat - latc3) / (latc2 - latc3) + vc3 * (latc2 - lat) / (latc2 - latc3)) * (lon - lonc4) / (lonc3 - lonc4);
        }

        // time blending between previous and next high tide
        double uc = ucMinPrev * prevDateRatio + ucMinNext * curDateRatio;
        // The minimum-coefficient result is blended in time here, before the weights are
        // overwritten by the maximum-coefficient bracket below; moving it later would mix the two
        // brackets.
        double vc = prevDateRatio * vcMinPrev + vcMinNext * curDateRatio;


        // get the largest tide value in order to compute the coefficient interpolation
        int maxCoeff;
        // Highest stored coefficient, used for the strong-tide grids; 95 when the cursor has no
        // row.
        sql = "SELECT max(coefficient) as max_coeff from current " +
                "WHERE  atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            maxCoeff = c.getInt(c.getColumnIndex("max_coeff"));

        } else {
            maxCoeff = 95;
        }
        c.close();

        // max previous high tide
        sql = "SELECT max(high_tide_dt) as prev_high_tide_dt from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + maxCoeff + " AND high_tide_dt <= " + timeTide;
        // The maximum-coefficient bracket is looked up on its own and can differ from the minimum
        // one.
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            previousHighTime = c.getInt(c.getColumnIndex("prev_high_tide_dt"));
        }
        c.close();
        sql = "SELECT min(high_tide_dt) as next_high_tide_dt from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + maxCoeff + " AND high_tide_dt >= " + timeTide;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            nextHighTime = c.getInt(c.getColumnIndex("next_high_tide_dt"));
        }
        c.close();
        // calculate coefficients
        denom = (nextHighTime - previousHighTime);
        curDateRatio = 0;
        prevDateRatio = 1;
        if (denom != 0) {
            curDateRatio = ((double) (timeTide - previousHighTime)) / (denom + epsilon);
            prevDateRatio = ((double) (nextHighTime - timeTide)) / (denom + epsilon);
        }

        // retrieve the values at the corners
        // top left corner

        sql = "SELECT ucurr, vcurr  from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + maxCoeff + " AND high_tide_dt = " + previousHighTime;
        // The maximum-coefficient corners use the same tolerance boxes and select only ucurr and
        // vcurr.
        sql += " AND latitude >= " + d0lat12;
        sql += " AND latitude <= " + d0lat11;
        sql += " AND longitude >= " + d0lon12;
        sql += " AND longitude <= " + d0lon11;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            uc1 = c.getDouble(c.getColumnIndex("ucurr"));
            vc1 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();
        // top right corner
        sql = "SELECT ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + maxCoeff + " AND high_tide_dt =" + previousHighTime;
        sql += " AND latitude >= " + d0lat22;
        sql += " AND latitude <= " + d0lat21;
        sql += " AND longitude >= " + d0lon22;
        sql += " AND longitude <= " + d0lon21;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            uc2 = c.getDouble(c.getColumnIndex("ucurr"));
            vc2 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();
        // bottom right corner
        sql = "SELECT ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + maxCoeff + " AND high_tide_dt =" + previousHighTime;
        sql += " AND latitude >= " + d0lat32;
        sql += " AND latitude <= " + d0lat31;
        sql += " AND longitude >= " + d0lon32;
        sql += " AND longitude <= " + d0lon31;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            uc3 = c.getDouble(c.getColumnIndex("ucurr"));
            vc3 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();

        // bottom left corner
        sql = "SELECT ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + maxCoeff + " AND high_tide_dt =" + previousHighTime;
        sql += " AND latitude >= " + d0lat42;
        sql += " AND latitude <= " + d0lat41;
        sql += " AND longitude >= " + d0lon42;
        sql += " AND longitude <= " + d0lon41;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            uc4 = c.getDouble(c.getColumnIndex("ucurr"));
            vc4 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();

        double ucMaxPrev = 0;
        double vcMaxPrev = 0;
        // Bilinear result for the previous high tide at the maximum coefficient, using the same
        // cell weights.
        if (latSpan != 0) {
            ucMaxPrev = (uc1 * (lat - latc4) / latSpan + uc4 * (latc1 - lat) / latSpan) * (lonc3 - lon) / (lonc3 - lonc4)
                    + (uc2 * (lat - latc3) / (latc2 - latc3) + uc3 * (latc2 - lat) / (latc2 - latc3)) * (lon - lonc4) / (lonc3 - lonc4);
            vcMaxPrev = (vc1 * (lat - latc4) / latSpan + vc4 * (latc1 - lat) / latSpan) * (lonc3 - lon) / (lonc3 - lonc4)
                    + (vc2 * (lat - latc3) / (latc2 - latc3) + vc3 * (latc2 - lat) / (latc2 - latc3)) * (lon - lonc4) / (lonc3 - lonc4);
        }


        // next high tide, maximum coefficient
        // top left corner
        sql = "SELECT ucurr, vcurr  from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + maxCoeff + " AND high_tide_dt = " + nextHighTime;
        sql += " AND latitude >= " + d0lat12;
        sql += " AND latitude <= " + d0lat11;
        sql += " AND longitude >= " + d0lon12;
        sql += " AND longitude <= " + d0lon11;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            uc1 = c.getDouble(c.getColumnIndex("ucurr"));
            vc1 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();
        // top right corner
        sql = "SELECT ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + maxCoeff + " AND high_tide_dt =" + nextHighTime;
        sql += " AND latitude >= " + d0lat22;
        sql += " AND latitude <= " + d0lat21;
        sql += " AND longitude >= " + d0lon22;
        sql += " AND longitude <= " + d0lon21;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            uc2 = c.getDouble(c.getColumnIndex("ucurr"));
            vc2 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();
        // bottom right corner
        sql = "SELECT ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + maxCoeff + " AND high_tide_dt =" + nextHighTime;
        sql += " AND latitude >= " + d0lat32;
        sql += " AND latitude <= " + d0lat31;
        sql += " AND longitude >= " + d0lon32;
        sql += " AND longitude <= " + d0lon31;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            uc3 = c.getDouble(c.getColumnIndex("ucurr"));
            vc3 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();

        // bottom left corner
        sql = "SELECT ucurr, vcurr from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + maxCoeff + " AND high_tide_dt =" + nextHighTime;
        sql += " AND latitude >= " + d0lat42;
        sql += " AND latitude <= " + d0lat41;
        sql += " AND longitude >= " + d0lon42;
        sql += " AND longitude <= " + d0lon41;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            uc4 = c.getDouble(c.getColumnIndex("ucurr"));
            vc4 = c.getDouble(c.getColumnIndex("vcurr"));
        }
        c.close();

        double ucMaxNext = 0;
        double vcMaxNext = 0;
        if (latSpan != 0) {
            ucMaxNext = (uc1 * (lat - latc4) / latSpan + uc4 * (latc1 - lat) / latSpan) * (lonc3 - lon) / (lonc3 - lonc4)
                    + (uc2 * (lat - latc3) / (latc2 - latc3) + uc3 * (latc2 - lat) / (latc2 - latc3)) * (lon - lonc4) / (lonc3 - lonc4);
            vcMaxNext = (vc1 * (lat - latc4) / latSpan + vc4 * (latc1 - lat) / latSpan) * (lonc3 - lon) / (lonc3 - lonc4)
                    + (vc2 * (lat - latc3) / (latc2 - latc3) + vc3 * (latc2 - lat) / (latc2 - latc3)) * (lon - lonc4) / (lonc3 - lonc4);
        }

        // time blending between previous and next high tide
        double vcmax = prevDateRatio * vcMaxPrev + curDateRatio * vcMaxNext;
        // Coefficient offset on the fixed 45 to 95 scale: coeff 70 gives 25, so each component
        // moves halfway (25 / 50) from the minimum to the maximum field; coeff 45 gives the
        // minimum field exactly.
        double coeffDelta = coeff - 45;

        // coefficient blending between the minimum and maximum coefficient values
        uvCurrent[0] = uc + (ucMaxPrev * prevDateRatio + ucMaxNext * curDateRatio - uc) * coeffDelta / 50.0;
        // u computes its maximum-coefficient time blend inline while v uses vcmax. Both use the
        // weights of the maximum-coefficient bracket.
        uvCurrent[1] = vc + coeffDelta * (vcmax - vc) / 50.0;


        return uvCurrent;
    }

    // function to return if a current atlas is covering the point of interest
    public boolean isCurrentPoint(double lat, double lon, int atlas_id) {
        // Tells whether the atlas has any grid node within one step of the point. It runs the same
        // four corner searches as getCurrentPoint, but on a single grid: the minimum coefficient
        // at the latest stored high tide, whatever the time. The u/v array plays no part in the
        // answer.
        double[] uvCurrent = new double[2];
        double latstep = 0;
        double lonstep = 0;

        uvCurrent[0] = 0;
        uvCurrent[1] = 0;

        // retrieve the step values for the atlas
        String sql;
        Cursor c;

        sql = "SELECT d_latitude,d_longitude FROM atlas " +
                "WHERE  id = " + atlas_id;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            latstep = c.getDouble(c.getColumnIndex("d_latitude"));
            lonstep = c.getDouble(c.getColumnIndex("d_longitude"));
        }
        c.close();

        double topLat = lat + latstep;
        double bottomLat = lat - latstep;
        double rightLon = lon + lonstep;
        double leftLon = lon - lonstep;

        int minCoeff;

        sql = "SELECT min(coefficient) as min_coeff from current " +
                "WHERE  atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            minCoeff = c.getInt(c.getColumnIndex("min_coeff"));

        } else {
            minCoeff = 45;
        }
        c.close();

        int previousHighTime = 0;
        // No time bound here: this takes the latest high tide stored for the minimum coefficient,
        // since only node positions matter.
        sql = "SELECT max(high_tide_dt) as prev_high_tide_dt from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND atlas_id = " + atlas_id;
        c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            previousHighTime = c.getInt(c.getColumnIndex("prev_high_tide_dt"));
        }
        c.close();

        // top left corner
        double latc1 = 0, lonc1 = 0;
        sql = "SELECT min(latitude) as latitude, max(longitude) as longitude from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + previousHighTime;
        sql += " AND latitude >= " + lat;
        sql += " AND longitude <= " + lon;
        sql += " AND latitude <=" + topLat;
        sql += " AND longitude >=" + leftLon;

        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            latc1 = c.getDouble(c.getColumnIndex("latitude"));
            lonc1 = c.getDouble(c.getColumnIndex("longitude"));
        }
        c.close();

        // top right corner
        double latc2 = 0, lonc2 = 0;
        sql = "SELECT min(latitude) as latitude, min(longitude) as longitude from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + previousHighTime;
        sql += " AND latitude >= " + lat;
        sql += " AND longitude > " + lon;
        sql += " AND latitude <=" + topLat;
        sql += " AND longitude <=" + rightLon;

        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            latc2 = c.getDouble(c.getColumnIndex("latitude"));
            lonc2 = c.getDouble(c.getColumnIndex("longitude"));
        }
        c.close();

        // bottom right corner
        double latc3 = 0, lonc3 = 0;
        sql = "SELECT max(latitude) as latitude, min(longitude) as longitude from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + previousHighTime;
        sql += " AND latitude < " + lat;
        sql += " AND longitude > " + lon;
        sql += " AND latitude >=" + bottomLat;
        sql += " AND longitude <=" + rightLon;

        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            latc3 = c.getDouble(c.getColumnIndex("latitude"));
            lonc3 = c.getDouble(c.getColumnIndex("longitude"));
        }
        c.close();

        // bottom left corner
        double latc4 = 0, lonc4 = 0;
        sql = "SELECT max(latitude) as latitude, max(longitude) as longitude from current " +
                "WHERE  atlas_id = " + atlas_id + " AND coefficient = " + minCoeff + " AND high_tide_dt =" + previousHighTime;
        sql += " AND latitude < " + lat;
        sql += " AND longitude <= " + lon;
        sql += " AND latitude >=" + bottomLat;
        sql += " AND longitude >=" + leftLon;

        c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            latc4 = c.getDouble(c.getColumnIndex("latitude"));
            lonc4 = c.getDouble(c.getColumnIndex("longitude"));
        }
        c.close();

        // the point is covered as soon as one corner of its grid cell exists
        if (latc1 != 0 && lonc1 != 0) {
            // As in getCurrentPoint, a coordinate of exactly 0 counts as absent, so a node on the
            // equator or prime meridian does not count as coverage.
            return true;
        }
        if (latc2 != 0 && lonc2 != 0) {
            return true;
        }
        if (latc3 != 0 && lonc3 != 0) {
            return true;
        }
        return latc4 != 0 && lonc4 != 0;
    }

    // function to evaluate the atlas zoom level given the data spacing
    private int getZoomLevel(double latstep, double lonstep) {
        // Maps the smaller of the two grid steps to a minimum zoom level attached to each current
        // point. Example: steps 0.05 and 0.1 give 0.05 and zoom 8; 0.3 gives 5; 2.0 gives 4; a
        // step of 0 gives 10.
        int minZoomLevel;
        double maxSpacing = Math.min(latstep, lonstep);

        if (maxSpacing <= 0.03)
            minZoomLevel = 10;
        else if (maxSpacing <= 0.1)
            minZoomLevel = 8;
        else if (maxSpacing <= 0.2)
            minZoomLevel = 7;
        else if (maxSpacing <= 0.5)
            minZoomLevel = 5;
        else if (maxSpacing <= 1)
            minZoomLevel = 4;
        else
            minZoomLevel = 4;

        return minZoomLevel;


    }


    // function to get the number of atlas records in the DB
    public int getAtlasCount() {

        int mCount = 0;

        // The three-argument constructor compares this with getAtlasCountFromAssets to decide
        // whether the reference data must be reloaded.
        Cursor c = database.rawQuery("SELECT count(*) as mCount FROM atlas", null);

        if (c.moveToFirst()) {
            mCount = c.getInt(c.getColumnIndex("mCount"));
        }
        c.close();

        if (debugEnabled)
            Log.v(TAG, "getAtlasCount = " + mCount);

        return mCount;
    }

    // function to get the atlas ids from the atlas table
    public ArrayList<Integer> getAtlasIds() {

        ArrayList<Integer> lst = new ArrayList<Integer>();

        // Ordered by id, like the other list getters, so positions line up across them.
        Cursor c = database.rawQuery("SELECT id FROM atlas ORDER BY id ASC", null);

        if (c.moveToFirst()) {
            do {
                lst.add(c.getInt(0));
            } while (c.moveToNext());
        }
        c.close();

        return lst;

    }

    // function to get the atlas ids from the atlas table that are owned (free or bought)
    public ArrayList<Integer> getFreeAndBoughtAtlasIds() {

        ArrayList<Integer> lst = new ArrayList<Integer>();

        // owned = 1 covers atlases marked owned at import and those changed through setOwned.
        Cursor c = database.rawQuery("SELECT id FROM atlas WHERE owned == 1 ORDER BY id ASC", null);

        if (c.moveToFirst()) {
            do {
                lst.add(c.getInt(0));

            } while (c.moveToNext());
        }
        c.close();

        return lst;

    }


    // function to get the atlas ids from the atlas table that have been checked by the user
    public ArrayList<Integer> getCheckedAtlasIds() {

        ArrayList<Integer> lst = new ArrayList<Integer>();

        // loaded = 1 marks atlases checked by the user; populateCurrent looks for missing current
        // data among these.
        Cursor c = database.rawQuery("SELECT id FROM atlas where loaded = 1 ORDER BY id ASC", null);

        if (c.moveToFirst()) {
            do {
                lst.add(c.getInt(0));
            } while (c.moveToNext());
        }
        c.close();

        return lst;

    }

    // function to get the atlas ids from the atlas table that have not been checked by the user
    public ArrayList<Integer> getUncheckedAtlasIds() {

        ArrayList<Integer> lst = new ArrayList<Integer>();

        // loaded = 0; populateCurrent checks these for leftover current rows.
        Cursor c = database.rawQuery("SELECT id FROM atlas where loaded = 0 ORDER BY id ASC", null);

        if (c.moveToFirst()) {
            do {
                lst.add(c.getInt(0));
            } while (c.moveToNext());
        }
        c.close();

        return lst;

    }

    // function to return the descriptions of all atlases in id order
    public ArrayList<String> getAtlasDescriptions() {

        ArrayList<String> lst = new ArrayList<String>();
        String sql;

        // Sorted by id so position i matches position i of getAtlasesStatus and getAtlasIds.
        sql = "SELECT description FROM atlas ORDER BY id ASC";
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            do {
                lst.add(c.getString(0));
            } while (c.moveToNext());
        }

        c.close();
        return lst;

    }


    // function to return the descriptions of the owned atlases in id order
    public ArrayList<String> getFreeAndBoughtAtlasDescriptions() {

        ArrayList<String> lst = new ArrayList<String>();
        String sql;

        // Same filter and order as getFreeAndBoughtAtlasesStatus and getFreeAndBoughtAtlasIds, so
        // the three lists pair by position.
        sql = "SELECT description FROM atlas WHERE owned == 1 ORDER BY id ASC";
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            do {
                lst.add(c.getString(0));
            } while (c.moveToNext());
        }

        c.close();
        return lst;

    }

    // function to return the current loaded / non loaded status given the atlas_id
    public int getAtlasStatus(int atlas_id) {

        int mCount = 0;
        String sql;

        // Returns the loaded flag, or 0 for an unknown id, which reads the same as unchecked.
        sql = "SELECT loaded FROM atlas WHERE id= " + atlas_id;
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            mCount = c.getInt(c.getColumnIndex("loaded"));
        }
        c.close();

        return mCount;
    }

    // function to return a list of all the atlas current status in the order of the tables
    public ArrayList<Integer> getAtlasesStatus() {

        String sql;
        ArrayList<Integer> lst = new ArrayList<Integer>();

        // One flag per atlas in id order, aligned with getAtlasDescriptions.
        sql = "SELECT loaded FROM atlas ORDER BY id ASC";
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            do {
                lst.add(Integer.valueOf(c.getInt(0)));
            } while (c.moveToNext());
        }

        c.close();
        return lst;
    }


    // function to return a list of the owned atlas current status in the order of the tables
    public ArrayList<Integer> getFreeAndBoughtAtlasesStatus() {

        String sql;
        ArrayList<Integer> lst = new ArrayList<Integer>();

        sql = "SELECT loaded FROM atlas WHERE owned == 1 ORDER BY id ASC";
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            do {
                lst.add(Integer.valueOf(c.getInt(0)));
            } while (c.moveToNext());
        }

        c.close();
        return lst;
    }


    // function to get the reference harbor for harmonics computation given the atlas_id
    public int getAtlasRefHarborId(int atlas_id) {

        int mCount = 0;
        String sql;

        // 0 when the atlas id does not exist.
        sql = "SELECT harbor_id FROM atlas " +
                "WHERE id = " + atlas_id;
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            mCount = c.getInt(c.getColumnIndex("harbor_id"));
        }
        c.close();

        if (debugEnabled)
            Log.v(TAG, "getAtlasRefHarborId = " + mCount);

        return mCount;

    }

    // function to get the reference type for harmonics computation given the atlas_id, high, higher low
    public String getAtlasTideRef(int atlas_id) {

        // Falls back to high_tide when the atlas id does not exist.
        String mVal = "high_tide";
        String sql;

        sql = "SELECT type FROM atlas " +
                "WHERE id = " + atlas_id;
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            mVal = c.getString(c.getColumnIndex("type"));
        }
        c.close();

        if (debugEnabled)
            Log.v(TAG, "getAtlasTideRef = " + mVal);

        return mVal;

    }


    // function to get the latitude maximum value of the area covered by the atlas given the atlas_id
    public double getAtlasTopLatitudep(int atlas_id) {

        // 0 when the atlas id does not exist.
        double mVal = 0;
        String sql;

        sql = "SELECT top_latitude FROM atlas " +
                "WHERE id = " + atlas_id;
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            mVal = c.getDouble(c.getColumnIndex("top_latitude"));
        }
        c.close();

        if (debugEnabled)
            Log.v(TAG, "getAtlasTopLatitude = " + mVal);

        return mVal;

    }

    // function to get the latitude step of the area covered by the atlas given the atlas_id
    public double getAtlasLatitudeStep(int atlas_id) {

        // 0 for an unknown id. getCurrentPoints and getAllCurrentPoints pass this step to
        // getZoomLevel.
        double mVal = 0;
        String sql;

        sql = "SELECT d_latitude FROM atlas " +
                "WHERE id = " + atlas_id;
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            mVal = c.getDouble(c.getColumnIndex("d_latitude"));
        }
        c.close();

        if (debugEnabled)
            Log.v(TAG, "getAtlasLatitudeStep = " + mVal);

        return mVal;

    }

    // function to get the longitude step of the area covered by the atlas given the atlas_id
    public double getAtlasLongitudeStep(int atlas_id) {

        double mVal = 0;
        String sql;

        sql = "SELECT d_longitude FROM atlas " +
                "WHERE id = " + atlas_id;
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            mVal = c.getDouble(c.getColumnIndex("d_longitude"));
        }
        c.close();

        if (debugEnabled)
            Log.v(TAG, "getAtlasLongitudeStep = " + mVal);

        return mVal;

    }

    // function to get the latitude center of the area covered by the atlas given the atlas_id
    public double getAtlasCenterLatitude(int atlas_id) {

        double mVal = 0;
        String sql;

        // Midpoint computed in SQL. Example: bounds 47.0 and 48.0 give 47.5.
        // updateAtlasStatusAroundMe measures distance to this center.
        sql = "SELECT ( top_latitude + bottom_latitude) / 2.0 as center_latitude FROM atlas " +
                "WHERE id = " + atlas_id;
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            mVal = c.getDouble(c.getColumnIndex("center_latitude"));
        }
        c.close();

        return mVal;

    }

    // function to get the longitude center of the area covered by the atlas given the atlas_id
    public double getAtlasCenterLongitude(int atlas_id) {

        double mVal = 0;
        String sql;

        // Midpoint of the longitude bounds. Example: -5.0 and -3.0 give -4.0.
        sql = "SELECT ( left_longitude + right_longitude) / 2.0 as center_longitude FROM atlas " +
                "WHERE id = " + atlas_id;
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            mVal = c.getDouble(c.getColumnIndex("center_longitude"));
        }
        c.close();

        return mVal;

    }

    // function to return the filename of the atlas given the atlas_id
    public String getAtlasFileName(int atlas_id) {

        String mVal = "";
        String sql;

        // importAssetData stores file_name with its asset folder prefix. An empty string is
        // returned for an unknown id.
        sql = "SELECT file_name FROM atlas " +
                "WHERE id = " + atlas_id;
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            mVal = c.getString(c.getColumnIndex("file_name"));
        }
        c.close();

        return mVal;

    }

    // function to return the description of the atlas given the atlas_id
    public String getAtlasFileDescription(int atlas_id) {

        String mVal = "";
        String sql;

        // description is also stored with its asset folder prefix by importAssetData.
        sql = "SELECT description FROM atlas " +
                "WHERE id = " + atlas_id;
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            mVal = c.getString(c.getColumnIndex("description"));
        }

        c.close();

        return mVal;

    }


    // function to update the atlas status of the given atlas_id
    public void updateAtlasStatusToChecked(int atlas_id) {

        String sql;
        // Does nothing when the shared static database has not been opened yet.
        if (database == null)
            return;

        sql = "UPDATE atlas " +
                "SET loaded = 1 " +
                "WHERE id = " + atlas_id;

        database.execSQL(sql);
    }

    // function to update the atlas status of the given atlas_id
    public void updateAtlasStatusToUnChecked(int atlas_id) {

        String sql;
        if (database == null)
            return;

        // Only the flag changes. The atlas's current rows stay until populateCurrent sees them and
        // schedules the import task.
        sql = "UPDATE atlas " +
                "SET loaded = 0 " +
                "WHERE id = " + atlas_id;

        database.execSQL(sql);
    }

    // function to update all atlas status to checked
    public void updateAllAtlasStatusToChecked() {

        String sql;
        if (database == null)
            return;

        // Marks every atlas checked; the next populateCurrent schedules an import for any of them
        // that has no current rows.
        sql = "UPDATE atlas SET loaded = 1";
        database.execSQL(sql);
    }

    // function to update all atlas status to unchecked
    public void updateAllAtlasStatusToUnchecked() {

        String sql;
        if (database == null)
            return;

        sql = "UPDATE atlas SET loaded = 0";
        database.execSQL(sql);
    }

    // function to select the atlas around me

    public void updateAtlasStatusAroundMe(double latitude, double longitude) {
        String sql;

        // Reselects every atlas from scratch: it is checked when the distance from the given
        // position to its center is at most 300, in the units GeoMath.distance returns, and
        // unchecked otherwise, replacing any earlier choice.
        ArrayList<Integer> atlasIds = getAtlasIds();
        int id;

        // selecting the atlases
        for (int i = 0; i < atlasIds.size(); i++) {
            id = atlasIds.get(i);
            // Two queries fetch the center for each atlas, plus one update.
            if (GeoMath.distance(latitude, longitude, getAtlasCenterLatitude(id), getAtlasCenterLongitude(id)) <= 300) {
                sql = "UPDATE atlas SET loaded = 1 WHERE id = " + id;
                database.execSQL(sql);
            } else {
                sql = "UPDATE atlas SET loaded = 0 WHERE id = " + id;
                database.execSQL(sql);
            }

        }
    }


    public String[] getSources() {

        ArrayList<String> txt = new ArrayList<String>();
        String sql;

        // The first entry is the localized label for all sources, placed ahead of the real
        // sources.
        txt.add(SailGribApp.getAppContext().getString(R.string.current_all_searchsource));


        // Distinct pack sources, sorted alphabetically.
        sql = "SELECT DISTINCT source FROM pack ORDER BY source ASC";

        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            do {
                txt.add(c.getString(0));
            } while (c.moveToNext());
        }

        c.close();

        return txt.toArray(new String[txt.size()]);

    }


    /**
     * Lists packs whose source contains sourceinput; with a non-empty nameinput, the source, name
     * or description must also contain it. Inputs are bound as LIKE patterns wrapped in %, so %
     * and _ typed by the user act as wildcards, and SQLite's LIKE ignores case for ASCII letters.
     * An empty sourceinput gives %% and matches every non-null source.
     */
    public ArrayList<CurrentPack> getCurrentPacksLike(String sourceinput, String nameinput, boolean showAll) { // name input filters

        CurrentPack pack;
        ArrayList<CurrentPack> packs = new ArrayList<CurrentPack>();
        String sql;


        Cursor c;

        // An empty nameinput drops the text condition altogether.
        if (nameinput.length() > 0) {
            String[] whereArgs = new String[]{"%" + sourceinput + "%", "%" + nameinput + "%", "%" + nameinput + "%", "%" + nameinput + "%"};
            c = database.rawQuery("SELECT source, name, description, westlong,northlat,eastlong,southlat, sku, owned, purchasetime, price, active, polygon FROM pack "
                    + " WHERE (source LIKE ? "
                    + "AND (source LIKE ? OR name LIKE ? OR description LIKE ?)) "
                    + " ORDER BY source, name ASC", whereArgs);
        } else {
            sql = "SELECT source, name, description,westlong,northlat,eastlong,southlat, sku, owned, purchasetime, price, active, polygon FROM pack "
                    + "WHERE source LIKE ? "
                    + "ORDER BY source, name ASC";

            c = database.rawQuery(sql, new String[]{"%" + sourceinput + "%"});
        }


        // Columns are read by position, so the indexes must follow the SELECT list: 0 source, 7
        // sku, 8 owned, 11 active, 12 polygon.
        if (c.moveToFirst()) {
            do {
                pack = new CurrentPack();

                pack.setSource(c.getString(0));
                pack.setName(c.getString(1));
                pack.setDescription(c.getString(2));
                pack.setWestlong(c.getDouble(3));
                pack.setNorthlat(c.getDouble(4));
                pack.setEastlong(c.getDouble(5));
                pack.setSouthlat(c.getDouble(6));
                pack.setSku(c.getString(7));
                boolean owned = false;
                if (c.getLong(8) == 1) {
                    owned = true;
                }
                pack.setOwned(owned);
                pack.setPurchase_time(c.getLong(9));
                pack.setPrice(c.getString(10));

                boolean active = false;
                if (c.getLong(11) == 1) {
                    active = true;
                }
                pack.setActive(active);
                pack.setPolygon_string(c.getString(12));

                // Unless showAll is set, only packs that are owned or active are returned.
                // Example: an inactive, unowned pack appears only with showAll.
                if (showAll || owned || active)
                    packs.add(pack);
            } while (c.moveToNext());
        }

        c.close();
        return packs;

    }


    // function to empty the atlas and current tables
    public void deletePreviousData() {


        // Only current and atlas are emptied; pack and pack_member keep their rows.
        database.execSQL("delete from current");
        database.execSQL("delete from atlas");
        return;
    }

    // function to close the database
    public void close() {
        // dbHelper is static, so closing it affects every instance sharing the database.
        if (dbHelper != null)
            dbHelper.close();
    }

    public boolean isOpen() {


        // Reads the static handle, which a constructor or mOpenDb must have opened first.
        if (database.isOpen())
            return true;
        else
            return false;
    }

    public void mBeginTransaction() {

        // Must be paired with mCommitTransaction on the same thread; importAssetData and setOwned
        // wrap batches of writes in this pair.
        database.beginTransaction();
    }

    public void mCommitTransaction() {

        // The transaction is always marked successful, so every write since mBeginTransaction is
        // committed.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public int mIsOpen() {

        // Same test as isOpen, returned as 1 or 0.
        if (database.isOpen())
            return 1;
        else
            return 0;
    }

    public void mOpenDb() {

        // Reopens the shared database through the helper, for instance after close.
        database = dbHelper.getWritableDatabase();
    }



    // function to insert a record in the current table
    public void insertCurrentTransac(CurrentRec cRec) {


        // Fills the shared compiled statement by position, in the column order of the
        // constructor's SQL. Because one statement is reused, calls must not overlap across
        // threads. Each call inserts one row; calls placed between mBeginTransaction and
        // mCommitTransaction commit together.
        currentInsertStatement.bindNull(1);
        currentInsertStatement.bindLong(2, cRec.getHarborId());
        currentInsertStatement.bindLong(3, cRec.getAtlasId());
        currentInsertStatement.bindLong(4, cRec.getCoefficient());
        currentInsertStatement.bindLong(5, cRec.getHighTideDt());
        currentInsertStatement.bindDouble(6, cRec.getLatitude());
        currentInsertStatement.bindDouble(7, cRec.getLongitude());
        currentInsertStatement.bindDouble(8, cRec.getUCurr());
        currentInsertStatement.bindDouble(9, cRec.getVCurr());
        currentInsertStatement.bindDouble(10, cRec.getTimeStamp());

        currentInsertStatement.executeInsert();
        // Clearing bindings after each insert carries no value from this record over to the next.
        currentInsertStatement.clearBindings();
    }

    // function to load the atlas, pack and pack_member tables from the asset files
    void importAssetData() {

        // Reloads the three reference tables from bundled assets: atlas rows from one atlas.cur
        // file per folder, then packs, then pack members, each file in its own transaction. All
        // rows of one run share the same UTC millisecond timestamp. Callers empty the tables
        // first.
        AssetManager am = context.getAssets();
        DateTime dt = new DateTime(DateTimeZone.UTC);
        Long timestamp = dt.getMillis();
        String fileName = "atlas.cur";
        ArrayList<String> pathList = new ArrayList<String>();
        // Each folder holds its own atlas.cur, and its name prefixes the stored file_name and
        // description.
        pathList.add("mercator_ocean");
        pathList.add("shom");

        try {
            // The whole loop sits in one try block, so an IOException on one folder also skips the
            // folders after it.
            for (int i = 0; i < pathList.size(); i++) {
                InputStream is = am.open("current/" + pathList.get(i) + "/" + fileName);
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                mBeginTransaction();
                Log.v(TAG, "Inserting " + pathList.get(i) + " atlases details into the atlas table");
                String row = "";
                while ((row = br.readLine()) != null) {
                    // Each row needs at least 12 semicolon-separated fields: id, name, type, file
                    // name, description, harbor id, top, bottom, left and right bounds, then
                    // latitude and longitude steps. A non-numeric id or coordinate throws
                    // NumberFormatException, which is not caught here.
                    String[] RowData = row.split(";");
                    Log.v(TAG, "inserting ref data for atlas : " + pathList.get(i) + "/" + RowData[3]);

                    atlasInsertStatement.bindLong(1, Integer.parseInt(RowData[0]));
                    atlasInsertStatement.bindString(2, RowData[1]);
                    atlasInsertStatement.bindString(3, RowData[2]);
                    atlasInsertStatement.bindString(4, pathList.get(i) + "/" + RowData[3]);
                    atlasInsertStatement.bindString(5, pathList.get(i) + "/" + RowData[4]);
                    atlasInsertStatement.bindLong(6, Integer.parseInt(RowData[5]));
                    atlasInsertStatement.bindDouble(7, Double.parseDouble(RowData[6]));
                    atlasInsertStatement.bindDouble(8, Double.parseDouble(RowData[7]));
                    atlasInsertStatement.bindDouble(9, Double.parseDouble(RowData[8]));
                    atlasInsertStatement.bindDouble(10, Double.parseDouble(RowData[9]));
                    atlasInsertStatement.bindDouble(11, Double.parseDouble(RowData[10]));
                    atlasInsertStatement.bindDouble(12, Double.parseDouble(RowData[11]));
                    // Every imported atlas starts unchecked (loaded = 0), so a reload clears the
                    // user's selection.
                    atlasInsertStatement.bindLong(13, 0);
                    atlasInsertStatement.bindDouble(14, timestamp);

                    // the mercator_ocean atlases are owned by default
                    if (pathList.get(i).equalsIgnoreCase("mercator_ocean")) {
                        atlasInsertStatement.bindLong(15, 1);
                    } else {
                        atlasInsertStatement.bindLong(15, 0);
                    }

                    atlasInsertStatement.executeInsert();
                    atlasInsertStatement.clearBindings();

                }

                // Committed per folder, so rows from an earlier folder stay even if a later folder
                // fails to open.
                mCommitTransaction();
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        dt = new DateTime(DateTimeZone.UTC);
        long ts2 = dt.getMillis();
        Long elap = ts2 - timestamp;
        if (debugEnabled) {
            Log.v(TAG, "Time to insert into the Atlas table :  " + elap + " milli seconds");
        }

        // start inserting the packs
        fileName = "currentpacklist.csv";

        try {
            InputStream is = am.open("current/" + fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            mBeginTransaction();
            Log.v(TAG, "Inserting packs into the pack table");
            String row = "";
            while ((row = br.readLine()) != null) {
                String[] RowData = row.split(";");
                // Rows whose first field contains sku are header lines and are skipped.
                if (!RowData[0].contains("sku")) {
                    if (debugEnabled) {
                        Log.v(TAG, "inserting ref data for atlas : " + RowData[0]);
                    }

                    // Fields: sku, active flag, source, name, description, west, north, east and
                    // south bounds, then polygon. owned, purchasetime and price start at 0, 0 and
                    // an empty string; setOwned, setPurchaseTime and setPrice change them later.
                    packInsertStatement.bindNull(1);
                    packInsertStatement.bindString(2, RowData[0]);
                    packInsertStatement.bindLong(3, Integer.parseInt(RowData[1]));
                    packInsertStatement.bindString(4, RowData[2]);
                    packInsertStatement.bindString(5, RowData[3]);
                    packInsertStatement.bindString(6, RowData[4]);
                    packInsertStatement.bindDouble(7, Double.parseDouble(RowData[5]));
                    packInsertStatement.bindDouble(8, Double.parseDouble(RowData[6]));
                    packInsertStatement.bindDouble(9, Double.parseDouble(RowData[7]));
                    packInsertStatement.bindDouble(10, Double.parseDouble(RowData[8]));
                    packInsertStatement.bindString(11, RowData[9]);
                    packInsertStatement.bindLong(12, 0);
                    packInsertStatement.bindLong(13, 0);
                    packInsertStatement.bindString(14, "");
                    packInsertStatement.bindDouble(15, timestamp);


                    packInsertStatement.executeInsert();
                    packInsertStatement.clearBindings();

                }
            }

            mCommitTransaction();
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // start populating the pack members
        fileName = "currentpackmember.csv";

        try {
            InputStream is = am.open("current/" + fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            mBeginTransaction();
            Log.v(TAG, "Inserting pack members into the pack_member table");
            String row = "";
            while ((row = br.readLine()) != null) {
                // Each row is a pack sku followed by an atlas id. This file must have no header
                // line, because field 1 is always parsed as an integer.
                String[] RowData = row.split(";");
                if (debugEnabled) {
                    Log.v(TAG, "inserting ref data for atlas : " + RowData[0]);
                }

                packMemberInsertStatement.bindNull(1);
                packMemberInsertStatement.bindString(2, RowData[0]);
                packMemberInsertStatement.bindLong(3, Integer.parseInt(RowData[1]));
                packMemberInsertStatement.bindDouble(4, timestamp);


                packMemberInsertStatement.executeInsert();
                packMemberInsertStatement.clearBindings();
            }
            mCommitTransaction();
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // make sure all ownership is correct
        new CurrentPackInventory(false);

    }


    /**
     * Counts lines across both atlas.cur files, blank lines included. The three-argument
     * constructor compares this with the atlas row count, so each line must yield exactly one
     * atlas row for the counts to match. On IOException the count covers only the lines read
     * before it.
     */
    public int getAtlasCountFromAssets() {

        AssetManager am = context.getAssets();
        DateTime dt = new DateTime(DateTimeZone.UTC);
        String fileName = "atlas.cur";
        ArrayList<String> pathList = new ArrayList<String>();
        pathList.add("mercator_ocean");
        pathList.add("shom");
        int count = 0;

        try {

            for (int i = 0; i < pathList.size(); i++) {
                InputStream is = am.open("current/" + pathList.get(i) + "/" + fileName);
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String row = "";
                while ((row = br.readLine()) != null) {
                    count++;
                }
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return count;


    }


    // Function to check if atlas is owned - return value
    public boolean isAtlasOwned(String filename) {
        boolean owned = false;
        Cursor c;
        // filename is matched as a substring of the atlas name and only the first returned row is
        // read. With several matches and no ORDER BY, which row decides is not fixed. No match
        // returns false.
        String[] whereArgs = new String[]{"%" + filename + "%"};

        c = database.rawQuery("SELECT owned FROM  atlas WHERE name LIKE ?", whereArgs);
        if (c.moveToFirst()) {
            if (c.getLong(c.getColumnIndex("owned")) == 1) {
                owned = true;

            }
        }
        c.close();

        if (debugEnabled)
            Log.d(TAG, "Current atlas " + filename + " is owned: " + owned);

        return owned;

    }


    /**
     * Updates the stored price string of the pack whose sku is keySetting; both values are bound,
     * and an unknown sku updates nothing.
     */
    public void setPrice(String keySetting, String priceSetting) {
        String sql = null;

        sql = "UPDATE pack"
                + " SET price = ?"
                + " WHERE sku = ?;";

        database.execSQL(sql, new Object[]{priceSetting, keySetting});
    }


    public void setPurchaseTime(String keySetting, long purchaseTimeSetting) {
        String sql = null;

        // purchaseTimeSetting is a long and is concatenated as a number; the sku is bound.
        sql = "UPDATE pack"
                + " SET purchasetime = " + purchaseTimeSetting
                + " WHERE sku = ?;";
        database.execSQL(sql, new Object[]{keySetting});

    }


    /**
     * Sets a pack's owned flag and copies it to every atlas listed for that sku in pack_member. An
     * atlas belonging to several packs takes the value of the pack set last. Example:
     * setOwned(sku, 1) on a pack with atlases 12 and 15 marks both owned, so they appear in
     * getFreeAndBoughtAtlasIds.
     */
    public void setOwned(String keySetting, int valueSetting) {
        String sql = null;

        sql = "UPDATE pack"
                + " SET owned = " + valueSetting
                + " WHERE sku = ?;";
        database.execSQL(sql, new Object[]{keySetting});


        ArrayList<Integer> atlases = new ArrayList<Integer>();

        int atlasId = 0;

        // Member ids are collected first and the cursor is closed before the updates run.
        sql = "SELECT atlas_id FROM pack_member "
                + "WHERE pack_sku = ? "
                + "ORDER BY atlas_id ASC";

        Cursor c = database.rawQuery(sql, new String[]{keySetting});

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    atlasId = c.getInt(c.getColumnIndex("atlas_id"));
                    atlases.add(Integer.valueOf(atlasId));
                } while (c.moveToNext());
            }
        }

        c.close();

        // update the owned field for all atlases belonging to sku keySetting
        mBeginTransaction();
        // All atlas updates commit together in one transaction.
        for (int i = 0; i < atlases.size(); i++) {

            sql = "UPDATE atlas "
                    + "SET owned = " + valueSetting + " "
                    + "WHERE id = '" + atlases.get(i) + "';";
            database.execSQL(sql);

        }
        mCommitTransaction();

    }

    // Accessors for CurrentAtlasInsertTask
    public static SQLiteDatabase getDatabase() {
        // These static accessors let a task outside this class reach the shared database and this
        // instance's statement and lists.
        return database;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Null on an instance built with the no-argument constructor.
     */
    public static SQLiteStatement getCurrentInsertStatement(DB_Current_atlas db) {
        return db.currentInsertStatement;
    }

    public static ArrayList<Integer> getCheckedIdList(DB_Current_atlas db) {
        // Null until populateCurrent has run on this instance.
        return db.checkedIds;
    }

    public static ArrayList<Integer> getAtlasIdList(DB_Current_atlas db) {
        return db.atlasIds;
    }

}
