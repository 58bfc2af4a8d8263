package com.valtarel.tide;

import android.content.Context;
import android.util.Log;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import unnamed.TideEntry;

/**
 * All state is static and shared by every caller. init_calHeight must run first for a harbor, and
 * each height or slope call rewrites arguments[], so one harbor and one computation at a time.
 */
public class Tide {
	
	 private static final String TAG = Tide.class.getSimpleName();
		
	 static double degToRad	= Math.PI / 180.0;
	 static double twoPi	= 2.0 * Math.PI;
	 static DateTime epoch;

	 // This matrix stores the harmonic coefficients.
	 // Each row represents one harmonic: entries 0-5 multiply the six periodic
	 // arguments, 6 is a phase offset in quarter turns, 7 the amplitude,
	 // 8 the phase lag, 9 an amplitude factor and 10 the harbor parameter index.
	 // Row 21 holds the harbor's Z0 level.
	 static double[][] HarmonicTab;

	 // Harbor
	 static int harborId;
	 
	 static Context appContext	= SailGribApp.getAppContext();
	 static DB_Tides db; 
		
	 /**
	  * Loads the six base angles and daily speeds, the fixed harmonic table, and the harbor's
	  * amplitudes, phase lags, Z0 and time offset. Calling it again switches the harbor for every
	  * later call.
	  */
	 public static void init_calHeight(DB_Tides _db, int _harborId) {
	      db = _db;
	      harborId = _harborId;
	      
	      baseAngles[0]	= 0;
	      baseAngles[1]	= degToRad * 78.16;
	      baseAngles[2]	= degToRad * 279.82;
	      baseAngles[3]	= degToRad * 349.5;
	      baseAngles[4]	= degToRad * 208.1;
	      baseAngles[5]	= degToRad * 282.6;
	      // arguments[0] advances one full turn per day; the other speeds are in degrees per day,
	      // converted to radians.
	      angularSpeeds[0]	= twoPi;
	      angularSpeeds[1]	= degToRad * 13.17639673;  
	      angularSpeeds[2]	= degToRad * 0.98564734;
	      angularSpeeds[3]	= degToRad * 0.11140408; 
	      angularSpeeds[4]	= degToRad * 0.05295392; 
	      angularSpeeds[5]	= degToRad * 4.7069e-05;
	      
	      HarmonicTab       = new double[][]{
	      {0,    0,   1,    0,   0,   0,   0,   -1,   -1,    1,  1},
	      {1,    0,   1,    0, 	  0,   0,   1,    -1,   -1,    1,  4},
	      {1, 	 -2,   1,    0,   0,   0,   -1,   -1,   -1,    1,  3},
	      {1,	 -3,   1,    1,   0,   0,   -1,   -1,   -1,    1,  2},
	      {1,	  0,  -1,    0,   0,   0,   +1,   -1,   -1, -0.333333333333333,4},
	      {1,	 -2,   1,    0,  -1,   0,   -1,   -1,   -1,   0.188679245283019,3},
	      {1,	  0,	1,	0,   1,   0,	1,	-1,	  -1,	  0.135135135135135,4},
	      {2,	 -2,	2,	0,	  0,   0,	0,	-1,	  -1,	     1,6},
	      {2,	 -3,	2,	1,	  0,   0,	0,	-1,   -1,        1,5},
	      {2,	  0,	0,	0,	  0,	 0,	0,	-1,	  -1,       1, 7},
	      {2,	 -4,	2,	2,	  0,   0,	0,	-1,	  -1,       0.131578947368421,5},
	      {2,	 -4,	4,	0,	  0,   0,	0,	-1,	  -1,       0.158730158730159,5},
	      {2,	 -3,	4,	-1,	  0,   0,	0,	-1,	  -1,        0.188679245283019,5},
	      {2,	 -1,	2,	-1,	  0,   0,	0,	-1,	  -1,        -0.0285714285714286,6},
	      {2,	 0,	2,	0,	 0,   0,	0,	-1,	  -1,      0.27027027027027,7},
	      {2,	  0,	-1,	0,	 0,   1,	0,	-1,	  -1,      0.0588235294117647, 7},
	      {2,	 -2,	2,	0,	 -1,   0,	0,	-1,	  -1,      -0.037037037037037,6},
	      {2,	  0,	2,	0,	 1,   0,	0,	-1,	  -1,        0.0833333333333333,7},
	      {4,	 -5,	4,	1,	 0,   0,	0,	-1,	  -1,        1,  8},
	      {4,	 -4,	4,	0,  0,   0,	0,	-1,	  -1,        1,   9},
	      {4,	 -2,	2,	0,	 0,   0,	0,	-1,	  -1,         1,  10},
	      {0,	  0,	0,	0,	 0,   0,	0,	-1,	  1,         1,  0}
	      };
	      
    	    // Row 0 holds amplitudes and row 1 phase lags, indexed by column 10 minus one, so each
    	    // row needs at least 10 entries.
    	    int[][] tmpHarm = db.getHarborHarmonicParameters(harborId);
    	  
    	    for(int i=0; i<=20; i++) {
    	    // Example: column 10 = 4 gives k = 3.
    	    int k = (int) (HarmonicTab[i][10]-1.0);
    	    // Column 9 scales the harbor amplitude; a negative factor such as -0.333 reverses the
    	    // harmonic's sign.
    	    HarmonicTab[i][7] = tmpHarm[0][k] * HarmonicTab[i][9];
    	    HarmonicTab[i][8] = tmpHarm[1][k];
    	    }
    	    
    	    // HarmonicTab[21][7] is the harbor's Z0 level
    	    HarmonicTab[21][7] = db.getHarborZ0(harborId);
    	    
    	    // Hours to milliseconds: an offset of 1 gives 3,600,000.
    	    tzOffsetMillis = db.getHarborTZ(harborId)*3.6e6;
   }

