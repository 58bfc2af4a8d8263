/*
 * Keeps one SQLite row per decoded GRIB record (id, parameter type, display date, UTC time in
 * milliseconds, unit, accumulation divisor and grid size) and answers type and time lookups over
 * those rows. The database handle and its helper are static, so every instance shares one
 * connection, and close() or mOpenDb() affects them all. insert() needs an instance built by the
 * Context constructor or with reset_records true, because only those compile insertStatement. Most
 * lookups key on datetimenr and find previous or next forecast times with max or min over it.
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
import java.util.List;
import java.util.Locale;

import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.GribRecordGDS;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.GribVariable;

public class DB_wind {
	private static final String TAG = "DB_wind";
	
	/**
	 * Compiled once per instance with eight placeholders in table column order; insert() rebinds
	 * all eight on each call and reuses it.
	 */
	private SQLiteStatement insertStatement;
	/**
	 * Shared by all instances; each constructor and mOpenDb() reassign it from the single helper.
	 */
	private static SQLiteDatabase database;
	private static OpenHelper openHelper = null;
	
	private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(DB_wind.class);
	
	Context context;
	
	
	/**
	 * Besides preparing the insert statement, this deletes every existing row, so building an
	 * instance this way discards any records loaded earlier.
	 */
	public DB_wind(Context ctx) {
		
		this.context=ctx;
		openHelper = OpenHelper.getInstance(this.context);
		database = openHelper.getWritableDatabase();
		
		this.insertStatement = database.compileStatement("insert into records (id, type, datetime, datetimenr, unit,divisor, nx, ny) values (?,?,?,?,?,?,?,?);");

		this.insertStatement.clearBindings();
		database.execSQL("delete from records");
	}
	/**
	 * Uses the application-wide context; with reset_records false the rows are kept and
	 * insertStatement stays unset, so the instance is read-only.
	 */
	public DB_wind(boolean reset_records) {
		
		openHelper = OpenHelper.getInstance(SailGribApp.getAppContext());
		database = openHelper.getWritableDatabase();
		if (reset_records){
			this.insertStatement = database.compileStatement("insert into records (id, type, datetime, datetimenr, unit,divisor, nx, ny) values (?,?,?,?,?,?,?,?);");
			this.insertStatement.clearBindings();
			database.execSQL("delete from records");
		}
	}
	public void deletePreviousData(){
		database.execSQL("delete from records");
	}
	
	/**
	 * One row per distinct display string, ordered by time; the caller must close the returned
	 * cursor, as with every Cursor-returning method here.
	 */
	public Cursor getDates () {
		String query = "SELECT datetime,datetimenr FROM records GROUP BY datetime order by datetimenr asc";
		return database.rawQuery(query, null);
	}
	
	/**
	 * On an empty result moveToFirst fails and isAfterLast reports true, so the loop breaks at
	 * once and an empty list is returned; each stored millisecond value becomes a UTC DateTime.
	 */
	public ArrayList<DateTime> getDateTimes() {
		Cursor cursor;
		ArrayList<DateTime> dateTimes = new ArrayList<DateTime>();
		String query = "SELECT DISTINCT datetimenr FROM records order by datetimenr asc";
		cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		do {
			if (!cursor.isAfterLast()) {
				Long dTnr = cursor.getLong(0);
				dateTimes.add(new DateTime(dTnr, DateTimeZone.UTC));
			}
			else{				
				break;
			} 
		} while (cursor.moveToNext());
		cursor.close();
		return dateTimes;
	}
	
	/**
	 * Same loop as getDateTimes, yielding the distinct parameter names in alphabetical order.
	 */
	public ArrayList<String> getParameters() {
		ArrayList<String> types = new ArrayList<String>();
		String query = "SELECT DISTINCT type FROM records order by type asc";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		do {
			if (!cursor.isAfterLast()) {
				types.add(cursor.getString(0));
			} 
			else{				
				break;
			}
		} while (cursor.moveToNext());
		cursor.close();
		return types;
	}
	
	public Cursor getNXs () {
		String query = "SELECT distinct nx FROM records";
		return database.rawQuery(query, null);
	}
	
	/**
	 * Matches both the type as passed and its upper-cased form, so "apcp" also finds rows stored
	 * as "APCP"; present means a count above zero.
	 */
	public boolean isTypeIn(String type) {
		String query = "SELECT count(id) as countid FROM records WHERE type IN (?,?)";
		Cursor cursor = database.rawQuery(query, new String[] {type, type.toUpperCase()});
		
		int count = 0;
		if (cursor.moveToFirst()){
			count = cursor.getInt(cursor.getColumnIndex("countid"));
		}
		cursor.close();
		return count > 0;
	}
	
	public Cursor getRecordForType (String datetimeStr, String type) {
		// datetimeStr must equal the stored display string exactly, since that is what the
		// datetime column holds.
		String query = "SELECT id, nx, ny FROM records WHERE datetime=? AND type IN (?,?)";
		return database.rawQuery(query, new String[] {datetimeStr, type, type.toUpperCase()});
	}	
	
	public Cursor getRecordCountForType (String type) {
		String query = "SELECT count(id) as cntid FROM records WHERE type=?";
		return database.rawQuery(query, new String[] {type});
	}		
	
	public Cursor getRecordIdForTypeDatetimenr (long datetimenr, String type) {
		// The time is spliced in as quoted text; because datetimenr has INTEGER affinity, SQLite
		// converts the text to a number before comparing.
		String query = "SELECT id FROM records WHERE type=? AND datetimenr = '"+datetimenr+"'";
		return database.rawQuery(query, new String[] {type});
	}
	
	/**
	 * Returns the divisor that insert() stored as the accumulation length in hours, or 1.0 when no
	 * row has this id.
	 */
	public double getAPCPDuration(int recid) {
		double duration = 1.0;
		String query = "SELECT divisor FROM records WHERE id ="+recid;
		Cursor cursor = database.rawQuery(query, null);
		
		if (cursor.moveToFirst()){
			duration = cursor.getDouble(cursor.getColumnIndex("divisor"));
		}
		cursor.close();
		return duration;
	}
	
	public Cursor getRecordIdForTypeAPCP (String datetimeStrnr) {
		// Largest apcp id strictly before the given time; the argument is spliced into the SQL, so
		// it must be plain numeric text.
		String query = "SELECT max(id) as maxid FROM records WHERE type='apcp' AND datetimenr<"+datetimeStrnr;
		return database.rawQuery(query, null);
	}
	
	public Cursor getRecordIdForTypeTCDC (String datetimeStrnr) {
		String query = "SELECT max(id) as maxid FROM records WHERE type='tcdc' AND datetimenr<"+datetimeStrnr;
		return database.rawQuery(query, null);
	}	
	
	public Cursor getRecordIdForTypeAPCP3 (String datetimeStrnr) {
		// Smallest apcp id at exactly the given time; the TCDC variants below follow the same two
		// patterns.
		String query = "SELECT min(id) as minid FROM records WHERE type='apcp' AND datetimenr="+datetimeStrnr;
		return database.rawQuery(query, null);
	}
	
	public Cursor getRecordIdForTypeTCDC3 (String datetimeStrnr) {
		String query = "SELECT min(id) as minid FROM records WHERE type='tcdc' AND datetimenr="+datetimeStrnr;
		return database.rawQuery(query, null);
	}	
	
	public Cursor getDateTimeforDateString (String datetimeStr) {
		String query = "SELECT distinct(datetimenr) as fdatetimenr, datetime FROM records WHERE datetime=?";
		return database.rawQuery(query, new String[] {    datetimeStr});
	}	
		
	public Cursor getPreviousDateTimeforDateTime (String datetimeStrnr) {
		// SQLite fills the bare datetime column from the row that holds the maximum, so the
		// display string matches the returned time.
		String query = "SELECT max(datetimenr) as pfdatetimenr, datetime FROM records WHERE datetimenr<"+datetimeStrnr;
		return database.rawQuery(query, null);
	}
	
	public Cursor getPreviousGribTimeforDateTime (long datetimenr, String type) {
		String query = "SELECT max(datetimenr) as prevgribtime FROM records WHERE datetimenr<"+datetimenr + " AND type=?";
		return database.rawQuery(query, new String[] {type});
	}
	
	/**
	 * strict picks < or <=; with stored times 0h, 3h and 6h and input 3h, strict returns 0h and
	 * non-strict returns 3h. With no earlier row max is NULL, which getLong reads as 0.
	 */
	public long getPreviousDateTimeforDateTime (long datetimenr, boolean strict) {
		long pdatetimenr = 0;
		String query;
		if (strict){
			query = "SELECT max(datetimenr) as pfdatetimenr, datetime FROM records WHERE datetimenr<"+datetimenr;
		}
		else{

			query = "SELECT max(datetimenr) as pfdatetimenr, datetime FROM records WHERE datetimenr<="+datetimenr;
		}
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()){
			pdatetimenr = cursor.getLong(cursor.getColumnIndex("pfdatetimenr"));
		}
		cursor.close();
		return pdatetimenr;
	}
	
	/**
	 * Mirror of the previous lookup using min and > or >=; returns 0 when no later time exists.
	 */
	public long getNextDateTimeforDateTime (long datetimenr, boolean strict) {
		long pdatetimenr = 0;
		String query;
		if (strict){		
			query = "SELECT min(datetimenr) as pfdatetimenr, datetime FROM records WHERE datetimenr>"+datetimenr;
		}
		else{
			query = "SELECT min(datetimenr) as pfdatetimenr, datetime FROM records WHERE datetimenr>="+datetimenr;
		}
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()){
			pdatetimenr = cursor.getLong(cursor.getColumnIndex("pfdatetimenr"));
		}
		cursor.close();
		return pdatetimenr;
	}
	
	public Cursor getNextGribTimeforDateTime (long datetimenr, String type) {
		// Unlike getNextForecastTime this is non-strict, so a record exactly at datetimenr counts
		// as the next one.
		String query = "SELECT min(datetimenr) as nextgribtime FROM records WHERE datetimenr>="+datetimenr + " AND type=?";
		return database.rawQuery(query, new String[] {type});
	}	
	
		
	public Cursor getDateStringforDateTime (String datetimeStrnr) {
		String query = "SELECT distinct(datetime) as fdatetime, datetimenr FROM records WHERE datetimenr="+datetimeStrnr;
		return database.rawQuery(query, null);
	}	
	
	public Cursor getFirstForecastTime () {
		String query = "SELECT min(datetimenr) as firstfdatetimenr FROM records";
		return database.rawQuery(query, null);
	}	
	
	public Cursor getLastForecastTime () {
		String query = "SELECT max(datetimenr) as lastfdatetimenr FROM records";
		return database.rawQuery(query, null);
	}	
	
	public Cursor getNextForecastTime (String datetimenrStr) {
		String query = "SELECT min(datetimenr) as nextfdatetimer FROM records WHERE datetimenr>"+datetimenrStr;
		return database.rawQuery(query, null);
	}	
		
	public int getPrevRecordForType (long datetimenr, String type) {

		// SQLite takes id from the row holding the maximum time among matching rows, so this is
		// the latest record of the type at or before datetimenr; with no match id is NULL and 0 is
		// returned.
		String query = "SELECT max(datetimenr) as maxdatetimenr,datetime, id, nx, ny FROM records WHERE datetimenr<="+datetimenr+" AND type IN (?,?)";
		Cursor cursor = database.rawQuery(query, new String[] {type, type.toUpperCase()});
		int recid = 0;
		if (cursor.moveToFirst()){
			recid = cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();
		return recid;
	}	
	
	public int getNextRecordForType (long datetimenr, String type) {
		int recid = 0;
		// Same bare-column rule with min, giving the earliest record of the type at or after
		// datetimenr.
		String query = "SELECT min(datetimenr) as mindatetimenr, datetime,id, nx, ny FROM records WHERE datetimenr>="+datetimenr+" AND type IN (?,?)";
		Cursor cursor = database.rawQuery(query, new String[] {type, type.toUpperCase()});
		if (cursor.moveToFirst()){
			recid = cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();
		return recid;
	}

	public int getRecordIdForAPCPorTCDC(long datetimenr, String type) {
		int pos;
		int recid = 0;
		String query;
		
		// si GRIB toutes les 3h et APCP/TCDC cumule toutes les 6h alors
		// en heure = 0, 6, 12, 18 ajouter le max de id
		// en heure = 3, 9, 15, 21  ajouter le min de id
		
		String v_type = type.toUpperCase();
		
		// on recupere l'heure d'execution en GMT
		DateTimeFormatter formatter = DateTimeFormat.forPattern("HH").withZoneUTC();
		// Prints the hour of the millisecond time in UTC, so the modulo below is independent of
		// the device time zone.
		pos = Integer.parseInt(formatter.print(datetimenr));
		// Example: 06:00 gives 0 and takes the largest id before that time, while 09:00 gives 3
		// and takes the smallest id at the previous stored time.
		pos = pos%6;
		
		if (pos==0){ 
			// apcp cumule depuis le debut normalement la derniere valeur jusqu'au datetimenr
			query = "SELECT max(id) as mId FROM records WHERE type IN (?,?) AND datetimenr<"+datetimenr;
			Cursor cursor = database.rawQuery(query, new String[] {type, v_type});
			
			if (cursor.moveToFirst()){
				recid = cursor.getInt(cursor.getColumnIndex("mId"));
			}
			cursor.close();

		}
		else{ 
			// apcp ne cumule pas, il faut cumuler les precedents pour trouver le total, la valeur min jusqu'au datetime
			long prevGribTimenr = getPreviousDateTimeforDateTime(datetimenr, true);
			query = "SELECT min(id) as mId FROM records WHERE type IN (?,?) AND datetimenr="+prevGribTimenr;
	
			Cursor cursor = database.rawQuery(query, new String[] {type, v_type});
			if (cursor.moveToFirst()){
				recid = cursor.getInt(cursor.getColumnIndex("mId"));
			}
			cursor.close();
		}

		return recid;
	}
	
	
	/**
	 * Returns 0 when no row has this id.
	 */
	public long getRecDateTimeMilli(int recid){
		long datetimenr = 0;
		String query = "SELECT datetimenr FROM records WHERE id="+recid;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()){
			datetimenr = cursor.getLong(cursor.getColumnIndex("datetimenr"));
		}
		cursor.close();
		return datetimenr;
	}
	
	/**
	 * Distinct types in storage order, unlike getParameters, which sorts them.
	 */
	public ArrayList<String> getRecordTypes () {
		
		ArrayList<String> records = new ArrayList<String>();
		
		String query = "SELECT distinct type FROM records";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor!=null){
			if (cursor.moveToFirst()){
				do {
					if (!cursor.isAfterLast()) {
						records.add(cursor.getString(cursor.getColumnIndex("type")));
						
					} else {
						break;
					}
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return records;
	}
	
    /**
     * Closing the shared helper closes the database for every instance; mOpenDb() reopens it.
     */
    public void close() {
        if (openHelper != null) {
            openHelper.close();
        }
    }   
    
    public boolean isOpen() {
        boolean isopen=false;
        if (database.isOpen()){
            isopen = true;
        }        
        return isopen;
    }    
    
    public void mBeginTransaction(){
    	database.beginTransaction();
    }
    /**
     * Marks the transaction successful and ends it, so changes since mBeginTransaction() are
     * committed; it must follow mBeginTransaction() on the same thread.
     */
    public void mCommitTransaction(){
    	database.setTransactionSuccessful();
    	database.endTransaction();
    }    
    /**
     * Integer form of isOpen(): 1 when open, otherwise 0.
     */
    public int mIsOpen() {
        int isopen=0;
        if (database.isOpen()){
            isopen = 1;
        }        
        return isopen;
    }    
    public void mOpenDb(){
    	database = openHelper.getWritableDatabase();
    }
	
	/**
	 * Derives the record time, skips parameters not listed in GribVariable, computes the
	 * accumulation divisor from the source string, builds a display date and binds everything into
	 * the prepared insert; i becomes the row's primary key, so reusing an id makes executeInsert
	 * fail.
	 */
	public void insert(int i, GribRecord rec, String source, String pchartsDate) {
		GribRecordGDS gds;
		org.joda.time.DateTimeZone zoneUTC = org.joda.time.DateTimeZone.UTC;
		Long datetimeInMillis;
		DateTime datetimeInJoda = null;
		gds = rec.getGDS();
		String pdsTR = rec.getPDS().getTimeRange();
		
		SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
		
		dateformatter.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
	    String datetimeStr = null;
		// Both branches yield the same UTC ISO string and millisecond value; the older path
		// formats first and parses the string back into Joda.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			datetimeInMillis = rec.getTime().getTimeInMillis();
			datetimeInJoda = new DateTime (datetimeInMillis);
			org.joda.time.format.DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ");
			datetimeStr = dtfOut.withZoneUTC().print(datetimeInJoda);
		}
		else{ // Build.VERSION_CODES.M : <= Android 6 
			datetimeStr = dateformatter.format(rec.getTime().getTime());
			datetimeInJoda =  new DateTime(datetimeStr, zoneUTC);
			datetimeInMillis = datetimeInJoda.getMillis();
		}
		DateTime maintenant = new DateTime(zoneUTC);
		DateTime fcastDate = null;
		
		// An empty pchartsDate leaves fcastDate null; otherwise it is parsed as an ISO date in
		// UTC.
		if (pchartsDate.length()>0){
		    fcastDate =  new DateTime(pchartsDate, zoneUTC);
		}

		// Default divisor for every parameter other than apcp, and for apcp from sources matching
		// none of the checks below.
		double d = 1.0;
		if (knownParameter(rec.getType()) == false){
			Log.v("@@@", "----------- new grib record -----------");
			Log.v("@@@","Record not inserted - unknown parameter " + rec.getType());
			Log.v("@@@",Long.toString(i));
			Log.v("@@@",rec.getType());
			Log.v("@@@",pdsTR);
			Log.v("@@@",datetimeStr);
			Log.v("@@@",String.format("%.2f",d));
			Log.v("@@@",Long.toString(datetimeInMillis));
			return;
		} 
		if (source.contains("sg") && rec.getType().equals("apcp")){
			// Integer division of the period in milliseconds gives whole hours, e.g. 10800000
			// becomes 3; a period under one hour gives 0.
			d = (rec.getPeriod()/3600000L);			
		}
		// contains() is case-sensitive, so "GFS" and the lower-case "gfs" test below match
		// different sources; when several tests match, the last one sets d.
		if (source.contains("GFS") && rec.getType().equals("apcp")){
			Log.v("@@@", "----------- new grib record  - SailDocs apcp -----------");
			// d is the accumulation length in hours: 6 at 0, 6, 12 and 18 UTC, otherwise 3.
			int utcHour = datetimeInJoda.toDateTime(zoneUTC).getHourOfDay();
			if (utcHour == 0 || utcHour == 6 || 
			    utcHour == 12 || utcHour == 18){
				d = 6.0;
			}
			else{
				d = 3.0;
			}
		}
		if (source.contains("gc") && source.contains("gfs")  && rec.getType().equals("apcp")){
			// The stored time moves one hour later before the hour test, so a 05:00 record is
			// saved at 06:00 with divisor 6.0.
			datetimeInJoda = datetimeInJoda.plusHours(1);
			datetimeInMillis = datetimeInJoda.getMillis();
			
			int utcHour = datetimeInJoda.toDateTime(zoneUTC).getHourOfDay();
			if (utcHour == 0 || utcHour == 6 || 
			    utcHour == 12 || utcHour == 18){
				d = 6.0;
			}
			else{
				d = 3.0;
			}
		}
				
		org.joda.time.format.DateTimeFormatter dtfOut = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z");
		// ISO3 codes in the list format the display date in the device language; any other
		// language falls back to US English.
		String locale = Locale.getDefault().getISO3Language();
		List<String> profilesWithFrenchDate = Arrays.asList( "fre", "fra", "eng", "spa", "ger", "deu" );
		String frenchdate;
		if (profilesWithFrenchDate.contains(locale)){
			frenchdate = dtfOut.withLocale(Locale.getDefault()).print(datetimeInJoda);
		}
		else{
			frenchdate = dtfOut.withLocale(Locale.US).print(datetimeInJoda);
		}
		
		// Parameter positions follow the column list in the compiled statement: id, type,
		// datetime, datetimenr, unit, divisor, nx, ny.
		this.insertStatement.bindLong(1, i);
		this.insertStatement.bindString(2, rec.getType());
		this.insertStatement.bindString(3, frenchdate);
		this.insertStatement.bindLong(4, datetimeInMillis);
		this.insertStatement.bindString(5, rec.getUnit());
		this.insertStatement.bindDouble(6, d);

		this.insertStatement.bindLong(7, gds.getGridNX());
		this.insertStatement.bindLong(8, gds.getGridNY());
		this.insertStatement.executeInsert();
		return;
	}
	
	/**
	 * Singleton helper that owns the database file; every instance of the outer class shares it
	 * through getInstance.
	 */
	public static class OpenHelper extends SQLiteOpenHelper {
		
		
		private static OpenHelper instance;

        public static OpenHelper getInstance(Context context) {

            // Use the application context, which will ensure that you 
            // don't accidentally leak an Activity's context.
            if (instance == null) {
                instance = new OpenHelper(context.getApplicationContext());
            }
            return instance;
        }
		
		
		private OpenHelper(Context context) {
			// Version 3 of the schema; changing this number makes Android call onUpgrade on
			// existing installs.
			super(context, "sailgrib.db", null, 3);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY, type TEXT, datetime TEXT, datetimenr INTEGER, unit TEXT, divisor DOUBLE,nx INTEGER, ny TEXT);");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade recreates an empty table, so every stored record is lost on a version
			// change.
			db.execSQL("DROP TABLE IF EXISTS records;");
			db.execSQL("DROP TABLE IF EXISTS valuesdata;");
			onCreate(db);
		}
	}	
	/**
	 * Case-sensitive exact match against the enum constant names, so a type is known only if
	 * spelled exactly as a GribVariable constant.
	 */
	public static boolean knownParameter(String pVal) {
		for (GribVariable v : GribVariable.values()) {
			if ( v.name().equals(pVal)) return true;
		}
		return false;
	}	
}
