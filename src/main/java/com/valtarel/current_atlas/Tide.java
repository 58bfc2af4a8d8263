package com.valtarel.current_atlas;

import android.content.Context;
import android.util.Log;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.tide.DB_Tides;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import unnamed.TimestampedSample;

/**
 * The Tide class contains the code for computation of tide information.
 *
 * The tide level is computed as the sum of harmonic constituents of the selected harbor.
 * The class also provides methods to search for interesting features in the tide function, like
 * the tide level at regular time intervals and the times of high and low tides.
 *
 */

public class Tide {
	
	// Internal DB with constituent data
	 static DB_Tides harborDb;
	 /**
	  * init_calHeight must run before any calculation. Every calculation writes to the shared
	  * static arrays, so calls are assumed to come one at a time.
	  */
	 static int harborId;
	
	 static DateTime epoch;
	 static double degToRad = 0.017453292519943295;
	 static double twoPi = 6.283185307179586;

	/* Table of tidal constituents.
	 *
	 * Columns 0-5: multipliers of the astronomical angles
	 * Column 6: multiplier of 90 degrees
	 * Column 7: amplitude (factor x harbor amplitude)
	 * Column 8: harbor phase
	 * Column 9: amplitude factor
	 * Column 10: index (1-based) of the harbor harmonic parameter
	 *
	 * The last row holds the mean level Z0 in column 7.
	 */
	static double [][] constituentTable;
	 
	static double timeOffset;
	   
	static double [] phaseOffsets     = new double[6];
	static double [] constituentAngles = new double[6];
	static double [] angularSpeeds   = new double[6];
	
	private final static String TAG = Tide.class.getSimpleName();
		  
  static Context appContext = SailGribApp.getAppContext();  
  