	 // For the six periodic terms: base angles, current arguments and angular speeds
	 static double baseAngles [] = new double[6];
	    static double arguments [] = new double[6];
	    static double angularSpeeds [] = new double[6];
	    static double tzOffsetMillis;
	    
	/**
	* Computes the tide height at the given time from the harmonic parameters.
	* @param dateTimeMillis time in millis
	*/
	 public static double calHeightPrincipal (long dateTimeMillis) {
	    // Processes in UTC time
		 epoch = new DateTime(1980, 1, 1, 0, 0, 0, DateTimeZone.UTC);

	    // Shifting by the harbor offset makes the day count, and so the daily argument, follow the
	    // harbor's clock rather than UTC.
	    double epochDiff = dateTimeMillis + tzOffsetMillis;
	    
	    double 
	    arg,
	    height = 0;
		  
		  // daysSinceEpoch counts days since the 1980 epoch. Only its fraction feeds arguments[0]:
		  // 1.25 days gives 2π × 0.25 = π/2. The others grow linearly from their base angles.
		  try {
		  
	    //Days since 1980
		  double daysSinceEpoch = (epochDiff - epoch.getMillis()) / 86400000D;
	    
	    // The six periodic terms parameters
	    arguments[0] = (angularSpeeds[0] 
	                                     * (daysSinceEpoch - Math.floor(daysSinceEpoch)));
		    for (int k=1; k<=5; k++){
		      arguments[k] = (baseAngles[k] 
		                                      + angularSpeeds[k]*daysSinceEpoch);
		    }
		  
		  // Z0 is scaled by 0.01 and amplitudes by 0.001, so they are stored at different scales.
		  // Row 21 stays outside the harmonic loop.
		  height = HarmonicTab[21][7] * 0.010;
		    
		 // Processing of the harmonic analysis
	    for (int i = 0; i <= 20; i++){
	      // Phase in degrees is 90 × column 6 minus the lag. Column 6 = 1 and lag 30 give 60°, π/3
	      // rad.
	      arg = degToRad * (90.0 * HarmonicTab[i][6] - HarmonicTab[i][8]);
	      for (int k=0; k<=5; k++){
	        // Columns 0–5 hold whole multipliers, so the cast loses nothing.
	        int aik = (int) HarmonicTab[i][k];
	        if ( aik != 0){
	          arg += aik*arguments[k];
	        }
	      }
	     
	      // Height is Z0 plus the sum of the 21 cosine terms.
	      height += (HarmonicTab[i][7] * 0.001) * Math.cos(arg);
	    }
	    
		 } catch (NullPointerException e) {
			 // Reached when init_calHeight has not run and HarmonicTab is null. The failure comes
			 // before Z0 is added, so 0 is returned.
			 Log.e(TAG, ""+e.getMessage());
		 }
	    
	    return height;
	  }

