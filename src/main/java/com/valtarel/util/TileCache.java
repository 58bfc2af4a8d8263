/*
 * Reports on osmdroid's SQLite tile cache, the file "cache.db" in the configured tile cache
 * directory: its file size, its tile counts in total, per provider and expired, and the average
 * tile expiry. It also joins these figures into multi-line diagnostic strings. Each query method
 * opens the database on its own, runs a single count or average query, and closes it. The info
 * methods call several of these in turn, so one info string opens several connections. Only
 * getStorageSize loads the osmdroid Configuration from the default shared preferences; the other
 * methods use whatever path Configuration already holds.
 */
package com.valtarel.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.SailGribApp;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.SqlTileWriter;

public class TileCache {
    private final static String logTag = TileCache.class.getSimpleName();

    /**
     * Returns the cache file length in bytes, or -1 when the file does not exist.
     */
    public static long getStorageSize() {
        Context context = SailGribApp.getAppContext();
        // Loads the preference-backed configuration so that the tile cache path resolves to the
        // user's setting before the file is located.
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));

        File f = new File(Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath() + File.separator + "cache.db");

        if (Build.VERSION.SDK_INT >= 9
                && f.exists())
            return f.length();
        else
            return -1;
    }

    public static String getStorageSizeInfo() {
        return TileCache.readableFileSize(getStorageSize());
    }

    /**
     * Picks the largest power of 1024 that fits and shows one optional decimal. For example, 1536
     * gives log10(1536)/log10(1024) ≈ 1.06, so the group is 1 and 1536/1024 = 1.5, which yields
     * "1.5 kB". Any size of zero or less, including the -1 from getStorageSize, yields "0".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    public static String getStorageInfo() {
        String media = ("mounted".equals(Environment.getExternalStorageState()) ? "Mounted" : "Not Available");
        String cache = getStorageSizeInfo();
        return "Storage info" + "\nMedia state: " + media + "\nCache size: " + cache;
    }

    /**
     * Counts the tiles whose expires value is earlier than the current epoch time in milliseconds;
     * a query failure is logged and 0 is returned.
     */
    public static long getRowCountExpired() {

        long result = 0;
        SqlTileWriter sqlTileWriter = new SqlTileWriter();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath() + File.separator + "cache.db"), null);

        try {
            Cursor cur = db.rawQuery("select count(*) from tiles where expires < '" + System.currentTimeMillis() + "'", null);
            if (cur.moveToFirst()) {
                result = cur.getLong(0);
            }
            cur.close();
        } catch (Throwable e) {
            Log.e(logTag, "Unable to query for expired tiles", e);
        }
        db.close();
        return result;
    }

    /**
     * Counts every row in the tiles table; a query failure is logged and 0 is returned.
     */
    public static long getRowCount() {
        long result = 0;
        SqlTileWriter sqlTileWriter = new SqlTileWriter();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath() + File.separator + "cache.db"), null);

        if (db == null)
            return result;
        try {
            Cursor cur = db.rawQuery("select count(*) from tiles", null);
            if (cur.moveToFirst()) {
                result = cur.getLong(0);
            }
            cur.close();
        } catch (Throwable e) {
            Log.e(logTag, "Unable to query for tiles", e);
        }
        db.close();

        return result;
    }

    /**
     * A null provider counts all tiles, and any other value counts only the rows whose provider
     * column matches it.
     */
    public static long getRowCount(String provider) {
        long result = 0;
        SqlTileWriter sqlTileWriter = new SqlTileWriter();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath() + File.separator + "cache.db"), null);

        if (db == null) {
            return result;
        }

        try {
            Cursor cur;
            if (provider == null) {
                cur = db.rawQuery("select count(*) from tiles", null);
            } else {
                cur = db.rawQuery("select count(*) from tiles where provider=?", new String[]{provider});
            }
            if (cur.moveToFirst()) {
                result = cur.getLong(0);
            }
            cur.close();
        } catch (Throwable e) {
            Log.e(logTag, "Unable to query for row count " + provider, e);
            db.close();
            return 0;
        }
        db.close();
        return result;
    }

    /**
     * Returns the mean of the expires column as epoch milliseconds; the average is truncated to a
     * long by getLong.
     */
    public static long getAverageTileExpiry() {
        long result = 0;
        SqlTileWriter sqlTileWriter = new SqlTileWriter();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath() + File.separator + "cache.db"), null);
        if (db == null)
            return 0;
        try {
            Cursor cur = db.rawQuery("select avg(expires) as avgExpiry from tiles", null);
            if (cur.moveToFirst()) {
                result = cur.getLong(0);
            }
            cur.close();
        } catch (Throwable e) {
            Log.e(logTag, "Unable to query for avg expiry", e);
        }
        db.close();
        return result;
    }

    public static String getAverageTileExpiryInfo() {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");

        // Checks the row count first, so an empty cache shows "N/A" rather than a formatted date.
        return (getRowCount() > 0 ? df.format(getAverageTileExpiry()) : "N/A");
    }

    public static String getSQLCacheInfo() {
        return "SQL CacheInfo\nOsmdroid tile cache path: " + Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath() + "\n"
                + "Tile count: " + getRowCount() + "\n"
                + "Avg tile expiry: " + getAverageTileExpiryInfo() + "\n"
                + "Tile count expired: " + getRowCountExpired();
    }

    /**
     * Produces one "provider: count" line per distinct provider after a "Tile sources" header.
     */
    public static String getSourcesInfo() {
        String output = "Tile sources" + "\n";
        SqlTileWriter sqlTileWriter = new SqlTileWriter();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath() + File.separator + "cache.db"), null);
        if (db == null)
            return "N/A";

        if (db != null) {
            Cursor c = db.rawQuery("select distinct (provider) from tiles", null);

            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndex("provider"));
                // Each getRowCount call opens its own connection while this cursor and database
                // are still open.
                output += name + ": " + getRowCount(name) + "\n";
            }
            c.close();
            db.close();
        }
        return output;
    }


    public static String getOSMdroidInfo() {
        return "Osmdroid info" + "\nVersion: 5.6.5 release";
    }

}
