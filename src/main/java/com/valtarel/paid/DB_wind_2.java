/*
 * Keeps one metadata row per GRIB record in a single SQLite table named records, and answers
 * lookups by time and by type over it. A constructor takes the shared OpenHelper singleton and the
 * writable database. Both are held in static fields, so every instance uses the same connection,
 * while each instance has its own compiled insert statement. insert() reads a record's type, time
 * and grid size, moves the time and sets a precipitation divisor according to the source name,
 * builds a localized display string and binds eight columns. The query methods treat datetimenr as
 * UTC epoch milliseconds. Methods that return a Cursor leave closing it to the caller, while
 * methods that return plain values close their own.
 */
package com.valtarel.paid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.GribRecordGDS;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.GribVariableShort;

public class DB_wind_2
{
    private static final String TAG = "DB_wind_2";
    private static Logger	logger	= Logger.getLogger(DB_wind_2.class);
    Context context;
    /**
     * Only set by a constructor that compiles it; insert() uses it, so insert needs an instance
     * that built it.
     */
    private SQLiteStatement insertStatement;
    /**
     * Static, so a new instance replaces the helper and database for every existing instance.
     */
    private static OpenHelper openHelper = null;

    private static SQLiteDatabase database;

    // constructor
    public DB_wind_2(Context context)
    {
        this.context = context;
        openHelper = OpenHelper.getInstance(this.context);
        database = openHelper.getWritableDatabase();

        // The eight placeholders follow the column order used by the bind indexes 1 to 8 in
        // insert().
        this.insertStatement = database.compileStatement("insert into records (id, type, datetime, datetimenr, unit,divisor, nx, ny) values (?,?,?,?,?,?,?,?);");
        this.insertStatement.clearBindings();
        // Empties the table, so building an instance with a Context always starts from no records.
        database.execSQL("delete from records");
    }

    public DB_wind_2(boolean readonly)
    {
        // Uses the application-wide context because no Context is passed in.
        openHelper = OpenHelper.getInstance(SailGribApp.getAppContext());
        database = openHelper.getWritableDatabase();

        // The insert statement is compiled and the table emptied only when the flag is true; with
        // false, insertStatement stays null and the existing rows are kept.
        if (readonly) {
            this.insertStatement = database.compileStatement("insert into records (id, type, datetime, datetimenr, unit,divisor, nx, ny) values (?,?,?,?,?,?,?,?);");
            this.insertStatement.clearBindings();
            database.execSQL("delete from records");
        }
    }
    ///////////////////////////////////////////////////////////////////////////////
    //		DB methods
    ///////////////////////////////////////////////////////////////////////////////
    public void deletePreviousData()
    {
        database.execSQL("delete from records");
    }

    public Cursor getDates()
    {
        // Returns one row per distinct display string, ordered by its numeric time; the caller
        // must close the cursor.
        Cursor db_cursor = database.rawQuery("SELECT datetime,datetimenr FROM records GROUP BY datetime order by datetimenr asc",null);
        return db_cursor;
    }
    public ArrayList <DateTime> getDateTimes()
    {
        ArrayList <DateTime> set = new ArrayList<>();

        Cursor db_cursor = database.rawQuery("SELECT DISTINCT datetimenr FROM records order by datetimenr asc",null);
        // On an empty table moveToFirst fails and isAfterLast is true, so an empty list is
        // returned.
        db_cursor.moveToFirst();

        while (!db_cursor.isAfterLast()) {
            Long s = db_cursor.getLong(0);
            final DateTime dt2 = new DateTime(s, DateTimeZone.UTC);
            set.add(dt2);
            db_cursor.moveToNext();
        }

        db_cursor.close();
        return set;
    }

    public ArrayList <String >getParameters()
    {
        ArrayList <String > set = new ArrayList<>();
        // Returns the distinct types sorted alphabetically, unlike getRecordTypes, which does not
        // sort.
        Cursor db_cursor = database.rawQuery("SELECT DISTINCT type FROM records order by type asc",null);
        db_cursor.moveToFirst();
        while (!db_cursor.isAfterLast()) {
            set.add(db_cursor.getString(0));
            db_cursor.moveToNext();
        }
        db_cursor.close();
        return set;
    }