		/**
		 * Trend from heights 6 minutes (360,000 ms) either side: 2 rising, -2 falling, 1 or -1
		 * when both sides are equal. Percentage is progress between the surrounding extremes of
		 * the extended 48-hour list.
		 */
		public static TideEntry calHeight(long dateTimeMillis) {
		
		    Double height = 0D;
		    Double height1 = 0D;
		    Double height2 = 0D;
		    TideEntry te = null;
		    
		    DateTime tpd = new DateTime(dateTimeMillis, DateTimeZone.UTC);
		    
		    height = calHeightPrincipal(dateTimeMillis);
			  height1 = calHeightPrincipal(dateTimeMillis-360000);
			  height2 = calHeightPrincipal(dateTimeMillis+360000);
			  
			  te = new TideEntry();
			  if ((height2 - height1) > 0) {
				  //rising
				  te.index = 2;
			  } else if ((height2 - height1) < 0) {
				  //falling
				  te.index = -2;
			  } else if ((height2 - height1) == 0){
				  // Equal side heights mean a turning point. Above the earlier sample is a high
				  // (1), otherwise a low (-1).
				  if ((height - height1) > 0) {
					  //high/low
					  te.index = 1;
				  } else {
					  te.index = -1;
				  }
			  }
			    
			    ArrayList<TideEntry> allHighAndLowTidesExtended = calHLTides(dateTimeMillis, true);
			    TideEntry prevTide = new TideEntry();
			    TideEntry nextTide = new TideEntry();
			    // The list is in time order. nextTide is the first extreme at or after the time
			    // and prevTide the last one before; if none matches, the fresh entries stay.
			    for (TideEntry tpdTmp : allHighAndLowTidesExtended) {
				    if (tpdTmp.time.getMillis() >= dateTimeMillis) {
				    	nextTide = tpdTmp;
				    	break;
				    }
				    prevTide = tpdTmp;
			    }
			    
			  te.height = height;
			  te.time = tpd;

			  // Example: previous low 1.0, next high 3.0, height 2.5 gives (2.5 - 1.0) / (3.0 -
			  // 1.0) × 100 = 75. Left unset when nextTide's type is neither 1 nor -1.
			  if (nextTide.index == -1) {
				  te.minHeight = (prevTide.height - height) / (prevTide.height - nextTide.height) * 100;
			  } else if (nextTide.index == 1) {
				  te.minHeight = (height - prevTide.height) / (nextTide.height - prevTide.height) * 100;
			  }
			  te.maxHeight = prevTide.height;
			  te.range = nextTide.height;
			  
			return te;
		}	  
	 