  public static void init_calHeight(DB_Tides harborDb, int harborId) {
	  
	  Tide.harborDb = harborDb;
	  Tide.harborId = harborId;
 
    // Angle 0 starts at zero at the epoch. The other five start at these offsets, given in degrees
    // and converted to radians.
    phaseOffsets[0]  = 0.0;
    phaseOffsets[1]  = degToRad * 78.16;
    phaseOffsets[2]  = degToRad * 279.82;
    phaseOffsets[3]  = degToRad * 349.5;
    phaseOffsets[4]  = degToRad * 208.1;
    phaseOffsets[5]  = degToRad * 282.6;
 
    // Speeds are in radians per day. Angle 0 makes one full turn per day. Angle 1, for example,
    // advances 13.17639673 degrees per day.
    angularSpeeds[0] =    twoPi;
    angularSpeeds[1] =    degToRad * 13.17639673;
    angularSpeeds[2] =    degToRad * 0.98564734;
    angularSpeeds[3] =    degToRad * 0.11140408;
    angularSpeeds[4] =    degToRad * 0.05295392;
    angularSpeeds[5] =    degToRad * 0.000047069;

    constituentTable = new double[][] {
      { 0, 0, 1, 0, 0, 0,0,-1,-1,1,1 },
      { 1, 0, 1, 0, 0, 0,1,-1,-1,1,4 },
      { 1,-2, 1, 0, 0, 0,-1,-1,-1,1,3 },
      { 1,-3, 1, 1, 0, 0,-1,-1,-1,1,2 },
      { 1, 0,-1, 0, 0, 0,1,-1,-1,-0.333333333333333,4 },
      { 1,-2, 1, 0,-1, 0,-1,-1,-1,0.188679245283019,3 },
      { 1, 0, 1, 0, 1, 0,1,-1,-1,0.135135135135135,4 },
      { 2,-2, 2, 0, 0, 0,0,-1,-1,1,6 },
      { 2,-3, 2, 1, 0, 0,0,-1,-1,1,5 },
      { 2, 0, 0, 0, 0, 0,0,-1,-1,1,7 },
      { 2,-4, 2, 2, 0, 0,0,-1,-1,0.131578947368421,5 },
      { 2,-4, 4, 0, 0, 0,0,-1,-1,0.158730158730159,5 },
      { 2,-3, 4,-1, 0, 0,0,-1,-1,0.188679245283019,5 },
      { 2,-1, 2,-1, 0, 0,0,-1,-1,-0.0285714285714286,6 },
      { 2, 0, 2, 0, 0, 0,0,-1,-1,0.27027027027027,7 },
      { 2, 0,-1, 0, 0, 1,0,-1,-1,0.0588235294117647,7 },
      { 2,-2, 2, 0,-1, 0,0,-1,-1,-0.037037037037037,6 },
      { 2, 0, 2, 0, 1, 0,0,-1,-1,0.0833333333333333,7 },
      { 4,-5, 4, 1, 0, 0,0,-1,-1,1,8 },
      { 4,-4, 4, 0, 0, 0,0,-1,-1,1,9 },
      { 4,-2, 2, 0, 0, 0,0,-1,-1,1,10 },
      { 0,0,0,0,0,0,0,-1,1,1,0 } // Z0
    };
     
    // Row i takes harbor parameter j = column 10 minus 1. tmp[0][j] is scaled by column 9 into the
    // amplitude, and tmp[1][j] becomes the phase. Column 10 reaches 10, so the harbor must supply
    // at least 10 parameters. Example: row 4 gets -1/3 of parameter 4's amplitude.
    int [][] tmp = harborDb.getHarborHarmonicParameters(harborId) ;
    // Only rows 0-20 are constituents. Row 21 holds Z0 and is set separately.
    for (int i = 0; i <= 20; i++) {
            int j = (int) (constituentTable[i][10] - 1);
            double AAA = constituentTable[i][9];
            constituentTable[i][7] = AAA * tmp[0][j];
            constituentTable[i][8] = tmp[1][j];
        } 
     constituentTable[21][7] = harborDb.getHarborZ0(harborId) ; 
     // The harbor time zone in hours becomes a millisecond shift added to ts: 2 h gives 7,200,000
     // ms.
     timeOffset = harborDb.getHarborTZ(harborId) * 3.6e6;
   }
    
  
  /*
  *
  * Tide level at ts from the principal constituents
  *
  */
  public static double calHeightPrincipal( long ts) {
	epoch = new DateTime(1980,1,1, 0, 0, 0, DateTimeZone.UTC);  
    double tmp = 0;
    double t = 0;

    try {
      // t is in days since the epoch in harbor time. Example: 12 h after the epoch with no offset
      // gives t = 0.5, so angle 0 = pi.
      t = (ts + timeOffset - epoch.getMillis())  / (1000.0 * 60.0 * 60.0 * 24.0);
      // Only the fractional day is used, which keeps angle 0 within one turn for t >= 0.
      // Multiplying the full day count by 2 pi would lose precision.
      constituentAngles[0] = angularSpeeds[0] * (t - Math.floor(t));
      for (int j = 1; j <= 5; j++) {
        constituentAngles[j] = phaseOffsets[j] + angularSpeeds[j] * t;
      } 
      
      // Z0 is scaled by 0.01 and the amplitudes by 0.001. The level is Z0/100 plus the sum of
      // A/1000 * cos(phase).
      tmp = constituentTable[21][7] * 0.01;
      for (int j, i = 0; i <= 20; i++) {
        // Phase = column 6 * 90 degrees - harbor phase + the sum of multiplier * angle over the
        // six angles.
        double a = degToRad * ((constituentTable[i][6] * 90) - constituentTable[i][8]);
        for (j = 0; j <= 5; j++) {
          int jj = (int) constituentTable[i][j];
          if (jj != 0) {
            a += constituentAngles[j] * jj;
          } 
        } 
        tmp += (constituentTable[i][7] * 0.001) * Math.cos(a);
      } 
    }
    catch (RuntimeException e) {
      Log.e(TAG, " " +  e.getMessage());
    } 
    return tmp;
  }
       
