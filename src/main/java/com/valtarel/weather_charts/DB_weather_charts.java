/*
 * Stores and queries weather-fax chart metadata in a local SQLite database with two tables:
 * charts, which is rebuilt from a csv list, and weatherchart_files, which records chart files and
 * their effective times. A single OpenHelper and SQLiteDatabase are held in static fields, so
 * every instance reads and writes the same connection, and close() on any instance closes it for
 * all. Only the Boolean constructor or mOpenDb assigns the database, and only that constructor
 * compiles the two insert statements, so it must run before queries or insertWeatherChartFile. The
 * lookup methods narrow step by step: zones, then sources in a zone, then types, then chart
 * descriptions, then the chart id, then the full WeatherChart row. parseLine splits csv lines for
 * the import and handles quoted fields.
 */
package com.valtarel.weather_charts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.valtarel.paid.SailGribApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DB_weather_charts{
	/* -----------------------------------------------------------------------------------------
	 * Access to the weathercharts database (charts and weatherchart_files tables).
	 * The database and its helper are shared by all instances.
	 * -----------------------------------------------------------------------------------------
	 */
	boolean debug = (false);
	private static final String TAG = DB_weather_charts.class.getSimpleName();
	/**
	 * Static, so it holds whatever the last opening instance assigned; instances built with the
	 * no-argument constructor rely on it already being open.
	 */
	private static SQLiteDatabase db;
	/**
	 * Instance field, so it is null when each constructor checks it and is always filled with the
	 * application context.
	 */
	Context context;
	/**
	 * Shared helper; each constructor reassigns it to the same instance returned by
	 * OpenHelper.getInstance.
	 */
	private static OpenHelper openHelper;
	/* -------------------------------------------------------------------------------------------------
	 * This will be used only to insert chart details into the charts table
	 */
	private SQLiteStatement chartStatement;
	/**
	 * Compiled only in the Boolean constructor; insertWeatherChartFile binds its four slots (id,
	 * file_name, effective_time, updated) on each call.
	 */
	private SQLiteStatement fileStatement;

	/* ------------------------------------------------------------------------------------------
	 * Database constructor, only gets the shared open helper
	 */
	public DB_weather_charts() {
		if (context == null) {
			context = SailGribApp.getAppContext();
		}
		// Does not open the database; the static db stays whatever an earlier instance set.
		openHelper = OpenHelper.getInstance(context);
	}

	/* --------------------------------------------------------------------------------------------
	 * Constructor that opens the database for writing and prepares the insert statements;
	 * reloads the charts table from the csv file when boolTmp is true
	 */
	public DB_weather_charts(Boolean boolTmp){
		if (context == null) {
			context = SailGribApp.getAppContext();
		}
		openHelper = OpenHelper.getInstance(context);
		// Assigns the static db for every instance; getWritableDatabase runs onCreate or onUpgrade
		// when the file is new or its version is older.
		db = openHelper.getWritableDatabase();

		// Twenty-seven placeholders, one per listed column; the import binds slot 1 to null so
		// AUTOINCREMENT picks the id.
		chartStatement = db.compileStatement(
			"insert into charts (id, "
	     	+ "rank, "
	     	+ "source,"
	     	+ "mercator,"
	     	+ "zone,"
	     	+ "westlong,"
	     	+ "northlat,"
	     	+ "eastlong,"
	     	+ "southlat,"
	     	+ "type,"
	     	+ "data,"
	     	+ "description,"
	     	+ "reference_time,"
	     	+ "effective_time,"
	     	+ "file_name,"
	     	+ "url,"
	     	+ "rotate_clockwise,"
	     	+ "map_width,"
	     	+ "map_height,"
	     	+ "west_ref_x,"
	     	+ "west_ref_lon,"
	     	+ "east_ref_x,"
	     	+ "east_ref_lon,"
	     	+ "south_ref_y,"
	     	+ "south_ref_lat,"
	     	+ "size,"
	     	+ "updated)"
		     	+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);"
	    );
	    chartStatement.clearBindings();
	    
	    // file_name is UNIQUE in this table, so executing this with a name already stored throws
	    // SQLiteConstraintException.
	    fileStatement = db.compileStatement(
			"insert into weatherchart_files (id, "
			+ "file_name,"
			+ "effective_time,"
			+ "updated)"
				+ " values (?,?,?,?);"
		);
	    
	    fileStatement.clearBindings();
	    
	    // Runs only after both statements are compiled, since importCharts binds chartStatement.
	    if (boolTmp) {
	    	importCharts();
	    }
	}

	/* --------------------------------------------------------------------------------------------------------------
	 * read the weatherfaxlist.csv from the external files directory and reload the charts table
	 * of the weathercharts database with its content
	 */
	void importCharts() {
 		// Counts every line read, including the heading line and lines later skipped.
 		int count = 0;
		Long t=System.currentTimeMillis();
		FileInputStream fstream = null;
		// Set right after the commit so the finally block ends the transaction only when it has
		// not already ended.
		boolean committed = false;
		// The delete and the inserts run in one transaction, committed only after the last line
		// is read, so a missing or unreadable csv leaves the charts table as it was.
		mBeginTransaction();
		db.execSQL("delete from charts");
		try {
		    try {
		    	if (debug) {
		    		File chartListFile = new File(SailGribApp.getAppContext().getExternalFilesDir(null)+"/weatherfaxlist.csv");
		    		Log.d(TAG, "chartListFile: " + chartListFile.length());
		    	}
		    	// getExternalFilesDir(null) is the app's own external directory, so the csv must
		    	// sit there under exactly this name.
		    	fstream = new FileInputStream(SailGribApp.getAppContext().getExternalFilesDir(null)+"/weatherfaxlist.csv");
		        BufferedReader br = new BufferedReader(new InputStreamReader(fstream, "UTF-8"));
		        String strLine;

		        Log.v(TAG, "Inserting into the charts table");
		        // Read File Line By Line
		        while ((strLine = br.readLine()) != null)   {
		        	count++;
		        	if (count > 1) { // skip first line that contain headings 
		        		List<String> chartEntry = parseLine(strLine);
		        		// An empty line gives an empty list and a line with no separator gives one
		        		// field; both are skipped. A line with more than one but fewer than 25
		        		// fields throws IndexOutOfBoundsException below, which the outer catch
		        		// logs before the import is rolled back.
		        		if (chartEntry.size() > 1) {
		        			if (debug) Log.d(TAG, "inserting ref data for chart : " + chartEntry.get(3));
				    	    chartStatement.bindNull(1);
		        			// csv columns 0 to 24 map in order to table columns rank through size;
		        			// Integer.parseInt rejects decimals, so a value such as 1.5 in an
		        			// integer column throws NumberFormatException and rolls back the whole
		        			// import.
		        			chartStatement.bindLong(2, Integer.parseInt(chartEntry.get(0))); // rank
		        			chartStatement.bindString(3, chartEntry.get(1)); // source
		        			chartStatement.bindLong(4, Integer.parseInt(chartEntry.get(2))); // mercator
		        			chartStatement.bindString(5, chartEntry.get(3)); // zone
		        			chartStatement.bindDouble(6, Double.parseDouble(chartEntry.get(4))); // westlong
		        			chartStatement.bindDouble(7, Double.parseDouble(chartEntry.get(5))); // northlat
		        			chartStatement.bindDouble(8, Double.parseDouble(chartEntry.get(6))); // eastlong
		        			chartStatement.bindDouble(9, Double.parseDouble(chartEntry.get(7))); // southlat
		        			chartStatement.bindString(10, chartEntry.get(8)); // type
		        			chartStatement.bindString(11, chartEntry.get(9)); // data
		        			chartStatement.bindString(12, chartEntry.get(10)); // description
		        			chartStatement.bindLong(13, Integer.parseInt(chartEntry.get(11))); // reference_time
		        			chartStatement.bindLong(14, Integer.parseInt(chartEntry.get(12))); // effective_time
		        			chartStatement.bindString(15, chartEntry.get(13)); // filename
		        			chartStatement.bindString(16, chartEntry.get(14)); // url
			            	chartStatement.bindLong(17, Integer.parseInt(chartEntry.get(15))); // rotate_clockwise
			            	chartStatement.bindLong(18, Integer.parseInt(chartEntry.get(16))); // map_width
			            	chartStatement.bindLong(19, Integer.parseInt(chartEntry.get(17))); // map_height
			            	chartStatement.bindLong(20, Integer.parseInt(chartEntry.get(18))); // west_ref_x
			            	chartStatement.bindDouble(21, Double.parseDouble(chartEntry.get(19))); // west_ref_lon
			            	chartStatement.bindLong(22, Integer.parseInt(chartEntry.get(20))); // east_ref_x
			            	chartStatement.bindDouble(23, Double.parseDouble(chartEntry.get(21))); // east_ref_lon
			            	chartStatement.bindLong(24, Integer.parseInt(chartEntry.get(22))); // south_ref_y
			            	chartStatement.bindDouble(25, Double.parseDouble(chartEntry.get(23))); // south_ref_lat
			            	chartStatement.bindDouble(26, Double.parseDouble(chartEntry.get(24))); // size
			            	// Taken per row, so timestamps within one import differ by the time
			            	// spent inserting.
			            	chartStatement.bindLong(27, System.currentTimeMillis()); // last update now
			            	chartStatement.executeInsert();
			            	chartStatement.clearBindings();
		        		}
		        	}
		        }
		        // Reached only after the last line, so the commit covers the delete and every
		        // insert together.
		        mCommitTransaction();
		        committed = true;
		        //Close the input stream
		        br.close();
		    } catch (FileNotFoundException ex) {
		    	Log.e(TAG,"FileNotFoundException: "+ ex.getMessage(), ex);
		    }
		    catch (NumberFormatException ex) {
		    	// A malformed number lands here after some rows may already be inserted; committed
		    	// is still false, so finally discards them and restores the old rows.
		    	Log.e(TAG,"NumberFormatException: "+ ex.getMessage(), ex);
		    }
		} catch (IOException ex) {
			Log.e(TAG,"IOException: "+ ex.getMessage(), ex);
		} catch (Exception ex) {
			Log.e(TAG,"Exception: "+ ex.getMessage(), ex);
		} finally {
			// endTransaction without setTransactionSuccessful rolls back; after a commit the
			// transaction has already ended, and ending it again would throw
			// IllegalStateException.
			if (!committed) db.endTransaction();
			try {
				// Closes the stream on every path, including failures before br was built; after
				// br.close() this second close does nothing.
				if (fstream != null) fstream.close();
			} catch (IOException ex) {
				Log.e(TAG,"IOException: "+ ex.getMessage(), ex);
			}
		}
		long duration = System.currentTimeMillis()-t;
		if (debug) {
			Log.d(TAG,"Time to insert into the chart table :  "+duration+" milli seconds");
		}
		// Counts the table after the commit or rollback, so a failed import reports the rows kept
		// from before.
		Log.v(TAG,"Weather charts referenced in the weatherfaxlist.csv file :  "+getChartCount());
	}

	/*-----------------------------------------------------------------
	* Get the charts count
     */
	public int getChartCount() { // return the charts count
		// Returns 0 both for an empty table and when the query fails, since the exception is only
		// logged.
		int count = 0;
		try {
			Cursor c = db.rawQuery("SELECT count(*) as mCount FROM charts",null);
			if (c.moveToFirst()) {
				count = c.getInt(c.getColumnIndex("mCount"));
			}
            c.close();
            if (debug) Log.v(TAG, "getCurrentCount = " + count);
        } catch (Exception e) {
			Log.e(TAG, ""+e.getMessage());
        }
        return count;
    }

	/**
	 * The zone argument is matched against the source column, and searchText against source, zone,
	 * type, data, description and file_name; both match as substrings because of the surrounding %
	 * signs, and results come sorted by rank.
	 */
	public ArrayList<WeatherChart> getWeatherChartsLike(String zone,String searchText) {
       	ArrayList<WeatherChart> allWeatherCharts = new ArrayList<WeatherChart>();
	    	Cursor cursor = null;

	        // With an empty searchText the second LIKE would be %%, which any row passing the
	        // source filter also passes, so the query below gives the same rows; a null searchText
	        // throws here.
	        if (searchText.length() > 0) {
	        	String[] sqlParams = new String[7];

	        	sqlParams[0] = "%"+zone+"%";
	        	// SQLite LIKE ignores case for ASCII letters and treats % and _ typed in
	        	// searchText as wildcards.
	        	sqlParams[1] = "%"+searchText+"%";
	        	sqlParams[2] = sqlParams[1];
	        	sqlParams[3] = sqlParams[1];
	        	sqlParams[4] = sqlParams[1];
	        	sqlParams[5] = sqlParams[1];
	        	sqlParams[6] = sqlParams[1];
				cursor = db.rawQuery("SELECT source, zone, type, data, description, file_name, rank,westlong,northlat,eastlong,southlat, url, mercator FROM charts  WHERE (source LIKE ? AND (source LIKE ? OR zone LIKE ? OR type LIKE ? OR data LIKE ? OR description LIKE ? OR file_name LIKE ?))  ORDER BY rank ASC",sqlParams);
	        }
	        else {
	        	// if there is nothing to search for, only filter on the source
	        	String sql = "SELECT source, zone, type, data, description, file_name, rank,westlong,northlat,eastlong,southlat, url, mercator FROM charts  WHERE source LIKE ? ORDER BY rank ASC";
	        	cursor = db.rawQuery(sql, new String[] {"%"+zone+"%"});
	        }
	        // An empty cursor skips the loop and the method returns an empty list.
	        if (cursor.moveToFirst()) {
		        while (cursor.isAfterLast() == false) {
		        	WeatherChart chart = new WeatherChart();
			        	chart.setSource(cursor.getString(0));
			        	chart.setZone(cursor.getString(1));
			        	chart.setType(cursor.getString(2));
			        	chart.setData(cursor.getString(3));
			        	chart.setDescription(cursor.getString(4));
			        	chart.setFile_name(cursor.getString(5));
			        	chart.setRank(cursor.getInt(6));
			        	chart.setWestlong(cursor.getDouble(7));
			        	chart.setNorthlat(cursor.getDouble(8));
			        	chart.setEastlong(cursor.getDouble(9));
			        	chart.setSouthlat(cursor.getDouble(10));
			        	chart.setUrl(cursor.getString(11));
				        	chart.setMercator(cursor.getInt(12));

		            allWeatherCharts.add(chart);
		            cursor.moveToNext();
		        }
			}
	        cursor.close();
			return allWeatherCharts;
	}

	public double  getSize(String description) { // return the size of the chart
		double size = 0;
		String[] sqlParams = new String[1];
		// Matched as a substring; when several rows match, the size of the first row SQLite
		// returns is used, and 0 when none match.
		sqlParams[0] = "%"+description+"%";
		Cursor cursor = db.rawQuery("SELECT size FROM charts WHERE description LIKE ?",sqlParams);
		if (cursor.moveToFirst()) {
			size = cursor.getDouble(cursor.getColumnIndex("size"));
		}
		cursor.close();
		return size;
	}

	public String[] getZones() {
		ArrayList<String> zonesList = new ArrayList<String>();
		String[] zones = null;
		// Gives an empty array when the table is empty, for example before any successful import.
		Cursor cursor = db.rawQuery("SELECT DISTINCT zone FROM charts ORDER BY zone ASC", null);
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				zonesList.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		cursor.close();
		zones = zonesList.toArray(new String[zonesList.size()]);
		return zones;
	}

	public String[] getSources(String zone) {
		String[] sqlParams = new String[1];
		sqlParams[0] = zone;
		ArrayList<String> sourcesList = new ArrayList<String>();
		String[] sources = null;
		// Exact match on zone, unlike the LIKE filters in getWeatherChartsLike.
		Cursor cursor = db.rawQuery("SELECT DISTINCT source FROM charts WHERE zone = ? ORDER BY source ASC",sqlParams);
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				sourcesList.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
        cursor.close();
        sources = sourcesList.toArray(new String[sourcesList.size()]);
		return sources;
	}

	public String[] getTypes(String zone, String source) {
		String[] sqlParams = new String[2];
		sqlParams[0] = zone;
		sqlParams[1] = source;
		ArrayList<String> typesList = new ArrayList<String>();
		String[] types = null;
		// Takes the zone and source picked from the two previous lists; DISTINCT removes repeated
		// types.
		Cursor cursor = db.rawQuery("SELECT DISTINCT type FROM charts WHERE zone = ? AND source = ? ORDER BY type ASC",sqlParams);
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				typesList.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
        cursor.close();
        types = typesList.toArray(new String[typesList.size()]);
		return types;
	}

	public String[] getWeatherCharts(String zone, String source, String type) {
		String[] sqlParams = new String[3];
		sqlParams[0] = zone;
		sqlParams[1] = source;
		sqlParams[2] = type;
		ArrayList<String> descList = new ArrayList<String>();
		String[] descriptions = null;
		// Sorted by rank rather than alphabetically, so the list follows the csv's rank column.
		Cursor cursor = db.rawQuery("SELECT description FROM charts WHERE zone = ? AND source = ? AND type = ? ORDER BY rank ASC",sqlParams);
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				descList.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
        cursor.close();
        descriptions = descList.toArray(new String[descList.size()]);
		return descriptions;
	}

	public int getWeatherChartId(String zone, String source, String type, String description) {
		String[] sqlParams = new String[4];
		sqlParams[0] = zone;
		sqlParams[1] = source;
		sqlParams[2] = type;
		sqlParams[3] = description;
		int result = -1;
		// If several rows share all four values, the id with the lowest rank wins; -1 means no
		// match.
		Cursor cursor = db.rawQuery("SELECT id FROM charts WHERE zone = ? AND source = ? AND type = ? AND description = ? ORDER BY rank ASC",sqlParams);
		if (cursor.moveToFirst()) {
				result = cursor.getInt(cursor.getColumnIndex("id"));
        	}
        cursor.close();
		return result;
	}

	/**
	 * Maps a chart file on disk back to its charts row by rebuilding the base file name. Example:
	 * fax-3_sg12.png becomes fax-3.png after the _sg cut and then fax.png after the dash cut, and
	 * fax.png is looked up in file_name.
	 */
	public int getWeatherChartId(String path) {
		int result = -1;
		File f = new File(path);
		String[] sqlParams = new String[1];
		// A path that does not exist returns -1 without querying.
		if (f.exists()) {
			String fileName = f.getName();
			int pos=fileName.indexOf("_sg");
			// pos > 0 ignores a marker at the very start of the name, which would leave an empty
			// base.
			if (pos > 0) {
				String sub;
				sub=fileName.substring(0,pos);
				sub = sub+getExtension(fileName);
				fileName = sub;
			}
			pos=fileName.indexOf("-");
			if (pos > 0) {
				String sub;
				sub=fileName.substring(0,pos);
				// getExtension takes the text from the last dot, so the extension survives the
				// cut; a name with no dot gets none.
				sub = sub + getExtension(fileName);
				sqlParams[0] = sub;
			}
			else{
				sqlParams[0] = fileName;
			}
			// Exact match; if several rows share the file name, the first one SQLite returns is
			// used.
			Cursor cursor = db.rawQuery("SELECT id FROM charts WHERE file_name = ?", sqlParams);
			if (cursor.moveToFirst()) {
				result = cursor.getInt(cursor.getColumnIndex("id"));
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns a WeatherChart with default field values, not null, when no row has this id.
	 */
	public WeatherChart getWeatherchart(int id) {
		String[] sqlParams = new String[1];
		sqlParams[0] = String.valueOf(id);
		WeatherChart chart = new WeatherChart();
		Cursor cursor = db.rawQuery("SELECT rank, source,mercator,zone,westlong,northlat,eastlong,southlat,type,data,description,reference_time,effective_time,file_name,url,rotate_clockwise,map_width,map_height,west_ref_x,west_ref_lon, east_ref_x, east_ref_lon,south_ref_y,south_ref_lat, size,updated from charts WHERE id = ?",sqlParams);
		if (cursor.moveToFirst()) {
			chart.setRank(cursor.getInt(0));
	    	chart.setSource(cursor.getString(1));
	    	chart.setMercator(cursor.getInt(2));
	    	chart.setZone(cursor.getString(3));
	    	chart.setWestlong(cursor.getDouble(4));
	    	chart.setNorthlat(cursor.getDouble(5));
	    	chart.setEastlong(cursor.getDouble(6));
	    	chart.setSouthlat(cursor.getDouble(7));
	    	chart.setType(cursor.getString(8));
	    	chart.setData(cursor.getString(9));
	    	chart.setDescription(cursor.getString(10));
	    	chart.setReference_time(cursor.getInt(11));
	    	chart.setEffective_time(cursor.getInt(12));
	    	chart.setFile_name(cursor.getString(13));

	    	chart.setUrl(cursor.getString(14));
	    	// rotate_clockwise is stored from an integer parse but read back as a float.
	    	chart.setRotate_clockwise(cursor.getFloat(15));
	    	chart.setMap_width(cursor.getInt(16));
	    	chart.setMap_height(cursor.getInt(17));
	    	chart.setWest_ref_x(cursor.getInt(18));
	    	chart.setWest_ref_lon(cursor.getDouble(19));
	    	chart.setEast_ref_x(cursor.getInt(20));
	    	chart.setEast_ref_lon(cursor.getDouble(21));
	    	chart.setSouth_ref_y(cursor.getInt(22));
	    	chart.setSouth_ref_lat(cursor.getDouble(23));

	    	chart.setSize(cursor.getDouble(24));
	    	chart.setUpdated(cursor.getLong(25));
		}
		cursor.close();
		return chart;
	}

	
	/**
	 * Adds a file row with effective_time 0, to be set later by
	 * updateWeatherChartFileEffectiveTime. A duplicate name is rejected by the UNIQUE constraint
	 * and only logged, leaving the existing row unchanged.
	 */
	public void insertWeatherChartFile(String file_name){ 
		try {
			fileStatement.bindNull(1);
			fileStatement.bindString(2, file_name); // file_name
			fileStatement.bindLong(3, 0); // effective_time
			fileStatement.bindLong(4, System.currentTimeMillis()); // last update now

			fileStatement.executeInsert();
			fileStatement.clearBindings();
       } catch (SQLiteConstraintException e) {
               Log.e(TAG," "+e.getMessage());
       }
	}
	
	/**
	 * Returns 0 for an empty table and when the query fails.
	 */
	public int getWeatherChartFilesCount() { // return the weather chart files count
		int count = 0;
		try {
			Cursor c = db.rawQuery("SELECT count(*) as mCount FROM weatherchart_files",null);
			if (c.moveToFirst()) {
				count = c.getInt(c.getColumnIndex("mCount"));
			}
            c.close();
        } catch (Exception e) {
			Log.e(TAG, ""+e.getMessage());
        }
        return count;
    }
	
	public void updateWeatherChartFileEffectiveTime(String file_name,long effective_time){

		String sql = "UPDATE weatherchart_files SET effective_time = ? WHERE file_name = ?";
		// Changes nothing when no row has this file name; execSQL binds the long and the string as
		// arguments.
		db.execSQL(sql, new Object[] {effective_time, file_name});
	}
	
	/**
	 * Ordered by id, which AUTOINCREMENT raises with each insert, so the list follows insertion
	 * order.
	 */
	public ArrayList<WeatherChartFile> getWeatherchartEffectiveTimes() {
		String sql = "SELECT id, file_name, effective_time, updated from weatherchart_files ORDER BY id";
		Cursor cursor = db.rawQuery(sql,null);
		ArrayList<WeatherChartFile> effectiveTimes = new ArrayList<WeatherChartFile>();
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				WeatherChartFile wcf = new WeatherChartFile();
				wcf.setId(cursor.getInt(0));
				wcf.setFile_name(cursor.getString(1));
				wcf.setEffective_time(cursor.getLong(2));
				wcf.setUpdated(cursor.getLong(3));
				effectiveTimes.add(wcf);
		        cursor.moveToNext();
		    }
		}
	    cursor.close();
		return effectiveTimes;
	}

    public long getWeatherChartFileEffectiveTime(String file_name){
		String sql = "SELECT  effective_time FROM weatherchart_files WHERE file_name = ?";
		Cursor cursor =  db.rawQuery(sql,new String[] {file_name});
		// Stays 0 both when the file is absent and when it was inserted but never updated;
		// isWeatherChartFileinDb tells the two apart.
		long effective_time = 0;
		if (cursor.moveToFirst()) {
			effective_time = cursor.getLong(cursor.getColumnIndex("effective_time"));
		}
		cursor.close();
		return effective_time;
	}
	
	/**
	 * Existence test only; the selected effective_time is never read.
	 */
	public boolean isWeatherChartFileinDb(String file_name){
		String sql = "SELECT  effective_time FROM weatherchart_files WHERE file_name = ?";
		Cursor cursor =  db.rawQuery(sql,new String[] {file_name});
		if (cursor.moveToFirst()) {
			// file is in the db
			cursor.close();
			return true;
		}
		else {
			// file is not in the db
			cursor.close();
			return false;
		}
	}

	/**
	 * Closes the shared helper and with it the static db of every instance; mOpenDb opens it
	 * again.
	 */
	public void close(){
		if (openHelper != null) {
		  openHelper.close();
		}
	}
	
	public boolean isOpen(){
		if (db.isOpen()) {
	      return true;
	    }
	    else {
	      return false;
	    }
    }

	/**
	 * Android database transactions belong to the calling thread, so the matching
	 * mCommitTransaction or db.endTransaction must run on the same thread.
	 */
	public void mBeginTransaction(){
		db.beginTransaction();
    }

	public void mCommitTransaction(){
		// Marks success before ending so the changes are committed; without it endTransaction
		// would roll them back.
		db.setTransactionSuccessful();
		db.endTransaction();
    }

	/**
	 * Same test as isOpen, returned as 1 or 0.
	 */
	public int mIsOpen(){
		if (db.isOpen()) {
      		return 1;
	    }
		else {
			return 0;
	    }
	}

	public void mOpenDb(){
		 // Reassigns the static db, so it also reopens the connection for every other instance.
		 db = openHelper.getWritableDatabase();
	}

	/**
	 * Splits on commas, with double quotes as the quote character.
	 */
	public static List<String> parseLine(String cvsLine) {
		return parseLine(cvsLine, ',', '"');
	}
	
	public static List<String> parseLine(String cvsLine, char separators) {
		return parseLine(cvsLine, separators, '"');
	}
	
	/**
	 * Splits one csv line character by character: separators outside quotes end a field, quote
	 * characters switch quoted mode, and a doubled quote inside a quoted field gives one quote.
	 * Example: a,"b,c",d gives a, b,c and d; "x""y" gives x"y.
	 */
	public static List<String> parseLine(String cvsLine, char separators, char customQuote) {
		List<String> result = new ArrayList<String>();
			//if input is null or empty, return an empty list
			if (cvsLine == null || cvsLine.isEmpty()) {
				return result;
			}
			// A space cannot serve as quote or separator; it falls back to the double quote and
			// the comma.
			if (customQuote == ' ') {
				customQuote = '"';
			}
			if (separators == ' ') {
				separators = ',';
			}
			StringBuffer curVal = new StringBuffer();
			boolean inQuotes = false;
			// Becomes true once a quoted field has taken a character, so a quote right after a
			// closing quote is read as an escaped quote.
			boolean startCollectChar = false;
			// Only matters when customQuote is not a double quote: then at most one literal double
			// quote is kept per quoted stretch until the quote character closes it.
			boolean doubleQuotesInColumn = false;
			char[] chars = cvsLine.toCharArray();
			for (char ch : chars) {
			   if (inQuotes) {
				   startCollectChar = true;
				   if (ch == customQuote) {
					   inQuotes = false;
					   doubleQuotesInColumn = false;
				   }
				   else {
				 	   if (ch == '\"') {
				 		   if (!doubleQuotesInColumn){
				 			   curVal.append(ch);
				 			   doubleQuotesInColumn = true;
				 		   }
				 	   }
				 	   else {
						   curVal.append(ch);
					   }
				   }
			   }
			   else {
				   if (ch == customQuote) {
					   inQuotes  = true;
					   // keep a quote opened inside a field when the line does not start with one
 					   if (chars[0] != '"' && customQuote == '\"' && curVal.length() > 0 && !startCollectChar) {
						   curVal.append('"');
					   }
					   // double quotes in column will hit these twice
					   if (startCollectChar) {
						   curVal.append('"');
					   }
				   } 
				   else {
					   // Separators inside quotes never reach here, so they stay part of the
					   // field.
					   if (ch == separators) {
						   result.add(curVal.toString());
						   curVal = new StringBuffer();
						   startCollectChar = false;
					   }
					   else{ 
						   if (ch == '\r') {
							   // ignore CR characters
						   }
						   else {
							   // A newline outside quotes ends the line and drops what follows; a
							   // newline inside quotes is kept in the field.
							   if (ch == '\n') {
								   // the end, break!
								   break;
							   }
							   else {
								   curVal.append(ch);
							   }
						   }
					   }
				   }
			   }
			}
			// The last field has no trailing separator, so it is added after the loop; a line
			// ending in a separator therefore gives a final empty field.
			result.add(curVal.toString());
		return result;
	}

	/**
	 * Gets the extension of a file name, like ".png" or ".jpg".
	 *
	 * @param uri the file name
	 * @return Extension including the dot("."); "" if there is no extension;
	 *         null if uri was null.
	 */
	static String getExtension(String uri) {
	    if (uri == null) {
	        return null;
	    }

	    // A name like archive.tar.gz gives .gz; a name that is only .png gives the whole name.
	    int dot = uri.lastIndexOf(".");
	    if (dot >= 0) {
	        return uri.substring(dot, uri.length());
	    } else {
	        // No extension.
	        return "";
	    }
	}

	/**
	 * Process-wide singleton so every DB_weather_charts uses one helper and one connection to
	 * weathercharts.db.
	 */
	public static class OpenHelper extends SQLiteOpenHelper {
		  private static OpenHelper instance = null;
		  
		  public static OpenHelper getInstance(Context context)
		  {
		    if (instance == null) {
		      // The application context outlives activities, so the static instance does not keep
		      // a shorter-lived context alive.
		      instance = new OpenHelper(context.getApplicationContext());
		    }
		    return instance;
		  }

		  private OpenHelper(Context context) {
		    // Version 4; raising this number runs onUpgrade on the next open.
		    super(context, "weathercharts.db", null, 4);
		  }

		  @Override public void onCreate(SQLiteDatabase db) {
			    db.execSQL(
			      "CREATE TABLE charts (id INTEGER PRIMARY KEY AUTOINCREMENT, rank INTEGER, source TEXT, mercator INT,"
			      + "zone TEXT"
			      + ", westlong DOUBLE"
			      + ", northlat DOUBLE"
			      + ", eastlong DOUBLE"
			      + ", southlat DOUBLE"
			      + ", type TEXT, data TEXT, description TEXT"
			      + ", reference_time INTEGER"
			      + ", effective_time INTEGER"
			      + ", file_name TEXT"
			      + ", url TEXT"
			      + ", rotate_clockwise INTEGER"
			      + ", map_width INTEGER"
			      + ", map_height INTEGER"
			      + ", west_ref_x INTEGER"
			      + ", west_ref_lon DOUBLE"
			      + ", east_ref_x INTEGER"
			      + ", east_ref_lon DOUBLE"
			      + ", south_ref_y INTEGER"
			      + ", south_ref_lat DOUBLE"
			      + ", size DOUBLE"
			      + ", updated LONG"
			      + ");"
			    );

				// file_name is UNIQUE, which insertWeatherChartFile relies on to reject
				// duplicates.
				db.execSQL(
				"CREATE TABLE weatherchart_files (id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT UNIQUE, effective_time LONG, updated LONG);"
				);

		  }

		  // drops and recreates the tables when the version number is increased
		  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		    // Dropping weatherchart_files also discards recorded effective times, which
		    // importCharts does not rebuild; the charts table stays empty until the next import.
		    db.execSQL(
		      "DROP TABLE IF EXISTS charts;"
		    );
			  db.execSQL(
					  "DROP TABLE IF EXISTS weatherchart_files;"
			  );
		    // Create tables again
		    onCreate(db);
		  }
	}
}