	  /** Calculates the slope of the tide height at the given time
	    * @param dateTimeMillis time in millis
	    * @return slope of the height
	    */
		  public static double calSlope (long dateTimeMillis) {
		  // Processes in UTC time
				 epoch = new DateTime(1980, 1, 1, 0, 0, 0, DateTimeZone.UTC);

			    // Same argument set-up as calHeightPrincipal but without the null catch. Z0 drops
			    // out of the derivative.
			    double epochDiff = dateTimeMillis + tzOffsetMillis;
			    
			    double 
			    arg,
			    slope = 0;
			   
			    //Days since 1980
				  double daysSinceEpoch = (epochDiff - epoch.getMillis()) / 86400000D;
			    
			    // Though arguments[0] uses only the day fraction, its rate is still twoPi per day,
			    // which the loop below relies on.
			    arguments[0] = (angularSpeeds[0] 
			                                     * (daysSinceEpoch - Math.floor(daysSinceEpoch)));
				    for (int k=1; k<=5; k++){
				      arguments[k] = (baseAngles[k] 
				                                      + angularSpeeds[k]*daysSinceEpoch);
				    }
				    
				 // Calculating the slope, in one loop
			    for (int i = 0; i <= 20; i++){
			      arg = degToRad * (90.0 * HarmonicTab[i][6] - HarmonicTab[i][8]);
			      double dEdD = 0.0;
			      for (int k=0; k<=5; k++){
			        int aik = (int) HarmonicTab[i][k];
			        if ( aik != 0){
			          arg += aik * arguments[k];
			          dEdD += aik * angularSpeeds[k];
			        }
			      }
			      // d/dt of A·cos(arg) is -A·sin(arg)·d(arg)/dt, with dEdD summing multiplier ×
			      // speed. The slope is in height per day.
			      slope -= (HarmonicTab[i][7]*0.001) * Math.sin(arg) * dEdD;
			    }
				    
			    return slope;
				   
		  }
		  
		  /**
		   * Finds highs and lows by sampling the slope every half hour and interpolating where it
		   * changes sign. Entries come out in ascending time order.
		   */
		  public static ArrayList<TideEntry> calHLTides(long initTime, boolean extended) {
			  
			  ArrayList<TideEntry> highAndLowTides = new ArrayList<TideEntry>();
			  
			  double h_a, h_b;
			  double height;
			  
			  double inc=3600*1000*0.5; // timestep=0.5 hour
			  
			  long t_a;    // time of last slope
			  long t_b;    // time of current slope
			  long t_l;    // start of the interval
			  long t_h;    // time of high or low water
			  
			  double EndCalculation = 24;
			  
			  // Extended covers 12 hours before initTime to 36 hours after (48 hours); otherwise 0
			  // to 24 hours.
			  if (extended) {
				  EndCalculation = 48;
				  initTime-=(43200*1000);
				}
			  
			  t_b = initTime;
			  DateTime tpd;
			  TideEntry te;
			    
			  t_a = t_b;                    // time of last slope
			  h_a = calSlope(t_b);          // last slope
			  
			  /** Iterate in half hour steps over the calculation range */
			  for(double i=0.5;i<=EndCalculation;i+=0.5){
				// Steps of 0.5 are exact in binary, so the loop gives exactly 48 or 96 samples.
				t_b = (long) (initTime + (i*60*60*1000));    
				h_b = calSlope(t_b);
				
				// Slope from negative to zero or positive is a low (-1); from positive to zero or
				// negative a high (1). A sample with exactly zero slope opens neither branch, so
				// that zero is not recorded twice.
				if ((h_a*h_b<=0) && (h_a < 0)) {
					t_l = t_a;	
					// Linear zero crossing: h_a = -2 and h_b = 1 give t_h = t_a + 1,800,000 × 2/3
					// = t_a + 1,200,000 ms (20 minutes).
					t_h = t_l - (long) (inc * h_a / (h_b - h_a));
					tpd = new DateTime(t_h, DateTimeZone.UTC);
					height = calHeightPrincipal(tpd.getMillis());
					
					te = new TideEntry();
					te.height = height;
					te.time = tpd;
					te.index = -1;
					highAndLowTides.add(te);
				} else if ((h_a*h_b<=0) && (h_a > 0)) { 
					t_l = t_a;	
					t_h = t_l - (long) (inc * h_a / (h_b - h_a));
					tpd = new DateTime(t_h, DateTimeZone.UTC);
					height = calHeightPrincipal(tpd.getMillis());
					
					te = new TideEntry();
					te.height = height;
					te.time = tpd;
					te.index = 1;
					highAndLowTides.add(te);
				} 
				t_a = t_b;   
				h_a = h_b;
			   
			  } // end of for
			  
			  return highAndLowTides;
		  }