    public Cursor getNXs()
    {
        Cursor db_cursor = database.rawQuery("SELECT distinct nx FROM records",null);
        return db_cursor;
    }

    ///
    /// return true if this record type is in the db
    ///
    public boolean isTypeIn (String type)
    {
        int cntid = 0;
        String query = "SELECT count(id) as countid FROM records WHERE type IN (?,?)";
        // Matches the type as given or upper-cased, so "apcp" finds rows stored as "apcp" or
        // "APCP"; type must not be null.
        Cursor db_cursor = database.rawQuery(query,new String[]{type, type.toUpperCase()});
        if (db_cursor.moveToFirst())
        {
            cntid = db_cursor.getInt(db_cursor.getColumnIndex("countid"));
        }
        db_cursor.close();
        if (cntid >0)
            return true;
        else
            return false;
    }
    ///
    /// return cursor with record id for a given forecast date string and type
    public Cursor getRecordForType (String forecastDT, String type)
    {
        // datetime is the localized display text written by insert(), so forecastDT must match
        // that text exactly.
        String query = "SELECT id, nx, ny FROM records WHERE datetime=? AND type IN (?,?)";
        return database.rawQuery(query,new String[]{String.valueOf(forecastDT), type, type.toUpperCase()});
    }
    ////
    /// get count of records for the type
    ////
    public Cursor getRecordCountForType (String type)
    {
        // Exact type match only; unlike the IN (?,?) lookups, the upper-case form is not tried.
        String query = "SELECT count(id) as cntid FROM records WHERE type=?";
        return database.rawQuery(query,new String[]{type});
    }

    ///
    /// return cursor with record id for a given forecast type and date
    ///
    public Cursor getRecordIdForTypeDatetimenr (long dt, String type)
    {
        String query = "SELECT id FROM records WHERE type=? AND datetimenr = ?";
        return database.rawQuery(query,new String[]{String.valueOf(type), String.valueOf(dt)});
    }

    ///
    /// get rain duration
    ///
    public double getAPCPDuration(int recid)
    {
        // Stays 1 when no row has this id; otherwise it returns the stored divisor, which insert()
        // sets to a number of hours for apcp records.
        double dur = 1;
        String query = "SELECT divisor FROM records WHERE id =" +recid;
        Cursor db_cursor = database.rawQuery(query,null);
        if (db_cursor.moveToFirst())
        {
            dur = db_cursor.getDouble(db_cursor.getColumnIndex("divisor"));
        }
        db_cursor.close();
        return dur;
    }

