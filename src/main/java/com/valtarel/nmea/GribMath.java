/*
 * Looks up wind and sea-current vectors for a position and time from GRIB files. The constructor
 * reads file locations from shared preferences and starts background load tasks. Until the
 * GribFile fields are assigned through the static setters, getWindGrib and getCurrentGrib return a
 * zero array. Each lookup asks a database for the GRIB times just before and after the requested
 * time, maps each time and component type to a record id, reads those four records from the
 * GribFile and passes them to Wind.getWind or Current.getCurrent. Component types uogrd and vogrd
 * go to the current database; ugrd and vgrd go to the wind database.
 */
package com.valtarel.nmea;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.Current;
import com.valtarel.paid.DB_current;
import com.valtarel.paid.DB_wind;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.Wind;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.NoValidGribException;
import net.sourceforge.jgrib.NotSupportedException;

import unnamed.CurrentGribLoadTask;
import unnamed.WindGribLoadTask;

public class GribMath {

    private static final String TAG = GribMath.class.getSimpleName();
    /**
     * Both databases are static, so every GribMath instance queries the same two objects; each
     * lookup method below returns its empty result when the matching one is null.
     */
    private static DB_wind db = new DB_wind(false);
    private static DB_current db_current = new DB_current(false);

    private GribFile currentGribFile;
    private GribFile windGribFile;
    private boolean ready = false;
    private String windFileName;
    private String currentFilePath;
    private Context context = SailGribApp.getAppContext();
    /**
     * These preference values are read once, when the object is built, so later changes to
     * grib_current or is_vr only take effect for a new GribMath.
     */
    private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private boolean currentEnabled = prefs.getBoolean("grib_current", false);
    private boolean vrMode = prefs.getBoolean("is_vr", false);