		   /** Calculates the heights every 15 minutes over 24 hours
		    * @param initTime start time in millis
		    * @return heights with their trend
		    */
			  public static ArrayList<TideEntry> calHeights (long initTime) {
			  // Processes in UTC time
				  ArrayList<TideEntry> fifteenMinTides = new ArrayList<TideEntry>();
				  // Returns 98 samples every 15 minutes, from initTime to 24.25 hours after, since
				  // 24.25 passes the <= test.
				  TideEntry te;
				  DateTime tpd;
				  
				  double height;
					  
					    /** Iterate over the next 24 hours */
					  for(double i=0;i<=24.25;i+=0.25) {
						long time = (long) (initTime + (i*60*60*1000));
						tpd = new DateTime(time, DateTimeZone.UTC);
						
						height = calHeightPrincipal(time);
						    
						    te = new TideEntry();
						    
						   double heightBefore, heightAfter;

						   // Trend uses heights 15 minutes either side, with the same type codes
						   // as calHeight.
						   heightBefore = calHeightPrincipal(time-(1000*60*15));
						   heightAfter = calHeightPrincipal(time+(1000*60*15));

						   if ((heightAfter - heightBefore) > 0) {
							   //rising
							   te.index = 2;
						   } else if ((heightAfter - heightBefore) < 0) {
							   //falling
							   te.index = -2;
						   } else if ((heightAfter - heightBefore) == 0){
							   if ((height - heightBefore) > 0) {
								   //high/low
								   te.index = 1;
							   } else {
								   te.index = -1;
							   }
						   }
						    
							te.height = height;
							te.time = tpd;
							fifteenMinTides.add(te);
					    
					  }
					  
						return fifteenMinTides;
					  }

			  /** Interpolates the heights every 15 minutes over 24 hours between high and low tides
			    * @param initTime start time in millis
			    * @param highAndLowTides high and low tides covering the range
			    * @return interpolated heights
			    */
				  public static ArrayList<TideEntry> calHeightsInterpol (long initTime, ArrayList<TideEntry> highAndLowTides) {
				  // Processes in UTC time
					  
					  ArrayList<TideEntry> fifteenMinTides = new ArrayList<TideEntry>();
					  // The list must be in time order and hold an extreme before initTime and one
					  // at or after the last sample; otherwise the fresh TideEntry objects feed
					  // the interpolation.
					  DateTime tpd;

					  TideEntry tep; /**< TideEntry previous */
					  TideEntry tec; /**< TideEntry current */
					  
					  /** Iterate over the next 24 hours */
					  for(double i=0;i<=24.25;i+=0.25) {
						long time = (long) (initTime + (i*60*60*1000));
							
						tpd = new DateTime(time, DateTimeZone.UTC);
						tep = new TideEntry();
						tec = new TideEntry();
						
						/** Loop over high and low tides from extended range*/
						for (TideEntry tpdTmp : highAndLowTides) {
						    if (tpdTmp.time.getMillis() >= time) {
						    	tec = tpdTmp;
						    	break;
						    }
						  	tep = tpdTmp;
						  }

						//Calculate the actual height by cosine interpolation
						double te_actualHeight = 0.5 * (tep.height + tec.height + (tep.height - tec.height) * Math.cos((time - tep.time.getMillis()) * Math.PI / (tec.time.getMillis() - tep.time.getMillis())));
						
						// Cosine interpolation gives tep.height at tep's time (cos 0 = 1) and
						// tec.height at tec's time (cos π = -1). Halfway, cos(π/2) = 0 gives the
						// mean of the two.
						TideEntry te = new TideEntry();
						
						// Equal extremes count as rising (2).
						if (tep.height - tec.height > 0) {
						    //Descending tide
						    te.index = -2;
						} else {
							te.index = 2;
						}
						
						te.height = te_actualHeight;
						te.time = tpd;
						fifteenMinTides.add(te);
				    
					  }
					  
				return fifteenMinTides;
					  }