  /*
  *
  * Calculate the tide level and check if close to a maximum, a minimum or in upslope or downslope
  *
  * @param ts UTC millis
  * 
  * @return count  1 High tide  2 upslope   -1 Low tide   -2 downslope,
  *         tide level at the given time, relative position between the surrounding high and low tides
  */

  public static TimestampedSample calHeight( long ts) { 
	DateTime d = new DateTime( ts, DateTimeZone.UTC);  
    double tmp = calHeightPrincipal( ts);
    // Central difference over +-6 min. Counts 1 and -1 are only given when the difference is
    // exactly zero.
    double tmp2 = calHeightPrincipal(ts - 6*60*1000);  // 6 min before
    double slope = calHeightPrincipal(ts + 6*60*1000) - tmp2;  // 6 min after
    TimestampedSample sample = new TimestampedSample();
    if (slope > 0) {
      sample.count = 2;  // upslope
    } else if (slope < 0) {
      sample.count = -2;  // downslope
    } else if (slope == 0 ) {
      if (tmp - tmp2 > 0)
        sample.count = 1;  // at peak
      else
        sample.count = -1;  // at bottom
    }
    // fullRange gives extrema from 12 h before to 36 h after ts. leftHL is the last one before ts,
    // and rightHL the first one at or after ts.
    ArrayList<TimestampedSample> hlTides = calHLTides( ts, true);
    TimestampedSample leftHL = new TimestampedSample();
    TimestampedSample rightHL = new TimestampedSample();
    for (TimestampedSample s: hlTides) {
    	if (s.timestamp.getMillis() < ts) leftHL = s;
    	else {
    		rightHL = s;
    		break;
    	}
    }
    sample.value = tmp;
    sample.timestamp = d; 
    // x is the percentage of the way from the left extremum to the right one. Example: high 4.0,
    // low 1.0, level 2.5 gives 50. x is left unset unless rightHL is a high or a low.
    if (rightHL.count == -1)
      sample.x = (leftHL.value - tmp) / (leftHL.value - rightHL.value) * 100.0; // relative position
    else if (rightHL.count == 1)
      sample.x = (tmp - leftHL.value) / (rightHL.value - leftHL.value) * 100.0; 
    sample.y = leftHL.value;
    sample.z = rightHL.value;
    return sample;
  } 
   

