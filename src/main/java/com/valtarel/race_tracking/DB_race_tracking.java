/*
 * Stores imported race-tracking data in an SQLite database with three tables: race, boat and
 * position. Boats and positions link to their race by race id, and positions link to a boat by the
 * boat's number within the race (boat_id_in_race). Three methods each import a race file in its
 * own layout, creating a race row and one boat row per line; two more add positions from a file by
 * first deleting stored positions the file repeats and then inserting every line. All inserts go
 * through three precompiled statements, while query, update and delete methods rebuild Race2Track,
 * RaceBoat and BoatPosition objects or change single rows. The helper and database handle are
 * static, so every instance shares one connection, and parseLine splits each file line into
 * quote-aware fields.
 */
package com.valtarel.race_tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.IllegalFieldValueException;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.osmdroid.tileprovider.util.StreamUtils;

/**
 * Each instance prepares its own insert statements, but all instances read and write through the
 * same static database handle.
 */
public class DB_race_tracking {
	/**
	 * Starts null, so the constructor always fills it from the application context; it is used for
	 * every toast and string lookup below.
	 */
	private Context context = null;
	/**
	 * Shared by every instance and reassigned by each constructor call, so close() on any instance
	 * closes the connection all of them use.
	 */
	private static DB_race_tracking$OpenHelper dbHelper = null;
	private static SQLiteDatabase database = null;
	/**
	 * The three insert statements are compiled once against the database open at construction.
	 * Each use binds by column position, executes, then clears its bindings, so any column left
	 * unbound on the next insert goes in as NULL.
	 */
	private SQLiteStatement raceInsertStatement;
	private SQLiteStatement boatInsertStatement;
	private SQLiteStatement positionInsertStatement;
	/**
	 * Gates only the extra race-id log lines in the imports.
	 */
	private boolean debug = false;
	
	private static final String LOG_TAG = DB_race_tracking.class.getSimpleName();
	/**
	 * The four position-date patterns differ in field order, month first or day first, and in
	 * whether seconds are present. All of them read the text as UTC, so every stored position_time
	 * is in UTC epoch milliseconds.
	 */
	private static final DateTimeFormatter dateFormatSecondsYy = DateTimeFormat.forPattern("MM/dd/yy HH:mm:ss").withZoneUTC();
	private static final DateTimeFormatter dateFormatMinutesYy = DateTimeFormat.forPattern("MM/dd/yy HH:mm").withZoneUTC();
	private static final DateTimeFormatter dateFormatSecondsDmy = DateTimeFormat.forPattern("dd/MM/yy HH:mm:ss").withZoneUTC();
	private static final DateTimeFormatter dateFormatMinutesDmy = DateTimeFormat.forPattern("dd/MM/yy HH:mm").withZoneUTC();
	/**
	 * Ten digits from year to minute, used by importCsvPositions. For example, 1110291234 is read
	 * as year digits 11, month 10, day 29, 12:34 UTC.
	 */
	private static final DateTimeFormatter compactDateFormat = DateTimeFormat.forPattern("yyMMddHHmm").withZoneUTC();
	
	/**
	 * Rebuilds the shared helper and database handle on every call, then compiles the three insert
	 * statements on that handle.
	 */
	public DB_race_tracking (){
		if (context == null){
			context = SailGribApp.getAppContext();
		}
		dbHelper = DB_race_tracking$OpenHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();
		
		// This column order fixes the bind indexes used by the imports: 1 id, 2 name, 3
		// position_file_type, 4 position_header, 5 modified, 6 created and 7 start_time. Indexes 8
		// to 11 (race course, start point, ranking point, reference boat) are never bound by an
		// import, so they start as NULL until the update methods set them.
		String raceInsertStatementSql = "insert into race (id, name, position_file_type, position_header," +
				"modified,created, start_time,race_course_file_name,start_point,ranking_point,reference_boat_id_in_race) " + 
				"values (?,?,?,?,?,?,?,?,?,?,?);";
			raceInsertStatement = database.compileStatement(raceInsertStatementSql);
			raceInsertStatement.clearBindings();
			
		// Bind indexes follow this list: 10 is boat_id_in_race and 13 is display. Indexes 17 to 19
		// are arrived, arrival_time and retired. Indexes 20 to 23 are the four rankings, which no
		// import binds, so they stay NULL. Indexes 24 and 25 are modified and created.
		String boatInsertStatementSql = "insert into boat (id, race_id, name, boat_class, hull_count," +
				"length, width,display_color,polar,boat_id_in_race,free_text_1,rating,display,skipper," +
				"free_text_2,free_text_3,arrived, arrival_time, retired,ranking_gross, ranking_net, " +
				"ranking_gross_class, ranking_net_class, modified,created) " + 
				"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
			boatInsertStatement = database.compileStatement(boatInsertStatementSql);
			boatInsertStatement.clearBindings();
			
		// Index 3 is the boat's number within the race, not the boat table's id. Positions
		// therefore find their boat through the pair race_id and boat_id_in_race.
		String positionInsertStatementSql = "insert into position (id, race_id,boat_id_in_race," +
				"latitude, longitude, position_time, created) " + 
				"values (?,?,?,?,?,?,?);";
			positionInsertStatement = database.compileStatement(positionInsertStatementSql);
			positionInsertStatement.clearBindings();
	}
	