				  /**
				   * Single-time form of calHeightsInterpol that adds percentage and the
				   * surrounding extreme heights. It has the same list requirements.
				   */
				  public static TideEntry calHeightInterpol (long initTime, ArrayList<TideEntry> highAndLowTides) {
					  // Processes in UTC time
						  TideEntry te;
						  DateTime tpd;

						  TideEntry tep; /**< TideEntry previous */
						  TideEntry tec; /**< TideEntry current */
							  	
							tpd = new DateTime(initTime, DateTimeZone.UTC);
							tep = new TideEntry();
							tec = new TideEntry();
							
							/** Loop over high and low tides from extended range*/
							for (TideEntry tpdTmp : highAndLowTides) {
							    if (tpdTmp.time.getMillis() >= initTime) {
							    	tec = tpdTmp;
							    	break;
							    }
							  	tep = tpdTmp;
							  }

							//Calculate the actual height by cosine interpolation
							double te_actualHeight = 0.5 * (tep.height + tec.height + (tep.height - tec.height) * Math.cos((initTime - tep.time.getMillis()) * Math.PI / (tec.time.getMillis() - tep.time.getMillis())));
							
							te = new TideEntry();
							
							if (tep.height - tec.height > 0) {
							    //Descending tide
							    te.index = -2;
							} else {
								te.index = 2;
							}
							
							te.height = te_actualHeight;
							te.time = tpd;

							  // Percentage is 0 at the previous extreme and 100 at the next, in
							  // either direction. Left unset when tec's type is neither 1 nor -1.
							  if (tec.index == -1) {
									 te.minHeight = (tep.height - te_actualHeight) / (tep.height - tec.height) * 100;
								  } else if (tec.index == 1) {
									  te.minHeight = (te_actualHeight - tep.height) / (tec.height - tep.height) * 100;
								  }
							  te.maxHeight = tep.height;
							  te.range = tec.height;
							
					return te;
						  }
				  
				  /**
				   * Returns minutes from the nearest high to initTime, truncated toward zero.
				   * Positive means the high has passed, negative that it is ahead. An empty list
				   * gives 0.
				   */
				  public static int calClosestHighTide(long initTime, boolean extended){
					  ArrayList<TideEntry> highLowTides = new ArrayList<TideEntry>();
					  highLowTides = calHLTides(initTime, extended);

					  if (highLowTides.size() == 0) {
					    return 0;
					  }
					  
					  long closest = Long.MAX_VALUE;
					  long currentClosestDate = highLowTides.get(0).time.getMillis();
					  
					  for (TideEntry te : highLowTides) {
					    long dist = Math.abs(initTime - te.time.getMillis());
					    if ((dist < closest) && (te.index == 1)) {
					      closest = dist;
					      currentClosestDate = te.time.getMillis();
					    }
					  }
					   // Example: a high 90 minutes before initTime gives 90.
					   return (int) ((initTime - currentClosestDate)/(60*1000.0));
					}

				  /**
				   * Same as calClosestHighTide for lows (-1), but an empty list throws
				   * IndexOutOfBoundsException at get(0).
				   */
				  public static int calClosestLowTide(long initTime, boolean extended){
						  long closest;
						  long currentClosestDate;
						  ArrayList<TideEntry> highLowTides = new ArrayList<TideEntry>();
						  highLowTides = calHLTides(initTime, extended);
					  		  
						  closest = Long.MAX_VALUE;
						  currentClosestDate = highLowTides.get(0).time.getMillis();
						   
						  for (TideEntry te : highLowTides) {
							  long dist = Math.abs(initTime - te.time.getMillis());
							  if ((dist < closest) && (te.index == -1)) {
								  closest = dist;
								  currentClosestDate = te.time.getMillis();
							  }
						  }
						   return (int) ((initTime - currentClosestDate)/(60*1000.0));
						}