    ///
    /// return cursor with apcp record id for a given forecast type and date
    ///
    public Cursor getRecordIdForTypeAPCP (String dt)
    {
        // dt is pasted into the SQL text, so it must be a numeric millisecond string. The
        // aggregate always yields one row, which is NULL when nothing matches.
        String query = "SELECT max(id) as maxid FROM records WHERE type='apcp' AND datetimenr<" +dt;
        return database.rawQuery(query,null);
    }
    ///
    /// return cursor with tcdc record id for a given forecast type and date
    ///
    public Cursor getRecordIdForTypeTCDC (String dt)
    {
        String query = "SELECT max(id) as maxid FROM records WHERE type='tcdc' AND datetimenr<" +dt;
        return database.rawQuery(query,null);
    }
    ///
    /// return cursor with apcp record id for a given forecast type and date
    ///
    public Cursor getRecordIdForTypeAPCP3 (String dt)
    {
        // Picks the lowest apcp id at exactly this time, whereas getRecordIdForTypeAPCP takes the
        // highest id before it.
        String query = "SELECT min(id) as minid FROM records WHERE type='apcp' AND datetimenr=" +dt;
        return database.rawQuery(query,null);
    }
    ///
    /// return cursor with tcdc record id for a given forecast type and date
    ///
    public Cursor getRecordIdForTypeTCDC3 (String dt)
    {
        String query = "SELECT min(id) as minid FROM records WHERE type='tcdc' AND datetimenr=" +dt;
        return database.rawQuery(query,null);
    }
    ///
    /// return cursor with datetimenr for a given date string
    ///
    public Cursor getDateTimeforDateString(String date)
    {
        String where[] = {date};
        Cursor db_cursor = database.rawQuery("SELECT distinct(datetimenr) as fdatetimenr, datetime FROM records WHERE datetime=?",where);
        return db_cursor;
    }
    public Cursor getPreviousDateTimeforDateTime(String dtmilli)
    {
        // Latest stored time strictly before dtmilli; the datetime column comes from whichever row
        // SQLite pairs with the aggregate.
        Cursor db_cursor = database.rawQuery("SELECT max(datetimenr) as pfdatetimenr, datetime FROM records WHERE datetimenr<" + dtmilli, null);
        return db_cursor;
    }
    public Cursor getPreviousGribTimeforDateTime(long dtmilli, String type)
    {
        Cursor db_cursor = database.rawQuery("SELECT max(datetimenr) as prevgribtime FROM records WHERE datetimenr<" + dtmilli+ " AND type=?", new String[]{String.valueOf(type)});
        return db_cursor;
    }
    public long getPreviousDateTimeforDateTime(long dtmilli, boolean exclusive)
    {
        // Inclusive (<=) by default; exclusive switches to a strict <.
        String sql = "SELECT max(datetimenr) as pfdatetimenr, datetime FROM records WHERE datetimenr<=" + dtmilli;
        if (exclusive)
            sql = "SELECT max(datetimenr) as pfdatetimenr, datetime FROM records WHERE datetimenr<" + dtmilli;

        Cursor db_cursor = database.rawQuery(sql, null);
        long frsttime =0L;
        // The aggregate query always returns one row, so moveToFirst succeeds even when no time
        // qualifies and the value read is a NULL max.
        if (db_cursor.moveToFirst())
        {
            frsttime = db_cursor.getLong(db_cursor.getColumnIndex("pfdatetimenr"));
        }
        db_cursor.close();
        return frsttime;
    }
    public long getNextDateTimeforDateTime(long dtmilli, boolean exclusive)
    {

        // The sense of the flag is the reverse of the SQL order here: exclusive uses >,
        // non-exclusive uses >=. For stored times 0h, 3h and 6h with dtmilli at 3h, exclusive
        // gives 6h and non-exclusive gives 3h.
        String sql = "SELECT min(datetimenr) as pfdatetimenr, datetime FROM records WHERE datetimenr>" + dtmilli;
        if (!exclusive)
            sql = "SELECT min(datetimenr) as pfdatetimenr, datetime FROM records WHERE datetimenr>=" + dtmilli;

        Cursor db_cursor = database.rawQuery(sql, null);
        long frsttime = 0L;
        if (db_cursor.moveToFirst())
        {
            frsttime = db_cursor.getLong(db_cursor.getColumnIndex("pfdatetimenr"));
        }
        db_cursor.close();
        return frsttime;
    }
    public Cursor getNextGribTimeforDateTime(long dtmilli, String type)
    {
        // Earliest time at or after dtmilli for this exact type; the caller closes the cursor.
        String sql = "SELECT min(datetimenr) as nextgribtime FROM records WHERE datetimenr>=" + dtmilli+ " AND type=?";
        Cursor db_cursor = database.rawQuery(sql, new String[]{String.valueOf(type)});
        return db_cursor;
    }
    ///
    /// return cursor with date string for a given datetimenr
    ///
    public Cursor getDateStringforDateTime(String dtmilli)
    {
        Cursor db_cursor = database.rawQuery("SELECT distinct(datetime) as fdatetime, datetimenr FROM records WHERE datetimenr=" + dtmilli, null);
        return db_cursor;
    }
    ///
    /// first forecast time
    ///
    public Cursor getFirstForecastTime()
    {
        Cursor db_cursor = database.rawQuery("SELECT min(datetimenr) as firstfdatetimenr FROM records", null);
        return db_cursor;
    }
    ///
    /// last forecast time
    ///
    public Cursor getLastForecastTime()
    {
        Cursor db_cursor = database.rawQuery("SELECT max(datetimenr) as lastfdatetimenr FROM records", null);
        return db_cursor;
    }