  /*
  *
  *
  * Calculate the slope of the tide level curve
  *
  * @param ts UTC millis
  *
  */
  public static double calSlope(long ts) {
	  // Analytic time derivative of the constituent sum, in level per day. Z0 drops out. d/dt
	  // cos(a) = -sin(a) * s, where s sums multiplier * speed. Unlike calHeightPrincipal, nothing
	  // here catches exceptions.
	  epoch = new DateTime(1980,1,1, 0, 0, 0, DateTimeZone.UTC);  
    double tmp = 0;
    double t = 0;

      t = ( ts + timeOffset  - epoch.getMillis()) / (1000.0 * 60.0 * 60.0 * 24.0);
      constituentAngles[0] = angularSpeeds[0] * (t - Math.floor(t));
      for (int j = 1; j <= 5; j++) {
        constituentAngles[j] = phaseOffsets[j] + angularSpeeds[j] * t;
      } 
      
      for (int j, i = 0; i <= 20; i++) {
        double a = degToRad * ((constituentTable[i][6] * 90) - constituentTable[i][8]);
        double s = 0;
        for (j = 0; j <= 5; j++) {
          int jj = (int) constituentTable[i][j];
          if (jj != 0) {
            a += constituentAngles[j] * jj;
            s += angularSpeeds[j] * jj;
          } 
        } 
        tmp -= (constituentTable[i][7] * 0.001) * Math.sin(a) * s;
      } 


    return tmp;
  }
 
    
  /*
  *
  *
  * Find the High and Low Tides over 24 hours from ts, or over 48 hours from 12 hours before ts if fullRange
  *
  * @param ts UTC millis
  * @return list of High (count 1) and Low (count -1) Tides
  */
  public static ArrayList<TimestampedSample> calHLTides(long ts, boolean fullRange) {
    ArrayList<TimestampedSample> HLTides = new ArrayList<TimestampedSample>();
    double hours;
    if(fullRange){
          ts -= 12*60*60*1000;
          hours = 48;
    } else {
          hours = 24;
    }
        double slopePrev = calSlope(ts);
        long prevTs = ts;
        // Slope is sampled every 30 min. Starting at 0.5 makes the first comparison against ts
        // itself. This gives 96 samples with fullRange and 48 without.
        for(double i = 0.5; i <= hours; i += 0.5){
        long currTs = (long) (ts + i * 60 * 60 * 1000);
        double slope = calSlope(currTs); // slope sampled every 30 min
        // A negative slope turning zero or positive marks a low. Requiring slopePrev to be nonzero
        // means a slope that lands exactly on zero is reported once, not twice.
        if(slopePrev * slope <= 0 && slopePrev < 0) {
            // interpolate the zero of the slope within the last 30 min
            long tZero = prevTs - (long) (30 * 60 * 1000.0 * slopePrev / (slope - slopePrev));
            DateTime dt = new DateTime(tZero, DateTimeZone.UTC);
            double h = Tide.calHeightPrincipal( dt.getMillis());
            TimestampedSample v = new TimestampedSample();
            v.count = -1;
            v.value = h;
            v.timestamp = dt;
            HLTides.add(v);
        }else if(slopePrev*slope <= 0 && slopePrev > 0) {
            long tZero = prevTs - (long) (30 * 60 * 1000.0 * slopePrev / (slope - slopePrev));
            DateTime dt = new DateTime(tZero, DateTimeZone.UTC);
            double h = Tide.calHeightPrincipal( dt.getMillis());
            TimestampedSample v = new TimestampedSample();
            v.count = 1;
            v.value = h;
            v.timestamp = dt;
            HLTides.add(v);
        }
        prevTs = currTs;
        slopePrev = slope;
        }
       return HLTides;
  } 
  

      
  /*
  *
  * Calculate the tide levels every 15 minutes from ts to 24 hours after.
  *
  */
  public static ArrayList<TimestampedSample> calHeights( long ts) {
    ArrayList<TimestampedSample> levels = new ArrayList<TimestampedSample>();
    // Steps of 0.25 are exact in binary, so this always yields 98 samples, the last one 24 h 15
    // min after ts.
    for (double i = 0; i <= 24.25; i += 0.25) {
      long millis = (long) (ts + i * 60 * 60 * 1000);  
      DateTime d = new DateTime(millis, DateTimeZone.UTC);  
      double tmp = calHeightPrincipal( millis);
      double tmp2 = calHeightPrincipal(millis - 15*60*1000);  // 15 min before
      double slope = calHeightPrincipal(millis + 15*60*1000) - tmp2;  // 15 min after
      TimestampedSample sample = new TimestampedSample();
      if (slope > 0) {
        sample.count = 2;  // upslope
      } else if (slope < 0) {
        sample.count = -2;  // downslope
      } else if (slope == 0 ) {
        if (tmp - tmp2 > 0)
          sample.count = 1;  // at peak
        else
          sample.count = -1;  // at bottom
      }
      
      sample.value = tmp;
      sample.timestamp = d;
      levels.add(sample);
    } 
    return levels;
  } 
   
      
  /**
  *
  * Calculate the tide levels every 15 minutes from ts to 24 hours after,
  * interpolated between the given High and Low Tides
  *
  * @param ts UTC millis
  * @return List of interpolated tide levels
  */
  public static ArrayList<TimestampedSample> calHeightsInterpol( long ts, ArrayList<TimestampedSample> 
  HLTides) {
	  ArrayList<TimestampedSample> levels = new ArrayList<TimestampedSample>();
    for (double i = 0; i <= 24.25; i += 0.25) {
      long millis = (long) (ts + i * 60 * 60 * 1000);     
      DateTime d = new DateTime(millis, DateTimeZone.UTC);
      TimestampedSample leftHL = new TimestampedSample();
      TimestampedSample rightHL = new TimestampedSample();
      // HLTides must be in time order and bracket every sample time. rightHL is the first entry at
      // or after millis.
      for (TimestampedSample hl: HLTides) {
      	if (hl.timestamp.getMillis() >= millis) {
      		rightHL = hl;
      		break;
      	} else leftHL = hl;
      } 
      // Half-cosine interpolation: at the left time cos = 1 gives leftHL.value, and at the right
      // time cos(pi) = -1 gives rightHL.value. Example: 4 and 1, halfway, gives 2.5.
      double tmp = (leftHL.value + rightHL.value + (leftHL.value - rightHL.value) * Math.cos(Math.PI * (millis - leftHL.timestamp.getMillis()) / 
        (rightHL.timestamp.getMillis() - leftHL.timestamp.getMillis()))) * 0.5;
      TimestampedSample sample = new TimestampedSample();
      // -2 when falling from left to right. Equal extrema count as rising.
      if(leftHL.value - rightHL.value > 0) {
        sample.count = -2;
      } else {
      	sample.count = 2;
      } 
      sample.value = tmp; 
      sample.timestamp = d;
      levels.add(sample);
    } 
    return levels;
  } 
  