				  /**
				   * Finds high waters from 0 to 23.5 hours by fitting a parabola to three
				   * half-hourly heights, then returns the coefficient of the one nearest initTime.
				   * Throws IndexOutOfBoundsException when none is found.
				   */
				  public static int calClosestHighTideCoeff(long initTime) {
						  long  t_a;    // sample time
						  long  t_b;    // start time
						  long  t_x;    // time of the high water
						  double h_a;   // Height at the middle sample
						  double h_b;   // Height at the previous sample
						  double h_x;	// Height at the next sample
						 
						  int coeff;

						  ArrayList<Integer> HaHeight = new ArrayList();
						  ArrayList<Long> HaDate = new ArrayList();


						  t_b = initTime;
						  h_b = calHeightPrincipal(t_b);

						  t_a = initTime + (1000*60*30);    // sample in 30 minutes
						  h_a = calHeightPrincipal(t_a);

						  
						  /** Iterate over the next 24 hours */
						  for (int i = 3; i <= 48; i++) {
							  // h_b, h_a and h_x are 30 minutes apart; h_a is the middle sample,
							  // at (i-2) half hours.
							  t_a = (long) (initTime + (((i-1)*0.5)*60*60*1000));
							  h_x = calHeightPrincipal(t_a);
							  
							  /** If the middle sample is a local maximum (high water) */
							  if ((h_a > h_b) && (h_a > h_x)) {
							      // Vertex offset = (h_x - h_b) / (2h_a - h_b - h_x) × 900,000 ms
							      // (8.64e7 / 96, half the step). h_b = 1, h_a = 3, h_x = 2 give
							      // 300,000 ms, 5 minutes after the middle sample.
							      t_x = (long) (0.5 * (i-2) * 3.6e6 + initTime + (h_x - h_b) / (2 * h_a - h_b - h_x) / 96.0 * 8.64e7);
							      // The coefficient is the peak height × 100, rounded up: 2.345
							      // gives 235.
							      coeff = (int) Math.ceil(calHeightPrincipal(t_x)*100+0.0);
							      HaHeight.add(coeff);
							      HaDate.add(t_x);
							  } 
							  
							  h_b = h_a;   
							  h_a = h_x;
						  }

						  long closest = Math.abs(initTime - HaDate.get(0));
						  int index = 0;
						  int idx = 0;
						  
						  for (Long pTime : HaDate) {
						   long dist = Math.abs(initTime - pTime);
						   // Strict < keeps the earliest on a tie.
						   if (dist < closest) {
						     closest = dist;
						     idx = index;
						   }
						   index++;
						  }

						  coeff = HaHeight.get(idx);
						  
						  return coeff;
		  }
		 
		  /**
		   * Same high-water search as calClosestHighTideCoeff, returning every coefficient in time
		   * order. Empty if no high is found.
		   */
		  public static ArrayList<Integer> calCoeffTides(long initTime) {
			  long  t_a;    // sample time
			  long  t_b;    // start time
			  long  t_x;    // time of the high water
			  double h_a;   // Height at the middle sample
			  double h_b;   // Height at the previous sample
			  double h_x;	// Height at the next sample
			 
			  int coeff;
			  
			  ArrayList<Integer> coeffTides = new ArrayList<Integer>();

			  t_b = initTime;
			  h_b = calHeightPrincipal(t_b);
			  
			  t_a = initTime + 1000*60*30;    // sample in 30 minutes
			  h_a = calHeightPrincipal(t_a);


			  /** Iterate over the next 24 hours */
			  for (int i = 3; i <= 48; i++) {
				  t_a = (long) (initTime + (((i-1)*0.5)*60*60*1000));
				  h_x = calHeightPrincipal(t_a);
				  
			      //   The coefficient is taken from the height
			      //   reached at each high water.
				  
				  /** If the middle sample is a local maximum (high water) */
				  if ((h_a > h_b) && (h_a > h_x)) {
				      t_x = (long) (0.5 * (i-2) * 3.6e6 + initTime + (h_x - h_b) / (2 * h_a - h_b - h_x) / 96.0 * 8.64e7);
				      coeff = (int) Math.ceil(calHeightPrincipal(t_x)*100+0.0);
				      coeffTides.add(coeff);
				  } 
				  
				  h_b = h_a;   
				  h_a = h_x;
				  
			  }
			  
			  return coeffTides;
			  }

