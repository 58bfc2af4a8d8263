/*
 * Computes weather, wave and current values at one position and instant from a loaded GRIB file,
 * and does all of it in the constructor; the getters then only read the results. For each GRIB
 * parameter name, the DB_wind database gives the record numbers just before and after the instant.
 * interpolateField blends each such pair of grids in time, while the grid helpers supply
 * coordinates and sizes, and fixCurrentSpeeds patches gaps in some current grids. The constructor
 * then finds the four grid points around the position, separately on the wind, wave and current
 * grids, and interpolates bilinearly, converting units along the way. The private helpers read the
 * gribFile, gribFileName and db fields, so they only work after the constructor has set them.
 */
package com.valtarel.meteogram;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.DB_wind;
import com.valtarel.paid.Grib;
import com.valtarel.paid.SailGribApp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.TimeZone;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.NoValidGribException;
import net.sourceforge.jgrib.NotSupportedException;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Results are computed once, in the constructor, and the getters only read the fields, so a
 * different time or position needs a new instance.
 */
public class GribDataPoint {
	/**
	 * Second logging channel: the helpers write each failure both to Android's Log and to this
	 * log4j logger.
	 */
	private Logger log = Logger.getLogger(GribDataPoint.class);
	/**
	 * Tag for Android Log messages from the constructor and pickGridNY.
	 */
	private static final String TAG = "GribDataPoint";
	
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Opened in the constructor. It supplies the previous and next record numbers for each
	 * parameter name, each record's valid time in milliseconds and each precipitation record's
	 * accumulation duration.
	 */
	private DB_wind db;
	private Grib grib;
	/**
	 * Source of the GribRecord objects whose values and grid geometry every helper reads; taken
	 * from grib in the constructor.
	 */
	private GribFile gribFile;
	/**
	 * Full path of the GRIB file; buildGridCoords and fixCurrentSpeeds match its base name to
	 * recognise special current grids.
	 */
	private String gribFileName;
	private DateTime dateTime;
	private double lat;
	/**
	 * The constructor may add 360 to this value when the chosen grid uses 0 to 360 longitudes, so
	 * that every later comparison runs in the grid's own range.
	 */
	private double lon;
	/**
	 * Starts at 0 and is replaced by the database's next forecast time after 0 when such a row
	 * exists.
	 */
	private long forecastTime;
	
	// The interpolated values at the point
	private double wpowcu, wpowcv, wpowc, wgrdc, prmslc, tcdcc, apcpc, airtmpc, capec, hgt500c, htsgwc, wvdirc, wvperc, curspeedc, curdirc, gustc;
	