    public GribMath() {
        try {
            // The wind preference holds a full path used as it stands; if it names no existing
            // file, nothing is loaded and only a warning is logged.
            windFileName = prefs.getString("wind_gribfile_name", "");
            File f = new File(windFileName);
            // Loading runs in the background, so the constructor returns before windGribFile is
            // set and early lookups get zeros.
            if (f.exists()) new WindGribLoadTask(this).execute(windFileName);
            else Log.w(TAG, "Wind grib file does not exist: " + windFileName);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        if (currentEnabled) {
            // Unlike the wind path, the current path is assembled from the external storage root,
            // the configured GRIB directory (default download) and the stored file name.
            currentFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + '/' + prefs.getString("my_grib_directory", "download") + '/'
                    + prefs.getString("grib_current_file", "");
            File f = new File(currentFilePath);
            if (f.exists()) new CurrentGribLoadTask(this).execute(currentFilePath);
            else Log.w(TAG, "Current grib file does not exist: " + currentFilePath);
        }
    }


    public double[] getWindGrib(double glat, double lon, long datetime) {
        // Every failure case (file not loaded yet, a missing record at either time bound, or any
        // exception) yields these same four zeros.
        double[] wind = {0, 0, 0, 0};
        if (windGribFile == null) return wind; // windGribFile is loaded asynchronously
        try {
            // Both bounds are looked up with ugrd times, and the vgrd records are then fetched at
            // those same times, so the u and v grids must share timestamps.
            long prevgribtime = getPrevGribTime(datetime, "ugrd");
            long nextgribtime = getNextGribTime(datetime, "ugrd");
            GribRecord wgr_prev_u = getGribRecord(windGribFile, prevgribtime, "ugrd");
            GribRecord wgr_prev_v = getGribRecord(windGribFile, prevgribtime, "vgrd");
            GribRecord wgr_next_u = getGribRecord(windGribFile, nextgribtime, "ugrd");
            GribRecord wgr_next_v = getGribRecord(windGribFile, nextgribtime, "vgrd");

            if (wgr_prev_u == null || wgr_prev_v == null) {
                return wind;
            }
            if (wgr_next_u == null || wgr_next_v == null) {
                return wind;
            }
            // The query point, both time bounds, the four records and vrMode go to Wind.getWind,
            // whose array replaces the zero fallback.
            wind = Wind.getWind(glat, lon, datetime, prevgribtime, nextgribtime,
                    wgr_prev_u, wgr_prev_v, wgr_next_u, wgr_next_v, 100., this.vrMode);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return wind;
    }


    public double[] getCurrentGrib(double glat, double lon, long datetime) {
        double[] current = {0, 0, 0, 0};
        if (currentGribFile == null) return current; // currentGribFile is loaded asynchronously
        // Checked as well as the file, so a current file assigned while the preference was off at
        // construction still yields zeros.
        if (currentEnabled) {
            try {
                long prevgribtime = getPrevGribTime(datetime, "uogrd");
                long nextgribtime = getNextGribTime(datetime, "uogrd");
                // a file with only 2 records may have no next time: reuse the previous one
                if (currentGribFile.getRecordCount() == 2 && nextgribtime == 0)
                    nextgribtime = prevgribtime;
                // A zero from either lookup means there is no bracketing time, and zeros are
                // returned. Example: a file with u and v at one time only gives prev > 0 and next
                // = 0, which the step above turns into next = prev.
                if (prevgribtime > 0 && nextgribtime > 0) {
                    GribRecord cgr_prev_u = getGribRecord(currentGribFile, prevgribtime, "uogrd");
                    GribRecord cgr_prev_v = getGribRecord(currentGribFile, prevgribtime, "vogrd");
                    GribRecord cgr_next_u = getGribRecord(currentGribFile, nextgribtime, "uogrd");
                    GribRecord cgr_next_v = getGribRecord(currentGribFile, nextgribtime, "vogrd");
                    // Unlike the wind call, Current.getCurrent also receives the current file
                    // path; any exception it throws is logged and the zero array is returned.
                    current = Current.getCurrent(this.currentFilePath, glat, lon, datetime, prevgribtime, nextgribtime,
                            cgr_prev_u, cgr_prev_v, cgr_next_u, cgr_next_v);
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
        return current;
    }


    /**
     * Works in two steps. The database first maps (time, type) to a row whose id column is used as
     * the record number in the GribFile, and then that record is read. An id of 0 counts as not
     * found: no read is attempted and null is returned. Read failures, including OutOfMemoryError,
     * are logged and also give null.
     */
    public GribRecord getGribRecord(GribFile gf, long grib_time, String record_type) {
        GribRecord gr = null;
        // first need to get the id of the record
        Cursor cursor;
        int id = 0;
        if (record_type.equals("uogrd") || record_type.equals("vogrd")) {
            if (db_current == null) return gr;
            cursor = db_current.getRecordIdForTypeDatetimenr(grib_time, record_type);
        } else {
            if (db == null) return gr;
            cursor = db.getRecordIdForTypeDatetimenr(grib_time, record_type);
        }
        // Only the first row is used if the query returns several.
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        if (id != 0) {
            try {
                gr = gf.getRecord(id);
            } catch (NoSuchElementException e) {
                Log.e(TAG, "NoSuchElementException: " + e.getMessage(), e);
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e.getMessage(), e);
            } catch (NoValidGribException e) {
                Log.e(TAG, "NoValidGribException: " + e.getMessage(), e);
            } catch (NotSupportedException e) {
                Log.e(TAG, "NotSupportedException: " + e.getMessage(), e);
            } catch (NullPointerException e) {
                Log.e(TAG, "NullPointerException: " + e.getMessage(), e);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "OutOfMemoryError: " + e.getMessage(), e);
            }
        }
        return gr;
    }

    public long getPrevGribTime(long time, String record_type) {
        // returns the timestamp of the previous grib record for the given time, or 0
        Cursor cursor;
        long gt = 0;
        if (record_type.equals("uogrd") || record_type.equals("vogrd")) {
            if (db_current == null) return gt;
            // Current lookups always query by uogrd, whatever type is passed, so vogrd shares the
            // uogrd time axis.
            cursor = db_current.getPreviousGribTimeforDateTime(time, "uogrd");
        } else {
            if (db == null) return gt;
            cursor = db.getPreviousGribTimeforDateTime(time, record_type);
        }
        if (cursor.moveToFirst()) {
            // With no matching row, gt stays 0, which callers treat as no time available.
            gt = cursor.getLong(cursor.getColumnIndex("prevgribtime"));
        }
        cursor.close();
        return gt;
    }

    public long getNextGribTime(long time, String record_type) {
        // returns the timestamp of the next grib record for the given time, or 0
        Cursor cursor = null;
        long gt = 0;
        if (record_type.equals("ugrd")) {
            if (db == null) return gt;
            cursor = db.getNextGribTimeforDateTime(time, "ugrd");
        } else if (record_type.equals("vgrd")) {
            if (db == null) return gt;
            // vgrd is also resolved through ugrd times, so both wind components share one time
            // axis.
            cursor = db.getNextGribTimeforDateTime(time, "ugrd");
        } else if (record_type.equals("uogrd") || record_type.equals("vogrd")) {
            if (db_current == null) return gt;
            cursor = db_current.getNextGribTimeforDateTime(time, "uogrd");
        }
        if (cursor.moveToFirst()) {
            gt = cursor.getLong(cursor.getColumnIndex("nextgribtime"));
        }
        cursor.close();
        return gt;
    }

    /**
     * Returns null instead of throwing when the file cannot be opened or parsed, or when memory
     * runs out.
     */
    public GribFile readGribFile(String filepath) {
        GribFile gf = null;
        try {
            gf = new GribFile(filepath);
            Log.v(TAG, " Loaded grib file " + filepath);
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage(), e);
        } catch (NotSupportedException e) {
            Log.e(TAG, "NotSupportedException: " + e.getMessage(), e);
        } catch (NoValidGribException e) {
            Log.e(TAG, "NoValidGribException: " + e.getMessage(), e);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError: " + e.getMessage(), e);
        }
        return gf;
    }

    /**
     * Only the wind database is consulted; if it is null, a warning is logged and false is
     * returned.
     */
    public boolean isTypeIn(String type) {
        if (db != null) return db.isTypeIn(type);
        Log.w(TAG, "db== null ");
        return false;
    }


    /**
     * Test if a position (lat, lon) is located within the boundaries of a GribRecord.
     *
     * @param lat: double
     * @param lon: double
     * @param gr:  GribRecord
     * @return boolean
     */
    public boolean isGeoPointInGribFile(double lat, double lon, GribRecord gr) {
        double latgr1 = gr.getGDS().getGridLat1(); //latitude of la1
        double latgr2 = gr.getGDS().getGridLat2(); //latitude of la2
        double lmingr1 = gr.getGDS().getGridLon1(); //longitude of first grid point (can be negative)
        double lmingr2 = gr.getGDS().getGridLon2(); //longitude of last grid point (can be negative)
        // Grid crossing the antimeridian in signed degrees, e.g. lon1 170 and lon2 -170: the range
        // becomes 170..190, and a query of -175 becomes 185, which is inside.
        if (lmingr1 > 0 && lmingr2 < 0) {
            lmingr2 += 360;
            if (lon < 0) lon += 360;
        }
        // Grid already in 0..360 that spans 180, e.g. 170..190: a negative query such as -175 is
        // moved to 185.
        if (lmingr1 < 180 && lmingr2 > 180) if (lon < 0) lon += 360;
        // Grid wrapping through 0 in 0..360 terms, e.g. 350..10: the start moves to -10, giving
        // -10..10, which covers a query of 5.
        if (lmingr1 > 180 && lmingr2 < 180) lmingr1 -= 360;
        // Grid lying wholly east of 180, e.g. 200..300: for a negative query the grid shifts to
        // -160..-60, so -100 tests inside.
        if (lmingr1 > 180 && lmingr2 > 180) {
            if (lon < 0) {
                lmingr1 -= 360;
                lmingr2 -= 360;
            }
        }
        // Grid extending past 360, e.g. 350..370: a query of 5 becomes 365 and falls inside.
        if (lmingr1 < 360 && lmingr2 > 360) if (lon < 360) lon += 360;
        // Taking min and max makes the test independent of the grid's scan direction on either
        // axis.
        double minLegLat = Math.min(latgr1, latgr2);
        double maxLegLat = Math.max(latgr1, latgr2);
        double minLegLon = Math.min(lmingr1, lmingr2);
        double maxLegLon = Math.max(lmingr1, lmingr2);
        return ((lat >= minLegLat && lat <= maxLegLat) &&
                (lon >= minLegLon && lon <= maxLegLon));
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * These static accessors take the instance and expose private state to other classes.
     * Assigning windGribFile here is what makes getWindGrib start returning data.
     */
    public static GribFile setWindGribFile(GribMath $this, GribFile windGribFile) {
        $this.windGribFile = windGribFile;
        return windGribFile;
    }

    public static boolean isReady(GribMath $this) {
        return $this.ready;
    }

    public static String getWindFileName(GribMath $this) {
        return $this.windFileName;
    }

    /**
     * Assigning this enables getCurrentGrib, provided grib_current was on when this object was
     * built.
     */
    public static GribFile setCurrentGribFile(GribMath $this, GribFile currentGribFile) {
        $this.currentGribFile = currentGribFile;
        return currentGribFile;
    }

    public static String getCurrentFilePath(GribMath $this) {
        return $this.currentFilePath;
    }
}