	/**
	 * Reads the file twice. The first pass only checks that the first line has a fourth field to
	 * use as the race name, so an unreadable file is rejected before the old race of that name is
	 * deleted. The second pass inserts the race and then one boat per later line. Returns true
	 * only when every boat line was inserted, and toasts the outcome either way.
	 */
	boolean importRace (String fileName){
		FileInputStream inFile = null;
		BufferedReader inFlow = null;
		List<String> fragmentLine = null;
		String raceName = "";
		boolean isImportOk = false;
	
		try {
			inFile = new FileInputStream (fileName);
			inFlow = new BufferedReader(new InputStreamReader(inFile,"UTF-8"));
			
			// For an empty file readLine gives null and parseLine turns that into an empty list.
			// get(3) then throws IndexOutOfBoundsException, which is caught below as an invalid
			// race file.
			fragmentLine = parseLine(inFlow.readLine(), ';');
			raceName = fragmentLine.get(3);
	
			isImportOk = true;
		} catch (NumberFormatException e) {
			// this should throw a toast
			Toast.makeText(context, context.getString(R.string.track_race_message_invalid_race_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
			Log.e(LOG_TAG, "NumberFormatException: "+e.getMessage(),e);
		} catch (IndexOutOfBoundsException e) {
			// this might throw a toast
			Toast.makeText(context, context.getString(R.string.track_race_message_invalid_race_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
			Log.e(LOG_TAG, "NumberFormatException: "+e.getMessage(),e);
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "FileNotFoundException: "+e.getMessage(),e);
			Toast.makeText(context, context.getString(R.string.track_race_message_file_not_found).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
			Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception: "+e.getMessage(),e);
			Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} finally {
			try {
				if (inFlow != null) inFlow.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
			}
			if (inFile != null) {
				StreamUtils.closeStream(inFile);
			}
		}
	
		if (isImportOk == false){
			return false;
		}
	
		// everything is fine - we remove this race from the DB before
		// doing the import
		int raceId = 0;
		// Apostrophes are stripped because the race name is stored without them. When no race has
		// the name, raceId stays 0 and the three deletes target id 0.
		if (this.getRaceId(raceName.replaceAll("'", ""))!=-1) {
			raceId = this.getRaceId(raceName.replaceAll("'", ""));
		}
		// Boats and positions are deleted by race id too, so re-importing a race also discards any
		// positions imported for it earlier.
		database.execSQL("DELETE FROM race WHERE id = "+raceId);
		database.execSQL("DELETE FROM boat WHERE race_id = "+raceId);
		database.execSQL("DELETE FROM position WHERE race_id = "+raceId);
	
		isImportOk = false;
		try {
			inFile = new FileInputStream (fileName);
			inFlow = new BufferedReader(new InputStreamReader(inFile,"UTF-8"));
			
			// read first line of csv file with name of race:     StageW35Bis;2011-10-29 12:34;RACE;Charleston-Fastnet-C;Reg.1.3.r;32
			fragmentLine = DB_race_tracking.parseLine(inFlow.readLine(), ';');
			
			Log.v(LOG_TAG, "Inserting into the race table");
			// The race row is inserted and committed in its own transaction before any boat line
			// is read.
			this.mBeginTransaction();
			
			raceInsertStatement.bindNull(1);
			raceInsertStatement.bindString(2, fragmentLine.get(3).replaceAll("'", ""));	
			raceInsertStatement.bindString(3, "Adrena");	
			// Field 5 of the first line becomes position_header. The first pass only required four
			// fields, so a first line with four or five fields reaches this bind and throws
			// IndexOutOfBoundsException.
			raceInsertStatement.bindString(4, fragmentLine.get(5));	
			raceInsertStatement.bindLong(5, System.currentTimeMillis());	
			raceInsertStatement.bindLong(6, System.currentTimeMillis());	
			// start_time holds the import moment until updateRaceStartTime replaces it.
			raceInsertStatement.bindLong(7, System.currentTimeMillis());
			raceInsertStatement.executeInsert();
			raceInsertStatement.clearBindings();
			this.mCommitTransaction();
			// get id from inserted race - it was stored without apostrophes
			raceName = fragmentLine.get(3);
			String queryReq = "SELECT id FROM race WHERE name = ?";
			Cursor cursor = database.rawQuery(queryReq, new String[] { raceName.replaceAll("'", "") });
			// If no row comes back, raceId keeps the value it had from the delete step. If several
			// races share the name, the first row returned supplies the id.
			if (cursor.moveToFirst()){
				raceId = cursor.getInt(cursor.getColumnIndex("id"));
			}
			cursor.close();
			if (debug) Log.v(LOG_TAG, "race_id = " +raceId +"for "+ raceName );
			
			
			// read lines of boats and insert them into boat table
			Log.v(LOG_TAG, "Inserting into the boat table");
			String line = "";
			// One transaction wraps all boat inserts. The finally block below commits it on every
			// path, so boats inserted before a failing line stay in the table.
			this.mBeginTransaction();
			while ((line = inFlow.readLine()) != null) {
				
				fragmentLine = DB_race_tracking.parseLine(line, ';');
				
				// parseLine returns an empty list only for an empty line, so blank lines are
				// skipped. Any other line must carry at least fourteen fields (indexes 0 to 13),
				// or a get call throws IndexOutOfBoundsException and ends the import.
				if (fragmentLine.size() > 0){
					// we insert this boat in the database
					boatInsertStatement.bindNull(1);
					boatInsertStatement.bindLong(2, raceId);
					boatInsertStatement.bindString(3, fragmentLine.get(0).replaceAll("'", ""));
					boatInsertStatement.bindString(4, fragmentLine.get(1).replaceAll("'", ""));
					// Non-numeric values, including an empty field, fall back to defaults: 1 for
					// hull_count, and 0.0 for length and width just below.
					try {
						boatInsertStatement.bindLong(5, Integer.parseInt(fragmentLine.get(2)));
					} catch (NumberFormatException ne){
						boatInsertStatement.bindLong(5, 1);
					}
					try {
						boatInsertStatement.bindDouble(6, Double.parseDouble(fragmentLine.get(3)));
					} catch (NumberFormatException ne){
						boatInsertStatement.bindDouble(6, 0.0);
					}
					try {
						boatInsertStatement.bindDouble(7, Double.parseDouble(fragmentLine.get(4)));
					} catch (NumberFormatException ne){
						boatInsertStatement.bindDouble(7, 0.0);
					}
					// 0xff00ff is kept when field 5 is empty or not a decimal integer. A valid
					// value such as "255" replaces it and is stored as that number.
					int boatDisplayColor = 0xff00ff;
					try {
						if (fragmentLine.get(5).length() > 0 ){
							boatDisplayColor =  Integer.parseInt(fragmentLine.get(5));
						}
					} catch (NumberFormatException ne){
						Log.e(LOG_TAG,"Bad display color");
					}
					boatInsertStatement.bindLong(8, boatDisplayColor);
					boatInsertStatement.bindString(9, fragmentLine.get(6));
					// The boat number has no fallback. A non-integer field 7 throws
					// NumberFormatException, skips the remaining lines and shows the invalid-file
					// toast.
					boatInsertStatement.bindLong(10, Integer.parseInt(fragmentLine.get(7)));
					
					boatInsertStatement.bindString(11, fragmentLine.get(8).replaceAll("'", ""));
					// A missing or non-numeric rating defaults to 1.0.
					try {
						boatInsertStatement.bindDouble(12, Double.parseDouble(fragmentLine.get(9)));
					} catch (NumberFormatException ne){
						boatInsertStatement.bindDouble(12, 1.0);
					}
					
					// the boat is displayed by default - a value other than "Y", "O" or "1" hides it
					String retired = fragmentLine.get(10);
					if (retired.length() > 0){
						if (retired.equalsIgnoreCase("Y") || retired.equalsIgnoreCase("O") || retired.equalsIgnoreCase("1")){
							boatInsertStatement.bindLong(13, 1);
						} else {
							boatInsertStatement.bindLong(13, 0);
						}
						
					}else{
						boatInsertStatement.bindLong(13, 1);
					}
					// Fields 11, 12 and 13 go unchanged, apostrophes included, to skipper,
					// free_text_2 and free_text_3.
					boatInsertStatement.bindString(14,fragmentLine.get(11));
					boatInsertStatement.bindString(15,fragmentLine.get(12));
					boatInsertStatement.bindString(16,fragmentLine.get(13));
					// Every imported boat starts not arrived, with arrival time 0 and not retired.
					boatInsertStatement.bindLong(17,  0);
					boatInsertStatement.bindLong(18,  0);
					boatInsertStatement.bindLong(19,  0);

					boatInsertStatement.bindLong(24, System.currentTimeMillis());	
					boatInsertStatement.bindLong(25, System.currentTimeMillis());	
					boatInsertStatement.executeInsert();
					boatInsertStatement.clearBindings();
	
					Log.v(LOG_TAG, "Inserted boat:  " + fragmentLine);
				}
			}
	
			isImportOk = true;
			
		} catch (NumberFormatException e) {
			// this might throw a toast
			Toast.makeText(context, context.getString(R.string.track_race_message_invalid_race_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
			Log.e(LOG_TAG, "NumberFormatException: "+e.getMessage(),e);
		} catch (IndexOutOfBoundsException e) {
			// this might throw a toast
			Toast.makeText(context, context.getString(R.string.track_race_message_invalid_race_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
			Log.e(LOG_TAG, "IndexOutOfBoundsException: "+e.getMessage(),e);
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "FileNotFoundException: "+e.getMessage(),e);
			Toast.makeText(context, context.getString(R.string.track_race_message_file_not_found).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
			Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception: "+e.getMessage(),e);
			Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} finally {
			this.mCommitTransaction();
			try {
				if (inFlow != null) inFlow.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
			}
			if (inFile != null) {
				StreamUtils.closeStream(inFile);
			}
		}
	
		    // The success toast replaces $1 with the race name and $2 with the boat count read
		    // back from the boat table.
		    if (isImportOk==true){
		    	 Log.v (LOG_TAG, "Boats referenced in the race: " + raceName + ": " + String.valueOf(this.getBoatCount(raceId)));
		         final Context mContext = SailGribApp.getAppContext();
		         Toast.makeText(mContext, mContext.getString(R.string.track_race_message_race_file_inserted).replace("$1", raceName).replace("$2", String.valueOf(this.getBoatCount(raceId))), Toast.LENGTH_SHORT).show();	
		    }
			if (isImportOk==true){	 
				Log.v (LOG_TAG, "Boats referenced in the race: " + raceName + ": " + String.valueOf(this.getBoatCount(raceId)));
				Toast.makeText(context, context.getString(R.string.track_race_message_race_file_inserted).replace("$1", raceName).replace("$2", String.valueOf(this.getBoatCount(raceId))), Toast.LENGTH_SHORT).show();
			}
			return isImportOk;
	}
	
	/**
	 * Creates a race under the caller's name from a comma-separated file with no header line. Each
	 * line holds a boat number and a name, so "12,Sea Breeze" becomes boat 12 named Sea Breeze,
	 * and every other boat column gets a fixed default. The old race of this name is deleted
	 * before the file is opened, so a missing file still removes it and leaves no replacement.
	 */
	boolean importExpeditionRace (String fileName, String raceName){
		
		FileInputStream inFile = null;
		BufferedReader inFlow = null;
		List<String> fragmentLine = null;
		boolean isImportOk = false;
	
		// remove this race from the DB before doing the import 
		int raceId = 0;
		// The name is used exactly as given; apostrophes are not removed, unlike in importRace.
		if (getRaceId(raceName)!=-1) {
			raceId = getRaceId(raceName);
		}
		database.execSQL("DELETE FROM race WHERE id = "+raceId);
		database.execSQL("DELETE FROM boat WHERE race_id = "+raceId);
		database.execSQL("DELETE FROM position WHERE race_id = "+raceId);
		
		try {
			// The transaction starts before the file is opened, so a file that cannot be opened
			// still leaves an open transaction for the finally block to commit.
			this.mBeginTransaction();
			
			inFile = new FileInputStream (fileName);
			inFlow = new BufferedReader(new InputStreamReader(inFile,"UTF-8"));
			raceInsertStatement.bindNull(1);
			raceInsertStatement.bindString(2, raceName);	
			// The type is Expedition and the position header is empty; getRace returns both
			// values.
			raceInsertStatement.bindString(3, "Expedition");	
			raceInsertStatement.bindString(4, "");	
			raceInsertStatement.bindLong(5, System.currentTimeMillis());	
			raceInsertStatement.bindLong(6, System.currentTimeMillis());	
			raceInsertStatement.bindLong(7, System.currentTimeMillis());
			raceInsertStatement.executeInsert();
			raceInsertStatement.clearBindings();
			
			this.mCommitTransaction();
			
			// We now get the id from inserted race
			String queryReq = "SELECT id FROM race WHERE name = ?";
			Cursor cursor = database.rawQuery(queryReq, new String[] { raceName });
			if (cursor.moveToFirst()){
				raceId = cursor.getInt(cursor.getColumnIndex("id"));
			}
			cursor.close();
			if (debug) Log.v(LOG_TAG, "race_id = " +raceId +"for "+ raceName );
			
			String line = "";
			
			
			// read lines of boats and insert them into boat table
			Log.v(LOG_TAG, "Inserting into the boat table");
			this.mBeginTransaction();
			// No header is skipped here, because the first line is already a boat.
			while ((line = inFlow.readLine()) != null) {
				// 1,Name
				fragmentLine = DB_race_tracking.parseLine(line, ',');
				if (fragmentLine.size() > 0){
					// we insert this boat in the database
					boatInsertStatement.bindNull(1);
					boatInsertStatement.bindLong(2, raceId);
					// Field 1 is bound before field 0 is parsed. A line with one field therefore
					// throws IndexOutOfBoundsException, and a non-numeric number throws
					// NumberFormatException; both end the import with the invalid-file toast.
					boatInsertStatement.bindString(3, fragmentLine.get(1).replaceAll("'", ""));
					boatInsertStatement.bindString(4, "");
					// The fixed defaults are: one hull, zero length and width, colour 0xff00ff,
					// rating 1.0, displayed, not arrived and not retired.
					boatInsertStatement.bindLong(5, 1);
					boatInsertStatement.bindDouble(6, 0.0);
					boatInsertStatement.bindDouble(7, 0.0);
					int boatDisplayColor = 0xff00ff;					
					boatInsertStatement.bindLong(8, boatDisplayColor);
					boatInsertStatement.bindString(9, "");
					boatInsertStatement.bindLong(10, Integer.parseInt(fragmentLine.get(0)));
					
					boatInsertStatement.bindString(11, "");
					boatInsertStatement.bindDouble(12, 1.0);
					
					boatInsertStatement.bindLong(13, 1);
					boatInsertStatement.bindString(14,"");
					boatInsertStatement.bindString(15,"");
					boatInsertStatement.bindString(16,"");
					boatInsertStatement.bindLong(17,  0);
					boatInsertStatement.bindLong(18,  0);
					boatInsertStatement.bindLong(19,  0);

					boatInsertStatement.bindLong(24, System.currentTimeMillis());	
					boatInsertStatement.bindLong(25, System.currentTimeMillis());	
					boatInsertStatement.executeInsert();
					boatInsertStatement.clearBindings();
	
					Log.v(LOG_TAG, "Inserted boat:  " + fragmentLine);
				}
			}
			isImportOk = true;
		} catch (NumberFormatException e) {
			// this might throw a toast
			Toast.makeText(context, context.getString(R.string.track_race_message_invalid_race_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
			Log.e(LOG_TAG, " "+e.getMessage(),e);
		} catch (IndexOutOfBoundsException e) {
			// this might throw a toast
			Toast.makeText(context, context.getString(R.string.track_race_message_invalid_race_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
			Log.e(LOG_TAG, " "+e.getMessage(),e);
		} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "FileNotFoundException: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_not_found).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
				Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
				Log.e(LOG_TAG, "Exception: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} finally {
				this.mCommitTransaction();
				try {
					if (inFlow != null) inFlow.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
				}
				if (inFile != null) {
					StreamUtils.closeStream(inFile);
				}
		}
			
		if (isImportOk==true){
			 Log.v (LOG_TAG, "Boats referenced in the race: " + raceName + ": " + String.valueOf(this.getBoatCount(raceId)));
	         final Context mContext = SailGribApp.getAppContext();
	         Toast.makeText(mContext, mContext.getString(R.string.track_race_message_race_file_inserted).replace("$1", raceName).replace("$2", String.valueOf(this.getBoatCount(raceId))), Toast.LENGTH_SHORT).show();	
		}
		return isImportOk;
	}
	
	/**
	 * Follows the same flow as importExpeditionRace, for a space-separated list whose first line
	 * is a header. Each later line is a number, a space and the name, so "1239 Name" gives boat
	 * 1239 named Name. The race's position header is set to POSMAXSEA.
	 */
	boolean importMaxseaRace (String fileName, String raceName){
		
		FileInputStream inFile = null;
		BufferedReader inFlow = null;
		
		boolean isImportOk = false;
	
		// remove this race from the DB before doing the import 
		int raceId = 0;
		if (getRaceId(raceName)!=-1) {
			raceId = getRaceId(raceName);
		}
		database.execSQL("DELETE FROM race WHERE id = "+raceId);
		database.execSQL("DELETE FROM boat WHERE race_id = "+raceId);
		database.execSQL("DELETE FROM position WHERE race_id = "+raceId);
		
		try {
			this.mBeginTransaction();
			
			inFile = new FileInputStream (fileName);
			inFlow = new BufferedReader(new InputStreamReader(inFile,"UTF-8"));
			raceInsertStatement.bindNull(1);
			raceInsertStatement.bindString(2, raceName);	
			raceInsertStatement.bindString(3, "Maxsea");	
			raceInsertStatement.bindString(4, "POSMAXSEA");	
			raceInsertStatement.bindLong(5, System.currentTimeMillis());	
			raceInsertStatement.bindLong(6, System.currentTimeMillis());	
			raceInsertStatement.bindLong(7, System.currentTimeMillis());
			raceInsertStatement.executeInsert();
			raceInsertStatement.clearBindings();
			
			this.mCommitTransaction();
			
			// We now get the id from inserted race
			String queryReq = "SELECT id FROM race WHERE name = ?";
			Cursor cursor = database.rawQuery(queryReq, new String[] { raceName });
			if (cursor.moveToFirst()){
				raceId = cursor.getInt(cursor.getColumnIndex("id"));
			}
			cursor.close();
			if (debug) Log.v(LOG_TAG, "race_id = " +raceId +"for "+ raceName );
			
			
			
			// ignore first line:
			String line = inFlow.readLine();
			// read lines of boats and insert them into boat table
			Log.v(LOG_TAG, "Inserting into the boat table");
			// If the file has no lines at all, both reads return null. The race is then kept with
			// no boats, and the import still reports success.
			this.mBeginTransaction();
			// 1239 Name
			while ((line = inFlow.readLine()) != null) {
				// Empty lines are skipped. A line that starts with a space has an empty number and
				// throws NumberFormatException.
				if (line.length() > 0){
					// a line without a space gets boat id 0 and the whole line as name
					int boatIdInRace = 0;
					if (line.contains(" ")){
						boatIdInRace = Integer.parseInt(line.substring(0,line.indexOf(" ")));
					}
					// we insert this boat in the database
					String boatName = line.substring (line.indexOf(" ")+1);
					boatInsertStatement.bindNull(1);
					boatInsertStatement.bindLong(2, raceId);
					boatInsertStatement.bindString(3, boatName.replaceAll("'", ""));
					boatInsertStatement.bindString(4, "");
					boatInsertStatement.bindLong(5, 1);
					boatInsertStatement.bindDouble(6, 0.0);
					boatInsertStatement.bindDouble(7, 0.0);
					int boatDisplayColor = 0xff00ff;					
					boatInsertStatement.bindLong(8, boatDisplayColor);
					boatInsertStatement.bindString(9, "");
					boatInsertStatement.bindLong(10, boatIdInRace);
					
					boatInsertStatement.bindString(11, "");
					boatInsertStatement.bindDouble(12, 1.0);
					
					boatInsertStatement.bindLong(13, 1);
					boatInsertStatement.bindString(14,"");
					boatInsertStatement.bindString(15,"");
					boatInsertStatement.bindString(16,"");
					boatInsertStatement.bindLong(17,  0);
					boatInsertStatement.bindLong(18,  0);
					boatInsertStatement.bindLong(19,  0);

					boatInsertStatement.bindLong(24, System.currentTimeMillis());	
					boatInsertStatement.bindLong(25, System.currentTimeMillis());	
					boatInsertStatement.executeInsert();
					boatInsertStatement.clearBindings();
	
					Log.v(LOG_TAG, "Inserted boat:  " + line);
				}
			}
			isImportOk = true;
		} catch (NumberFormatException e) {
			// this might throw a toast
			Toast.makeText(context, context.getString(R.string.track_race_message_invalid_race_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
			Log.e(LOG_TAG, " "+e.getMessage(),e);
		} catch (IndexOutOfBoundsException e) {
			// this might throw a toast
			Toast.makeText(context, context.getString(R.string.track_race_message_invalid_race_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
			Log.e(LOG_TAG, " "+e.getMessage(),e);
		} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "FileNotFoundException: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_not_found).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
				Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
				Log.e(LOG_TAG, "Exception: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} finally {
				this.mCommitTransaction();
				try {
					if (inFlow != null) inFlow.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
				}
				if (inFile != null) {
					StreamUtils.closeStream(inFile);
				}
		}
			
		if (isImportOk==true){
			 Log.v (LOG_TAG, "Boats referenced in the race: " + raceName + ": " + String.valueOf(this.getBoatCount(raceId)));
	         final Context mContext = SailGribApp.getAppContext();
	         Toast.makeText(mContext, mContext.getString(R.string.track_race_message_race_file_inserted).replace("$1", raceName).replace("$2", String.valueOf(this.getBoatCount(raceId))), Toast.LENGTH_SHORT).show();	
		}
		return isImportOk;
	}
	
	/**
	 * Adds the positions in a semicolon file to an existing race in three passes. First it checks
	 * that the header line contains POS. Then it deletes stored positions with the same boat and
	 * time as any line, and finally it inserts every line. A failure during the insert pass rolls
	 * back the deletes too, while a failure during the delete pass commits the deletes made before
	 * the bad line. Returns true on success and toasts the number of lines inserted.
	 */
	boolean importSailGribPositions (int raceId,String fileName){
		FileInputStream inFile = null;
		BufferedReader inFlow = null;
		List<String> fragmentLine = null;
		String line = "";
		boolean isImportOk = false;
		Toast toast = new Toast(SailGribApp.getAppContext());
		int positionsCount = 0;
		
		// get last used position date format from sharedPreferences
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(
				SailGribApp.getAppContext());
		// 0 selects day-first dates and any other value month-first; the default is 1 when the
		// preference was never set. For example, 05/06/12 08:00 means 5 June under 0 and 6 May
		// under 1.
		int selectedPositionDateFormat =  sharedPrefs.getInt("race_tracking_selected_position_date_format",1);
		
	
		try {
			inFile = new FileInputStream (fileName);
			
			inFlow = new BufferedReader(new InputStreamReader(inFile,"UTF-8"));
			
			// prepare and execute statement to delete previous imported positions 
			Log.v(LOG_TAG, "Preparing the position table");
			
			// A file with no lines gives null here, and the contains call then throws. That case
			// ends in the generic read-error branch.
			line = inFlow.readLine();
			Log.d(LOG_TAG, "Position file type: " + line);
			// Any header that contains POS is accepted; the rest of it is only logged.
			if (line.contains("POS")){
				isImportOk = true;	
			}
			else {
				isImportOk = false;
				Toast.makeText(context, context.getString(R.string.track_race_message_invalid_position_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
				Log.d(LOG_TAG, "Position file type first line incorrect: " + line);
			}
			
			
		} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "FileNotFoundException: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_not_found).replace("$1", fileName), Toast.LENGTH_SHORT).show();
				isImportOk = false;
		} catch (IOException e) {
				Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
				isImportOk = false;
		} catch (Exception e) {
				Log.e(LOG_TAG, "Exception: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
				isImportOk = false;
		} finally {
				// On success the reader is deliberately left open, so the delete pass continues
				// from the second line of the file.
				if (isImportOk == false && inFile != null) {
					StreamUtils.closeStream(inFile);
				}
		}
		
		if (isImportOk == false){
			return false;
		}

		// if we are here, no exception was thrown in previous try. We go on reading the same file after its header line
		// and delete the previous positions
		
		isImportOk = false;
		
		try {
			//deleting previous imported positions for the boats in this race
			this.mBeginTransaction();
			// Only field 1, the boat number, and field 4, the date, are needed to find stored
			// copies. Even so, a line needs five fields or get(4) throws.
			while ((line = inFlow.readLine()) != null) {
				fragmentLine = DB_race_tracking.parseLine(line, ';');
				if (fragmentLine.size() > 0){
						int boatIdInRace = Integer.parseInt(fragmentLine.get(1));
						long positionTime = 0;
						// a date of 14 characters has no seconds
						if (selectedPositionDateFormat == 0) {
							if (fragmentLine.get(4).length()==14) {
								positionTime = dateFormatMinutesDmy.parseMillis(fragmentLine.get(4));
							}
							else {
								positionTime = dateFormatSecondsDmy.parseMillis(fragmentLine.get(4));
							}
						}
						else {
							if (fragmentLine.get(4).length() == 14) {
								positionTime = dateFormatMinutesYy.parseMillis(fragmentLine.get(4));
							}
							else {
								positionTime = dateFormatSecondsYy.parseMillis(fragmentLine.get(4));
							}
						}
						// Matching on race, boat and exact millisecond lets a file that overlaps
						// an earlier import replace those positions instead of doubling them.
						// Stored positions at other times are kept.
						String sqlStatement = "DELETE from position WHERE race_id = "+ raceId + " AND boat_id_in_race = "+ boatIdInRace+" AND position_time ="+positionTime+";";
						database.execSQL(sqlStatement);
				}
			} 
			isImportOk = true;
		} catch (NumberFormatException e) {
				// this might throw a toast
				Toast.makeText(context, context.getString(R.string.track_race_message_invalid_position_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
				Log.e(LOG_TAG, " "+e.getMessage(),e);
		} catch (IndexOutOfBoundsException e) {
				// this might throw a toast
				Toast.makeText(context, context.getString(R.string.track_race_message_invalid_position_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
				Log.e(LOG_TAG, " "+e.getMessage(),e);
		} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "FileNotFoundException: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_not_found).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
				Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} catch (IllegalFieldValueException e){
				Log.e(LOG_TAG, "IllegalFieldValueException: "+e.getMessage(),e);
				String msg = context.getString(R.string.track_race_message_cant_parse_date).replace("$1", e.getMessage());
				Toast errorDateToast =  Toast.makeText(context, msg, Toast.LENGTH_LONG);
				errorDateToast.show();
		} catch (Exception e) {
				Log.e(LOG_TAG, "Exception: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} finally {
				// On success the deletes stay in an open transaction that the insert pass ends.
				if (isImportOk == false) this.mCommitTransaction();
				try {
						if (inFlow != null) inFlow.close();
				} catch (IOException e) {
						Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
				}
				if (inFile != null) {
					StreamUtils.closeStream(inFile);
				}
		}
		
		if (isImportOk == false){
			return false;
		}
		   // if we are here, no exception was thrown in previous try. deleting previous positions is ok. 
		   // we can go on with reading and inserting new positions
		isImportOk = false;
		   
		   try {
				// The file is reopened because the delete pass read it to the end and closed it.
				inFile = new FileInputStream (fileName);
				
				inFlow = new BufferedReader(new InputStreamReader(inFile,"UTF-8"));
				// the header line of the file is skipped
				line = inFlow.readLine();
				Log.d(LOG_TAG, "Position file type: " + line);
				
				// This begin nests inside the delete transaction, which is still open.
				// endImportTransaction later ends both.
				this.mBeginTransaction();
				Log.v(LOG_TAG, "Inserting into the position table");
				// then second line and others (if any) of the position file
					while ((line = inFlow.readLine()) != null) {
						
						fragmentLine = DB_race_tracking.parseLine(line, ';');
						if (fragmentLine.size() > 0){
							
								// Counts non-empty lines, that is, one position per line.
								positionsCount ++;
								
								positionInsertStatement.bindNull(1);
								positionInsertStatement.bindLong(2, raceId);
								positionInsertStatement.bindLong(3, Integer.parseInt(fragmentLine.get(1)));
								double degrees = 0;
								// LATITUDE
								String latitude = fragmentLine.get(2);
									// Latitude is degrees and minutes packed as DD.MMmmm with a
									// hemisphere letter after them. For 47.30500N the integer part
									// gives 47 degrees, the next two decimals give 30 minutes, and
									// the three after that give 500 thousandths of a minute. Each
									// cast truncates toward zero.
									degrees = Double.parseDouble(latitude.substring(0, latitude.length()-1));
									int intDegrees = (int) degrees;
									int intMinutes = (int) ((degrees - intDegrees)*100);
									int intMinuteDecimal = (int) (((degrees - intDegrees) * 100 - intMinutes)*1000);
									// GeoMath receives the three integer parts plus the last
									// character of the field, here N, as the hemisphere.
									double latDouble = GeoMath.convertLatitudeDegMinToDecimal(intDegrees, intMinutes, intMinuteDecimal, latitude.substring(latitude.length()-1));
									positionInsertStatement.bindDouble(4, latDouble);	
								// LONGITUDE	
								String longitude = fragmentLine.get(3);
								// Longitude uses the same packing. For example, 3.15250W gives 3,
								// 15, 250 and W.
								degrees = Double.parseDouble(longitude.substring(0, longitude.length()-1));
								intDegrees = (int) degrees;
								intMinutes = (int) ((degrees - intDegrees)*100);
								intMinuteDecimal = (int) (((degrees - intDegrees) * 100 - intMinutes)*1000);
								double lonDouble = GeoMath.convertLongitudeDegMinToDecimal(intDegrees, intMinutes, intMinuteDecimal, longitude.substring(longitude.length()-1));
								positionInsertStatement.bindDouble(5, lonDouble);
								// DATE & TIME
								// a date of 14 characters has no seconds
								long positionTime = 0;
								if (selectedPositionDateFormat == 0) {
									if (fragmentLine.get(4).length()==14) {
										positionTime = dateFormatMinutesDmy.parseMillis(fragmentLine.get(4));
									}
									else {
										positionTime = dateFormatSecondsDmy.parseMillis(fragmentLine.get(4));
									}
								}
								else {
									if (fragmentLine.get(4).length() == 14) {
										positionTime = dateFormatMinutesYy.parseMillis(fragmentLine.get(4));
									}
									else {
										positionTime = dateFormatSecondsYy.parseMillis(fragmentLine.get(4));
									}	
								}
								// Stored in UTC milliseconds, the same value the delete pass
								// matched on.
								positionInsertStatement.bindLong(6, positionTime);
								positionInsertStatement.bindLong(7, System.currentTimeMillis());	
								positionInsertStatement.executeInsert();
								positionInsertStatement.clearBindings();
								
						}
					}
					Log.v(LOG_TAG, "Boat positions found in the position file: " + positionsCount);
					isImportOk = true;
			} catch (NumberFormatException e) {
				// this might throw a toast
				Toast.makeText(context, context.getString(R.string.track_race_message_invalid_position_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
				Log.e(LOG_TAG, " "+e.getMessage(),e);
			} catch (IndexOutOfBoundsException e) {
				// this might throw a toast
				Toast.makeText(context, context.getString(R.string.track_race_message_invalid_position_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
				Log.e(LOG_TAG, " "+e.getMessage(),e);
			} catch (FileNotFoundException e) {
					Log.e(LOG_TAG, "FileNotFoundException: "+e.getMessage(),e);
					Toast.makeText(context, context.getString(R.string.track_race_message_file_not_found).replace("$1", fileName), Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
					Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
					Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
					Log.e(LOG_TAG, "Exception: "+e.getMessage(),e);
					Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
			} finally {
				// Also runs when reopening the file failed. The first endTransaction then closes
				// the delete transaction itself, and its deletes are rolled back.
				this.endImportTransaction(isImportOk);
					try {
							if (inFlow != null) inFlow.close();
					} catch (IOException e) {
							Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
					}
					if (inFile != null) {
						StreamUtils.closeStream(inFile);
					}
			}
		   
		   	if (isImportOk==true){
		   			Log.v (LOG_TAG, String.valueOf(positionsCount) +" boats found in the position file ");
		   			final Context mContext = SailGribApp.getAppContext();
		   			toast.cancel();
		   			Toast.makeText(mContext, mContext.getString(R.string.track_race_message_position_file_inserted).replace("$1", String.valueOf(positionsCount)), Toast.LENGTH_SHORT).show();	
		   	}
		return isImportOk;
	}

/**
 * Runs the same three passes as importSailGribPositions for a comma file with no header. Each line
 * gives a boat number, decimal latitude, decimal longitude and a yyMMddHHmm date, for example
 * 12,47.5,-3.25,1110291234. The first pass reads nothing, so the content is checked only by
 * parsing in the later passes.
 */
boolean importCsvPositions (int raceId,String fileName){
		
		FileInputStream inFile = null;
		BufferedReader inFlow = null;
	
		List<String> fragmentLine = null;
		String line = "";
		boolean isImportOk = false;
		Toast toast = new Toast(SailGribApp.getAppContext());
		int positionsCount = 0;
	
		try {
			// Opening the file here catches a missing file before anything is deleted; the delete
			// pass then reads through this reader.
			inFile = new FileInputStream (fileName);
			inFlow = new BufferedReader(new InputStreamReader(inFile,"UTF-8"));
			
			// prepare and execute statement to delete previous imported positions 
			Log.v(LOG_TAG, "Preparing the position table");
			
			isImportOk = true;
			
		} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "FileNotFoundException: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_not_found).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
				Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
				Log.e(LOG_TAG, "Exception: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		}
		
		if (isImportOk == false){
			return false;
		}
	
		// if we are here, no exception was thrown in previous try. We can go on with reading and deleting previous positions
		// Position = BoatID,Lat,Long,Date with no header in the CSV file
		// Lat and Long in decimal degrees, Date = yyMMddHHmm
		
		isImportOk = false;
		
		try {
			//deleting previous imported positions for the boats in this race
			this.mBeginTransaction();
			while ((line = inFlow.readLine()) != null) {
				// Fields 1 and 2 are not read in this pass, but a line still needs four fields or
				// get(3) throws.
				fragmentLine = DB_race_tracking.parseLine(line, ',');
				if (fragmentLine.size() > 0){
						// The date is parsed while the SQL text is built. A malformed date throws
						// an IllegalArgumentException type, and with no dedicated catch it ends in
						// the generic read-error branch.
						String sqlStatement = "DELETE from position " +
											  "WHERE race_id = "+ raceId + 
											" AND boat_id_in_race = "+ (Integer.parseInt(fragmentLine.get(0)))+
											" AND position_time ="+ compactDateFormat.parseMillis(fragmentLine.get(3))+";";
						
						database.execSQL(sqlStatement);
				}
			} 
			isImportOk = true;
		} catch (NumberFormatException e) {
				// this might throw a toast
				Toast.makeText(context, context.getString(R.string.track_race_message_invalid_position_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
				Log.e(LOG_TAG, " "+e.getMessage(),e);
		} catch (IndexOutOfBoundsException e) {
				// this might throw a toast
				Toast.makeText(context, context.getString(R.string.track_race_message_invalid_position_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
				Log.e(LOG_TAG, " "+e.getMessage(),e);
		} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "FileNotFoundException: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_not_found).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
				Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
				Log.e(LOG_TAG, "Exception: "+e.getMessage(),e);
				Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
		} finally {
				// On success the deletes stay in an open transaction that the insert pass ends.
				if (isImportOk == false) this.mCommitTransaction();
				try {
						if (inFlow != null) inFlow.close();
				} catch (IOException e) {
						Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
				}
				if (inFile != null) {
					StreamUtils.closeStream(inFile);
				}
		}
		
		if (isImportOk == false){
			return false;
		}
		   // if we are here, no exception was thrown in previous try. deleting previous positions is ok. 
		   // we can go on with reading and inserting new positions
		isImportOk = false;
		   
		   try {
				// Reopened because the delete pass consumed and closed the first reader.
				inFile = new FileInputStream (fileName);
				
				
				inFlow = new BufferedReader(new InputStreamReader(inFile,"UTF-8"));
				this.mBeginTransaction();
				Log.v(LOG_TAG, "Inserting into the position table");
					while ((line = inFlow.readLine()) != null) {
						fragmentLine = DB_race_tracking.parseLine(line, ',');
						if (fragmentLine.size() > 0){
								
								positionsCount ++;
								
								positionInsertStatement.bindNull(1);
								positionInsertStatement.bindLong(2, raceId);
								
								positionInsertStatement.bindLong(3, Integer.parseInt(fragmentLine.get(0)));	
								// Latitude and longitude are already decimal degrees, so they are
								// stored as parsed, with no hemisphere letter.
								positionInsertStatement.bindDouble(4, Double.parseDouble(fragmentLine.get(1)));	
								positionInsertStatement.bindDouble(5, Double.parseDouble(fragmentLine.get(2)));	
								// Date 
								
								long parsedDateTime = compactDateFormat.parseMillis(fragmentLine.get(3));
								// Uses the same UTC parse as the delete pass, so the times match
								// the rows deleted there.
								positionInsertStatement.bindLong(6, parsedDateTime);
								
								
								positionInsertStatement.bindLong(7, System.currentTimeMillis());	
								positionInsertStatement.executeInsert();
								positionInsertStatement.clearBindings();
								
						}
					}
					Log.v(LOG_TAG, "Boat positions found in the position file: " + positionsCount);
					isImportOk = true;
			} catch (NumberFormatException e) {
				// this might throw a toast
				Toast.makeText(context, context.getString(R.string.track_race_message_invalid_position_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
				Log.e(LOG_TAG, " "+e.getMessage(),e);
			} catch (IndexOutOfBoundsException e) {
				// this might throw a toast
				Toast.makeText(context, context.getString(R.string.track_race_message_invalid_position_file).replace("$1", fileName), Toast.LENGTH_SHORT).show();
				Log.e(LOG_TAG, " "+e.getMessage(),e);
			} catch (FileNotFoundException e) {
					Log.e(LOG_TAG, "FileNotFoundException: "+e.getMessage(),e);
					Toast.makeText(context, context.getString(R.string.track_race_message_file_not_found).replace("$1", fileName), Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
					Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
					Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
					Log.e(LOG_TAG, "Exception: "+e.getMessage(),e);
					Toast.makeText(context, context.getString(R.string.track_race_message_file_read_error).replace("$1", fileName), Toast.LENGTH_SHORT).show();
			} finally {
				this.endImportTransaction(isImportOk);
					try {
							if (inFlow != null) inFlow.close();
					} catch (IOException e) {
							Log.e(LOG_TAG, "IOException: "+e.getMessage(),e);
					}
					if (inFile != null) {
						StreamUtils.closeStream(inFile);
					}
			}
		   
		   	if (isImportOk==true){
		   			Log.v (LOG_TAG, String.valueOf(positionsCount) +" boats found in the position file ");
		   			final Context mContext = SailGribApp.getAppContext();
		   			toast.cancel();
		   			Toast.makeText(mContext, mContext.getString(R.string.track_race_message_position_file_inserted).replace("$1", String.valueOf(positionsCount)), Toast.LENGTH_SHORT).show();	
		   	}
		return isImportOk;
	}

	// GETTERS AND SETTERS

	public String getRaceName (int raceId){
		// Returns an empty string when no race has this id.
		String raceName = "";
		String queryReq = "SELECT name FROM race WHERE id = '"+ raceId +"'";
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			raceName = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		return raceName;
	}
	
	/**
	 * Returns -1 when no race has the name. String.valueOf turns a null name into the text "null",
	 * so a null argument is never bound as SQL NULL.
	 */
	public int getRaceId (String raceName){
		int raceId = -1;
		String queryReq = "SELECT id FROM race WHERE name = ?";
		Cursor cursor = database.rawQuery(queryReq, new String[] { String.valueOf(raceName) });
		if (cursor.moveToFirst()){
			raceId = cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();
		return raceId;
	}
	
	/**
	 * Returns -1 when the race row is missing. Only updateReferenceBoatId writes this column;
	 * every import leaves it NULL.
	 */
	public int getReferenceBoatIdInRace (int raceId){
		int boatId = -1;
		String queryReq = "SELECT reference_boat_id_in_race FROM race WHERE id = " + raceId;
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			boatId = cursor.getInt(cursor.getColumnIndex("reference_boat_id_in_race"));
		}
		cursor.close();
		return boatId;
	}
	
	/**
	 * Returns null when no race has the id. Otherwise the race comes back with all its boats and
	 * each boat's positions, loaded through getBoatsLike with an empty filter. The modified,
	 * created and reference boat columns are not read.
	 */
	public Race2Track getRace (int raceId) {
		Race2Track race = null;
		String queryReq = "SELECT id,name,position_file_type,position_header," +
				"start_time,race_course_file_name,start_point,ranking_point " +
				"FROM race WHERE id = "+ raceId;
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			race = new Race2Track(raceId);
			race.setName(cursor.getString(cursor.getColumnIndex("name")));
			race.setPosition_file_type(cursor.getString(cursor.getColumnIndex("position_file_type")));
			race.setPosition_header(cursor.getString(cursor.getColumnIndex("position_header")));
			race.setStart_time(cursor.getLong(cursor.getColumnIndex("start_time")));
			race.setRace_course_file_name(cursor.getString(cursor.getColumnIndex("race_course_file_name")));
			race.setStart_point(cursor.getString(cursor.getColumnIndex("start_point")));
			race.setRanking_point(cursor.getString(cursor.getColumnIndex("ranking_point")));
			
		}
		cursor.close();
		if (race != null){
			race.setRaceBoats(this.getBoatsLike(raceId, ""));
		}
		return race;
	}
	
	/**
	 * Returns every race name, sorted by name, or an empty list when there are none.
	 */
	public ArrayList<String> getRaceNames (){
		ArrayList<String> raceNames = new ArrayList<String>();
		String queryReq = "SELECT name FROM race" + " ORDER BY name";
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			while (cursor.isAfterLast() == false) {
				raceNames.add (cursor.getString(0));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return raceNames;
	}

	/**
	 * An empty filter returns every boat of the race. Otherwise a boat matches when the filter
	 * appears anywhere in any of seven columns, so "12" matches boat 12, boat 112 and a name
	 * containing 12. In SQLite, LIKE ignores ASCII case, and % or _ in the filter act as
	 * wildcards. Each boat then gets its positions through one further query per boat.
	 */
	public ArrayList<RaceBoat>  getBoatsLike (int raceId, String boatFilter) {
		ArrayList<RaceBoat> boats = new ArrayList<RaceBoat>();
		String queryReq = "";
		Cursor cursor;
		int filterLength = boatFilter.length();
		if (filterLength > 0) {
			String sqlWhereLike = "%" + boatFilter + "%";
			// One copy of the pattern for each placeholder, in the order of the seven LIKE
			// clauses.
			String[] sqlLikeParams = {sqlWhereLike,sqlWhereLike,sqlWhereLike,sqlWhereLike,sqlWhereLike,sqlWhereLike,sqlWhereLike};
			
			queryReq = "SELECT boat_id_in_race, name, boat_class, display_color, polar, rating, skipper, display, retired, arrived, arrival_time  FROM boat  WHERE race_id = "+ raceId + " "
					+ " AND (boat_id_in_race LIKE ? OR name LIKE ? OR boat_class LIKE ? OR polar LIKE ? OR skipper LIKE ? OR display_color LIKE ? OR rating LIKE ?) ORDER BY boat_id_in_race";
			
			cursor = database.rawQuery(queryReq, sqlLikeParams );
		}
		else {
			queryReq = "SELECT boat_id_in_race, name, boat_class, display_color, polar, rating, skipper, display, retired, arrived, arrival_time  FROM boat  WHERE race_id = "+ raceId + " " + " ORDER BY boat_id_in_race";
			cursor = database.rawQuery(queryReq, null );
		}
		if (cursor.moveToFirst()){
			while (cursor.isAfterLast() == false) {
				RaceBoat boat = new RaceBoat();
				
				// Numeric columns are read as text and parsed. A NULL in boat_id_in_race, rating,
				// display, retired or arrived therefore throws; every import writes all five.
				boat.setBoat_id_in_race(Integer.parseInt(cursor.getString(0)));
				boat.setName(cursor.getString(1));
				boat.setBoat_class(cursor.getString(2));
				boat.setDisplay_color(cursor.getString(3));
				boat.setPolar(cursor.getString(4));
				boat.setRating(Double.parseDouble(cursor.getString(5)));
				boat.setSkipper(cursor.getString(6));
				boat.setDisplay((Integer.parseInt(cursor.getString(7))!= 0) ? true : false);
				boat.setRetired((Integer.parseInt(cursor.getString(8))!= 0) ? true : false);
				boat.setArrived((Integer.parseInt(cursor.getString(9))!= 0) ? true : false);
				boat.setArrival_datetime(cursor.getLong(10));
				boats.add(boat);
				cursor.moveToNext();
			}
		}
		for (int i = 0; i< boats.size(); i++) {
			ArrayList<BoatPosition> positions = getBoatPositions (raceId, boats.get(i).getBoat_id_in_race());
			boats.get(i).setBoatPositions(positions);
			
		}
		cursor.close();
		return boats;
			
	
	}

	
	/**
	 * Returns boats whose display flag is 1, as set by the import or by updateBoatDisplay. Unlike
	 * the other lists, it also carries the race id and the four rankings. The rankings stay NULL
	 * in the table until the updateBoatRanking methods write them.
	 */
	public ArrayList<RaceBoat>  getActiveBoats (int raceId) {
		ArrayList<RaceBoat> boats = new ArrayList<RaceBoat>();
		String queryReq = "SELECT race_id, boat_id_in_race, name, boat_class, display_color, polar, rating, skipper, display, retired, arrived, arrival_time, ranking_gross, ranking_net, ranking_gross_class, ranking_net_class "
		+ "FROM boat "
		+ "WHERE race_id = "+ raceId + " "
		+ "AND display = 1 "
		+ "ORDER BY boat_id_in_race";
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			while (cursor.isAfterLast() == false) {
				RaceBoat boat = new RaceBoat();

				boat.setRace_id(Integer.parseInt(cursor.getString(0)));
				boat.setBoat_id_in_race(Integer.parseInt(cursor.getString(1)));
				boat.setName(cursor.getString(2));
				boat.setBoat_class(cursor.getString(3));
				boat.setDisplay_color(cursor.getString(4));
				boat.setPolar(cursor.getString(5));
				boat.setRating(Double.parseDouble(cursor.getString(6)));
				boat.setSkipper(cursor.getString(7));
				boat.setDisplay((Integer.parseInt(cursor.getString(8))!= 0) ? true : false);
				boat.setRetired((Integer.parseInt(cursor.getString(9))!= 0) ? true : false);
				boat.setArrived((Integer.parseInt(cursor.getString(10))!= 0) ? true : false);
				boat.setArrival_datetime(cursor.getLong(11));
				boat.setRanking_gross(cursor.getInt(12));
				boat.setRanking_net(cursor.getInt(13));
				boat.setRanking_gross_class(cursor.getInt(14));
				boat.setRanking_net_class(cursor.getInt(15));
				boats.add(boat);
				cursor.moveToNext();
			}
		}
		cursor.close();
		for (int i = 0; i< boats.size(); i++) {
			ArrayList<BoatPosition> positions = getBoatPositions (raceId, boats.get(i).getBoat_id_in_race());
			boats.get(i).setBoatPositions(positions);
			
		}
		return boats;
			
	
	}
	
	/**
	 * Returns boats flagged arrived, ordered by arrival_time rather than by boat number, so the
	 * earliest arrival comes first.
	 */
	public ArrayList<RaceBoat>  getArrivedBoats (int raceId) {
		ArrayList<RaceBoat> boats = new ArrayList<RaceBoat>();
		String queryReq = "SELECT boat_id_in_race, name, boat_class, display_color, polar, rating, skipper, display, retired, arrived, arrival_time "
		+ "FROM boat "
		+ "WHERE race_id = "+ raceId + " "
		+ "AND arrived = 1 "
		+ "ORDER BY arrival_time";
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			while (cursor.isAfterLast() == false) {
				RaceBoat boat = new RaceBoat();

				boat.setBoat_id_in_race(Integer.parseInt(cursor.getString(0)));
				boat.setName(cursor.getString(1));
				boat.setBoat_class(cursor.getString(2));
				boat.setDisplay_color(cursor.getString(3));
				boat.setPolar(cursor.getString(4));
				boat.setRating(Double.parseDouble(cursor.getString(5)));
				boat.setSkipper(cursor.getString(6));
				boat.setDisplay((Integer.parseInt(cursor.getString(7))!= 0) ? true : false);
				boat.setRetired((Integer.parseInt(cursor.getString(8))!= 0) ? true : false);
				boat.setArrived((Integer.parseInt(cursor.getString(9))!= 0) ? true : false);
				boat.setArrival_datetime(cursor.getLong(10));
				boats.add(boat);
				cursor.moveToNext();
			}
		}
		cursor.close();
		for (int i = 0; i< boats.size(); i++) {
			ArrayList<BoatPosition> positions = getBoatPositions (raceId, boats.get(i).getBoat_id_in_race());
			boats.get(i).setBoatPositions(positions);
			
		}
		return boats;
			
	
	}
	
	/**
	 * Returns boats whose retired and arrived flags are both 0, ordered by boat number.
	 */
	public ArrayList<RaceBoat>  getSailingBoats (int raceId) {
		ArrayList<RaceBoat> boats = new ArrayList<RaceBoat>();
		String queryReq = "SELECT boat_id_in_race, name, boat_class, display_color, polar, rating, skipper, display, retired, arrived, arrival_time "
		+ "FROM boat "
		+ "WHERE race_id = "+ raceId + " "
		+ "AND retired = 0 "
		+ "AND arrived = 0 "
		+ "ORDER BY boat_id_in_race";
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			while (cursor.isAfterLast() == false) {
				RaceBoat boat = new RaceBoat();

				boat.setBoat_id_in_race(Integer.parseInt(cursor.getString(0)));
				boat.setName(cursor.getString(1));
				boat.setBoat_class(cursor.getString(2));
				boat.setDisplay_color(cursor.getString(3));
				boat.setPolar(cursor.getString(4));
				boat.setRating(Double.parseDouble(cursor.getString(5)));
				boat.setSkipper(cursor.getString(6));
				boat.setDisplay((Integer.parseInt(cursor.getString(7))!= 0) ? true : false);
				boat.setRetired((Integer.parseInt(cursor.getString(8))!= 0) ? true : false);
				boat.setArrived((Integer.parseInt(cursor.getString(9))!= 0) ? true : false);
				boat.setArrival_datetime(cursor.getLong(10));
				boats.add(boat);
				cursor.moveToNext();
			}
		}
		cursor.close();
		for (int i = 0; i< boats.size(); i++) {
			ArrayList<BoatPosition> positions = getBoatPositions (raceId, boats.get(i).getBoat_id_in_race());
			boats.get(i).setBoatPositions(positions);
			
		}
		return boats;
			
	
	}
	
	/**
	 * Returns boats with retired = 1. Every import writes 0, so only updateBoat can set it.
	 */
	public ArrayList<RaceBoat>  getRetiredBoats (int raceId) {
		ArrayList<RaceBoat> boats = new ArrayList<RaceBoat>();
		String queryReq = "SELECT boat_id_in_race, name, boat_class, display_color, polar, rating, skipper, display, retired, arrived, arrival_time "
		+ "FROM boat "
		+ "WHERE race_id = "+ raceId + " "
		+ "AND retired = 1 "
		+ "ORDER BY boat_id_in_race";
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			while (cursor.isAfterLast() == false) {
				RaceBoat boat = new RaceBoat();

				boat.setBoat_id_in_race(Integer.parseInt(cursor.getString(0)));
				boat.setName(cursor.getString(1));
				boat.setBoat_class(cursor.getString(2));
				boat.setDisplay_color(cursor.getString(3));
				boat.setPolar(cursor.getString(4));
				boat.setRating(Double.parseDouble(cursor.getString(5)));
				boat.setSkipper(cursor.getString(6));
				boat.setDisplay((Integer.parseInt(cursor.getString(7))!= 0) ? true : false);
				boat.setRetired((Integer.parseInt(cursor.getString(8))!= 0) ? true : false);
				boat.setArrived((Integer.parseInt(cursor.getString(9))!= 0) ? true : false);
				boat.setArrival_datetime(cursor.getLong(10));
				boats.add(boat);
				cursor.moveToNext();
			}
		}
		cursor.close();
		for (int i = 0; i< boats.size(); i++) {
			ArrayList<BoatPosition> positions = getBoatPositions (raceId, boats.get(i).getBoat_id_in_race());
			boats.get(i).setBoatPositions(positions);
			
		}
		return boats;
			
	
	}
	
	/**
	 * When no row matches, the new RaceBoat is returned with its initial values. Its positions are
	 * then looked up with whatever boat number it starts with.
	 */
	public RaceBoat getBoat (int raceId, int boatIdInRace) {
		RaceBoat boat =  new RaceBoat();
		String queryReq = "SELECT boat_id_in_race, name, boat_class, display_color, polar, rating, skipper, display, retired, arrived, arrival_time  FROM boat WHERE race_id = "+ raceId + " " + "AND boat_id_in_race = "+ (boatIdInRace);
		Cursor cursor = database.rawQuery(queryReq, null );
			if (cursor.moveToFirst()){
				boat.setBoat_id_in_race(Integer.parseInt(cursor.getString(0)));
				boat.setName(cursor.getString(1));
				boat.setBoat_class(cursor.getString(2));
				boat.setDisplay_color(cursor.getString(3));
				boat.setPolar(cursor.getString(4));
				boat.setRating(Double.parseDouble(cursor.getString(5)));
				boat.setSkipper(cursor.getString(6));
				boat.setDisplay((Integer.parseInt(cursor.getString(7))!= 0) ? true : false);
				boat.setRetired((Integer.parseInt(cursor.getString(8))!= 0) ? true : false);
				boat.setArrived((Integer.parseInt(cursor.getString(9))!= 0) ? true : false);
				boat.setArrival_datetime(cursor.getLong(10));
			}
		cursor.close();
		ArrayList<BoatPosition> positions = getBoatPositions (raceId, boat.getBoat_id_in_race());
		boat.setBoatPositions(positions);
		return boat;
	}
	
	/**
	 * Returns 0 when no boat has that name. 0 is also a storable number (a Maxsea line without a
	 * space gets it), so 0 alone does not prove the name is absent. If names repeat, the first row
	 * wins.
	 */
	public int getBoatIdInRace (int raceId, String boatName) {
		int boatIdInRace = 0;
		String queryReq = "SELECT boat_id_in_race FROM boat WHERE race_id = "+ raceId + " "
						  +"AND name = ?";
		Cursor cursor = database.rawQuery(queryReq, new String[] { String.valueOf(boatName) });
		if (cursor.moveToFirst()){
			boatIdInRace = cursor.getInt(cursor.getColumnIndex("boat_id_in_race"));
		}
		cursor.close();
		return boatIdInRace;
	}
	
	/**
	 * count(*) always yields one row, and the count is 0 for an unknown race.
	 */
	public int getBoatCount (int raceId){
		int boatCount = 0;
		String queryReq = "SELECT count(*) as boat_count FROM boat WHERE race_id = "+ raceId;
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			boatCount = cursor.getInt(cursor.getColumnIndex("boat_count"));
		}
		cursor.close();
		return boatCount;
	}
	
	/**
	 * Each class appears once, sorted. Boats imported with an empty class add one empty entry.
	 */
	public ArrayList<String> getDistinctBoatClasses (int raceId) {
		ArrayList<String> boatClasses = new ArrayList<String>();
		String queryReq = "SELECT DISTINCT boat_class "
						+ "FROM boat "
						+ "WHERE race_id = "+ raceId + " "
						+ "ORDER BY boat_class";
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			while (cursor.isAfterLast() == false) {
				boatClasses.add(cursor.getString(cursor.getColumnIndex("boat_class")));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return boatClasses;
	}
	
	/**
	 * The value is stored as given; each import initially sets start_time to the import moment.
	 */
	public void updateRaceStartTime (int raceId, long startingTime) {
		String updateReq = "UPDATE race SET start_time = "+ startingTime + " WHERE id = " + raceId;
		database.execSQL(updateReq);
	}
	
	/**
	 * String.valueOf stores a null waypoint as the text "null".
	 */
	public void updateRankingWaypoint (int raceId, String rankingWaypoint) {
		String updateReq = "UPDATE race SET ranking_point = ? WHERE id = " + raceId;
		database.execSQL(updateReq, new Object[] { String.valueOf(rankingWaypoint) });
	}
	
	/**
	 * Handles null the same way as updateRankingWaypoint.
	 */
	public void updateRacecourse (int raceId, String racecourseFileName) {
		String updateReq = "UPDATE race SET race_course_file_name = ? WHERE id = " + raceId;
		database.execSQL(updateReq, new Object[] { String.valueOf(racecourseFileName) });
	}
	
	/**
	 * Overwrites the value that getReferenceBoatIdInRace returns; no check is made that a boat
	 * with this number exists.
	 */
	public void updateReferenceBoatId (int raceId, int referenceBoatId) {
		String updateReq = "UPDATE race SET reference_boat_id_in_race = "+ referenceBoatId + " WHERE id = " + raceId;
		database.execSQL(updateReq);
	}
	
	/**
	 * Passes the boat's current number as the old one, so the row is found by the same number it
	 * is written with.
	 */
	public void updateBoat (int raceId, RaceBoat boat) {
		updateBoat(raceId, boat, boat.getBoat_id_in_race());
	}

	/**
	 * The row is found by its previous id (oldBoatIdInRace) and the boat's own id is written, so a
	 * boat can be renumbered.
	 */
	public void updateBoat (int raceId, RaceBoat boat, int oldBoatIdInRace) {
		// Rating, display colour and arrival time are written as SQL
		// literals, so display colour must be numeric text.
		String updateReq = "UPDATE boat SET boat_id_in_race = " + boat.getBoat_id_in_race() 
				+ ",name = ?"
				+ ",boat_class = ?"
				+ ",skipper = ?"
				+ ",polar = ?"
				+ ",rating = " + boat.getRating()
				+ ",display_color = " + boat.getDisplay_color()
				+ ",display = " + (boat.isDisplay() ? 1 : 0)
				+ ",retired = " + (boat.isRetired() ? 1 : 0)
				+ ",arrived = " + (boat.isArrived() ? 1 : 0)
				+ ",arrival_time = " + boat.getArrival_datetime()
				+ " WHERE race_id = " + raceId
				+ " AND boat_id_in_race = " + oldBoatIdInRace;
		// The placeholders bind in order: name, boat class, skipper, polar. A null field is stored
		// as the text "null". Position rows are not changed, so after renumbering,
		// getBoatPositions with the new number finds only positions already stored under it.
		database.execSQL(updateReq, new Object[] { String.valueOf(boat.getName()), String.valueOf(boat.getBoat_class()),
				String.valueOf(boat.getSkipper()), String.valueOf(boat.getPolar()) });
	}
	
	/**
	 * Writes only the display flag, as 1 or 0.
	 */
	public void updateBoatDisplay (int raceId, RaceBoat boat) {
		String updateReq = "UPDATE boat SET display = " 
				+ (boat.isDisplay() ? 1 : 0)
				+ " WHERE race_id = " + raceId
				+ " AND boat_id_in_race = " + boat.getBoat_id_in_race();
		database.execSQL(updateReq);
		Log.d (LOG_TAG, "Raceboat " + boat.getName() + " display set to " + String.valueOf(boat.isDisplay()) + "(" + (boat.isDisplay() ? 1 : 0) +")");
	}
	
	/**
	 * Each ranking method writes one column from the boat's matching field, finding the row by
	 * race and boat number.
	 */
	public void updateBoatRankingGross (int raceId, RaceBoat boat) {
		String updateReq = "UPDATE boat SET ranking_gross = " + boat.getRanking_gross()
				+ " WHERE race_id = " + raceId
				+ " AND boat_id_in_race = " + boat.getBoat_id_in_race();
		database.execSQL(updateReq);
	}
	
	public void updateBoatRankingNet (int raceId, RaceBoat boat) {
		String updateReq = "UPDATE boat SET ranking_net = " + boat.getRanking_net()
				+ " WHERE race_id = " + raceId
				+ " AND boat_id_in_race = " + boat.getBoat_id_in_race();
		database.execSQL(updateReq);
	}
	
	public void updateBoatRankingGrossClass (int raceId, RaceBoat boat) {
		String updateReq = "UPDATE boat SET ranking_gross_class = " + boat.getRanking_gross_class()
				+ " WHERE race_id = " + raceId
				+ " AND boat_id_in_race = " + boat.getBoat_id_in_race();
		database.execSQL(updateReq);
	}
	
	public void updateBoatRankingNetClass (int raceId, RaceBoat boat) {
		String updateReq = "UPDATE boat SET ranking_net_class = " + boat.getRanking_net_class()
				+ " WHERE race_id = " + raceId
				+ " AND boat_id_in_race = " + boat.getBoat_id_in_race();
		database.execSQL(updateReq);
	}

	/**
	 * Returns true when no boat in the race uses this number yet, and false for one or more
	 * matching rows.
	 */
	public boolean isBoatIdInRaceUnique (int raceId,int boatIdInRace){
		boolean isUnique = true;
		String queryReq = "SELECT count(*) as boat_count FROM boat WHERE race_id = "+ raceId + " AND boat_id_in_race = "+ boatIdInRace;
		Cursor cursor = database.rawQuery(queryReq, null );
		int boatCount = 0;
		if (cursor.moveToFirst()){
			boatCount = cursor.getInt(cursor.getColumnIndex("boat_count"));
		}
		cursor.close();
		if (boatCount > 0){
			isUnique = false;
		}
		
		return isUnique;
	}
	
	/**
	 * boatId is the boat's number within the race, the key that positions are stored under.
	 * Returns an empty list when there are no positions.
	 */
	public ArrayList<BoatPosition> getBoatPositions (int raceId, int boatId) {
		ArrayList<BoatPosition> positions = new ArrayList<BoatPosition>();
		// We get all the positions of this boat in the race, oldest first
		String queryReq = "SELECT race_id, boat_id_in_race, latitude, longitude,position_time "
						+ "FROM position "
						+ "WHERE race_id = "+ raceId + " "
						+ "AND boat_id_in_race = "+ boatId + " "
						+ "ORDER BY position_time";
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			while (cursor.isAfterLast() == false) {
				BoatPosition position = new BoatPosition();
		
				 position.setRace_id(cursor.getInt(0)); 
				 position.setBoat_id_in_race(cursor.getInt(1)); 
				 position.setLatitude(cursor.getDouble(2)); 
				 position.setLongitude(cursor.getDouble(3)); 
				 position.setPosition_time(cursor.getLong(4));
				 positions.add(position);
				 
				 cursor.moveToNext();
			}
		}
		cursor.close();
		return positions;
	}
	
	/**
	 * max() always yields one row; with no positions for the race its value is NULL.
	 */
	public long getMostRecentPositionTimeMilli (int raceId){
		long positionTimeMilli = 0;
		
		// We get the most recent position time in the db for this race
		String queryReq = "SELECT max(position_time) as maxTime FROM position WHERE race_id = "+ raceId;
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			positionTimeMilli = cursor.getLong(cursor.getColumnIndex("maxTime"));
		}
		cursor.close();
		
		return positionTimeMilli;
	}
	
	/**
	 * For stored times 100, 200 and 300, an input of 300 gives 200. An input of 100 matches no
	 * row, so the aggregate is NULL.
	 */
	public long getComparePositionTimeMilli (int raceId,long inputPositionTime){
		// We get the most recent position time in the db for this race strictly prior to the inputPositionTime
		long comparePositionTime = 0;
		String queryReq = "SELECT max(position_time) as maxTime FROM position WHERE race_id = "+ raceId 
						    + " AND position_time < " + inputPositionTime;
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			comparePositionTime = cursor.getLong(cursor.getColumnIndex("maxTime"));
		}
		cursor.close();
		return comparePositionTime;
	
	}
	
	/**
	 * Counts all positions of the race across every boat.
	 */
	public int getPositionsCount (int raceId){
		int positionCount = 0;
		String queryReq = "SELECT count(*) as mCount FROM position WHERE race_id = "+ raceId;
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			positionCount = cursor.getInt(cursor.getColumnIndex("mCount"));
		}
		cursor.close();
		return positionCount;
	}
		
	/**
	 * Returns one string per race that has positions, for example "race_id: 3 / positions: 120".
	 * Races with no positions do not appear.
	 */
	public ArrayList<String> getAllPositionsCountByRaceId () {
		ArrayList<String> positionCounts = new ArrayList<String>();
		String countMessage = "";
		int positionsCount = 0;
		String queryReq = "SELECT race_id, count(*) as mCount FROM position GROUP BY race_id";
		Cursor cursor = database.rawQuery(queryReq, null );
		if (cursor.moveToFirst()){
			while (cursor.isAfterLast() == false) {
				positionsCount = cursor.getInt(cursor.getColumnIndex("mCount"));
				countMessage = "race_id: "+ cursor.getString(cursor.getColumnIndex("race_id"))+" / positions: "+String.valueOf(positionsCount);
				positionCounts.add(countMessage);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
		return positionCounts;
	}

	// DELETION
	
	public void deleteRace (int raceId) {
		// Removes the race, its boats and its positions. It then always clears the active-race
		// preferences, whether or not this race was the active one, and resets the start time to
		// 00:00 rather than to empty.
		String deleteRaceReq = "DELETE FROM race WHERE id = " + raceId;
		String deleteBoatsReq = "DELETE FROM boat WHERE race_id = " + raceId;
		String deletePositionsReq = "DELETE FROM position WHERE race_id = " + raceId;
		
		database.execSQL(deleteRaceReq);
		database.execSQL(deleteBoatsReq);
		database.execSQL(deletePositionsReq);
		
		// Deleting preferences
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(
				SailGribApp.getAppContext());
		SharedPreferences.Editor sharedPrefsEdit = sharedPrefs.edit();
		sharedPrefsEdit.putString("active_race_racecourse", "");
		sharedPrefsEdit.putString("active_race_ranking_waypoint", "");
		sharedPrefsEdit.putString("active_race_start_date", "");
		sharedPrefsEdit.putString("active_race_start_time", "00:00");
		sharedPrefsEdit.commit();
	}

	public void deleteBoat (int raceId, int boatIdInRace) {
		// Removes only the boat row. Its positions stay under its number and are returned again
		// for any boat later given that number.
		String deleteBoatReq = "DELETE FROM boat WHERE race_id = " + raceId + " AND boat_id_in_race = " + boatIdInRace;
		database.execSQL(deleteBoatReq);
	}
	
	// OPENING-CLOSING
	
	public void close (){
		// Because the helper is static, this closes the connection for every instance; mOpenDb
		// reopens it.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	public boolean isOpen (){
		return database.isOpen();
	}
	
	/**
	 * Calls may nest, but each begin needs exactly one matching end.
	 */
	public void mBeginTransaction(){
			database.beginTransaction();
	}
	
	/**
	 * Marks the innermost open transaction successful and ends it. For a nested transaction, its
	 * changes reach the database only if the outer one also ends successfully.
	 */
	public void mCommitTransaction(){
			database.setTransactionSuccessful();
			database.endTransaction();
	}
	
	/**
	 * Ends the insert pass and the delete pass's transaction around it. The deletes and inserts
	 * are committed only when every line was inserted, otherwise both are rolled back.
	 */
	private void endImportTransaction(boolean isImportOk){
		if (isImportOk == true) {
			this.mCommitTransaction();
			this.mCommitTransaction();
		} else {
			database.endTransaction();
			if (database.inTransaction()) database.endTransaction();
		}
	}
	
	/**
	 * Gives 1 or 0 instead of a boolean, from the same check as isOpen.
	 */
	public int mIsOpen(){
		if (database.isOpen())
			return 1;
		else 
			return 0;
	}
	
	/**
	 * Reassigns the shared handle, so every instance uses the reopened database.
	 */
	public void mOpenDb(){
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Uses the double quote as the quote character.
	 */
	public static List<String> parseLine (String mLine, char separator){
		 List<String> tokens = parseLine (mLine,separator,'"');
		 return tokens;
	 }
	
	/**
	 * Splits one line on the separator, and the quote character protects separators inside a
	 * field. For example, A;"B;C";D gives A, B;C and D, and a doubled quote inside quotes yields
	 * one, so "ab""cd" gives ab"cd. A trailing separator adds an empty last field: a;b; gives
	 * three fields. Any non-empty line gives at least one field; null or empty input is the only
	 * way to get an empty list.
	 */
	public static List<String> parseLine (String mLine,char separator,char quote){
		 List<String> tokens = new ArrayList<String>();
		 // trivial cases:
		 if (mLine==null) return tokens;
		 if (mLine.isEmpty()) return tokens;
		 // A space given as the quote character falls back to the double quote.
		 if (quote==' ')quote = '"';
		 if (separator==' ')separator = ' ';
		 
		 // local variables
		 StringBuffer token = new StringBuffer();
		 // True between an opening quote and its closing quote.
		 boolean quoting = false;
		 // Set once anything has been read inside quotes for the current field. A later opening
		 // quote in the same field then adds a literal quote, as the second quote of a doubled
		 // pair does.
		 boolean contentSeen = false;
		 // When the quote character is not the double quote, only the first double quote inside
		 // one quoted stretch is kept.
		 boolean quoteAdded = false;
		 char[] chars = mLine.toCharArray();
		 /*
		  * Splits the line on the separator; separators inside quotes are kept.
		  * Outside quotes, carriage returns are dropped and parsing stops at the first line feed.
		  */  
		 for (char c : chars){
			 if (quoting){
				 // inside a quote
				 if (c==quote){
					 // quote found : exit
					 quoting = false;
					 quoteAdded = false;
				 } else if (c=='"'){
					 // trapped quote
					if (! quoteAdded) {
					     // only the first one is kept
						token.append(c);
						quoteAdded = true;
					}
				 } else {
					// add this char to the field, 
					// even carriage return / line feed
					token.append(c);
				 }
				 // Also set by the closing quote itself, so an empty pair "" still counts as
				 // content.
				 contentSeen = true;
			 } else {
				// An opening quote after plain text, as in x"y", is kept in the field, giving x"y.
				// This happens only when the whole line does not start with a double quote,
				// because chars[0] is the first character of the line, not of the current field.
				if (c==quote){
				 // open quote
				 quoting = true;
				 // A quote that opens a field is not part of its text.
				 if (chars[0]!='"' && quote=='"' && token.length() > 0 && !contentSeen){
				   // leading quote
				   token.append('"');
				 }
				 // Here the quote follows an earlier quoted part of this field, so the pair
				 // collapses to one literal quote; this is the second quote of "" in "ab""cd".
				 if (contentSeen ) {
					 // add an intermediate quote
					  token.append('"');
				 }
			    } else if (c==separator) {
				 // we add it to the list
				 tokens.add(token.toString());
				 // reset buffer and mark
				 token = new StringBuffer();
				 // quoteAdded is not reset here; only a closing quote resets it.
				 contentSeen = false;
			     } else if (c=='\r') {
				     // carriage returns are dropped
			     } else if (c=='\n') {
			     	 break;
			     } else {
				     // add to the field, 
				     token.append(c);
			      }
		  } 
	 }
		  // The last field is added after the loop. An unterminated quoted field ends up here
		  // holding the rest of the line.
		  tokens.add(token.toString());
		  return tokens;
	 }

}