    public Cursor getNextForecastTime(String tm)
    {
        // Strictly later than tm, across all types.
        Cursor db_cursor = database.rawQuery("SELECT min(datetimenr) as nextfdatetimer FROM records WHERE datetimenr>" + tm,null);
        return db_cursor;
    }

    public int getPrevRecordForType (long dt, String type)
    {
        int recId = 0;
        // With a single max() aggregate, SQLite takes the bare columns id, nx and ny from the row
        // that has the latest datetimenr at or before dt.
        String query = "SELECT max(datetimenr) as maxdatetimenr,datetime, id, nx, ny FROM records WHERE datetimenr<=" +dt+ " AND type IN (?,?)";

        Cursor db_cursor = database.rawQuery(query,new String[]{type, type.toUpperCase()});
        if (db_cursor.moveToFirst())
        {
            recId = db_cursor.getInt(db_cursor.getColumnIndex("id"));
        }
        db_cursor.close();
        return recId;
    }

    public int getNextRecordForType (long dt, String type)
    {
        int recId = 0;
        // Same as above, mirrored: id comes from the row with the earliest datetimenr at or after
        // dt.
        String query = "SELECT min(datetimenr) as mindatetimenr, datetime,id, nx, ny FROM records WHERE datetimenr>=" +dt + " AND type IN (?,?)";

        Cursor db_cursor = database.rawQuery(query,new String[]{type, type.toUpperCase()});
        if (db_cursor.moveToFirst())
        {
            recId = db_cursor.getInt(db_cursor.getColumnIndex("id"));
        }
        db_cursor.close();
        return recId;
    }

    public int getRecordIdForAPCPorTCDC (long dt, String type)
    {
        int mId = 0;
        String query="";
        String upperType = type.toUpperCase();
        // Reads the UTC hour of dt to choose between the two lookups below.
        int hr = Integer.parseInt(DateTimeFormat.forPattern("HH").withZoneUTC().print(dt));
        int mod6 = hr %6;
        // At 00, 06, 12 or 18 UTC, mod6 is 0 and the method takes the highest id of this type
        // before dt. For example, dt at 12:00 gives the newest matching record before noon.
        if (mod6==0)
        {
            query = "SELECT max(id) as mId FROM records WHERE type IN (?,?) AND datetimenr<"+dt ;
            Cursor db_cursor = database.rawQuery(query,new String[]{type, upperType});
            if (db_cursor.moveToFirst())
            {
                mId = db_cursor.getInt(db_cursor.getColumnIndex("mId"));
            }
            db_cursor.close();
        }
        else
        {
            // At other hours it finds the previous stored time of any type, then takes the lowest
            // id of this type at exactly that time. For example, dt at 09:00 with a record at
            // 06:00 returns the first matching id at 06:00.
            query = "SELECT min(id) as mId FROM records WHERE type IN (?,?) AND datetimenr=" +getPreviousDateTimeforDateTime(dt, true);
            Cursor db_cursor = database.rawQuery(query,new String[]{type, upperType});
            if (db_cursor.moveToFirst())
            {
                mId = db_cursor.getInt(db_cursor.getColumnIndex("mId"));
            }
            db_cursor.close();
        }
        return mId;
    }

    ///
    /// return record datetimenr for a given rec id
    ///
    public long getRecDateTimeMilli (int id)
    {
        long dtNr = 0;
        // Returns 0 when no row has this id.
        String query = "SELECT datetimenr FROM records WHERE id=" +id;

        Cursor db_cursor = database.rawQuery(query,null);
        if (db_cursor.moveToFirst())
        {
            dtNr = db_cursor.getLong(db_cursor.getColumnIndex("datetimenr"));
        }
        db_cursor.close();
        return dtNr;
    }