  /*
  *
  *
  * Return the tide level at ts interpolated between the previous and next High or Low Tides
  *
  * @param ts UTC millis
  * @return interpolated level, slope direction and relative position between the surrounding High and Low Tides
  */
  public static TimestampedSample calHeightInterpol( long ts, ArrayList<TimestampedSample> 
  HLTides) {
  	DateTime d = new DateTime(ts, DateTimeZone.UTC);
    TimestampedSample leftHL = new TimestampedSample();
    TimestampedSample rightHL = new TimestampedSample();
    for (TimestampedSample sample : HLTides) {
    	if(sample.timestamp.getMillis() >= ts){ 
    		rightHL = sample; 
    		break;
    	} else leftHL = sample;
    } 
    // Same half-cosine interpolation between the bracketing extrema as in calHeightsInterpol.
    double h = (leftHL.value + rightHL.value + (leftHL.value - rightHL.value) * Math.cos(Math.PI * (ts - leftHL.timestamp.getMillis()) / (rightHL.timestamp.getMillis() - leftHL.timestamp.getMillis()))) * 0.5;

    TimestampedSample result = new TimestampedSample();
    if (leftHL.value - rightHL.value > 0) {
      result.count = -2;
    } else {
      result.count = 2;
    } 
    result.value =      h;
    result.timestamp =  d;
    if (rightHL.count == -1) {
      result.x = (leftHL.value - h) / (leftHL.value - rightHL.value) * 100.0; // relative position
    } else if (rightHL.count == 1) {
      result.x = (h - leftHL.value) / (rightHL.value - leftHL.value) * 100.0;
    } 
    result.y =      leftHL.value;
    result.z =      rightHL.value;
    return result;
  } 

  /** 
   *
   * Tide coefficients (level at each High Tide, in hundredths) over the 24 hours after ts
   *
   */
  public static ArrayList<Integer> calCoeffTides( long ts) {
    ArrayList<Integer> m = new ArrayList<Integer>();
    double h1 = calHeightPrincipal( ts);
    double h2 = calHeightPrincipal(ts + 30 * 60 * 1000);
    // Levels are sampled every 30 min, with h2 lying (i-2)*30 min after ts. A maximum is kept when
    // h2 exceeds both neighbours, so peaks fall between 30 min and 23 h after ts.
    for (int i = 3; i <= 48; i++) {
      double h3 = calHeightPrincipal( (long) (ts + (i - 1) * 0.5 * 60 * 60 * 1000));
      if (h2 > h1 && h2 > h3) {
        // Parabola vertex through the three samples, offset (h3-h1)/(2h2-h1-h3) * 15 min from h2.
        // Example: 3, 4, 3.5 gives h2 + 5 min.
        double tMax = 0.5 * (i - 2) * 60 * 60 * 1000 + ts + (h3 - h1) / (2 * h2 -h1 - h3) / 96.0 * (24 * 60 * 60 * 1000); // 96 quarters
        double hmax = calHeightPrincipal( (long) tMax);
        // Coefficient = ceil(level * 100), so 4.123 gives 413.
        m.add( (int) Math.ceil(hmax*100));
      } 
      h1 = h2;
      h2 = h3;
    } 
    return m;
  } 
       