	/**
	 * Looks up records, builds the blended fields, finds the surrounding grid points and fills the
	 * result fields. It returns early, leaving every result at 0, in any of these cases: grib or
	 * dateTime is null, the database is not open, u-wind exists without v-wind, the wind arrays
	 * cannot be allocated, or no complete wind, wave-height or current pair is found.
	 */
	public GribDataPoint(Grib grib, DateTime dateTime, double lat, double lon)
	{
		this.grib = grib;
		this.dateTime = dateTime;
		this.lat = lat;
		this.lon = lon;
		
		if(grib == null || dateTime == null)
			return;
		
		db = new DB_wind(false);
		
		if(db == null)
			return;

		// With a closed database no record number can be found, so construction stops here with
		// all results at 0.
		if(!db.isOpen())
			return;

		context = SailGribApp.getAppContext();
		
		// Shared Preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Gribfile for interpolation of speed & direction
		gribFile = grib.getGribFile();
		gribFileName = grib.getGribFileName();
		
		// The instant in epoch milliseconds; it is the key for every record lookup and the point
		// at which interpolateField blends each record pair.
		long time = dateTime.getMillis();
		
		int idx = 0;
		// A record number left at 0 means no record was found; below, a parameter is only used
		// when its numbers are non-zero, in most places when both previous and next are positive.
		int prevUgrdNrec = 0, nextUgrdNrec = 0;
		int prevVgrdNrec = 0, nextVgrdNrec = 0;
		int prevVar180Nrec = 0, nextVar180Nrec = 0;
		int prevPrmslNrec = 0, nextPrmslNrec = 0;
		int prevApcpNrec = 0, nextApcpNrec = 0;
		int prevTcdcNrec = 0, nextTcdcNrec = 0;
		int prevTmpNrec = 0, nextTmpNrec = 0;
		int prevHtsgwNrec = 0, nextHtsgwNrec = 0;
		int prevWvdirNrec = 0, nextWvdirNrec = 0;
		int prevWvperNrec = 0, nextWvperNrec = 0;		
		int prevCapeNrec = 0, nextCapeNrec = 0;
		int prevHgtNrec = 0, nextHgtNrec = 0;

		int prevUogrdNrec = 0, nextUogrdNrec = 0;
		int prevVogrdNrec = 0, nextVogrdNrec = 0;
		// Start at 1 so that the reciprocal multiplier is neutral; the database values replace
		// them right after the precipitation lookup.
		double prevApcpDuration = 1, nextApcpDuration = 1;
		
		forecastTime = 0;

		Cursor cursor = db.getFirstForecastTime();
		if(cursor.moveToFirst()){
			// The first forecast time is read but not stored
			cursor.getLong(cursor.getColumnIndex("firstfdatetimenr"));
		}
		cursor.close();
		SimpleDateFormat gmtHourFormat = new SimpleDateFormat("HH");
		int forecastTimeHour = Integer.parseInt(gmtHourFormat.format(forecastTime));
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEE dd MMM yyyy - HH:mm 'UTC'");
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String textViewDateString = dateTimeFormat.format(forecastTime);

		// Asks the database for the forecast time that follows forecastTime, which is still 0
		// here, and stores it in the field when a row comes back.
		cursor = db.getNextForecastTime(String.valueOf(forecastTime));
		if(cursor.moveToFirst()){
			forecastTime = cursor.getLong(cursor.getColumnIndex("nextfdatetimer"));
		}
		cursor.close();

		forecastTimeHour = Integer.parseInt(gmtHourFormat.format(forecastTime));

      	// Wind
    	prevUgrdNrec = db.getPrevRecordForType(time, "ugrd");
    	// For each GRIB parameter name, prev and next are the records on either side of time as
    	// the database defines them; interpolateField later blends each pair.
    	nextUgrdNrec = db.getNextRecordForType(time, "ugrd");
    	prevVgrdNrec = db.getPrevRecordForType(time, "vgrd");
    	nextVgrdNrec = db.getNextRecordForType(time, "vgrd");
    	prevVar180Nrec = db.getPrevRecordForType(time, "var180");
    	nextVar180Nrec = db.getNextRecordForType(time, "var180");
    	// Pressure
    	prevPrmslNrec = db.getPrevRecordForType(time, "prmsl");
    	nextPrmslNrec = db.getNextRecordForType(time, "prmsl");
    	prevApcpNrec = db.getPrevRecordForType(time, "apcp");
    	nextApcpNrec = db.getNextRecordForType(time, "apcp");
    	// Accumulation durations of the two precipitation records. Their reciprocals later scale
    	// each record, so the blend works on a per-duration rate: a total of 12 over a duration of
    	// 6 becomes 2.
    	prevApcpDuration = db.getAPCPDuration(prevApcpNrec);
    	nextApcpDuration = db.getAPCPDuration(nextApcpNrec); 
    	prevTcdcNrec = db.getPrevRecordForType(time, "tcdc");
    	nextTcdcNrec = db.getNextRecordForType(time, "tcdc");
    	prevTmpNrec = db.getPrevRecordForType(time, "tmp");    	
    	nextTmpNrec = db.getNextRecordForType(time, "tmp");
    	prevHtsgwNrec = db.getPrevRecordForType(time, "htsgw");
    	nextHtsgwNrec = db.getNextRecordForType(time, "htsgw");  
    	prevWvdirNrec = db.getPrevRecordForType(time, "wvdir");    	
       	nextWvdirNrec = db.getNextRecordForType(time, "wvdir");
       	prevWvperNrec = db.getPrevRecordForType(time, "wvper");    	
       	nextWvperNrec = db.getNextRecordForType(time, "wvper");
       	prevCapeNrec = db.getPrevRecordForType(time, "cape");
       	nextCapeNrec = db.getNextRecordForType(time, "cape");
       	prevHgtNrec = db.getPrevRecordForType(time, "hgt");
       	nextHgtNrec = db.getNextRecordForType(time, "hgt");

       	// A u-wind record without a v partner cannot yield wind. The code treats the file as
       	// corrupt, logs it and returns with every result still 0.
       	if(prevUgrdNrec > 0 && prevVgrdNrec == 0) {
       		Log.w(TAG, "Grib File must be corrupt");
       		return;
       	}
       	// Currents
    	prevUogrdNrec = db.getPrevRecordForType(time, "uogrd");
    	nextUogrdNrec = db.getNextRecordForType(time, "uogrd");
       	prevVogrdNrec = db.getPrevRecordForType(time, "vogrd"); 
       	nextVogrdNrec = db.getNextRecordForType(time, "vogrd");    	
    	       	
		idx = 0;
		// WIND
		int uGridCount = 0;
		double[] uGridCoords = null;

    	int uGridNX = 0, uGridNY = 0;
		
		
		int valueCount = 0;
		
		// Work only goes on when at least one complete field can be built: both wind components at
		// both times, wave height at both times, or u-current at both times. Otherwise every
		// result stays 0.
		if( ((prevUgrdNrec != 0 && prevVgrdNrec != 0 && nextUgrdNrec != 0 && nextVgrdNrec != 0) || 
			(prevHtsgwNrec != 0 && nextHtsgwNrec != 0 ) )
			||
			(prevUogrdNrec != 0 && nextUogrdNrec != 0) )
		{
			uGridNX = 0;
			uGridNY = 0;
			
			float[] uGridValues = null, vGridValues = null;
			double[] windDir = null, windSpeedKts = null;

			uGridValues = null;
			uGridCoords = null;
			vGridValues = null;
			
	       	// Grid geometry and value count come only from the wind records. Without wind,
	       	// uGridNX, uGridNY and valueCount stay 0, and the boundary step falls back to the wave
	       	// or current grid.
	       	if(prevUgrdNrec > 0 && nextUgrdNrec > 0){ 
				uGridCoords = pickGridCoords(time, prevUgrdNrec, nextUgrdNrec);
				uGridNY = pickGridNY(time, prevUgrdNrec, nextUgrdNrec);
				uGridNX = pickGridNX(time, prevUgrdNrec, nextUgrdNrec);
				valueCount = pickValueCount(time, prevUgrdNrec, nextUgrdNrec);
	       	}

	       	// With no wind, valueCount is 0 and these arrays are empty; the windSpeedKts.length
	       	// test further down then skips the wind block.
	       	try {
	       		windDir = new double[valueCount];
	       		windSpeedKts = new double[valueCount];
	       	}
	    	catch(OutOfMemoryError e) {
	    		Log.e("Grib", "OutOfMemoryError creating wgrd wpow ");
	    		return ;
	    	}

    		if(prevUgrdNrec > 0 && nextUgrdNrec > 0){
    			uGridValues = interpolateField(time, prevUgrdNrec, nextUgrdNrec, false, 0f, 0f); // U-COMP of WIND
    			vGridValues = interpolateField(time, prevVgrdNrec, nextVgrdNrec, false, 0f, 0f); // V-COMP of WIND
    			
    			// WIND DIRECTIONS and SPEEDS
    			for (idx = 0; idx < valueCount; idx++) {
    				double u = uGridValues[idx];
    				double v = vGridValues[idx];
    				
    				// atan2(u, v) is the bearing, clockwise from north, toward which the air
    				// moves; adding PI gives the bearing it comes from, in (0, 2PI]. Example: u =
    				// 0 and v = -5 give PI + PI = 2PI, that is, wind from north.
    				windDir[idx] = Math.atan2(u,v) + Math.PI; // direction in radians
    				// The magnitude stays in the field's own units; the conversion to knots
    				// happens only after spatial interpolation.
    				windSpeedKts[idx] = Math.sqrt(u * u + v * v);
		    	}
    				
    		}
    		
       		float[] var180Values = null;
    		// The var180 pair is read further down as the gust field.
    		if(prevVar180Nrec > 0 && nextVar180Nrec > 0)
    			var180Values = interpolateField(time, prevVar180Nrec, nextVar180Nrec, false, 0f, 0f);

       		float[] prmslValues = null;
    		if(prevPrmslNrec > 0 && nextPrmslNrec > 0)
    			prmslValues = interpolateField(time, prevPrmslNrec, nextPrmslNrec, false, 0f, 0f);

    		float[] apcpValues = null;
    		// Precipitation passes each record's reciprocal duration as its multiplier, so
    		// accumulations over different durations are blended as rates. Any blended value above
    		// 1000 then becomes 0.
    		if(prevApcpNrec > 0 && nextApcpNrec > 0) 
    			apcpValues = interpolateField(time, prevApcpNrec, nextApcpNrec, (float)(1/prevApcpDuration), (float)(1/nextApcpDuration), true, 1000f, 0f);
    		
       		float[] tcdcValues = null;
    		// Cloud cover, temperature and CAPE use reject with min 1000 and max 0, so any blended
    		// value above 1000 is replaced by 0.
    		if(prevTcdcNrec > 0 && nextTcdcNrec > 0)
    			tcdcValues = interpolateField(time, prevTcdcNrec, nextTcdcNrec, true, 1000f, 0f);
       		
    		float[] tmpValues = null;
    		if(prevTmpNrec > 0 && nextTmpNrec > 0)
    			tmpValues = interpolateField(time, prevTmpNrec, nextTmpNrec, true, 1000f, 0f);
    		
    		float[] capeValues = null;
    		if(prevCapeNrec > 0 && nextCapeNrec > 0)
    			capeValues = interpolateField(time, prevCapeNrec, nextCapeNrec, true, 1000f, 0f);
    		
    		float[] hgtValues = null;
    		// Height is blended without rejection, so no cut-off applies to it.
    		if(prevHgtNrec > 0 && nextHgtNrec > 0)
    			hgtValues = interpolateField(time, prevHgtNrec, nextHgtNrec, false, 0f, 0f);
    		
    		float[] htsgwValues = null;
    		double[] htsgwCoords = null;
    		int htsgwNX = 0, htsgwNY = 0;
    		// Wave height uses 100 for both limits: values above 100 are pinned to 100, which the
    		// corner test later reads as missing. Its coordinates and sizes are fetched separately
    		// because the wave grid can differ from the wind grid.
    		if(prevHtsgwNrec > 0 && nextHtsgwNrec > 0){
    			htsgwValues = interpolateField(time, prevHtsgwNrec, nextHtsgwNrec, true, 100f, 100f);
    			int htsgwCount = htsgwValues.length; 
    			htsgwCoords = pickGridCoords(time, prevHtsgwNrec, nextHtsgwNrec);
    			htsgwNY = pickGridNY(time, prevHtsgwNrec, nextHtsgwNrec);
    			htsgwNX = pickGridNX(time, prevHtsgwNrec, nextHtsgwNrec);
    		}
    		float[] wvdirValues = null;
    		// Wave direction and wave period pin any value above 1000 to 1000.
    		if(prevWvdirNrec > 0 && nextWvdirNrec > 0)
    			wvdirValues = interpolateField(time, prevWvdirNrec, nextWvdirNrec, true, 1000f, 1000f);
    		float[] wvperValues = null;
    		if(prevWvperNrec > 0 && nextWvperNrec > 0)
    			wvperValues = interpolateField(time, prevWvperNrec, nextWvperNrec, true, 1000f, 1000f);
			
			float[] uogrdValues = null, vogrdValues = null;
			double[] uogrdCoords = null;
			int uogrdNX = 0, uogrdNY = 0;
			// Current components are pinned at 1000 like the wave fields. Their coordinates come
			// from buildGridCoords, which can regenerate an even lattice for recognised grids, and
			// fixCurrentSpeeds fills marker gaps in bsh files.
			if(prevUogrdNrec > 0) {
				uogrdValues = interpolateField(time, prevUogrdNrec, nextUogrdNrec, true, 1000f, 1000f);
				vogrdValues = interpolateField(time, prevVogrdNrec, nextVogrdNrec, true, 1000f, 1000f);
				if(uogrdValues != null) {
					int uogrdCount = uogrdValues.length;
					// Coordinates are built from the u-current record, and the v values are later
					// read at the same indices.
					uogrdCoords = buildGridCoords(prevUogrdNrec, uogrdCount);
					uogrdNY = pickGridNY(time, prevUogrdNrec, nextUogrdNrec);
					uogrdNX = pickGridNX(time, prevUogrdNrec, nextUogrdNrec);
					uogrdValues = fixCurrentSpeeds(prevUogrdNrec, uogrdValues, uogrdCount);
					vogrdValues = fixCurrentSpeeds(prevVogrdNrec, vogrdValues, uogrdCount);
				}
			}
			
			// Stays 0 when no wind was loaded, which sends the boundary step to the wave grid or
			// the current grid.
			uGridCount = uGridNX * uGridNY;
			
			double minLat, maxLat, minLon, maxLon;
			int northSouth, westEast, northSouthWave, northSouthCurr;
			double Uc[] = new double[4], Vc[] = new double[4];
    	    		
			double alpha = 0, beta = 0, alphaWave = 0, betaWave = 0, alphaCurr = 0, betaCurr = 0, tmpAlpha, tmpBeta, tmpUcrnSW, tmpUcrnSE, tmpUcrnNW, tmpUcrnNE, tmpTcrnSW, tmpTcrnSE, tmpTcrnNW, tmpTcrnNE, tmpWvhtSW, tmpWvhtSE, tmpWvhtNW, tmpWvhtNE, tmpWvdirSW, tmpWvdirSE, tmpWvdirNW, tmpWvdirNE, tmpWvperSW, tmpWvperSE, tmpWvperNW, tmpWvperNE, tmpApcpSW, tmpApcpSE, tmpApcpNW,
			tmpApcpNE, tmpTmpSW, tmpTmpSE, tmpTmpNW, tmpTmpNE, tmpCapeSW, tmpCapeSE, tmpCapeNW, tmpCapeNE, tmpHgtSW, tmpHgtSE, tmpHgtNW, tmpHgtNE;
		    int iLatSouth = 0, iLatNorth = 0, iLonWest = 0, iLonEast = 0;
		    int iLatSouthWave = 0, iLatNorthWave = 0, iLonWestWave = 0, iLonEastWave = 0;
		    int iLatSouthCurr = 0, iLatNorthCurr = 0, iLonWestCurr = 0, iLonEastCurr = 0;

		    // The two boundary directions and coordinates
			if(uGridCount>0){
				// Coordinates are interleaved lon, lat pairs with 2*NX*NY entries: index 0 is the
				// first longitude, 1 the first latitude, 2*NX*NY-2 the last longitude and
				// 2*NX*NY-1 the last latitude. northSouth 0 means the grid starts in the north.
				minLat = Math.min(uGridCoords[1], uGridCoords[uGridNX*2* uGridNY -1]);
				maxLat = Math.max(uGridCoords[1], uGridCoords[uGridNX*2* uGridNY -1]);
				northSouth = (uGridCoords[1] > uGridCoords[uGridNX*2* uGridNY -1]) ? 0 : 1; 
				minLon = uGridCoords[0];
				maxLon = uGridCoords[uGridNX*2*uGridNY -2];
				// A grid that starts at or east of 0 and reaches 180 or more is taken to use 0 to
				// 360 longitudes (westEast 0). A negative target longitude is moved into that
				// range, so -10 becomes 350.
				westEast = ( minLon >= 0 && maxLon >= 180 ) ? 0 : 1;
				if (westEast == 0 && lon < 0.0) lon = lon + 360.0;
				
			}
			else if(htsgwNX*htsgwNY > 0){
				// The same bounds are taken from the wave grid when no wind grid exists.
				minLat = Math.min(htsgwCoords[1], htsgwCoords[htsgwNX*2 * htsgwNY -1]);
				maxLat = Math.max(htsgwCoords[1], htsgwCoords[htsgwNX*2 * htsgwNY -1]);
				northSouth = (htsgwCoords[1] > htsgwCoords[htsgwNX *2 * htsgwNY -1]) ? 0 : 1;
				minLon = htsgwCoords[0];
				maxLon = htsgwCoords[htsgwNX *2 * htsgwNY - 2];
				westEast = ( minLon >= 0 && maxLon >= 180 ) ? 0 : 1;
				if (westEast == 0 && lon < 0.0) lon = lon + 360.0;
			}
			else if(uogrdNX*uogrdNY > 0){
				// The bounds come from the current grid when neither a wind grid nor a wave grid
				// exists.
				minLat = Math.min(uogrdCoords[1], uogrdCoords[uogrdNX*2* uogrdNY -1]); 
				maxLat = Math.max(uogrdCoords[1], uogrdCoords[uogrdNX*2* uogrdNY -1]); 
				if (uogrdCoords[1] > uogrdCoords[uogrdNX*2* uogrdNY -1]) {
					northSouth = 0;
				}
				else {
					northSouth = 1;
				}
				minLon = uogrdCoords[0];	
				maxLon = uogrdCoords[uogrdNX*2*uogrdNY -2];
				westEast = ( minLon >= 0 && maxLon >= 180 ) ? 0 : 1;
				if (westEast == 0 && lon < 0.0)
					lon = lon + 360.0;
			}
			else{
				// With no grid, every bound is 0, so the strict test below can never pass and
				// every corner index stays 0.
				minLat = 0;
				maxLat = 0;
				minLon = 0;
				maxLon = 0;
				northSouth = 1;
			}

    		// The bounds are strict, so a point exactly on the grid edge counts as outside. The
    		// bounds come from the grid chosen above, but each of the three searches below runs on
    		// its own grid.
    		if(lon > minLon && lon < maxLon
				&& lat > minLat && lat < maxLat){
    			// The four coordinates SouthWest, SouthEast, NorthWest, NorthEast - We use the SouthWest coordinate as base.
    			
    		    // Interpolation in the wind field
    			if(uGridCount>0){
    				// Corner search for a grid stored south first: scan the lon, lat pairs in
    				// storage order until one has both longitude and latitude at or beyond the
    				// target, or the last pair is reached. That pair is the north-east corner; the
    				// others lie one column west, one row back, or both.
    				if(northSouth != 0)
	    			{
	    				double candidateLon = uGridCoords[0];
	    				double candidateLat = uGridCoords[1];
	    				
	    				int i = -2;
	    				while(candidateLon < lon || candidateLat < lat) {
	    					i += 2;
	    					candidateLon = uGridCoords[i];
	    					candidateLat = uGridCoords[i+1];
	    					
	    					if (i>=uGridNY *2* uGridNX -2) break;
	    				}
	    				// Example: NX = 3, NY = 2, lons 0, 1, 2, lats 10 then 11, target (1.5,
	    				// 10.4). The scan stops at i = 10, the pair (2, 11), so iLatNorth = 10,
	    				// iLonEast = 8 is (1, 11), iLatSouth = 4 is (2, 10) and iLonWest = 2 is
	    				// (1, 10). Clamping keeps the indices inside the array near the first row
	    				// or column.
	    				iLonWest = Math.min(uGridCount * 2 -1, Math.max(0, i - (uGridNX+1) * 2));
	    				
	    				iLatSouth = Math.min(uGridCount *2 -1, Math.max(0, i - uGridNX * 2));
	    				iLonEast = Math.min(uGridCount * 2 -1, Math.max(0, i - 2));
	    				
	    				iLatNorth = Math.min(uGridCount * 2 -1, Math.max(0, i));
	    			}
	    			else
	    			{
	    				// The same search for a grid stored north first: the latitude must drop to
	    				// or below the target, so the row found by stepping back NX pairs lies
	    				// north of the later row.
	    				double candidateLon = uGridCoords[0];
	    				double candidateLat = uGridCoords[1];
	    				
	    				int i = -2;
	    				while(candidateLon < lon || candidateLat > lat) {
	    					i += 2;
	    					candidateLon = uGridCoords[i];
	    					candidateLat = uGridCoords[i+1];
	    					
	    					if (i>=uGridNY*2*uGridNX-2) break;
	    				}
	    				iLonWest = Math.min(uGridCount * 2 -1, Math.max(0, i - (uGridNX+1) * 2));
	    				iLatSouth = Math.min(uGridCount * 2 -1, Math.max(0, i - uGridNX * 2));
	    				iLonEast = Math.min(uGridCount * 2 -1, Math.max(0, i - 2));

	    				iLatNorth = Math.min(uGridCount * 2 -1, Math.max(0, i));
	    			}
	    				
	    			// Every index is even, so it points at a longitude: iLonWest is the SW point,
	    			// iLatSouth SE, iLonEast NW and iLatNorth NE, and index + 1 is that point's
	    			// latitude.
	    			tmpUcrnSW = uGridCoords[iLonWest]; 
	    			tmpUcrnNW = uGridCoords[iLonEast];
	    			
	    			
	    			tmpUcrnSE = uGridCoords[iLatSouth];
	    			tmpUcrnNE = uGridCoords[iLatNorth];

	    			// alpha is the target's fraction between the earlier row's two longitudes, and
	    			// beta the same for the later row. In the example, alpha = (1.5 - 1) / (2 - 1)
	    			// = 0.5, and beta is also 0.5.
	    			alpha = (lon - tmpUcrnSW) / (tmpUcrnSE - tmpUcrnSW);
	    			beta = (lon - tmpUcrnNW) / (tmpUcrnNE - tmpUcrnNW);
    			}
    			else{
				   	// Without a wind grid, every wind corner points at the first value and the
				   	// weights are zero.
				   	iLonWest = 0;
				   	iLatSouth = 0;
				   	iLonEast = 0;
					iLatNorth = 0;    	
					alpha = 0;
					beta = 0;
    			}
    			// Interpolation in the wave field ( htsgwCoords )
    			if(htsgwNX > 0 && htsgwNY > 0){
    				// The same corner search runs on the wave grid, with its own size and
    				// direction. Its indices and alphaWave/betaWave serve wave height, wave
    				// direction and wave period.
    				if(htsgwCoords[1] > htsgwCoords[htsgwNX * 2 * htsgwNY - 1])
    					northSouthWave = 0;
    				else
    					northSouthWave = 1;
    				if(northSouthWave != 0)
	    			{
	    				double candidateLon = htsgwCoords[0];
	    				double candidateLat = htsgwCoords[1];
	    				
	    				int i = -2;
	    				while(candidateLon < lon || candidateLat < lat) {
	    					i += 2;
	    					candidateLon = htsgwCoords[i];
	    					candidateLat = htsgwCoords[i+1];
	    					
	    					if (i>=htsgwNY *2* htsgwNX -2) break;
	    				}
	    				iLonWestWave = Math.min(htsgwNX*htsgwNY*2 -1, Math.max(0, i - (htsgwNX + 1) * 2));
	    				iLatSouthWave = Math.min(htsgwNX*htsgwNY *2 -1, Math.max(0, i - htsgwNX * 2));
	    				iLonEastWave = Math.min(htsgwNX*htsgwNY * 2 -1, Math.max(0, i - 2));
	    				iLatNorthWave = Math.min(htsgwNX*htsgwNY * 2 -1, Math.max(0, i));
	    			}
	    			else
	    			{
	    				double candidateLon = htsgwCoords[0];
	    				double candidateLat = htsgwCoords[1];
	    				
	    				int i = -2;
	    				while(candidateLon < lon || candidateLat > lat) {
	    					i += 2;
	    					candidateLon = htsgwCoords[i];
	    					candidateLat = htsgwCoords[i+1];
	    					
	    					if (i>=htsgwNY*2*htsgwNX-2) break;
	    				}
	    				iLonWestWave = Math.min(htsgwNX*htsgwNY*2 -1, Math.max(0, i - (htsgwNX + 1) * 2));
	    				iLatSouthWave = Math.min(htsgwNX*htsgwNY *2 -1, Math.max(0, i - htsgwNX * 2));
	    				iLonEastWave = Math.min(htsgwNX*htsgwNY * 2 -1, Math.max(0, i - 2));
	    				iLatNorthWave = Math.min(htsgwNX*htsgwNY * 2 -1, Math.max(0, i));
	    			}
	    				
	    			tmpWvhtSW = htsgwCoords[iLonWestWave]; 
	    			tmpWvhtNW = htsgwCoords[iLonEastWave];
	    			
	    			
	    			tmpWvhtSE = htsgwCoords[iLatSouthWave];
	    			tmpWvhtNE = htsgwCoords[iLatNorthWave];

	    			alphaWave = (lon - tmpWvhtSW) / (tmpWvhtSE - tmpWvhtSW);
	    			betaWave = (lon - tmpWvhtNW) / (tmpWvhtNE - tmpWvhtNW);		
    			}
    			else{
				   	// Without a wave grid, the wave corners and wave weights are all zero.
				   	iLonWestWave = 0;
				   	iLatSouthWave = 0;
				   	iLonEastWave = 0;
					iLatNorthWave = 0;    	
					alphaWave = 0;
					betaWave = 0;
    			}
    			// Interpolation in the Current field ( uogrdCoords )
    			if(uogrdNX > 0 && uogrdNY > 0){
    				// The same corner search again, on the current grid built by buildGridCoords.
    				if(uogrdCoords[1] > uogrdCoords[uogrdNX * 2 * uogrdNY - 1])
    					northSouthCurr = 0;
    				else
    					northSouthCurr = 1;
    				if(northSouthCurr != 0)
	    			{
	    				double candidateLon = uogrdCoords[0];
	    				double candidateLat = uogrdCoords[1];
	    				
	    				int i = -2;
	    				while(candidateLon < lon || candidateLat < lat) {
	    					i += 2;
	    					candidateLon = uogrdCoords[i];
	    					candidateLat = uogrdCoords[i+1];
	    					
	    					if (i>=uogrdNY *2* uogrdNX -2) break;
	    				}
	    				iLonWestCurr = Math.min(uogrdNX*uogrdNY*2 -1, Math.max(0, i - (uogrdNX + 1) * 2));
	    				iLatSouthCurr = Math.min(uogrdNX*uogrdNY *2 -1, Math.max(0, i - uogrdNX * 2));
	    				iLonEastCurr = Math.min(uogrdNX*uogrdNY * 2 -1, Math.max(0, i - 2));
	    				iLatNorthCurr = Math.min(uogrdNX*uogrdNY * 2 -1, Math.max(0, i));
	    			}
	    			else
	    			{
	    				double candidateLon = uogrdCoords[0];
	    				double candidateLat = uogrdCoords[1];
	    				
	    				int i = -2;
	    				while(candidateLon < lon || candidateLat > lat) {
	    					i += 2;
	    					candidateLon = uogrdCoords[i];
	    					candidateLat = uogrdCoords[i+1];
	    					
	    					if (i>=uogrdNY*2*uogrdNX-2) break;
	    				}
	    				iLonWestCurr = Math.min(uogrdNX*uogrdNY*2 -1, Math.max(0, i - (uogrdNX + 1) * 2));
	    				iLatSouthCurr = Math.min(uogrdNX*uogrdNY *2 -1, Math.max(0, i - uogrdNX * 2));
	    				iLonEastCurr = Math.min(uogrdNX*uogrdNY * 2 -1, Math.max(0, i - 2));
	    				iLatNorthCurr = Math.min(uogrdNX*uogrdNY * 2 -1, Math.max(0, i));
	    			}

	    			// Reuses the tmpUcrn temporaries for the current grid's corner longitudes; the
	    			// wind values held there have already gone into alpha and beta.
	    			tmpUcrnSW = uogrdCoords[iLonWestCurr]; 
	    			tmpUcrnNW = uogrdCoords[iLonEastCurr];
	    			
	    			
	    			tmpUcrnSE = uogrdCoords[iLatSouthCurr];
	    			tmpUcrnNE = uogrdCoords[iLatNorthCurr];
	    			
	    			alphaCurr = (lon - tmpUcrnSW) / (tmpUcrnSE - tmpUcrnSW);
	    			betaCurr = (lon - tmpUcrnNW) / (tmpUcrnNE - tmpUcrnNW);
    			}
    			else{
				   	iLonWestCurr = 0;
				   	iLatSouthCurr = 0;
				   	iLonEastCurr = 0;
					iLatNorthCurr = 0;    	
					alphaCurr = 0;
					betaCurr = 0;
    			}
    		}

    		// Runs whether or not the bounds test passed; if it failed, the corner indices are 0.
    		// An exception not caught by an inner handler ends the remaining steps and is only
    		// logged, so later results keep their earlier values.
    		try{
    			// Get the AirTmp value from GRIB at cursor
    			if(uGridCount>0 && tmpValues != null){	 	

    				// Subtracting 273.15 turns Kelvin into Celsius. Each field follows the same
    				// three steps: blend along the earlier row with alpha, blend along the later
    				// row with beta, then blend between the rows by the target's latitude fraction
    				// between the SW and NW points; in the example that fraction is (10.4 - 10) /
    				// (11 - 10) = 0.4.
    				tmpTmpSW = tmpValues[iLonWest / 2] - 273.15;
    				tmpTmpSE = tmpValues[iLatSouth / 2] - 273.15;
    				tmpTmpNW = tmpValues[iLonEast / 2] - 273.15;
    				tmpTmpNE = tmpValues[iLatNorth / 2] - 273.15;
    					
    				tmpAlpha = tmpTmpSW + alpha * (tmpTmpSE - tmpTmpSW);
    				tmpBeta = tmpTmpNW + beta * (tmpTmpNE - tmpTmpNW);
    				airtmpc = tmpAlpha + (tmpBeta - tmpAlpha) * (lat - uGridCoords[iLonWest + 1]) / (uGridCoords[iLonEast + 1] - uGridCoords[iLonWest + 1]);
    			}
    			// Get the Direction and Speed values from GRIB at cursor
    			try{
					// Blends the speed-times-sine and speed-times-cosine components rather than
					// the directions, so that directions on either side of north average
					// correctly. Because of the added PI, these components equal -u and -v.
					if(windSpeedKts.length > 0){
						double tmpWindUSW = windSpeedKts[iLonWest / 2]*Math.sin(windDir[iLonWest / 2]);
						double tmpWindUSE = windSpeedKts[iLatSouth / 2]*Math.sin(windDir[iLatSouth / 2]);
						double tmpWindUNW = windSpeedKts[iLonEast / 2]*Math.sin(windDir[iLonEast / 2]);
						double tmpWindUNE = windSpeedKts[iLatNorth / 2]*Math.sin(windDir[iLatNorth / 2]);
						
						tmpAlpha = tmpWindUSW + alpha * (tmpWindUSE - tmpWindUSW);
						tmpBeta = tmpWindUNW + beta * (tmpWindUNE - tmpWindUNW);
						wpowcu = tmpAlpha + (tmpBeta - tmpAlpha) * (lat - uGridCoords[iLonWest + 1]) / (uGridCoords[iLonEast + 1] - uGridCoords[iLonWest + 1]);
						
						double tmpWindVSW = windSpeedKts[iLonWest / 2]*Math.cos(windDir[iLonWest / 2]);
						double tmpWindVSE = windSpeedKts[iLatSouth / 2]*Math.cos(windDir[iLatSouth / 2]);
						double tmpWindVNW = windSpeedKts[iLonEast / 2]*Math.cos(windDir[iLonEast / 2]);
						double tmpWindVNE = windSpeedKts[iLatNorth / 2]*Math.cos(windDir[iLatNorth / 2]);
						
						tmpAlpha = tmpWindVSW + alpha * (tmpWindVSE - tmpWindVSW);
						tmpBeta = tmpWindVNW + beta * (tmpWindVNE - tmpWindVNW);
						wpowcv = tmpAlpha + (tmpBeta - tmpAlpha) * (lat - uGridCoords[iLonWest + 1]) / (uGridCoords[iLonEast + 1] - uGridCoords[iLonWest + 1]);
						
						// Calculate resulting Speed & direction
						wpowc = Math.sqrt(wpowcu * wpowcu + wpowcv * wpowcv) * 3600 / 1852;
						// The speed multiplied by 3600 / 1852 converts metres per second to knots.
						// wgrdc is the bearing of the blended vector clockwise from north, in
						// whole degrees because the int cast truncates; the quadrant offsets map
						// atan's -90..90 range onto 0..360. Example: wpowcu = 0 and wpowcv = 5
						// give 0 degrees, with 5 × 3600 / 1852 ≈ 9.7 knots.
						wgrdc = 0;
						// Calculate the WIND DIRECTION (Two Dimensional)
						if (wpowcu >= 0 && wpowcv >=0){
							wgrdc = (int)(Math.atan(wpowcu/wpowcv)*180/Math.PI);	// NE Quadrant  
						}
						else if (wpowcu >= 0 && wpowcv <0){
							wgrdc = (int)(Math.atan(wpowcu/wpowcv)*180/Math.PI+180);	// SE Quadrant
						}
						else if (wpowcu <= 0 && wpowcv <0){
							wgrdc = (int)(Math.atan(wpowcu/wpowcv)*180/Math.PI+180);	// SW Quadrant
						}
						else if (wpowcu <= 0 && wpowcv >= 0){
							wgrdc = (int)(Math.atan(wpowcu/wpowcv)*180/Math.PI+360);	// NW Quadrant
						}
					}
    			}
    			catch(ArrayIndexOutOfBoundsException e) {
    				// An index outside the wind arrays zeroes speed and direction, but leaves
    				// wpowcu and wpowcv as far as they were set.
    				wpowc = 0f;
    				wgrdc = 0f;
    			}
    			// Get the GUST values from GRIB at cursor
    			if(var180Values != null){
    				try{
						// Gust is converted to knots with the same factor, then rounded to the
						// nearest whole knot.
						tmpUcrnSW = var180Values[iLonWest / 2] * 3600.0 / 1852.0;
						tmpUcrnSE = var180Values[iLatSouth / 2] * 3600.0 / 1852.0;
						tmpUcrnNW = var180Values[iLonEast / 2] * 3600.0 / 1852.0;
						tmpUcrnNE = var180Values[iLatNorth / 2] * 3600.0 / 1852.0;
						tmpAlpha = tmpUcrnSW + alpha * (tmpUcrnSE - tmpUcrnSW);
						tmpBeta = tmpUcrnNW + beta * (tmpUcrnNE - tmpUcrnNW);
						gustc = tmpAlpha + (tmpBeta - tmpAlpha) * (lat - uGridCoords[iLonWest + 1]) / (uGridCoords[iLonEast + 1] - uGridCoords[iLonWest + 1]);
						gustc = Math.round(gustc);
    				}
    				catch(ArrayIndexOutOfBoundsException e){
    					gustc = 0f;
					}
    			}
				// Get the Prmsl values from GRIB at cursor
    			if(prmslValues != null){
    				try{
        				// Dividing by 100 turns the GRIB pressure in pascals into hectopascals;
        				// the result is then rounded to whole hPa.
        				tmpUcrnSW = prmslValues[ iLonWest / 2] / 100;
        				tmpUcrnSE = prmslValues[iLatSouth / 2] / 100;
	    				tmpUcrnNW = prmslValues[iLonEast / 2] / 100;
	    				tmpUcrnNE = prmslValues[iLatNorth / 2] / 100;
	    				tmpAlpha = tmpUcrnSW + alpha * (tmpUcrnSE - tmpUcrnSW);
	    				tmpBeta = tmpUcrnNW + beta * (tmpUcrnNE - tmpUcrnNW);
	    				prmslc = tmpAlpha + (tmpBeta - tmpAlpha) * (lat - uGridCoords[iLonWest + 1]) / (uGridCoords[iLonEast + 1] - uGridCoords[iLonWest + 1]);
	    				prmslc = Math.round(prmslc);
    				}
    				catch(ArrayIndexOutOfBoundsException e){
    					prmslc = 0f;
    				}
    			}
    	    	if(tcdcValues != null){
    				try{
	    				// Cloud cover is blended from the plain values with no unit change.
	    				tmpTcrnSW = tcdcValues[iLonWest / 2];
	    				tmpTcrnSE = tcdcValues[iLatSouth / 2];
	    				tmpTcrnNW = tcdcValues[iLonEast / 2];
	    				tmpTcrnNE = tcdcValues[iLatNorth / 2];
	    				tmpAlpha = tmpTcrnSW + alpha * (tmpTcrnSE - tmpTcrnSW);
	    				tmpBeta = tmpTcrnNW + beta * (tmpTcrnNE - tmpTcrnNW);
	    				tcdcc = tmpAlpha + (tmpBeta - tmpAlpha) * (lat - uGridCoords[iLonWest + 1]) / (uGridCoords[iLonEast + 1] - uGridCoords[iLonWest + 1]);
    				}
    				catch(ArrayIndexOutOfBoundsException e){
    					tcdcc = 0f;
					}
    			}
				// Get the Apcp values from GRIB at cursor
    	    	if(apcpValues != null){
    				try{
						// The blended per-duration precipitation rate is rounded to a whole
						// number.
						tmpApcpSW = apcpValues[iLonWest / 2];
						tmpApcpSE = apcpValues[iLatSouth / 2];
	    				tmpApcpNW = apcpValues[iLonEast / 2];
	    				tmpApcpNE = apcpValues[iLatNorth / 2];
	    				tmpAlpha = tmpApcpSW + alpha * (tmpApcpSE - tmpApcpSW);
	    				tmpBeta = tmpApcpNW + beta * (tmpApcpNE - tmpApcpNW);
	    				apcpc = tmpAlpha + (tmpBeta - tmpAlpha) * (lat - uGridCoords[iLonWest + 1]) / (uGridCoords[iLonEast + 1] - uGridCoords[iLonWest + 1]);
	    				apcpc = Math.round(apcpc);
    				}
    				catch(ArrayIndexOutOfBoundsException e){
    					apcpc = 0f;
					}
    			}    				
    			// Get the CAPE values from Grib at cursor
    	    	if(capeValues != null){
    				try{
		    			tmpCapeSW = capeValues[iLonWest / 2];
		    			tmpCapeSE = capeValues[iLatSouth / 2];
	    				tmpCapeNW = capeValues[iLonEast / 2];
	    				tmpCapeNE = capeValues[iLatNorth / 2];

		    			tmpAlpha = tmpCapeSW + alpha * (tmpCapeSE - tmpCapeSW);
		    			tmpBeta = tmpCapeNW + beta * (tmpCapeNE - tmpCapeNW);
		    			capec = tmpAlpha + (tmpBeta - tmpAlpha) * (lat - uGridCoords[iLonWest + 1]) / (uGridCoords[iLonEast + 1] - uGridCoords[iLonWest + 1]);					
    				}
    				catch(ArrayIndexOutOfBoundsException e){
    					capec = 0f;
					}
    			}
    			// Get the HGT values from Grib at cursor
    	    	if(hgtValues != null){
    				try{
						tmpHgtSW = hgtValues[iLonWest / 2];
		    			tmpHgtSE = hgtValues[iLatSouth / 2];
	    				tmpHgtNW = hgtValues[iLonEast / 2];
	    				tmpHgtNE = hgtValues[iLatNorth / 2];
		
		    			tmpAlpha = tmpHgtSW + alpha * (tmpHgtSE - tmpHgtSW);
		    			tmpBeta = tmpHgtNW + beta * (tmpHgtNE - tmpHgtNW);
		    			hgt500c = tmpAlpha + (tmpBeta - tmpAlpha) * (lat - uGridCoords[iLonWest + 1]) / (uGridCoords[iLonEast + 1] - uGridCoords[iLonWest + 1]);
    				}
    				catch(ArrayIndexOutOfBoundsException e){
    					hgt500c = 0f;
					}
    			}
    			// Get the HTsGW values from Grib at cursor
    			htsgwc = 0;
    			// Uses the wave grid's corners, weights and latitudes. The value stays 0 if any
    			// corner was pinned to 100 by the rejection step.
    			if(htsgwValues != null && htsgwNX > 0 && htsgwNY > 0){
    				try{
						tmpWvhtSW = htsgwValues[iLonWestWave / 2];
	    				tmpWvhtSE = htsgwValues[iLatSouthWave / 2];
    					tmpWvhtNW = htsgwValues[iLonEastWave / 2];
    					tmpWvhtNE = htsgwValues[iLatNorthWave / 2];
    					// Only interpolate when all values are less than 100 (100 marks rejected values)
    					if ((tmpWvhtSW < 100) && (tmpWvhtSE < 100) && (tmpWvhtNW < 100) && (tmpWvhtNE < 100)){
	    					tmpAlpha = tmpWvhtSW + alphaWave * (tmpWvhtSE - tmpWvhtSW);
	    					tmpBeta = tmpWvhtNW + betaWave * (tmpWvhtNE - tmpWvhtNW);
	    					htsgwc = tmpAlpha + (tmpBeta - tmpAlpha) * (lat - htsgwCoords[iLonWestWave + 1]) / (htsgwCoords[iLonEastWave + 1] - htsgwCoords[iLonWestWave + 1]);
    					}
	    			}
    				catch(ArrayIndexOutOfBoundsException e){
    					htsgwc = 0f;
    				}    			
    			}
    			// Get the WVDIR values from Grib at cursor
    			wvdirc = 0;
	    		// Wave direction and wave period use the wave-height grid's indices, so their
	    		// values are read at the same positions as htsgw; they run only when that grid
	    		// exists.
	    		if(wvdirValues != null && htsgwNX > 0 && htsgwNY > 0){
    				try{
    					tmpWvdirSW = wvdirValues[iLonWestWave / 2];
	    				tmpWvdirSE = wvdirValues[iLatSouthWave / 2];
    					tmpWvdirNW = wvdirValues[iLonEastWave / 2];
    					tmpWvdirNE = wvdirValues[iLatNorthWave / 2];
						// A corner pinned to 1000 by the rejection step leaves wvdirc at 0.
						if ((tmpWvdirSW < 1000) && (tmpWvdirSE < 1000) && (tmpWvdirNW < 1000) && (tmpWvdirNE < 1000)){
	    					tmpAlpha = tmpWvdirSW + alphaWave * (tmpWvdirSE - tmpWvdirSW);
	    					tmpBeta = tmpWvdirNW + betaWave * (tmpWvdirNE - tmpWvdirNW);
	    					wvdirc = tmpAlpha + (tmpBeta - tmpAlpha) * (lat - htsgwCoords[iLonWestWave + 1]) / (htsgwCoords[iLonEastWave + 1] - htsgwCoords[iLonWestWave + 1]);
						}
	    			}    	
    				catch(ArrayIndexOutOfBoundsException e){
    					wvdirc = 0f;
					}
    			}
    			// Get the WVPER values from Grib at cursor
    			wvperc = 0;
	    		if(wvperValues != null && htsgwNX > 0 && htsgwNY > 0){
    				try{
    					tmpWvperSW = wvperValues[iLonWestWave / 2];
	    				tmpWvperSE = wvperValues[iLatSouthWave / 2];
    					tmpWvperNW = wvperValues[iLonEastWave / 2];
    					tmpWvperNE = wvperValues[iLatNorthWave / 2];
						// The period test uses 100, below the 1000 pin from rejection, so any
						// corner of 100 or more leaves wvperc at 0.
						if ((tmpWvperSW < 100) && (tmpWvperSE < 100) && (tmpWvperNW < 100) && (tmpWvperNE < 100)){
	    					tmpAlpha = tmpWvperSW + alphaWave * (tmpWvperSE - tmpWvperSW);
	    					tmpBeta = tmpWvperNW + betaWave * (tmpWvperNE - tmpWvperNW);
	    					wvperc = tmpAlpha + (tmpBeta - tmpAlpha) * (lat - htsgwCoords[iLonWestWave + 1]) / (htsgwCoords[iLonEastWave + 1] - htsgwCoords[iLonWestWave + 1]);
						}
    				}    	
    				catch(ArrayIndexOutOfBoundsException e){
    					wvperc = 0;
    				}	
    			}
	    		
	    		// A corner equal to the 1000 marker, within 0.01, counts as zero current, so a
	    		// missing neighbour pulls the blend toward 0 rather than toward 1000.
	    		if(vogrdValues != null && uogrdValues != null) {
	    			if(uogrdNX*uogrdNY > 0){
	    				try{
	    					double u1 = uogrdValues[iLonWestCurr / 2];
	    					double u2 = uogrdValues[iLatSouthCurr / 2];
	    					double u3 = uogrdValues[iLonEastCurr / 2];
	    					double u4 = uogrdValues[iLatNorthCurr / 2];
	    					if((Math.abs(1000 - u1) < 0.01) || (Math.abs(1000 - u2) < 0.01) || (Math.abs(1000 - u3) < 0.01) || (Math.abs(1000 - u4) < 0.01) ) {
	    						u1 = (Math.abs(1000 - u1) < 0.01) ? 0:u1;
	    						u2 = (Math.abs(1000 - u2) < 0.01) ? 0:u2;
	    						u3 = (Math.abs(1000 - u3) < 0.01) ? 0:u3;
	    						u4 = (Math.abs(1000 - u4) < 0.01) ? 0:u4;
	    					}
	        				tmpAlpha = u1 + alphaCurr * (u2 - u1);
	        				tmpBeta = u3 + betaCurr * (u4 - u3);
	        				Uc[0] = tmpAlpha + (tmpBeta - tmpAlpha) * (lat - uogrdCoords[iLonWestCurr + 1]) / (uogrdCoords[iLonEastCurr + 1] - uogrdCoords[iLonWestCurr + 1]);
	        				double v1 = vogrdValues[iLonWestCurr / 2];
	        				double v2 = vogrdValues[iLatSouthCurr / 2];
	        				double v3 = vogrdValues[iLonEastCurr / 2];
	        				double v4 = vogrdValues[iLatNorthCurr / 2];
	    					if((Math.abs(1000 - v1) < 0.01) || (Math.abs(1000 - v2) < 0.01) || (Math.abs(1000 - v3) < 0.01) || (Math.abs(1000 - v4) < 0.01) ) {
	    						v1 = (Math.abs(1000 - v1) < 0.01) ? 0:v1;
	    						v2 = (Math.abs(1000 - v2) < 0.01) ? 0:v2;
	    						v3 = (Math.abs(1000 - v3) < 0.01) ? 0:v3;
	    						v4 = (Math.abs(1000 - v4) < 0.01) ? 0:v4;
	    					}
	        				tmpAlpha = v1 + alphaCurr * (v2 - v1);
	        				tmpBeta = v3 + betaCurr * (v4 - v3);
	        				Vc[0] = tmpAlpha + (tmpBeta - tmpAlpha) * (lat - uogrdCoords[iLonWestCurr + 1]) / (uogrdCoords[iLonEastCurr + 1] - uogrdCoords[iLonWestCurr + 1]);
	        				// Speed stays in the field's units. The direction uses the same
	        				// quadrant rule as wind but on the raw u and v, so it is the bearing
	        				// the current flows toward.
	        				curspeedc = Math.sqrt(Uc[0]*Uc[0] + Vc[0]*Vc[0]);
	        				curdirc = 0;
	        				// Calculate the DIRECTION (Two Dimensional)
	        				if (Uc[0] >= 0 && Vc[0] >=0){
	        					curdirc = (int)(Math.atan(Uc[0]/Vc[0])*180/Math.PI);	// NE Quadrant  
							}
	    					else if (Uc[0] >= 0 && Vc[0] <0){
	    						curdirc = (int)(Math.atan(Uc[0]/Vc[0])*180/Math.PI+180);	// SE Quadrant
	    					}
	    					else if (Uc[0] <= 0 && Vc[0] <0){
	    						curdirc = (int)(Math.atan(Uc[0]/Vc[0])*180/Math.PI+180);	// SW Quadrant
	    					}
	    					else if (Uc[0] <= 0 && Vc[0] >= 0){
	    						curdirc = (int)(Math.atan(Uc[0]/Vc[0])*180/Math.PI+360);	// NW Quadrant
	    					}
	    				}
	    				catch(ArrayIndexOutOfBoundsException e){
	    					// An index outside the current arrays zeroes both current results.
	    					curspeedc = 0;
	    					curdirc = 0;
						}
	    			}
	    		}
    		}
    		catch(Exception e) {
    			// Only the message is logged; results set before the failure are kept.
    			Log.e(TAG, "" + e.getMessage());
    		}
    	}
    }
	/**
	 * The blended -u wind component, in the field's units and not converted to knots.
	 */
	public double getWpowcu() {
		return wpowcu;
	}
	/**
	 * The blended -v wind component, in the field's units.
	 */
	public double getWpowcv() {
		return wpowcv;
	}
	/**
	 * Wind speed in knots.
	 */
	public double getWpowc() {
		return wpowc;
	}
	/**
	 * Bearing the wind comes from, in whole degrees clockwise from north.
	 */
	public double getWgrdc() {
		return wgrdc;
	}
	/**
	 * Mean sea level pressure in hPa, rounded.
	 */
	public double getPrmslc() {
		return prmslc;
	}
	public double getTcdcc() {
		return tcdcc;
	}
	/**
	 * Precipitation as a rounded per-duration rate.
	 */
	public double getApcpc() {
		return apcpc;
	}
	/**
	 * Air temperature in Celsius.
	 */
	public double getAirtmpc() {
		return airtmpc;
	}
	public double getCapec() {
		return capec;
	}
	public double getHgt500c() {
		return hgt500c;
	}
	/**
	 * Significant wave height; 0 when any surrounding point was missing.
	 */
	public double getHtsgwc() {
		return htsgwc;
	}
	/**
	 * Wave direction; 0 when any surrounding point was pinned at 1000.
	 */
	public double getWvdirc() {
		return wvdirc;
	}
	/**
	 * Wave period; 0 when any surrounding point was 100 or more.
	 */
	public double getWvperc() {
		return wvperc;
	}
	/**
	 * Current speed in the field's units.
	 */
	public double getCurspeedc() {
		return curspeedc;
	}
	/**
	 * Bearing the current flows toward, in whole degrees.
	 */
	public double getCurdirc() {
		return curdirc;
	}
	/**
	 * Gust in whole knots.
	 */
	public double getGustc() {
		return gustc;
	}
	