    public ArrayList <String> getRecordTypes()
    {
        ArrayList <String> typeList= new ArrayList<>();

        // Distinct types in storage order, not sorted.
        Cursor db_cursor = database.rawQuery("SELECT distinct type FROM records", null);
        if (db_cursor != null)
        {
            if (db_cursor.moveToFirst())
            {
                while(!db_cursor.isAfterLast())
                {
                    typeList.add(db_cursor.getString((db_cursor.getColumnIndex("type"))));
                    db_cursor.moveToNext();
                }
            }
        }
        db_cursor.close();
        return typeList;
    }
    //// static inner class to create the database when first accessed
    public static class OpenHelper extends SQLiteOpenHelper
    {
        /**
         * Raising this number runs onUpgrade, which drops the table and so loses all stored rows.
         */
        public static final int DATABASE_VERSION = 3;

        private static OpenHelper instance;

        public static OpenHelper getInstance(Context ctx) {
            if (instance == null) {
                instance = new OpenHelper(ctx.getApplicationContext());
            }
            return instance;
        }

        private OpenHelper(Context context)
        {
            super(context, "sailgrib_wind_2.db", null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // datetime holds display text, datetimenr holds UTC milliseconds and divisor holds
            // hours for precipitation; id is the caller's record number and the primary key.
            db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY, type TEXT, datetime TEXT, datetimenr INTEGER, unit TEXT, divisor DOUBLE,nx INTEGER, ny TEXT);");

        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Also drops a valuesdata table if it exists, then recreates records from scratch.
            db.execSQL("DROP TABLE IF EXISTS records;");
            db.execSQL("DROP TABLE IF EXISTS valuesdata;");
            onCreate(db);
        }
    } // end database static class

    ///////////////////////////////////////////////////////////////////////////////
    //	Others
    ///////////////////////////////////////////////////////////////////////////////
    public void close()
    {
        // Closes the shared helper, which affects every instance because the helper is static.
        if (openHelper != null)
            openHelper.close();
    }

    public boolean isOpen()
    {
        if(database.isOpen())
        {
            return true;
        }
        return false;
    }

    public void mBeginTransaction()
    {
        // Must be paired with mCommitTransaction on the same database.
        database.beginTransaction();
    }