	/**
	 * Blends two offsets (mm, phas) with sin² weights of the day count since 1900. ctype -1 reads
	 * columns 2 and 3 of row 1, any other columns 1 and 0; both arrays need two rows of four.
	 */
	public static double adjustTime(int ctype, DateTime tpd, double[][] stationRef, double[][] TimHeightOffset) {
	
	double    res;
	double    dco, dres, mm, phas;
	
	// Days since 1900, UTC
    DateTime epoch1900 = new DateTime(1900, 1, 1, 0, 0, 0, DateTimeZone.UTC);

    double ds = (tpd.getMillis() - epoch1900.getMillis())/86400000D;
	
	if (ctype == -1) {
	    dco = stationRef[1][2];
	    dres = stationRef[1][3];
	    mm = TimHeightOffset[1][2];
	    phas = TimHeightOffset[1][3];
	} else {
		dco = stationRef[1][1];
		dres = stationRef[1][0];
		mm = TimHeightOffset[1][1];
		phas = TimHeightOffset[1][0];
	}
				    
	// Weighted interpolation between the two offsets
	double cl2 = Math.pow(Math.sin(twoPi*(ds - dres)), 2.0);
	double sl2 = Math.pow(Math.sin(twoPi*(ds - dco)), 2.0);
	
	// Each weight is zero when ds differs from its reference by a whole or half day. cl2 = 0.25,
	// sl2 = 0.75, mm = 10, phas = 20 give 17.5. Both weights zero give NaN.
	res = (mm*cl2+phas*sl2)/(cl2+sl2);
	
	return res; 
	
	}  // end of adjust time
	
	/**
	 * Linear map of the height in cm: hmr maps to hmax and hmin to ho, then back ×0.01. hmr = 100,
	 * hmin = 500, hmax = 50, ho = 450 turn 3.0 into 2.5. hmin equal to hmr gives an infinite or
	 * NaN result; a null height throws on unboxing.
	 */
	public static double adjustHeight(int ctype, Double height, double[][] stationRef, double[][] TimHeightOffset) {
		double res;
		
		double   hmr, hmin, hmax, ho;
		    
		if (ctype == -1) {
			hmr = stationRef[0][2];
			hmin = stationRef[0][3];
			hmax = TimHeightOffset[0][2];			    
			ho = TimHeightOffset[0][3];	
		} else {
			hmr = stationRef[0][1];
			hmin = stationRef[0][0];
			hmax = TimHeightOffset[0][1];			    
			ho = TimHeightOffset[0][0];	
		}
		
		height = height * 100;  //to cm
		res = (hmax+(ho - hmax)*(height-hmr)/(hmin-hmr)) * 0.01;
		return res;
	}


	/**
	 * Codes match the TideEntry.index values set here: ±1 extremes, ±2 trends. 0 and unknown codes
	 * return fixed English text, not resource strings.
	 */
	public static String getHLTypeString(int tide_type){
    	String l;
    	switch (tide_type) {
    	case 1:
    		l = appContext.getString(R.string.high);
    		break;
    	case 2:
    		l = appContext.getString(R.string.flood);
    		break;
    	case -1:
    		l = appContext.getString(R.string.low);
    		break;
    	case -2:
    		l = appContext.getString(R.string.ebb);
    		break;
    	case 0:
    		l = "Not set";
    		break;
    	default: l = "Invalid";
    	}
    	return l;
	}
	

}
