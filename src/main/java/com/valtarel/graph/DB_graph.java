/*
 * Stores performance samples in one SQLite table, graph_points, and reads, counts and prunes them
 * by time window. The helper and the database handle are static, so every instance shares one
 * connection opened through the singleton OpenHelper. mOpenDb replaces that handle, and
 * insertPoint recompiles its cached insert statement when the handle has changed. Each query takes
 * the current time, subtracts the requested span, and embeds the resulting millisecond cutoff in
 * SQL that selects, counts or deletes rows on one side of it.
 */
package com.valtarel.graph;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DB_graph {

    private static final String logTag = DB_graph.class.getSimpleName();
    /**
     * Shared by all instances; set in the constructor and used by close and mOpenDb.
     */
    private static OpenHelper openHelper;
    /**
     * One handle for every instance; each constructor call or mOpenDb call overwrites it for all
     * of them.
     */
    private static SQLiteDatabase database;
    Context context;
    /**
     * Precompiled insert reused for every point; its bindings are cleared after each insert so no
     * value carries over to the next one.
     */
    private SQLiteStatement insertStatement;
    // The database object insertStatement was compiled against.
    private SQLiteDatabase insertStatementDb;
    /**
     * Sixteen placeholders in column order; insertPoint binds them by the same 1-based positions.
     */
    private static final String INSERT_SQL = "insert into graph_points (id, latitude, longitude, sog, cog, stw, ctw, tws, twd, twa, cs, cd, stw_eff, vmg_eff, polar, timestamp) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

    /**
     * Gets the process-wide helper, opens a writable database, and compiles the insert against it,
     * recording which handle it was compiled for.
     */
    public DB_graph(Context context) {


        this.context = context;
        DB_graph.openHelper = OpenHelper.getInstance(this.context);
        DB_graph.database = DB_graph.openHelper.getWritableDatabase();
        this.insertStatement = database.compileStatement(INSERT_SQL);
        this.insertStatementDb = database;
        insertStatement.clearBindings();

    }


    /**
     * Runs VACUUM only when the file size, in units of 1,000,000 bytes, is at least
     * triggerSize_Mo; for example, a 12,500,000-byte file gives 12.5, so a trigger of 10 runs it.
     * Returns true only after a completed vacuum, and a SQLiteException is logged and gives false.
     */
    public boolean vacuumDb(double triggerSize_Mo) {
        long startTime = System.currentTimeMillis();
        File db = this.context.getDatabasePath(database.getPath());
        double db_size_Mb = db.length() / 1000000.00;
        if (db_size_Mb < triggerSize_Mo) {
            Log.i(logTag, "Database Vacuum not run. Size " + String.format("%.1fMo", db_size_Mb) + " under the trigger size of " + triggerSize_Mo + "Mo");
            return false;
        } else {
            try {
                database.execSQL("VACUUM;");
                long endTime = System.currentTimeMillis();
                long exec_time = endTime - startTime;
                // The size is measured again after VACUUM, so the log can show the size before and
                // after.
                double new_db_size_Mb = db.length() / 1000000.00;
                Log.i(logTag, "Database Vacuum successfully ran in " + (exec_time) + " ms - Db size changed from " + String.format("%.1fMo", db_size_Mb) + " to " + String.format("%.1fMo", new_db_size_Mb));
                return true;
            } catch (SQLiteException e) {
                long endTime = System.currentTimeMillis();
                long exec_time = endTime - startTime;
                Log.i(logTag, "Database Vacuum failed after " + (exec_time) + " ms");
                return false;
            }
        }
    }

    /**
     * Removes every row but keeps the table and its index.
     */
    public void deletePreviousData() {
        database.execSQL("delete from graph_points");
    }

    /**
     * Closes the cached statement and then the shared helper, which also closes the handle that
     * every instance uses.
     */
    public void close() {
        insertStatement.close();
        if (DB_graph.openHelper != null)
            DB_graph.openHelper.close();
    }

    public boolean isOpen() {
        if (database.isOpen()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as isOpen, returned as 1 or 0.
     */
    public int mIsOpen() {
        if (database.isOpen()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Starts a transaction on the shared handle; mCommitTransaction is the only shown way to end
     * it.
     */
    public void mBeginTransaction() {
        database.beginTransaction();
    }

    /**
     * Marks the transaction successful before ending it, so every change made since
     * mBeginTransaction is committed.
     */
    public void mCommitTransaction() {
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Replaces the shared handle for all instances; insertPoint then sees a different handle and
     * recompiles its statement.
     */
    public void mOpenDb() {
        DB_graph.database = DB_graph.openHelper.getWritableDatabase();
    }

    public void insertPoint(GraphPoint pt) {
        // The statement belongs to the handle it was compiled on, so after the handle changes it
        // is closed and compiled again on the new one.
        if (insertStatementDb != database) {
            insertStatement.close();
            insertStatement = database.compileStatement(INSERT_SQL);
            insertStatementDb = database;
        }
        // Binding null to the INTEGER PRIMARY KEY AUTOINCREMENT column lets SQLite assign the next
        // id.
        insertStatement.bindNull(1); // id
        insertStatement.bindDouble(2, pt.getLatitude()); // latitude
        insertStatement.bindDouble(3, pt.getLongitude()); // longitude
        insertStatement.bindDouble(4, pt.getSog()); // sog
        insertStatement.bindDouble(5, pt.getCog()); // cog
        insertStatement.bindDouble(6, pt.getStw()); // stw
        insertStatement.bindDouble(7, pt.getCtw()); // ctw
        insertStatement.bindDouble(8, pt.getTws()); // tws
        insertStatement.bindDouble(9, pt.getTwd()); // twd
        insertStatement.bindDouble(10, pt.getTwa()); // twa
        insertStatement.bindDouble(11, pt.getCs()); // cs
        insertStatement.bindDouble(12, pt.getCd()); // cd
        insertStatement.bindDouble(13, pt.getStw_eff()); // stw_eff
        insertStatement.bindDouble(14, pt.getVmg_eff()); // vmg_eff
        insertStatement.bindString(15, pt.getPolar()); // polar
        // The stored timestamp is the time of the insert, not pt.getTimestamp(); every time-window
        // query filters on this value.
        insertStatement.bindLong(16, new DateTime().getMillis()); // timestamp

        insertStatement.executeInsert();
        // Clears the values so the next insert starts from empty bindings.
        insertStatement.clearBindings();
    }

    /**
     * Returns the points from the start of the local day ndays - 1 days back up to now, oldest
     * first. For ndays = 1 the cutoff is today's local midnight, and for ndays = 3 it is midnight
     * two days ago.
     */
    public ArrayList<GraphPoint> getPerformancePoints(int ndays) {
        ArrayList<GraphPoint> points_list = new ArrayList<>();

        DateTimeZone timeZone = DateTimeZone.getDefault();
        DateTime now = new DateTime(timeZone);
        // withZone changes only the display zone and not the instant, so getMillis gives the same
        // epoch value that insertPoint stores.
        long since_timestamp_ms = now.withTimeAtStartOfDay().plusDays(-ndays + 1).withZone(DateTimeZone.UTC).getMillis();

        String query = "SELECT latitude, longitude,sog,cog,stw,ctw,tws,twd,twa,cs,cd,stw_eff,vmg_eff,polar,timestamp FROM graph_points" +
                " WHERE timestamp >=" + since_timestamp_ms +
                " ORDER BY timestamp ASC";

        Cursor cursor = DB_graph.database.rawQuery(query,
                null); // no args
        // moveToFirst is false on an empty result, so the method then returns an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            // index stays 0, so the offsets below must follow the SELECT column order; changing
            // that list means changing these offsets too.
            int index = 0;
            while (!cursor.isAfterLast()) {

                GraphPoint p = new GraphPoint();
                p.setLatitude(cursor.getFloat(index));
                p.setLongitude(cursor.getFloat(index + 1));
                p.setSog(cursor.getFloat(index + 2));
                p.setCog(cursor.getFloat(index + 3));
                p.setStw(cursor.getFloat(index + 4));
                p.setCtw(cursor.getFloat(index + 5));
                p.setTws(cursor.getFloat(index + 6));
                p.setTwd(cursor.getFloat(index + 7));
                p.setTwa(cursor.getFloat(index + 8));
                p.setCs(cursor.getFloat(index + 9));
                p.setCd(cursor.getFloat(index + 10));
                p.setStw_eff(cursor.getFloat(index + 11));
                p.setVmg_eff(cursor.getFloat(index + 12));
                p.setPolar(cursor.getString(index + 13));
                // Replaces the creation time set by the GraphPoint constructor with the stored
                // insert time.
                p.setTimestamp(cursor.getLong(index + 14));

                points_list.add(p);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return points_list;
    }

    /**
     * Same read as getPerformancePoints, but over a rolling window: the cutoff is now minus
     * (nminutes - 1) minutes. For example, nminutes = 10 keeps the last nine minutes, and nminutes
     * = 1 starts at the current instant.
     */
    public ArrayList<GraphPoint> getPerformancePointsMinutes(int nminutes) {
        ArrayList<GraphPoint> points_list = new ArrayList<>();

        DateTimeZone timeZone = DateTimeZone.getDefault();
        DateTime now = new DateTime(timeZone);
        Long since_timestamp_ms = now.plusMinutes(-nminutes + 1).withZone(DateTimeZone.UTC).getMillis();

        // A separate count query runs only for this debug log; it reads the clock again, so its
        // number can differ from the size of the returned list.
        Log.d(logTag, "points count " + nminutes + " " + getPerformancePointsMinutesCount(nminutes));

        String query = "SELECT latitude, longitude,sog,cog,stw,ctw,tws,twd,twa,cs,cd,stw_eff,vmg_eff,polar,timestamp FROM graph_points" +
                " WHERE timestamp >=" + since_timestamp_ms +
                " ORDER BY timestamp ASC";

        Cursor cursor = DB_graph.database.rawQuery(query,
                null); // no args
        if (cursor != null && cursor.moveToFirst()) {
            int index = 0;
            while (!cursor.isAfterLast()) {

                GraphPoint p = new GraphPoint();
                p.setLatitude(cursor.getFloat(index));
                p.setLongitude(cursor.getFloat(index + 1));
                p.setSog(cursor.getFloat(index + 2));
                p.setCog(cursor.getFloat(index + 3));
                p.setStw(cursor.getFloat(index + 4));
                p.setCtw(cursor.getFloat(index + 5));
                p.setTws(cursor.getFloat(index + 6));
                p.setTwd(cursor.getFloat(index + 7));
                p.setTwa(cursor.getFloat(index + 8));
                p.setCs(cursor.getFloat(index + 9));
                p.setCd(cursor.getFloat(index + 10));
                p.setStw_eff(cursor.getFloat(index + 11));
                p.setVmg_eff(cursor.getFloat(index + 12));
                p.setPolar(cursor.getString(index + 13));
                p.setTimestamp(cursor.getLong(index + 14));

                points_list.add(p);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return points_list;
    }

    /**
     * Counts the rows at or after the same rolling cutoff used by getPerformancePointsMinutes;
     * count(latitude) skips rows whose latitude is NULL.
     */
    public int getPerformancePointsMinutesCount(int nminutes) {

        DateTimeZone timeZone = DateTimeZone.getDefault();
        DateTime now = new DateTime(timeZone);
        Long since_timestamp_ms = now.plusMinutes(-nminutes + 1).withZone(DateTimeZone.UTC).getMillis();

        String query = "SELECT count(latitude)as points_count FROM graph_points" +
                " WHERE timestamp >=" + since_timestamp_ms;

        Cursor cursor = DB_graph.database.rawQuery(query,
                null); // no args
        int points_count = 0;
        if (cursor != null && cursor.moveToFirst()) { // single result row
            // getColumnIndex finds the aliased count column by its name.
            points_count = cursor.getInt(cursor.getColumnIndex("points_count"));
        }
        cursor.close();
        return points_count;
    }

    /**
     * Counts the rows strictly before the rolling cutoff; the strict < is the complement of the >=
     * in getPerformancePointsMinutesCount, so for the same cutoff no row is counted by both.
     */
    public int getPerformancePointsMinutesCountReversed(int nminutes) {

        DateTimeZone timeZone = DateTimeZone.getDefault();
        DateTime now = new DateTime(timeZone);
        Long since_timestamp_ms = now.plusMinutes(-nminutes + 1).withZone(DateTimeZone.UTC).getMillis();

        String query = "SELECT count(latitude)as points_count FROM graph_points" +
                " WHERE timestamp <" + since_timestamp_ms;

        Cursor cursor = DB_graph.database.rawQuery(query,
                null); // no args
        int points_count = 0;
        if (cursor != null && cursor.moveToFirst()) { // single result row
            points_count = cursor.getInt(cursor.getColumnIndex("points_count"));
        }
        cursor.close();
        return points_count;
    }

    /**
     * Counts every row, whatever its timestamp.
     */
    public int getPerformancePointsCount() {

        String query = "SELECT count(latitude)as points_count FROM graph_points";

        Cursor cursor = DB_graph.database.rawQuery(query, null); // no args
        int points_count = 0;
        if (cursor != null && cursor.moveToFirst()) { // single result row
            points_count = cursor.getInt(cursor.getColumnIndex("points_count"));
        }
        cursor.close();
        return points_count;
    }

    /**
     * Newest stored insert time in milliseconds; the value stays 0 only if the cursor gives no
     * row.
     */
    public long getMaxTimestamp() {
        String query = "SELECT max(timestamp)as max_timestamp FROM graph_points";

        Cursor cursor = DB_graph.database.rawQuery(query, null); // no args
        long maxtimestamp = 0;
        if (cursor != null && cursor.moveToFirst()) { // single result row
            maxtimestamp = cursor.getLong(cursor.getColumnIndex("max_timestamp"));
        }
        cursor.close();
        return maxtimestamp;
    }

    /**
     * Reports whether the column named by param has a non-zero sum over the rolling window; param
     * is placed in the SQL text as is, so it must be a column name. Values that are all 0 give
     * false, and so do values that cancel out, such as 5 and -5.
     */
    public boolean isParameterAvailable(String param, int nminutes) {
        DateTimeZone timeZone = DateTimeZone.getDefault();
        DateTime now = new DateTime(timeZone);
        Long since_timestamp_ms = now.plusMinutes(-nminutes + 1).withZone(DateTimeZone.UTC).getMillis();

        String query = "SELECT sum(" + param + ") as sum_parameter FROM graph_points" +
                " WHERE timestamp >=" + since_timestamp_ms;
        Cursor cursor = DB_graph.database.rawQuery(query, null); // no args
        float sum_parameter = 0;
        if (cursor != null && cursor.moveToFirst()) { // single result row
            sum_parameter = cursor.getFloat(cursor.getColumnIndex("sum_parameter"));
        }
        if (cursor != null) {
            cursor.close();
        }
        // abs lets a negative sum count as available.
        return Math.abs(sum_parameter) > 0;
    }

    /**
     * Deletes the rows at or before now minus (days - 1) days, measured from the current time
     * rather than from midnight. For example, days = 1 deletes everything up to now, and days = 2
     * deletes rows 24 hours old or older.
     */
    public void deletePreviousDays(int days) {
        DateTimeZone timeZone = DateTimeZone.getDefault();
        DateTime now = new DateTime(timeZone);

        long limit_timestamp_ms = now.plusDays(-days + 1).withZone(DateTimeZone.UTC).getMillis();
        String query = "DELETE  from graph_points WHERE timestamp <=" + limit_timestamp_ms;
        DB_graph.database.execSQL(query);

    }

    /**
     * Same rule in hours: hours = 3 removes rows stamped at or before two hours ago.
     */
    public void deletePreviousHours(int hours) {
        DateTimeZone timeZone = DateTimeZone.getDefault();
        DateTime now = new DateTime(timeZone);
        long limit_timestamp_ms = now.plusHours(-hours + 1).withZone(DateTimeZone.UTC).getMillis();
        String query = "DELETE  from graph_points WHERE timestamp <=" + limit_timestamp_ms;
        DB_graph.database.execSQL(query);

    }

    /**
     * Counts what deletePreviousMinutes would remove for the same argument at the same instant;
     * for example, minutes = 5 counts rows stamped at or before four minutes ago.
     */
    public int getDeletePreviousMinutesCount(int minutes) {


        // Epoch milliseconds do not depend on the zone, so this default-zone DateTime gives the
        // same kind of cutoff as the UTC conversions used above.
        DateTime limit_timestamp = new DateTime();
        String query = "SELECT count(latitude)as points_count FROM graph_points" +
                " WHERE timestamp <=" + limit_timestamp.plusMinutes(-minutes + 1).getMillis();
        Cursor cursor = DB_graph.database.rawQuery(query, null); // no args

        int points_count = 0;
        if (cursor != null && cursor.moveToFirst()) { // single result row
            points_count = cursor.getInt(cursor.getColumnIndex("points_count"));
        }
        cursor.close();
        return points_count;
    }

    /**
     * Deletes the rows at or before now minus (minutes - 1) minutes.
     */
    public void deletePreviousMinutes(int minutes) {
        DateTime limit_timestamp = new DateTime();
        String query = "DELETE  from graph_points WHERE timestamp <=" + limit_timestamp.plusMinutes(-minutes + 1).getMillis();
        DB_graph.database.execSQL(query);

    }

    /**
     * Opens the SQlite database.
     */
    public static class OpenHelper extends SQLiteOpenHelper {

        /**
         * The single instance of the OpenHelper
         */
        private static OpenHelper instance;
        /**
         * Creates a singleton instance;
         *
         * @param context
         * @return the single instance of the OpenHelper
         */
        public static OpenHelper getInstance(Context context)
        {
            // Built from the application context, so the single helper does not keep the caller's
            // own context alive.
            if(instance == null) {
                instance =new OpenHelper(context.getApplicationContext());
            }
            return instance;
        }

        private OpenHelper(Context context) {
            // Schema version 11; a database stored with a lower version triggers onUpgrade, which
            // discards all stored points.
            super(context, "sailgrib_performance.db", null, 11);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The declared type LONG gives timestamp NUMERIC affinity in SQLite, so the
            // millisecond values are stored as integers.
            db.execSQL("CREATE TABLE graph_points (id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL, longitude REAL, sog REAL, cog REAL, stw REAL, ctw REAL, tws REAL, twd REAL, twa REAL, cs REAL, cd REAL, stw_eff REAL, vmg_eff REAL, polar STRING, timestamp LONG);");
            // The index on timestamp serves the range filters and the ORDER BY used by the
            // time-window queries.
            db.execSQL("CREATE INDEX timpestamp_idx ON graph_points (timestamp);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drop the table on version change and recreate it
            db.execSQL("DROP TABLE IF EXISTS graph_points;");
            // Calling onCreate re-adds the timestamp index as well as the table.
            onCreate(db);
        }
    }
}