	/**
	 * Returns the interleaved lon, lat array for the grid of a record pair, or null when either
	 * record cannot be read or memory runs out. When both records share NX and NY, the previous
	 * record's coordinates are used; otherwise the time test picks one record, and its own sizes
	 * are used for the wrap step.
	 */
	private double[] pickGridCoords(long time, int prevRec, int nextRec) {
			
			double coords[] = null;
			GribRecord prevGribRec = null, nextGribRec = null;
			long prevRecDate = 0, nextRecDate = 0, recDate = 0;
			
			try {
				prevGribRec = gribFile.getRecord(prevRec);
				nextGribRec = gribFile.getRecord(nextRec);
				
			} catch (NoSuchElementException e) {
				Log.e("com.sailgrib.paid.Grib", "NoSuchElementException: "+e.getMessage(), e);
	    		log.error("Grib GribDataPoint, NoSuchElementException: "+e.getMessage());
			} catch (IOException e) {
				Log.e("com.sailgrib.paid.Grib", "IOException: "+e.getMessage(), e);
	    		log.error("Grib GribDataPoint, IOException: "+e.getMessage());
			} catch (NoValidGribException e) {
				Log.e("com.sailgrib.paid.Grib", "NoValidGribException: "+e.getMessage(), e);
	    		log.error("Grib GribDataPoint, NoValidGribException: "+e.getMessage());
			} catch (NotSupportedException e) {
				Log.e("com.sailgrib.paid.Grib", "NotSupportedException: "+e.getMessage(), e);
	    		log.error("Grib GribDataPoint, NotSupportedException: "+e.getMessage());
			} catch (OutOfMemoryError e){
				Log.e("com.sailgrib.paid.Grib", "OutOfMemoryError: "+e.getMessage(), e);
	    		log.error("Grib GribDataPoint, OutOfMemoryError: "+e.getMessage());
			} catch (Exception e){
				Log.e("com.sailgrib.paid.Grib", "Exception: "+e.getMessage(), e);
	    		log.error("Grib GribDataPoint, Exception: "+e.getMessage());
			}
			
			if(prevGribRec == null || nextGribRec == null)
				return null;

				int gridNY = 0, gridNX = 0;
				
				try {
					gridNY = prevGribRec.getGDS().getGridNY();
					gridNX = prevGribRec.getGDS().getGridNX();
					
					int prevGridNY = gridNY, prevGridNX = gridNX, nextGridNY, nextGridNX;
					nextGridNY = nextGribRec.getGDS().getGridNY();
					nextGridNX = nextGribRec.getGDS().getGridNX();
					
					if(prevGridNY == nextGridNY && prevGridNX == nextGridNX){
						coords = prevGribRec.getGridCoords();
					}
					else {
						Calendar prevTime = prevGribRec.getTime();
						prevRecDate = prevTime.getTimeInMillis();
						Calendar nextTime = nextGribRec.getTime();
						nextRecDate = nextTime.getTimeInMillis();
						recDate = time;
						
						// time - prev <= next - prev holds whenever time is not after the next
						// record's time, so the previous record is used unless time lies beyond
						// the next record.
						if (recDate - prevRecDate <= nextRecDate - prevRecDate) {
							coords = prevGribRec.getGridCoords();
						}
						else {
							coords = nextGribRec.getGridCoords();
							gridNY = nextGridNY;
							gridNX = nextGridNX;
						}
					}
				}
				catch(java.util.NoSuchElementException e) {
					Log.e("Grib", "NoSuchElementException: "+e.getMessage());
					gridNY = 0;
					gridNX = 0;
				}
				catch(OutOfMemoryError e){
					Log.e("Grib", "OutOfMemoryError getting coords ");
					return null;
				}
				
			// If we are going over Pacific Ocean, we want longitudes to be between 0 to 360 instead of -180 to 180.
				double firstLon = coords[0];
				// Wrap example: a row from 170 to -170 has a first longitude >= 0 and a last one <
				// 0, so every longitude <= 0 gets 360 added and -170 becomes 190, keeping
				// longitudes increasing across the antimeridian. A longitude of exactly 0 also
				// becomes 360.
				double lastLon = coords[gridNX*2*gridNY-2];
				if (firstLon >= 0 && lastLon < 0) {
					for (int i=0; i<=gridNX*2*gridNY-2; i+=2) {
						if(coords[i] <= 0 ) coords[i] = coords[i] + 360 ;
					}
				}
				
			return coords;
		}
		/**
		 * Both branches of the time test return the earlier record's NY, so the result depends
		 * only on prevRec; any failure yields 0.
		 */
		private int pickGridNY(long time, int prevRec, int nextRec)
		{
			GribRecord prevGribRec = null, nextGribRec = null;
			long prevRecDate = 0, nextRecDate = 0, recDate = 0;
			
			try {
				prevGribRec = gribFile.getRecord(prevRec);
				nextGribRec = gribFile.getRecord(nextRec);

				Calendar prevTime = prevGribRec.getTime();
				prevRecDate = prevTime.getTimeInMillis();
				Calendar nextTime = nextGribRec.getTime();
				nextRecDate = nextTime.getTimeInMillis();
				recDate = time;
				
				if (recDate - prevRecDate <= nextRecDate - prevRecDate)
					return prevGribRec.getGDS().getGridNY();
				else
					return prevGribRec.getGDS().getGridNY();
				
			} catch (NoSuchElementException e) {
				Log.e(TAG, "NoSuchElementException: "+e.getMessage(), e);
	    		log.error(TAG+" NoSuchElementException: "+e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, "IOException: "+e.getMessage(), e);
	    		log.error(TAG+" IOException: "+e.getMessage());
			} catch (NoValidGribException e) {
				Log.e(TAG, "NoValidGribException: "+e.getMessage(), e);
	    		log.error(TAG+" NoValidGribException: "+e.getMessage());
			} catch (NotSupportedException e) {
				Log.e(TAG, "NotSupportedException: "+e.getMessage(), e);
	    		log.error(TAG+" NotSupportedException: "+e.getMessage());
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "OutOfMemoryError: "+e.getMessage(), e);
	    		log.error(TAG+" OutOfMemoryError: "+e.getMessage());
			} catch (RuntimeException e){
				Log.e(TAG, "RuntimeException: "+e.getMessage(), e);
	    		log.error(TAG+" RuntimeException: "+e.getMessage());
			} catch (Exception e){
				Log.e(TAG, "Exception: "+e.getMessage(), e);
	    		log.error(TAG+" Exception: "+e.getMessage());
			}
			return 0;
		}
		/**
		 * Both branches return the earlier record's NX. Unlike pickGridNY, runtime exceptions
		 * other than NoSuchElementException are not caught here and reach the caller.
		 */
		private int pickGridNX(long time, int prevRec, int nextRec)
		{
			GribRecord prevGribRec = null, nextGribRec = null;
			long prevRecDate = 0, nextRecDate = 0, recDate = 0;
			
			try {
				prevGribRec = gribFile.getRecord(prevRec);
				nextGribRec = gribFile.getRecord(nextRec);

				Calendar prevTime = prevGribRec.getTime();
				prevRecDate = prevTime.getTimeInMillis();
				Calendar nextTime = nextGribRec.getTime();
				nextRecDate = nextTime.getTimeInMillis();
				recDate = time;
				
				if (recDate - prevRecDate <= nextRecDate - prevRecDate)
					return prevGribRec.getGDS().getGridNX();
				else
					return prevGribRec.getGDS().getGridNX();
				
			} catch (NoSuchElementException e) {
				Log.e("com.sailgrib.paid.Grib", "NoSuchElementException: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, NoSuchElementException: "+e.getMessage());
			} catch (IOException e) {
				Log.e("com.sailgrib.paid.Grib", "IOException: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, IOException: "+e.getMessage());
			} catch (NoValidGribException e) {
				Log.e("com.sailgrib.paid.Grib", "NoValidGribException: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, NoValidGribException: "+e.getMessage());
			} catch (NotSupportedException e) {
				Log.e("com.sailgrib.paid.Grib", "NotSupportedException: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, NotSupportedException: "+e.getMessage());
			} catch (OutOfMemoryError e){
				Log.e("com.sailgrib.paid.Grib", "OutOfMemoryError: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, OutOfMemoryError: "+e.getMessage());			
			}
			return 0;
		}
		/**
		 * Length of the value array of the record picked by the time test; the next record is used
		 * only when time is after its time. Returns 0 on failure, which sizes the wind arrays at
		 * 0.
		 */
		private int pickValueCount(long time, int prevRec, int nextRec)
		{
			GribRecord prevGribRec = null, nextGribRec = null;
			long prevRecDate = 0, nextRecDate = 0, recDate = 0;
			
			try {
				prevGribRec = gribFile.getRecord(prevRec);
				nextGribRec = gribFile.getRecord(nextRec);

				Calendar prevTime = prevGribRec.getTime();
				prevRecDate = prevTime.getTimeInMillis();
				Calendar nextTime = nextGribRec.getTime();
				nextRecDate = nextTime.getTimeInMillis();
				recDate = time;
				
				if (recDate - prevRecDate <= nextRecDate - prevRecDate)
					return prevGribRec.getValues().length;
				else
					return nextGribRec.getValues().length;
				
			} catch (NoSuchElementException e) {
				Log.e("com.sailgrib.paid.Grib", "NoSuchElementException: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, NoSuchElementException: "+e.getMessage());
			} catch (IOException e) {
				Log.e("com.sailgrib.paid.Grib", "IOException: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, IOException: "+e.getMessage());
			} catch (NoValidGribException e) {
				Log.e("com.sailgrib.paid.Grib", "NoValidGribException: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, NoValidGribException: "+e.getMessage());
			} catch (NotSupportedException e) {
				Log.e("com.sailgrib.paid.Grib", "NotSupportedException: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, NotSupportedException: "+e.getMessage());
			} catch (OutOfMemoryError e){
				Log.e("com.sailgrib.paid.Grib", "OutOfMemoryError: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, OutOfMemoryError: "+e.getMessage());
			}
			return 0;
		}
		
		/**
		 * Plain time blend with both multipliers set to 1.
		 */
		private float[] interpolateField(long time, int prevRec, int nextRec, boolean reject, float min, float max)
		{
			return interpolateField(time, prevRec, nextRec, 1, 1, reject, min, max);
		}
		
		/**
		 * Blends two records' values linearly in time, each scaled by its multiplier, and returns
		 * null when either record cannot be read. Example: records at 0 h and 6 h with time at 2 h
		 * get weights 4/6 and 2/6, so values 10 and 16 give 12.
		 */
		private float[] interpolateField(long time, int prevRec, int nextRec, float prevMultiplier, float nextMultiplier, boolean reject, float min, float max)
		{
			GribRecord prevGribRec = null, nextGribRec = null;
			long prevRecDate, nextRecDate;
			float[] field = null, prevField = null, nextField = null;
			int fieldLen, prevFieldLen, nextFieldLen;
			
			
			try {
				prevGribRec = gribFile.getRecord(prevRec);
				nextGribRec = gribFile.getRecord(nextRec);
				
			} catch (NoSuchElementException e) {
				Log.e("com.sailgrib.paid.Grib", "NoSuchElementException: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, NoSuchElementException: "+e.getMessage());
			} catch (IOException e) {
				Log.e("com.sailgrib.paid.Grib", "IOException: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, IOException: "+e.getMessage());
			} catch (NoValidGribException e) {
				Log.e("com.sailgrib.paid.Grib", "NoValidGribException: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, NoValidGribException: "+e.getMessage());
			} catch (NotSupportedException e) {
				Log.e("com.sailgrib.paid.Grib", "NotSupportedException: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, NotSupportedException: "+e.getMessage());
			} catch (OutOfMemoryError e){
				Log.e("com.sailgrib.paid.Grib", "OutOfMemoryError: "+e.getMessage(), e);
	    		log.error("Grib CreateOverlay, OutOfMemoryError: "+e.getMessage());
			}
			if(prevGribRec != null && nextGribRec != null)
			{
				prevRecDate = db.getRecDateTimeMilli(prevRec);
				nextRecDate = db.getRecDateTimeMilli(nextRec);

				// Record times come from the database here, while the pick helpers use each
				// GribRecord's own time.
				prevFieldLen = prevGribRec.getValues().length;
				nextFieldLen = nextGribRec.getValues().length;
				
				if(nextFieldLen == prevFieldLen){
					fieldLen = prevFieldLen;
					field = new float[fieldLen];
					prevField = prevGribRec.getValues();
					nextField = nextGribRec.getValues();
					
					float prevFieldRatio = 1 * prevMultiplier;
					// These defaults use the previous record alone when the range between the two
					// record times is not positive.
					float nextFieldRatio = 0 * nextMultiplier;
					
					long recDTRange = nextRecDate - prevRecDate;
					
					if (recDTRange > 0) {
						prevFieldRatio = (float) (nextRecDate - time) * prevMultiplier / recDTRange;
						nextFieldRatio = (float) (time - prevRecDate) * nextMultiplier / recDTRange;
					}
					
					// Index i in both records is treated as the same grid point; the equal-length
					// check stands for equal grids.
					for(int i=0;i<fieldLen;i++){
						float prevFieldPortion = prevFieldRatio * (prevField[i]);
						float nextFieldPortion = nextFieldRatio * (nextField[i]);
						field[i] = prevFieldPortion + nextFieldPortion;
					}
					
				}
				else if (time - prevRecDate <= nextRecDate - prevRecDate) {
					fieldLen = prevFieldLen;
					field = new float[fieldLen];
					float[] recField = prevGribRec.getValues();
					for(int i=0;i<fieldLen;i++)
						field[i] = recField[i] * prevMultiplier;
				}
				else{
					fieldLen = nextFieldLen;
					field = new float[fieldLen];

					float[] recField = nextGribRec.getValues();
					for(int i=0;i<fieldLen;i++){
						field[i] = recField[i] * nextMultiplier;
					}
				}
			}
			else{
				Log.e("Grib", "prevRec or nextRec null ");
				return null;
			}
			// Every value strictly above min is replaced by max, either clearing it or marking it
			// missing; a value exactly equal to min is kept.
			if(reject){
				for (int i = 0; i <= field.length - 1; i++) {
					if (field[i] > min) {
						field[i] = max;
					}
				}				
			}
			return field;
		}
	/**
	 * Returns the record's grid coordinates, regenerated as an even lattice from the first point
	 * for a few recognised grids. Recognition uses the file's base name and the record's centre,
	 * subcentre and table numbers; each recognised grid sets a spacing and a latitude direction.
	 */
	private double[] buildGridCoords( int recNum, int uGridCount) {
		GribRecord rec = null;
		// getting Grib record
		try {
			rec = gribFile.getRecord(recNum);
		} catch (NoSuchElementException e) {
			Log.e("com.sailgrib.paid.Grib", "NoSuchElementException: "
					+ e.getMessage(), e);
			log.error("Grib CreateOverlay, NoSuchElementException: "
					+ e.getMessage());
		} catch (IOException e) {
			Log.e("com.sailgrib.paid.Grib", "IOException: " + e.getMessage(), e);
			log.error("Grib CreateOverlay, IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e("com.sailgrib.paid.Grib",
					"NoValidGribException: " + e.getMessage(), e);
			log.error("Grib CreateOverlay, NoValidGribException: "
					+ e.getMessage());
		} catch (NotSupportedException e) {
			Log.e("com.sailgrib.paid.Grib",
					"NotSupportedException: " + e.getMessage(), e);
			log.error("Grib CreateOverlay, NotSupportedException: "
					+ e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e("com.sailgrib.paid.Grib", "OutOfMemoryError: " + e.getMessage(), e);
			log.error("Grib CreateOverlay, OutOfMemoryError: " + e.getMessage());
		}
		
		File extStorage = Environment.getExternalStorageDirectory();
		// Strips the external storage path so that lastSlash marks the start of the base name; the
		// name tests read the characters just after it.
		String gribFileName1 = gribFileName.replaceFirst(extStorage.getAbsolutePath(), "");
		int lastSlash = gribFileName1.lastIndexOf("/");
		
		double deltaX = 1, deltaY = 1;
		int direction = 1;
		boolean myoceanOK = false;
		// A base name starting with myocean_ibi (11 characters) plus matching centre numbers gives
		// a 1/36 spacing with direction 1, so latitude falls by one step per row.
		if (gribFileName1.length() >= lastSlash + 12 ) {
			String gribFileName2 = gribFileName1.substring(lastSlash + 1, lastSlash + 12);
			if(gribFileName2.equalsIgnoreCase("myocean_ibi") && rec.getPDS().getCenterId() == 255 && rec.getPDS().getSubcenterId() == 0 && rec.getPDS().getTableVersion() == 2) {
				myoceanOK = true;
				deltaX = 1d/36;
				deltaY = 1d/36;
			}
		}
		
		boolean coperOK = false;
		// Centre, subcentre and table all 0 select a spacing from the stored DX and DY within a
		// tolerance, and direction -1 makes latitude rise row by row. The checks run in order, so
		// a later match overwrites an earlier one.
		if(rec.getPDS().getCenterId() == 0 && rec.getPDS().getSubcenterId() == 0 && rec.getPDS().getTableVersion() == 0){
			if(Math.abs(rec.getGDS().getGridDX() - 0.027) < 0.005 && Math.abs(rec.getGDS().getGridDY() - 0.027) < 0.005){
				coperOK = true;
				deltaX = 1d/36; deltaY = 1d/36;
				direction = -1;
			}
		}
		if(rec.getPDS().getCenterId() == 0 && rec.getPDS().getSubcenterId() == 0 && rec.getPDS().getTableVersion() == 0){
			if(Math.abs(rec.getGDS().getGridDX() - 0.083) < 0.01 && Math.abs(rec.getGDS().getGridDY() - 0.083) < 0.01){
				coperOK = true;
				deltaX = 1d/12; deltaY = 1d/12;
				direction = -1;
			}
		}

		if(rec.getPDS().getCenterId() == 0 && rec.getPDS().getSubcenterId() == 0 && rec.getPDS().getTableVersion() == 0){
			if(Math.abs(rec.getGDS().getGridDX() - 0.25) < 0.01 && Math.abs(rec.getGDS().getGridDY() - 0.25) < 0.01){
				coperOK = true;
				deltaX = 1d/4; deltaY = 1d/4;
				direction = -1;
			}
		}
		if(rec.getPDS().getCenterId() == 0 && rec.getPDS().getSubcenterId() == 0 && rec.getPDS().getTableVersion() == 0){
			if(Math.abs(rec.getGDS().getGridDX() - 0.063) < 0.01 && Math.abs(rec.getGDS().getGridDY() - 0.063) < 0.01){
				coperOK = true;
				deltaX = 1d/16; deltaY = 1d/16;
				direction = -1;
			}
		}
		if(rec.getPDS().getCenterId() == 0 && rec.getPDS().getSubcenterId() == 0 && rec.getPDS().getTableVersion() == 0){
			// This grid's DX and DY differ, giving a spacing that is not square.
			if(Math.abs(rec.getGDS().getGridDX() - 0.028) < 0.002 && Math.abs(rec.getGDS().getGridDY() - 0.017) < 0.002){
				coperOK = true;
				deltaX = 0.02777778; deltaY = 0.016666672;
				direction = -1;
			}
		}

		boolean bshOK = false;
		// For bsh_current_ files the spacing comes from the corner coordinates: lat1 55, lat2 53
		// and NY 3 give deltaY = -(53 - 55) / 2 = 1, so the rows run 55, 54, 53 with direction 1.
		// Math.max keeps a grid of one row or one column from dividing by zero.
		if(rec.getPDS().getCenterId() == 255 && rec.getPDS().getSubcenterId() == 0 && rec.getPDS().getTableVersion() == 3) {
			if(gribFileName1.length() >= lastSlash + 12 + 1 && gribFileName1.substring(lastSlash + 1, lastSlash + 12 + 1).equalsIgnoreCase("bsh_current_")) {
				bshOK = true;
				
				double ll1 = rec.getGDS().getGridLat1();
				double ll2 = rec.getGDS().getGridLat2();
				double lo1 = rec.getGDS().getGridLon1();
				double lo2 = rec.getGDS().getGridLon2();
				double ny = rec.getGDS().getGridNY();
				double nx = rec.getGDS().getGridNX();
				 
				deltaY = -(ll2-ll1)/Math.max(1, ny-1);
				deltaX = (lo2-lo1)/Math.max(1, nx-1);
			}
		}

		double[] coords = null;
		try {
			coords = rec.getGridCoords();
			
			int gridNY = 0, gridNX = 0;
			gridNY = rec.getGDS().getGridNY();
			gridNX = rec.getGDS().getGridNX();
			
			// Runs only when a value count was given and the name contains a slash. Point i sits
			// in row i / NX and column i % NX, with lon = first lon + column × deltaX and lat =
			// first lat − row × deltaY × direction; for example, deltaY 0.25, direction -1 and row
			// 2 give first lat + 0.5. Unrecognised grids keep the record's own coordinates.
			if ((uGridCount > 0) && (lastSlash != -1)) {
				for (int i = 0; i < uGridCount; i++) {
					
					if(myoceanOK || coperOK || bshOK) {
						coords[i * 2] = coords[0] + (i % gridNX) * deltaX;
						coords[i * 2 + 1] = coords[1] - ((i / gridNX) * deltaY * direction);
					}
				}
			}
			
		} catch (OutOfMemoryError e) {
			Log.e("com.sailgrib.paid.Grib",	"NotSupportedException: " + e.getMessage(), e);
			log.error("Grib loadGrib, NotSupportedException: " + e.getMessage());
		}

		return coords;
	}
	/**
	 * Acts only on bsh_current_ files, using the same test as buildGridCoords: it fills 1000 gaps
	 * in the array in place and returns the same array. Arrays from other files are returned
	 * unchanged.
	 */
	private float[] fixCurrentSpeeds( int recNum, float[] curr, int count){
		
		GribRecord rec = null;
		// getting Grib record
		try {
			rec = gribFile.getRecord(recNum);
		} catch (NoSuchElementException e) {
			Log.e("com.sailgrib.paid.Grib", "NoSuchElementException: "
					+ e.getMessage(), e);
			log.error("Grib CreateOverlay, NoSuchElementException: "
					+ e.getMessage());
		} catch (IOException e) {
			Log.e("com.sailgrib.paid.Grib", "IOException: " + e.getMessage(), e);
			log.error("Grib CreateOverlay, IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e("com.sailgrib.paid.Grib",
					"NoValidGribException: " + e.getMessage(), e);
			log.error("Grib CreateOverlay, NoValidGribException: "
					+ e.getMessage());
		} catch (NotSupportedException e) {
			Log.e("com.sailgrib.paid.Grib",
					"NotSupportedException: " + e.getMessage(), e);
			log.error("Grib CreateOverlay, NotSupportedException: "
					+ e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e("com.sailgrib.paid.Grib", "OutOfMemoryError: " + e.getMessage(), e);
			log.error("Grib CreateOverlay, OutOfMemoryError: " + e.getMessage());
		}

		File extStorage = Environment.getExternalStorageDirectory();
		String gribFileName1 = gribFileName.replaceFirst(extStorage.getAbsolutePath(), "");
		int lastSlash = gribFileName1.lastIndexOf("/");
		
		boolean bshOK = false;
		if(rec.getPDS().getCenterId() == 255 && rec.getPDS().getSubcenterId() == 0 && rec.getPDS().getTableVersion() == 3) {
			if(gribFileName1.length() >= lastSlash + 12 + 1 && gribFileName1.substring(lastSlash + 1, lastSlash + 12 + 1).equalsIgnoreCase("bsh_current_")) {
				bshOK = true;
			}
		}

		if ( bshOK ) {
			
			// First pass: a lone 1000 between two real values becomes their mean, so 1.0, 1000,
			// 3.0 becomes 2.0. It walks the flat array, so neighbours can be the end of one row
			// and the start of the next, and a value just filled counts as real for the next
			// position.
			for (int i = 1; i < count -1 ; i++) {
				if (curr[i] == 1000) { 
					if(curr[i-1] < 1000 && curr[i+1] <1000) {
						curr[i] = (curr[i-1]+curr[i+1])/2;
					}
				}
			}
			
			// The array holds IMax rows of JMax values in row-major order; the row and column
			// passes index it as if count equals NX × NY.
			int IMax = rec.getGDS().getGridNY();
			int JMax = rec.getGDS().getGridNX();
			double val = 0;
			
			// Fill rows that are entirely missing with the mean of the neighbouring rows
			for (int i = 1; i < IMax-1; i++) {
				// Second pass, interior rows only: a row summing to exactly JMax × 1000 holds
				// nothing but markers and becomes the mean of the rows above and below. If a
				// neighbour row is also missing, means such as (1 + 1000) / 2 = 500.5 appear, and
				// the last pass turns those back into 1000.
				val = 0;
				for (int j = 0; j < JMax; j++) {
					val = val + curr[j + i * (JMax)];

				}
				if (val == JMax * 1000) {
					for (int j = 0; j < JMax; j++) {
						curr[j + i * (JMax)] = (curr[j + (i - 1) * (JMax)]
								+ curr[j + (i + 1) * (JMax)]) / 2;
					}
				}
			}
			// Third pass: the same fill for interior columns, working on the values left by the
			// row pass.
			for (int j = 1; j < JMax -1; j++) {
				val = 0;
				for (int i = 0; i < IMax; i++) {
					val = val + curr[j + i * (JMax)];
				}
				if (val == IMax * 1000) {
					for (int i = 0; i < IMax; i++) {
						curr[j + i * (JMax)] = (curr[(j - 1) + i * (JMax)]
								+ curr[(j + 1) + i * (JMax)]) / 2;
					}
				}
				
			}
			// Last pass: any value with magnitude above 100 becomes the 1000 marker, which the
			// constructor treats as zero current.
			for (int j =0 ; j < count; j++) {
				if (Math.abs(curr[j]) > 100) { 
					curr[j] = 1000;
				} 
			}
		}
		return curr;
	}
}
