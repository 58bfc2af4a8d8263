/*
 * Stores one row per GRIB record (id, type, display time, epoch time in milliseconds, unit and
 * grid size) in a SQLite table and answers lookups by forecast time and record type. The database
 * handle and open helper are static, so every instance shares them, and each constructor reassigns
 * them. A caller builds an instance that clears the table, inserts records (optionally between
 * mBeginTransaction and mCommitTransaction), then queries. Each query returns a Cursor that the
 * caller must close. All time comparisons use the millisecond column datetimenr; datetime holds
 * only the localized text.
 */
package com.valtarel.paid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.GribRecordGDS;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DB_current {

	private static final String TAG = "DB_current";

	/**
	 * Shared by all instances; reassigned by each constructor and by mOpenDb, so queries from any
	 * instance go to the most recently opened handle.
	 */
	private static SQLiteDatabase database;
	private SQLiteStatement insertStatement;

	private static OpenHelper openHelper = null;
	private static Logger logger = Logger.getLogger(DB_current.class);

	
	public DB_current(){
		openHelper = OpenHelper.getInstance(SailGribApp.getAppContext());
		database = openHelper.getWritableDatabase();

		// The column order here fixes the bind indexes 1 to 7 that insert uses.
		insertStatement = database.compileStatement("insert into records (id, type, datetime, datetimenr, unit, nx, ny) values (?,?,?,?,?,?,?);");
		insertStatement.clearBindings();
		
		// Runs after the insert is compiled; the records table must already exist, which onCreate
		// guarantees on first open.
		database.execSQL("delete from records");// make sure we start from scratch by removing all previous data
	}
	
	
	/**
	 * With false, the table is kept and no insert statement is compiled, so only instances built
	 * with true or with the no-argument constructor can call insert.
	 */
	public DB_current(boolean boolResetDatabase){
		openHelper = OpenHelper.getInstance(SailGribApp.getAppContext());
		database = openHelper.getWritableDatabase();

		if(boolResetDatabase == true){
			insertStatement = database.compileStatement("insert into records (id, type, datetime, datetimenr, unit, nx, ny) values (?,?,?,?,?,?,?);");
			insertStatement.clearBindings();
			
			database.execSQL("delete from records");// make sure we start from scratch by removing all previous data
		}
	}


	public Cursor getDates(){		
		// Each display string appears once, ordered by the epoch time rather than by the text,
		// which would not sort chronologically.
		String query = "SELECT datetime,datetimenr FROM records GROUP BY datetime order by datetimenr asc";
		Cursor c = database.rawQuery(query, null);
		return c;
	}
	public Cursor getNXs(){		
		String query = "SELECT distinct nx FROM records";
		Cursor c = database.rawQuery(query, null);
		return c;
	}
	
	public Cursor getRecordForType(String datetime, String type){
		// matches the type as given and in upper case
		String query = "SELECT id, nx, ny FROM records WHERE datetime=? AND type IN (?,?)";
		// datetime must be the display string that insert stored, not the millisecond value.
		Cursor c = database.rawQuery(query, new String[]{datetime, type, type.toUpperCase()});
		return c;
	}
	
	public Cursor getRecordCountForType(String type){
		String query = "SELECT count(id) as cntid FROM records WHERE type=?" ;
		Cursor c = database.rawQuery(query, new String[]{type});
		return c;
	}

	public Cursor getRecordIdForTypeDatetimenr(long datetimenr, String type){
		// The quoted number is compared against an INTEGER column, so SQLite converts it to a
		// number before matching.
		String query = "SELECT id FROM records WHERE type=? AND datetimenr = '"+ datetimenr +"'";
		Cursor c = database.rawQuery(query, new String[]{type});
		return c;
	}

	
	public Cursor getRecordIdForTypeAPCP(String datetimenr){
		// Gives the highest id of type apcp strictly before the given time; with no match the
		// single result row has a null maxid.
		String query = "SELECT max(id) as maxid FROM records WHERE type='apcp' AND datetimenr<"+ datetimenr ;
		Cursor c = database.rawQuery(query, null);
		return c;
	}
	public Cursor getRecordIdForTypeTCDC(String datetimenr){
		String query = "SELECT max(id) as maxid FROM records WHERE type='tcdc' AND datetimenr<"+ datetimenr ;
		Cursor c = database.rawQuery(query, null);
		return c;
	}

	public Cursor getRecordIdForTypeAPCP3(String datetimenr){
		// Gives the lowest id of type apcp exactly at the given time.
		String query = "SELECT min(id) as minid FROM records WHERE type='apcp' AND datetimenr="+ datetimenr ;
		Cursor c = database.rawQuery(query, null);
		return c;
	}
	public Cursor getRecordIdForTypeTCDC3(String datetimenr){
		String query = "SELECT min(id) as minid FROM records WHERE type='tcdc' AND datetimenr="+ datetimenr ;
		Cursor c = database.rawQuery(query, null);
		return c;
	}
	
	public Cursor getDateTimeforDateString(String datetimenr){
		String[] args = new String[]{datetimenr};
		// The argument is matched against the display column datetime, so pass the string that
		// insert produced; the matching epoch time comes back as fdatetimenr.
		Cursor c = database.rawQuery("SELECT distinct(datetimenr) as fdatetimenr, datetime FROM records WHERE datetime=?", args);
		return c;
	}
	
	
	public Cursor getPreviousDateTimeforDateTime(String datetimenr){
		// SQLite fills the bare datetime column from the row that holds the maximum, so the text
		// matches pfdatetimenr.
		String query = "SELECT max(datetimenr) as pfdatetimenr, datetime FROM records WHERE datetimenr<"+ datetimenr ;
		Cursor c = database.rawQuery(query, null);
		return c;
	}

	public Cursor getPreviousGribTimeforDateTime(long datetimenr, String type){
		String query = "SELECT max(datetimenr) as prevgribtime FROM records WHERE datetimenr<"+ datetimenr +" AND type=?" ;
		Cursor c = database.rawQuery(query, new String[]{type});
		return c;
	}
	
	public Cursor getNextGribTimeforDateTime(long datetimenr, String type){
		// Uses >= while the previous-time query uses <, so for record times 0, 3h and 6h, a time
		// of 3h gives previous 0 and next 3h, and a time of 4h gives previous 3h and next 6h.
		String query = "SELECT min(datetimenr) as nextgribtime FROM records WHERE datetimenr>="+ datetimenr +" AND type=?" ;
		Cursor c = database.rawQuery(query, new String[]{type});
		return c;
	}
	
	public Cursor getDateStringforDateTime(String datetimenr){
		String query = "SELECT distinct(datetime) as fdatetime, datetimenr FROM records WHERE datetimenr="+ datetimenr;
		Cursor c = database.rawQuery(query, null);
		return c;
	}
	
	public Cursor getFirstForecastTime(){
		String query = "SELECT min(datetimenr) as firstfdatetimenr FROM records";
		Cursor c = database.rawQuery(query, null);
		return c;
	}
	
	public Cursor getNextForecastTime(String datetimenr){
		// Strictly greater, so passing an existing forecast time returns the one after it.
		String query = "SELECT min(datetimenr) as nextfdatetimer FROM records WHERE datetimenr>"+ datetimenr ;
		Cursor c = database.rawQuery(query, null);
		return c;
	}

	public void close() {
		// Closes the shared helper and with it the database of every instance; mOpenDb reopens it.
		if(openHelper != null) openHelper.close();
	}

	public boolean isOpen(){
		if(database.isOpen()) return true;
		else return false;
	}
	
	public void mBeginTransaction(){
		database.beginTransaction();
	}
	/**
	 * Must follow mBeginTransaction; marking success before ending commits everything inserted
	 * since then.
	 */
	public void mCommitTransaction(){
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	public int mIsOpen(){
		if(database.isOpen()) return 1;
		else return 0;
	}

	public void mOpenDb(){
		database= openHelper.getWritableDatabase();
	}
	
	/**
	 * id is the primary key; datetime gets a localized string and datetimenr gets the UTC epoch
	 * time in milliseconds.
	 */
	public void insert(int id, GribRecord record){
		GribRecordGDS gds = record.getGDS();
		insertStatement.bindLong(1, id);
		insertStatement.bindString(2, record.getType());
		
		
		DateTime dt;
		Long gribTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
		sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

		// From Android N the milliseconds are read directly from the record's calendar; older
		// versions format the time as a UTC ISO string and parse it back with Joda.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){// Android Nougat
			gribTime = record.getTime().getTimeInMillis();
			dt = new DateTime(gribTime);
			DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ");	
			fmt.withZoneUTC().print(dt);
		}else{
			// The pattern writes a literal +00:00 offset, which the Joda constructor parses as
			// UTC.
			String strTime = sdf.format(record.getTime().getTime());		
			dt = new DateTime(strTime,DateTimeZone.UTC);
			gribTime = dt.getMillis();
		}
	
		// get nice formatted strdatetimeforview with local Language
	    DateTimeFormatter strdatetimeforview_fmt = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z");
	    String languageToLoad = Locale.getDefault().getISO3Language(); // i.e ("fra" for french)
	    String result = "";
	    // Only these ISO 639-2 codes (both the bibliographic and terminology forms for French and
	    // German) get day and month names in the device language; all others use US English.
	    if(Arrays.asList("fre", "fra", "eng", "spa", "ger", "deu").contains(languageToLoad)){
	    	result = strdatetimeforview_fmt.withLocale(Locale.getDefault()).print(dt);
	    }else{
	    	result = strdatetimeforview_fmt.withLocale(Locale.US).print(dt);
	    }

	    
		insertStatement.bindString(3, result);
		// All time lookups and ordering in the query methods rely on this value.
		insertStatement.bindLong(4, gribTime);// datetimenr
		insertStatement.bindString(5, record.getUnit());
		insertStatement.bindLong(6, gds.getGridNX());
		insertStatement.bindLong(7, gds.getGridNY());
		insertStatement.executeInsert();
	}
	// ========================================================
	public static class OpenHelper extends SQLiteOpenHelper {

		/**
		 * One helper per process; getInstance stores the application context so the helper does
		 * not hold a shorter-lived context.
		 */
		private static OpenHelper instance;

		public static OpenHelper getInstance(final Context context) {
			if (instance == null)
				instance = new OpenHelper(context.getApplicationContext());

			return instance;
		}

		private OpenHelper(final Context context) {

			// Raising the version number makes SQLiteOpenHelper call onUpgrade on existing
			// installs.
			super(context, "sailgrib_current.db", null, 8);

		}
		
		@Override
		public void onCreate(final SQLiteDatabase database) {

			database.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY, type TEXT, datetime TEXT, datetimenr INTEGER, unit TEXT, nx INTEGER, ny TEXT);");
		}
		
		@Override
		public void onUpgrade(final SQLiteDatabase database, int oldVersion, int newVersion) {
			// An upgrade discards all stored records rather than migrating them; they are rebuilt
			// on the next load.
			database.execSQL("DROP TABLE IF EXISTS records;");
			database.execSQL("DROP TABLE IF EXISTS valuesdata;");
			onCreate(database);
		}
		 
		
	}
}