 /*
  * Minutes elapsed since the closest High Tide (negative if it is ahead)
  * 
  * @param ts UTC millis
  * @return return minutes, or 0 if no tide was found
  */
  public static int calClosestHighTide( long ts, boolean fullRange) {
    long min_diff, closest_ts;
    long next_high_tide; 
    ArrayList<TimestampedSample> HLtides = new ArrayList<TimestampedSample>();
    HLtides = calHLTides( ts, fullRange); 
    try {
    closest_ts = Long.MAX_VALUE;
    next_high_tide = HLtides.get(0).timestamp.getMillis();
    for(TimestampedSample sample: HLtides){
      min_diff = Math.abs(ts - sample.timestamp.getMillis());
      if(min_diff < closest_ts && sample.count == 1) {
        closest_ts = min_diff;
        next_high_tide = sample.timestamp.getMillis();
      } 
    } 
    } catch(IndexOutOfBoundsException e){
    	Log.e( TAG, e.getMessage());
    	return 0;
    }
    // Positive when ts is after the tide, negative when the tide is ahead. An empty list returns
    // 0.
    return (int) ((ts - next_high_tide) / 60000.0);
  } 
   
   
 /*
  * Minutes elapsed since the closest Low Tide (negative if it is ahead)
  * @param ts UTC millis
  * @return return minutes
  */
  public static int calClosestLowTide( long ts, boolean fullRange) {
    long min_diff, closest_ts;
    long nextLowTide; 
    ArrayList<TimestampedSample> HLtides = new ArrayList<TimestampedSample>();
    HLtides = calHLTides( ts, fullRange); 
    // An empty list throws IndexOutOfBoundsException here, since there is no catch.
    closest_ts = Long.MAX_VALUE;
    nextLowTide = HLtides.get(0).timestamp.getMillis();
    for(TimestampedSample sample: HLtides){
      min_diff = Math.abs(ts - sample.timestamp.getMillis());
      if(min_diff < closest_ts && sample.count == -1) {
        closest_ts = min_diff;
        nextLowTide = sample.timestamp.getMillis();
      } 
    } 
    return (int) ((ts - nextLowTide) / 60000.0);
  } 
 