    public void mCommitTransaction()
    {
        // Marking the transaction successful before ending it makes endTransaction commit instead
        // of rolling back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public int mIsOpen()
    {
        if(database.isOpen())
        {
            return 1;
        }
        return 0;
    }

    public void mOpenDb()
    {
        // Reopens the shared connection after close(), for all instances.
        database = openHelper.getWritableDatabase();
    }
    public void insert(int recid, GribRecord g, String gribName, String datefromfilename)
    {
        // The grid dimensions from the GDS fill the nx and ny columns.
        GribRecordGDS gds = g.getGDS();
        String gribTimeVal = g.getPDS().getTimeRange();
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
        dtFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String dtStr;
        long dt;
        DateTime dtv;

        // Both paths give dt in UTC milliseconds. dtv has the device default zone on the first
        // path and UTC on the second, and the later display string follows that zone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            dt = g.getTime().getTimeInMillis();
            dtv = new DateTime(dt);
            dtStr = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withZoneUTC().print(dtv);
        }
        else
        {
            dtStr = dtFormat.format(g.getTime().getTime());
            dtv = new DateTime(dtStr, DateTimeZone.UTC);
            dt = dtv.getMillis();
        }

        DateTime ddt = new DateTime(DateTimeZone.UTC);
        // datefromfilename must be a date-time string that Joda can parse; when it is empty, ddt
        // stays at the current time.
        if (datefromfilename.length()>0)
        {
            ddt = new DateTime(datefromfilename, DateTimeZone.UTC);
        }

        double unit_div = 1;

        // Types whose name is not a GribVariableShort constant are only logged and never stored.
        if(knownParameter(g.getType())==false) {
            Log.v("@@@", "----------- new grib record -----------");
            Log.v("@@@", "Record not inserted - unknown parameter " + g.getType());
            Log.v("@@@", Long.toString(recid));
            Log.v("@@@", g.getType());
            Log.v("@@@", gribTimeVal);
            Log.v("@@@", dtStr);
            Log.v("@@@", String.format("%.2f", unit_div));
            Log.v("@@@", Long.toString(dtv.getMillis()));
            return;
        }
        // contains is case-sensitive, and these name checks are independent, so more than one
        // block can apply to the same record.
        if (gribName.contains("sg"))
        {
            if (g.getType().equals("apcp") && datefromfilename.length() > 0)
            {
                // hours between the record time and the file date
                unit_div = (ddt.getMillis()-dt)/3.6E06;
                dtv = new DateTime(datefromfilename, DateTimeZone.UTC);
                dt = dtv.getMillis();
            }
            if (g.getType().equals("tcdc") && datefromfilename.length() > 0)
            {
                dtv = new DateTime(datefromfilename, DateTimeZone.UTC);
                dt = dtv.getMillis();
            }
        }
        if (gribName.contains("GFS") )
        {
            if (g.getType().equals("apcp"))
            {
                Log.v("@@@", "----------- new grib record  - SailDocs apcp -----------");
                int utcHour = dtv.toDateTime(DateTimeZone.UTC).getHourOfDay();
                // An apcp record at a 6-hour boundary gets divisor 6, any other hour gets 3. For
                // example, a record at 09:00 UTC gets 3.
                if ((utcHour == 0) || (utcHour == 6) || (utcHour == 12) | (utcHour == 18))
                    unit_div = 6;
                else
                    unit_div = 3;
            }
        }

        if (gribName.contains("gc") && gribName.contains("gfs"))
        {
            if (g.getType().equals("apcp"))
            {
                // shift by one hour
                dtv = dtv.plusHours(1);
                // The divisor is chosen after the one-hour shift, so a record at 05:00 becomes
                // 06:00 and gets divisor 6.
                dt = dtv.getMillis();

                int utcHour = dtv.toDateTime(DateTimeZone.UTC).getHourOfDay();
                if ((utcHour == 0) || (utcHour == 6) || (utcHour == 12) | (utcHour == 18))
                    unit_div = 6;
                else
                    unit_div = 3;
            }
        }

        DateTimeFormatter fmt = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z");

        // Compares three-letter ISO language codes; both the bibliographic and terminology codes
        // of French and German are listed.
        String locale = Locale.getDefault().getISO3Language();
        String [] lstlang = {"fre","fra","eng","spa","ger","deu"};
        boolean supportedLanguage =false;
        if (Arrays.asList(lstlang).contains(locale))
            supportedLanguage = true;

        if(supportedLanguage){
            // Overwrites dtStr, so the stored datetime column is this localized text rather than
            // the ISO string built above.
            dtStr = fmt.withLocale(Locale.getDefault()).print(dtv);

        }
        else  dtStr = fmt.withLocale(Locale.US).print(dtv);

        this.insertStatement.bindLong(1, recid);
        this.insertStatement.bindString(2, g.getType());
        this.insertStatement.bindString(3, dtStr);
        this.insertStatement.bindLong(4, dt);
        this.insertStatement.bindString(5, g.getUnit());
        this.insertStatement.bindDouble(6, unit_div);
        this.insertStatement.bindLong(7, gds.getGridNX());
        this.insertStatement.bindLong(8, gds.getGridNY());
        // id is the primary key, so inserting an existing recid again fails with a constraint
        // error.
        this.insertStatement.executeInsert();
    }

    /**
     * Compares against the enum constant names exactly, so the check is case-sensitive.
     */
    public static boolean knownParameter(String type){
        for (GribVariableShort c : GribVariableShort.values()) {
            if (c.name().equals(type)) {
                return true;
            }
        }
        return false;
    }
}
