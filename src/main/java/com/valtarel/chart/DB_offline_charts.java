/*
 * Keeps an on-device SQLite catalog of offline charts, locally found mbtiles files, short-lived
 * download references and per-country disclosure flags. The Boolean constructor opens the writable
 * database through the OpenHelper singleton, precompiles the four insert statements, and refills
 * the charts table from a CSV file on external storage when forced or when the table is empty;
 * parseLine splits each CSV line into fields. The database handle is static, so all instances
 * share it, and the query and update methods use it directly. They need it opened first by the
 * Boolean constructor or mOpenDb, and the insert methods need an instance built by the Boolean
 * constructor.
 */
package com.valtarel.chart;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DB_offline_charts {
	Context context;
	boolean debug = false;
	/**
	 * The log tag comes from ChartInventory's simple name, so log lines from this class appear
	 * under that tag.
	 */
	private static final String tag = ChartInventory.class.getSimpleName();
	/**
	 * Shared by every instance; only the Boolean constructor and mOpenDb assign it.
	 */
	private static SQLiteDatabase db;
	/**
	 * The insert statements are compiled only in the Boolean constructor and stay null otherwise.
	 */
	private SQLiteStatement chartInsertStatement;
	private SQLiteStatement mbtilesInsertStatement;
	private SQLiteStatement referenceInsertStatement;
	private SQLiteStatement disclosureInsertStatement;
	private static Logger logger = Logger.getLogger(DB_offline_charts.class);
	/**
	 * Static and set once, on the first construction that finds it null.
	 */
	private static OpenHelper openHelper = null;

	/**
	 * Only makes sure the helper exists; it neither opens db nor compiles the insert statements.
	 */
	public DB_offline_charts() {
		if (this.context == null) this.context = SailGribApp.getAppContext();  

		if (openHelper == null) {
			openHelper = OpenHelper.getInstance(this.context);
		}
	}

	public DB_offline_charts(Boolean forceCsvLoad) {
		if (this.context == null) this.context = SailGribApp.getAppContext();  

		if (openHelper == null) {
			openHelper = OpenHelper.getInstance(this.context);
		}

		// The database must be open before the statements below can be compiled against it.
		db = openHelper.getWritableDatabase();

		// The 26 placeholders follow the column list in order; the id placeholder is always bound
		// to null so that AUTOINCREMENT assigns the key.
		chartInsertStatement = db.compileStatement(
				"insert into charts (id, sku, active, source," +
						"name,description,url,minzoom,maxzoom," +
						"type,format,tileformat," +
						"westlong,northlat,eastlong,southlat,"+
						"polygon,version,size,updated,timestamp, downloaded, owned,purchasetime,price, disclosure) values " +
						"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
		chartInsertStatement.clearBindings();

		mbtilesInsertStatement = db.compileStatement(
				"insert into mbtiles_files (id, name, size, modified) values " +
						"(?,?,?,?);");
		mbtilesInsertStatement.clearBindings();

		referenceInsertStatement = db.compileStatement(
				"insert into download_references (id, reference, updated) values " +
						"(?,?,?);");
		referenceInsertStatement.clearBindings();

		disclosureInsertStatement = db.compileStatement(
				"insert into disclosure (id, country, disclosed) values " +
						"(?,?,?);");
		disclosureInsertStatement.clearBindings();

		// An empty source filter becomes LIKE '%%', which matches every row whose source is not
		// null, so the CSV is loaded only when no such chart exists.
		if (forceCsvLoad) {
			loadChartsFromCsv();
		} else if (this.getOfflineCharts("").size() == 0) {
			Log.v(tag, "We are offline and charts table empty, trying to populate with chartlist.csv file already on the device");
			loadChartsFromCsv() ;
		}
	}

	/**
	 * Replaces the whole charts table with the rows of chartlist.csv inside one transaction. Any
	 * exception leaves committed false, and the finally block then ends the transaction without
	 * success, which rolls back the delete too, so the previous rows survive a bad file. Every
	 * data line must have at least 19 comma-separated fields; fields 1 and 6–7 must parse as
	 * integers and 11–14 and 17 as doubles.
	 */
	void loadChartsFromCsv() {
		AssetManager assetManager = context.getAssets();
		BufferedReader chartListFile = null;

		DateTime now = new DateTime(DateTimeZone.UTC); 
		InputStream chartListFileIn = null;
		String line = null;
		int lineno = 0;

		Long start = System.currentTimeMillis();
		boolean committed = false;
		// The transaction starts before the delete so that a failed load also undoes the delete.
		mBeginTransaction();
		// Delete all rows in the table
		db.execSQL("delete from charts");
		Log.v(tag, "Deleted charts in the offline_charts database");

		try {
			if (debug) {
				File f =  new File(Environment.getExternalStorageDirectory()+"/sailgrib/chartlist.csv");
				Log.d(tag, "chartListFile: "+f.length());
			}
			// Path is the external storage root plus /sailgrib/chartlist.csv.
			chartListFileIn = new FileInputStream(Environment.getExternalStorageDirectory()+"/sailgrib/chartlist.csv");

			chartListFile = new BufferedReader(new InputStreamReader(chartListFileIn,"UTF-8"));			

			Log.v(tag, "Inserting into the charts table");
			while ((line = chartListFile.readLine()) != null) {
				lineno++;
				// Skip line 1 because we assume it's a header
				if (lineno == 1) {
					continue;
				}

				// A blank line parses to an empty list and a line without a separator to one
				// field; both are skipped.
				List<String> data = parseLine(line);
				if (data.size() > 1) {
					if (debug) Log.d(tag, "inserting ref data for chart : "+ data.get(3));

					// Binding index 1 is the id column, left null for the database to fill.
					chartInsertStatement.bindNull(1);	  

					chartInsertStatement.bindString(2, data.get(0)); // sku
					// A non-numeric field throws NumberFormatException here, and fewer than 19
					// fields throws an index exception later; either aborts the load and rolls it
					// back.
					chartInsertStatement.bindLong(3, Integer.parseInt(data.get(1)));	// active			  
					chartInsertStatement.bindString(4, data.get(2)); //source
					chartInsertStatement.bindString(5, data.get(3)); // name
					chartInsertStatement.bindString(6, data.get(4)); // description
					chartInsertStatement.bindString(7, data.get(5)); // url
					chartInsertStatement.bindLong(8, Integer.parseInt(data.get(6))); // minzoom
					chartInsertStatement.bindLong(9, Integer.parseInt(data.get(7))); // maxzoom
					chartInsertStatement.bindString(10, data.get(8)); // type
					chartInsertStatement.bindString(11, data.get(9)); // format
					chartInsertStatement.bindString(12, data.get(10)); // tileformat
					chartInsertStatement.bindDouble(13, Double.parseDouble(data.get(11))); // westlong
					chartInsertStatement.bindDouble(14, Double.parseDouble(data.get(12))); // northlat
					chartInsertStatement.bindDouble(15, Double.parseDouble(data.get(13))); // eastlong
					chartInsertStatement.bindDouble(16, Double.parseDouble(data.get(14))); // southlat
					chartInsertStatement.bindString(17, data.get(15)); // polygon
					chartInsertStatement.bindString(18, data.get(16)); // version								
					chartInsertStatement.bindDouble(19, Double.parseDouble(data.get(17))); // size			

					// Both time columns get the load time in milliseconds, and the purchase
					// columns are reset, so a reload clears earlier ownership, purchase time and
					// price until they are set again.
					chartInsertStatement.bindLong(20, System.currentTimeMillis()); // updated
					chartInsertStatement.bindLong(21, System.currentTimeMillis()); // timestamp
					chartInsertStatement.bindLong(22, 0); // downloaded

					chartInsertStatement.bindLong(23,0); // owned	        
					chartInsertStatement.bindLong(24,0); // purchase_time
					chartInsertStatement.bindString(25,""); // price

					chartInsertStatement.bindString(26,data.get(18)); // disclosure
					chartInsertStatement.executeInsert();
					// Clearing after each insert keeps one row's values from carrying over into
					// the next.
					chartInsertStatement.clearBindings();
				}
			}
			mCommitTransaction();
			// Set only after the commit, so finally knows whether the transaction is still open.
			committed = true;

			chartListFile.close();
		} catch (FileNotFoundException e) {
			Log.e(tag, "FileNotFoundException: "+ e.getMessage(), e);
		} catch (NumberFormatException e) {
			Log.e(tag, "NumberFormatException: "+ e.getMessage(), e);
		} catch (IOException e) {
			Log.e(tag, "IOException: "+ e.getMessage(), e);
		} catch (Exception e) {
			Log.e(tag, "Exception: "+ e.getMessage(), e);
		} finally {
			// Ending without setTransactionSuccessful rolls back everything since
			// mBeginTransaction.
			if (!committed) db.endTransaction();
			try {
				// Closing the reader also closes the wrapped stream; the stream is closed directly
				// only when the reader was never created.
				if (chartListFile != null) chartListFile.close();
				else if (chartListFileIn != null) chartListFileIn.close();
			} catch (IOException e) {
				Log.e(tag, "IOException: "+ e.getMessage(), e);
			}
		}
		Long end = System.currentTimeMillis();
		Long elapsed = end - start;
		if (debug) Log.d(tag, "Time to insert into the Atlas table :  "+ elapsed + " milli seconds");

		Log.v(tag, "Charts referenced in the charts.csv file :  "+ this.getChartCount());

	}

	/**
	 * Rebuilds mbtiles_files from the given files. The delete runs before the null and empty
	 * checks, so a null or empty array leaves the table empty. Size is stored in units of
	 * 1024×1000 bytes: the long division by 1024 truncates first, e.g. 5,242,880 bytes gives 5120,
	 * then 5.12. The last-modified time in milliseconds is stored as a double.
	 */
	void insertMbtilesFiles(File[] files) {
		// Delete all rows in the table
		db.execSQL("delete from mbtiles_files");
		if (files == null) return;
		if (files.length < 1) return;

		int i = 0;
		try {
			mBeginTransaction();
			File child;
			for (i = 0; i < files.length; i++){
				child = files[i];
				mbtilesInsertStatement.bindNull(1);	  

				mbtilesInsertStatement.bindString(2, child.getName()); // name
				mbtilesInsertStatement.bindDouble(3, (child.length()/1024/1000.0)); // size
				mbtilesInsertStatement.bindDouble(4, child.lastModified()); // modified
				mbtilesInsertStatement.executeInsert();
				mbtilesInsertStatement.clearBindings();
			}
			mCommitTransaction();	

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v(tag, "Charts referenced in the charts.csv file :  "+ this.getMbtilesFileCount());
	}

	/**
	 * Stores a reference with the current time in its own transaction; getDownloadReferences drops
	 * it once that time is 24 hours old.
	 */
	public void insertDownloadReference(Long dl_reference) {
		mBeginTransaction();

		referenceInsertStatement.bindNull(1);
		referenceInsertStatement.bindLong(2,dl_reference); // dl_reference
		referenceInsertStatement.bindLong(3,System.currentTimeMillis()); // updated


		referenceInsertStatement.executeInsert();
		referenceInsertStatement.clearBindings();

		mCommitTransaction();
	}

	/**
	 * Adds a new row on each call without looking for an existing one, so a country can have
	 * several rows; getDisclosure reads only the first.
	 */
	public void insertDisclosure(String country, int disclosed) {
		mBeginTransaction();

		disclosureInsertStatement.bindNull(1);
		disclosureInsertStatement.bindString(2,country); // country
		disclosureInsertStatement.bindLong(3,disclosed); // disclosed  


		disclosureInsertStatement.executeInsert();
		disclosureInsertStatement.clearBindings();

		mCommitTransaction();
	}

	/**
	 * Changes only rows that already exist for the country; with no row nothing is written, so
	 * insertDisclosure has to create it first.
	 */
	public void setDisclosure(String country, int disclosed) {
		String updateQuery = "UPDATE disclosure SET disclosed = ? WHERE country = ?;";
		db.execSQL(updateQuery, new Object[] { disclosed, country });
	}
	
	/**
	 * Overwrites the flag on every disclosure row, with the int placed straight into the SQL text.
	 */
	public void setAllDisclosed(int disclosed) {
		String updateQuery = "UPDATE disclosure SET disclosed = "+ disclosed;
		db.execSQL(updateQuery);
	}
	
	public void clearDisclosure() {
		// Delete all rows in the table
		db.execSQL("delete from disclosure");
	}
	
	/**
	 * Returns the flag of the first row for the country, or -1 when none exists.
	 */
	public int getDisclosure(String country) {
		String queryStr = "SELECT disclosed FROM disclosure  WHERE country = ?;";
		Cursor cursor = db.rawQuery(queryStr, new String[] { country });		
		int accepted = -1;
		if (cursor.moveToFirst()) {	// get the first record
			accepted = cursor.getInt(cursor.getColumnIndex("disclosed")); 
		} 
		cursor.close();	
		if (debug) Log.v(tag, "Country = "+country+" / disclosed = "+ accepted);	
		return accepted;
	}

	/**
	 * First deletes references whose updated time is at or before now minus 86,400,000 ms (24
	 * hours), then returns the remaining ones in id order, which is insertion order. For example,
	 * with now at 100,000,000 the cutoff is 13,600,000, and a row stamped 13,600,000 is deleted.
	 */
	public ArrayList<Long> getDownloadReferences () {
		ArrayList<Long> references = new ArrayList<Long>();

		Long expired_refs = System.currentTimeMillis() - 24*60*60*1000;// We keep references for 24H

		// Deleted expired reference first
		String expiredQuery = "DELETE FROM download_references  "+
				" WHERE updated <="+ expired_refs +";";
		db.execSQL(expiredQuery);


		String queryStr = "SELECT reference FROM download_references "+
				" WHERE updated >"+ expired_refs +
				" ORDER BY id";

		Cursor cursor = db.rawQuery(queryStr, null);	
		if (cursor.moveToFirst()) {	// get the first record
			while ( !cursor.isAfterLast() ) {// Loop through all Results
				references.add(cursor.getLong(0)); 
				cursor.moveToNext();
			}
		}
		cursor.close();	
		return  references;
	}

	/**
	 * Any exception is logged and swallowed, and 0 is returned.
	 */
	public int getChartCount()
	{
		int count = 0;
		try {
			String queryStr = "SELECT count(*) as mCount FROM charts";
			Cursor cursor = db.rawQuery(queryStr, null);			

			if (cursor.moveToFirst()) {	// get the first record
				count = cursor.getInt(cursor.getColumnIndex("mCount")); 
			} 
			cursor.close();
			if (debug) Log.v("DB_offline_charts", "getCurrentCount = "+ count);
		} catch (Exception e) {
			Log.e(tag, e.getMessage()+"");
		}
		return count;
	}
	
	/**
	 * Unlike getChartCount, this lets database exceptions propagate to the caller.
	 */
	public int getMbtilesFileCount() {
		int count = 0;
		String queryStr = "SELECT count(*) as mCount FROM mbtiles_files";
		Cursor cursor = db.rawQuery(queryStr, null);			

		if (cursor.moveToFirst()) {	// get the first record
			count = cursor.getInt(cursor.getColumnIndex("mCount")); 
		} 
		cursor.close();
		if (debug) Log.v("DB_offline_charts", "getCurrentCount = "+ count);
		return count;
	}

	/**
	 * Returns charts whose source contains sourceStr as a substring, ordered by source and then
	 * name; an empty string returns all charts with a non-null source. Each cursor index must
	 * follow the SELECT column order. owned and active are true only when the stored value is
	 * exactly 1. The timestamp column, not updated, feeds setUpdated.
	 */
	public ArrayList<OfflineChart> getOfflineCharts(String sourceStr) {
		ArrayList<OfflineChart> array = new ArrayList<OfflineChart>();

		String queryStr = "SELECT source, name, description, minzoom, maxzoom, size, timestamp,westlong,northlat,eastlong,southlat, url, version, downloaded, format, sku, owned, purchasetime, price, active, polygon FROM charts "
				+"WHERE source LIKE ?"+
				" ORDER BY source, name ASC";

		Cursor cursor = db.rawQuery(queryStr, new String[] { "%"+ sourceStr +"%" });

		if (cursor.moveToFirst()) {	// get the first record
			while ( !cursor.isAfterLast() ) {// Loop through all Results
				OfflineChart chart = new OfflineChart();
				chart.setSource(cursor.getString(0)); 
				chart.setName(cursor.getString(1));
				chart.setDescription(cursor.getString(2));
				chart.setMinzoom(cursor.getInt(3));
				chart.setMaxzoom(cursor.getInt(4));
				chart.setSize(cursor.getDouble(5));
				chart.setUpdated(cursor.getLong(6));

				chart.setWestlong(cursor.getDouble(7));
				chart.setNorthlat(cursor.getDouble(8));
				chart.setEastlong(cursor.getDouble(9));
				chart.setSouthlat(cursor.getDouble(10));
				chart.setUrl(cursor.getString(11));
				chart.setVersion(cursor.getString(12));

				chart.setDownload_status(cursor.getInt(13));
				chart.setFormat(cursor.getString(14));

				chart.setSku(cursor.getString(15));    				
				boolean owned = false;
				if (cursor.getLong(16) == 1) owned = true;
				chart.setOwned(owned);     				
				chart.setPurchase_time(cursor.getLong(17));
				chart.setPrice(cursor.getString(18));
				boolean active = false;
				if (cursor.getLong(19) == 1) active = true;
				chart.setActive(active);     
				
				chart.setPolygon_string(cursor.getString(20));
				array.add(chart);
				cursor.moveToNext();
			} 
		}
		cursor.close();	
		return  array;
	}

	/**
	 * With nameStr empty, it filters on source alone. Otherwise a row needs its source to contain
	 * sourceStr and its source, name or description to contain nameStr. For example, sourceStr ""
	 * and nameStr "bay" keeps rows from any source that mention bay in one of those three columns.
	 * Unless noFilter is set, only rows that are active or owned are returned.
	 */
	public ArrayList<OfflineChart> getOfflineChartsLike(String sourceStr, String nameStr, boolean noFilter) {
		ArrayList<OfflineChart> array = new ArrayList<OfflineChart>();

		String queryStr = "";
		
		boolean owned;
		boolean active;
	    String[] selectionArgs;
	    ArrayList<String> conditions = new ArrayList<String>();
		// Filter on name only if filter text present	    
	    if (nameStr.length() > 0) {	   	
	    	queryStr = "SELECT source, name, description, minzoom, maxzoom, size, timestamp,westlong,northlat,eastlong,southlat, url, version, downloaded, format, sku, owned, purchasetime, price, active, polygon FROM charts ";
	    	queryStr += " WHERE (source LIKE ? AND (source LIKE ? OR name LIKE ? OR description LIKE ?)) ";
	    	conditions.add("%"+sourceStr+"%");
	    	conditions.add("%"+nameStr+"%");
	    	conditions.add("%"+nameStr+"%");
	    	conditions.add("%"+nameStr+"%");
	    } else {
			queryStr = "SELECT source, name, description, minzoom, maxzoom, size, timestamp,westlong,northlat,eastlong,southlat, url, version, downloaded, format, sku, owned, purchasetime, price, active, polygon FROM charts "
					+"WHERE source LIKE ?";
			conditions.add("%"+sourceStr+"%");
	    }
	    // The argument order must match the order of the ? placeholders in queryStr.
	    selectionArgs = conditions.toArray(new String[conditions.size()]); 
	    
	    queryStr+= " ORDER BY source, name ASC";
	    
		Cursor cursor = db.rawQuery(queryStr, selectionArgs);

		if (cursor.moveToFirst()) {	// get the first record
			while ( !cursor.isAfterLast() ) {// Loop through all Results
				OfflineChart chart = new OfflineChart();
				chart.setSource(cursor.getString(0)); 
				chart.setName(cursor.getString(1));
				chart.setDescription(cursor.getString(2));
				chart.setMinzoom(cursor.getInt(3));
				chart.setMaxzoom(cursor.getInt(4));
				chart.setSize(cursor.getDouble(5));
				chart.setUpdated(cursor.getLong(6));

				chart.setWestlong(cursor.getDouble(7));
				chart.setNorthlat(cursor.getDouble(8));
				chart.setEastlong(cursor.getDouble(9));
				chart.setSouthlat(cursor.getDouble(10));
				chart.setUrl(cursor.getString(11));
				chart.setVersion(cursor.getString(12));

				chart.setDownload_status(cursor.getInt(13));
				chart.setFormat(cursor.getString(14));
				
				chart.setSku(cursor.getString(15));    				
				owned = false;
				if (cursor.getLong(16) == 1) owned = true;
				chart.setOwned(owned);     				
				chart.setPurchase_time(cursor.getLong(17));
				chart.setPrice(cursor.getString(18));
				active = false;	
				
				if (cursor.getLong(19) == 1) active = true;
				chart.setActive(active);
				
				chart.setPolygon_string(cursor.getString(20));
				
				// Without filtering every chart is kept, otherwise only active or owned ones
				if (noFilter || active || owned) array.add(chart);

				cursor.moveToNext();
				
			} 
		}
		cursor.close();	
		return  array;
	}

	 /**
	  * Replaces single quotes in the name with spaces before embedding it in a quoted LIKE
	  * pattern. Only the first matching chart is read, and its disclosure text is split on single
	  * spaces into a list of tokens.
	  */
	 public ArrayList<String> getOfflineChartDisclosures(String name) {
		 ArrayList<String> disclosures = new ArrayList<String>();
		 
		 String name_escaped = name.replaceAll("'", " ");
		 String queryStr = "SELECT disclosure FROM charts WHERE name  LIKE '%"+ name_escaped +"%'";
			
			Cursor cursor = db.rawQuery(queryStr, null);				
			String disc = "";
			if (cursor.moveToFirst()) {	// get the first record
				disc = cursor.getString(0); 
			} 
			cursor.close();	
			String[] disclosure_tokens = disc.split(" ");
			
			disclosures = new ArrayList<String>(Arrays.asList(disclosure_tokens));
		return disclosures;
	 }
	
	/**
	 * Substring match on the name; only the first matching row decides, and it returns false when
	 * no row matches.
	 */
	public boolean isOwned(String name) {
		boolean owned = false;
		String tile_sku = "";
		String[] selectionArgs = { "%"+ name+ "%" };
		String queryStr = "SELECT sku, owned FROM charts WHERE name LIKE ?";
		Cursor cursor = db.rawQuery(queryStr, selectionArgs);
		if (cursor.moveToFirst()) {	// get the first record
		 	tile_sku = cursor.getString(cursor.getColumnIndex("sku"));
		 	owned =  (cursor.getLong(cursor.getColumnIndex("owned")) == 1) ? true: false;    		
		} 
		cursor.close();	

		if (debug) Log.d(tag, "SgTile chart "+ name +" with sku "+ tile_sku +" is owned: "+ owned);

		return owned;
	}

	 /**
	  * Accepts the size when its relative deviation from the stored size is under 2%. For example,
	  * a stored 100 against 98.5 gives 0.015 and passes, while against 97 it gives 0.03 and fails.
	  * With no matching row dbSize stays 0, the division yields infinity or NaN, and the check
	  * returns false.
	  */
	 public boolean isSizeCorrect (String name, double size) {     	
	    	double dbSize = 0;
	    	
	    	String[] selectionArgs = { "%"+ name+ "%" };
			String queryStr = "SELECT size FROM charts WHERE name LIKE ?";
			Cursor cursor = db.rawQuery(queryStr, selectionArgs);
			
            if (cursor.moveToFirst()) {	// get the first record
            	dbSize = cursor.getDouble(cursor.getColumnIndex("size"));    					    	    			
            } 
            cursor.close();	
    		
    		// Accept a deviation below 2% from the expected size
    		if (Math.abs((dbSize - size)/dbSize)< 2.0*0.01){
    			return true;
    		}else {
    			return false;
    		}
	    }
	    
	 /**
	  * Returns the size of the first chart whose name contains the given text, or 0 when none
	  * does.
	  */
	 public double getSize (String name) {     	
	    	double dbSize = 0;
	    	
	    	String[] selectionArgs = { "%"+ name+ "%" };
			String queryStr = "SELECT size FROM charts WHERE name LIKE ?";
			Cursor cursor = db.rawQuery(queryStr, selectionArgs);
			
            if (cursor.moveToFirst()) {	// get the first record
            	dbSize = cursor.getDouble(cursor.getColumnIndex("size"));    					    	    			
            } 
            cursor.close();	
    		
    		return dbSize;
	    }
	/**
	 * Reuses OfflineChart as a holder, setting only name, size and modified time (as updated) for
	 * each file row, ordered by name.
	 */
	public ArrayList<OfflineChart> getMbtilesFiles() {
		ArrayList<OfflineChart> array = new ArrayList<OfflineChart>();

		String queryStr = "SELECT name, size, modified FROM mbtiles_files ORDER BY name ASC";


		Cursor cursor = db.rawQuery(queryStr, null);

		if (cursor.moveToFirst()) {	// get the first record
			while ( !cursor.isAfterLast() ) {// Loop through all Results
				OfflineChart chart = new OfflineChart();
				chart.setName(cursor.getString(0));
				chart.setSize(cursor.getDouble(1));
				chart.setUpdated(cursor.getLong(2));

				array.add(chart);
				cursor.moveToNext();
			} 
		}
		cursor.close();	
		return  array;
	}

	/**
	 * Index 0 always holds the localized all-sources label, followed by each distinct source in
	 * alphabetical order.
	 */
	public String[] getSources() {
		ArrayList<String> sourcesArray = new ArrayList<String>();
		sourcesArray.add(SailGribApp.getAppContext().getString(R.string.all_sources));
		String queryStr = "SELECT DISTINCT source FROM charts ORDER BY source ASC";

		Cursor cursor = db.rawQuery(queryStr, null);		

		if (cursor.moveToFirst()) {	// get the first record
			while ( !cursor.isAfterLast() ) {// Loop through all Results
				sourcesArray.add(cursor.getString(0));
				cursor.moveToNext();
			} 
		}
		cursor.close();	

		String[] sources = sourcesArray.toArray(new String[sourcesArray.size()]);

		return  sources;
	}

	/**
	 * Updates only rows that match all three of name, sku and format exactly.
	 */
	public void setDownloaded(String name, String format, String sku, int downloaded) {
		String updateQuery = "UPDATE charts SET downloaded = ? WHERE name = ? AND sku = ? AND format = ?;";

		db.execSQL(updateQuery, new Object[] { downloaded, name, sku, format });
	}

	/**
	 * Updates every chart row carrying this sku and logs whether it became owned or not.
	 */
	public void setOwned(String chartSku, int isOwned) {
		String updateQuery = "UPDATE charts SET owned = ? WHERE sku = ?;";
		db.execSQL(updateQuery, new Object[] { isOwned, chartSku });
		if (isOwned == 1) {
			logger.info("Updated chart ownership: chart with sku "+ chartSku+" set to owned");
		}else {
			logger.info("Updated chart ownership: chart with sku "+ chartSku+" set to not owned");
		}
	}

	public void setPurchaseTime(String chartSku, long purchase_time) {
		String updateQuery = "UPDATE charts SET purchasetime = ? WHERE sku = ?;";
		db.execSQL(updateQuery, new Object[] { purchase_time, chartSku });
	}	

	public void setPrice(String chartSku, String price) {
		String updateQuery = "UPDATE charts SET price = ? WHERE sku = ?;";
		db.execSQL(updateQuery, new Object[] { price, chartSku });
	}
	
	/**
	 * Closes the shared helper, which closes the static db for every instance.
	 */
	public void close(){
		if (openHelper != null) 	openHelper.close();
	}

	public boolean isOpen(){
		if (db.isOpen()) {
			return true;
		}else {
			return false;
		}

	}

	public void mBeginTransaction(){
		db.beginTransaction();
	}

	/**
	 * Marks the transaction successful and ends it, so it must follow mBeginTransaction on the
	 * same thread.
	 */
	public void mCommitTransaction(){
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public int mIsOpen (){
		if (db.isOpen()) return 1;
		return 0;
	}

	/**
	 * Reopens the shared handle through the static helper, e.g. after close.
	 */
	public void mOpenDb(){    
		db = this.openHelper.getWritableDatabase();
	}

	/**
	 * Uses comma as separator and double quote as quote character.
	 */
	public static List<String> parseLine(String csvString) {
		return parseLine(csvString, ',', '"');
	}

	public static List<String> parseLine(String csvString, char separator) {
		return parseLine(csvString, separator, '"');
	}

	/**
	 * Splits one CSV line into fields. A separator inside quotes is kept as text, CR outside
	 * quotes is dropped, and LF outside quotes ends parsing. A space given as quote or separator
	 * falls back to '"' or ','. The last field is always appended, so "a,b," gives a, b and an
	 * empty field. A doubled quote inside a quoted field becomes one quote: in "a""b" the second
	 * quote closes the span, the third reopens it with startCollectChar set and appends '"',
	 * giving a"b.
	 */
	public static List<String> parseLine(String csvString, char separator, char quoteChar) {
		List<String> result = new ArrayList<String>();

		//if empty, return!
		if (csvString == null || csvString.isEmpty()) {
			return result;
		}

		if (quoteChar == ' ') {
			quoteChar = '"';
		}

		if (separator == ' ') {
			separator = ',';
		}

		StringBuffer curVal = new StringBuffer();
		boolean inQuotes = false;
		boolean startCollectChar = false;
		boolean doubleQuotesInColumn = false;

		char[] chars = csvString.toCharArray();

		for (char ch : chars) {

			if (inQuotes) {
				startCollectChar = true;
				if (ch == quoteChar) {
					inQuotes = false;
					doubleQuotesInColumn = false;
				} else {

					// allow "" in custom quote enclosed
					if (ch == '\"') {
						if (!doubleQuotesInColumn) {
							curVal.append(ch);
							doubleQuotesInColumn = true;
						}
					} else {
						curVal.append(ch);
					}

				}
			} else {
				if (ch == quoteChar) {

					inQuotes = true;

					// allow "" in empty quote enclosed
					if (chars[0] != '"' && quoteChar == '\"' && curVal.length() > 0 && !startCollectChar) {
						curVal.append('"');
					}

					//double quotes in column will hit this!
					if (startCollectChar) {
						curVal.append('"');
					}

				} else if (ch == separator) {

					result.add(curVal.toString());

					curVal = new StringBuffer();
					// Reset so that the next field's opening quote is not taken as an escaped
					// quote.
					startCollectChar = false;

				} else if (ch == '\r') {
					//ignore CR characters
					continue;
				} else if (ch == '\n') {
					//the end, break!
					break;
				} else {
					curVal.append(ch);
				}
			}

		}

		result.add(curVal.toString());

		return result;
	}

}