  /*
   *
   * Coefficient of the High Tide closest to ts
   *
   */
  public static int calClosestHighTideCoeff( long ts) {
    // Same peak search as calCoeffTides, keeping the peak times. Returns the coefficient of the
    // peak nearest ts, and throws if no peak lies in the window.
    ArrayList<Integer> hlist = new ArrayList<Integer>();
    ArrayList<Long> tlist = new ArrayList<Long>();
    double h1;
    double h2 = calHeightPrincipal( ts);
    double h3 = calHeightPrincipal(ts + 30 * 60 * 1000);

    for (int i = 3; i <= 48; i++) {
      h1 = h2;
      h2 = h3;
      h3 = calHeightPrincipal( (long) (ts + (i - 1) * 0.5 * 60 * 60 * 1000));
      
      if (h2 > h1 && h2 > h3) {
        long ts2 = (long) (0.5 * (i - 2) * 60 * 60 * 1000 + ts + (h3 - h1) / (2 * h2 -h1 - h3) / 96.0 * (24 * 60 * 60 * 1000)); // 96 quarters
        double hmax = calHeightPrincipal( ts2);
        hlist.add( (int) Math.ceil(hmax*100.0));
        tlist.add(ts2);
      } 
    } 
    int minIndex = 0;
    long minTimeDiff = Math.abs(ts - (long) tlist.get(0));  
    int ind = 0;
    for (long t : tlist) {
      long diff = Math.abs(ts - t);
      if(diff < minTimeDiff) {
        minTimeDiff = diff;
        minIndex = ind;
      } 
      ++ind;
    } 
    return hlist.get(minIndex);
  } 

      
 /*
  * Interpolate a time correction between reference values, weighted by the time since 1900
  *
  * @param direction -1 selects the columns 2 and 3, else the columns 1 and 0
  * @param ts time of the station
  * 
  * @return return adjusted time
  */
  public static double adjustTime(int direction, DateTime ts, double[][] harborDataFromAA, 
    double[][] harborDataFromAB) { 
    // x is in days since 1900 UTC.
    DateTime epoch = new DateTime(1900,1,1, 0, 0, 0, DateTimeZone.UTC);  
    double x = (ts.getMillis() - epoch.getMillis()) / (1000.0 * 60.0 * 60.0 * 24.0);
    double x0;
    double x1;
    double y0;
    double y1;
    if (direction == -1) {
      x0 = harborDataFromAA[1][2];
      x1 = harborDataFromAA[1][3];
      y0 = harborDataFromAB[1][2];
      y1 = harborDataFromAB[1][3];
    } else {
      x0 = harborDataFromAA[1][1];
      x1 = harborDataFromAA[1][0];
      y0 = harborDataFromAB[1][1];
      y1 = harborDataFromAB[1][0];
    } 
    // Each weight vanishes when x sits a whole or half day from its reference, which pulls the
    // result fully to the other value. If both weights are zero the result is NaN.
    double w0 = Math.pow(Math.sin(twoPi * (x - x1)), 2);
    double w1 = Math.pow(Math.sin(twoPi * (x - x0)), 2);
    return (w0 * y0 + w1 * y1) / (w0 + w1);
  } 
 
  /*
  * Linearly interpolate a height correction between reference values
  *
  * @param direction -1 selects the columns 2 and 3, else the columns 1 and 0
  * @param h height of the station
  * 
  * @return return adjusted height
  */
  public static double adjustHeight(int direction, Double h, double[][] harborDatatFromAA, 
    double[][] harborDataFromAB) { 
    double x0;
    double x1;
    double y0;
    double y1;
    if (direction == -1) {
      x0 = harborDatatFromAA[0][2];
      x1 = harborDatatFromAA[0][3];
      y0 = harborDataFromAB[0][2];
      y1 = harborDataFromAB[0][3];
    } else {
      x0 = harborDatatFromAA[0][1];
      x1 = harborDatatFromAA[0][0];
      y0 = harborDataFromAB[0][1];
      y1 = harborDataFromAB[0][0];
    } 
    // Linear map of h*100 from [x0, x1] onto [y0, y1], then divided by 100. Example: x 100..300, y
    // 50..250, h 2.0 gives 1.5. x0 == x1 divides by zero.
    double res = (y0 + (y1 - y0) * ((h *100) - x0) / (x1 - x0)) * 0.01;
    return res;
  } 

  
  /**
   * Transform HL Tide type into Label (Translated)
   *  
   */
  
  public static String getHLTypeString(int value){
  	// Codes match the count values above. Only 0 and unknown codes return untranslated text.
  	String type;
  	switch(value){
  	case -1: 
  	  type = appContext.getString(R.string.low_tides); 
  	  break;
    case -2 :
      type = appContext.getString(R.string.tides_descending); 
      break;
    case 1:
      type = appContext.getString(R.string.high_tides);  
      break;
    case 2:
      type = appContext.getString(R.string.tides_ascending); 
      break;
    case 0:
      type ="Not set";
      break;
    default:
      type ="Invalid";
      break;  	
  	}
  	return type;
  }
} 
// end class
