/*
 * Turns gridded sea current data into a single current at a position and time. getCurrent reads
 * the grid geometry from cur1 and bilinearly interpolates u and v inside the cell around the
 * position, once for each of two times. It then blends the two results linearly in time and
 * returns [u, v, speed in knots, direction in degrees]. Every grid value passes through
 * filterCurrent first. getConstantCurrent builds the same four-element array from a fixed speed
 * and direction, and getSpeedMultiplied scales such an array.
 */
package com.valtarel.paid;

import android.os.Environment;
import android.util.Log;

import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.NoValidGribException;

import org.apache.log4j.Logger;

public class Current {
	/**
	 * Errors are reported both here and through the Android Log.
	 */
	private static Logger log = Logger.getLogger(Current.class); 
	/**
	 * The grid geometry is read only from cur1, so all four records must share its grid. Positions
	 * outside the grid, and errors caught on the way, give the all-zero array.
	 */
	public static double[] getCurrent(String filename, double latitude, double longitude, long timeinsec, long nearest1insec, long nearest2insec, GribRecord cur1, GribRecord cur2, GribRecord cur3, GribRecord cur4) {
		// cur1/cur2: u/v at the first time, cur3/cur4: u/v at the second time
		double curuinterpolated  = 0f;
		double curvinterpolated = 0f;
		double curuinterpolated2 = 0f;
		double curvinterpolated2 = 0f;
		double curspeed = 0f;
		double curdir = 0f;
		int index = 0; 
		int curx = 0;
		int cury = 0;
		
		double curdx = 0f;
		double curdy = 0f;
		double curlon = 0f;
		double curlat = 0f;
		double curlon1 = 0f;
		double maxlon = 0f;
		double maxlat = 0;
		double minlon = 0f;
		double minlat = 0;
		boolean ifincurperimeter = false;
		
		// Starts at all zeros, so every early exit returns zeros.
		double[] cur = new double[] {0, 0, 0, 0};
		double curlon1degres = 0f;
		double curlat1degres = 0f;
		try {
			// Counts the grid points and serves as the upper bound for the row-major index.
			int datasize = cur1.getGDS().getGridNY()*cur1.getGDS().getGridNX();
			curlon1degres = cur1.getGDS().getGridDX();
			curlat1degres = cur1.getGDS().getGridDY();
			
			// Takes the external storage path off the front of the name, so the name test below
			// sees only the part below it.
			String tmpfilename = filename.replaceFirst(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
			
			int indexfilename = tmpfilename.lastIndexOf("/");
			// A name after the last slash shorter than seven characters does not match. When there
			// is no slash, indexfilename is -1 and the first seven characters are tested.
			boolean myoceanname = tmpfilename.regionMatches(true, indexfilename+1, "myocean", 0, 7);
			
			// The fixed spacing applies only when the stripped path contains a slash, the name
			// starts with the prefix in any case, and the three PDS values match.
			if (indexfilename != -1 && myoceanname && 
					cur1.getPDS().getCenterId() == 255 && cur1.getPDS().getSubcenterId() == 0 && cur1.getPDS().getTableVersion() == 2) {
				// MyOcean files use a fixed 1/36 degree resolution
				curlon1degres = 0.027777777777777776;
				curlat1degres = -0.027777777777777776;
			}
			
			curlon = cur1.getGDS().getGridLon1();
			curlat = cur1.getGDS().getGridLat1();
			curlon1 = cur1.getGDS().getGridLon2();
			double curlat1 = cur1.getGDS().getGridLat2();
			// Shifts longitudes above 180 into the -180..180 range of the input, so 350 becomes
			// -10.
			if (curlon > 180f)
				curlon = curlon -360;
			if (curlon1 > 180f)
				curlon1 = curlon1 -360;
			// Takes the bounds with min and max because the grid may start at either edge, for
			// example when latitudes run north to south.
			minlon = Math.min(curlon, curlon1);
			maxlon = Math.max(curlon, curlon1);
			minlat = Math.min(curlat, curlat1);
			maxlat = Math.max(curlat, curlat1);
			
			// Gives the fractional cell offsets from the first grid point. With a negative spacing
			// a point south of it still gets a positive offset: starting latitude 50, position
			// 49.9 and spacing -1/36 give 3.6, which truncates to row 3.
			curdx = ((longitude- curlon)/(curlon1degres)); 
			curdy = ((latitude- curlat)/(curlat1degres));
			curx = (int)curdx; 
			cury = (int)curdy;
			// The grid is row-major, with NX values per row.
			index = cury*cur1.getGDS().getGridNX() + curx;
			if (index > datasize || index < 0) {
				cur[0] = 0;
				cur[1] = 0;
				cur[2] = 0;
				cur[3] = 0;
			} else {
				if (!(latitude >= minlat && latitude <= maxlat && longitude >= minlon && longitude <= maxlon)) {
					ifincurperimeter = false;
					cur[0] = 0;
					cur[1] = 0;
					cur[2] = 0;
					cur[3] = 0;
				} else {
					ifincurperimeter = true;
				}
				if (ifincurperimeter == true ) {
					curuinterpolated = 0f;
					curvinterpolated = 0f;
					// Moves curlon and curlat to the corner of the chosen cell, so cph/ch and
					// cpv/cv become fractions across that cell; with ch = 0.5 and cph = 0.125 the
					// fraction is 0.25.
					curlon += (double) curx * curlon1degres;
					curlat += (double) cury * curlat1degres;

					double cph = longitude - curlon;
					double ch = curlon1degres;
					double cpv = latitude - curlat;
					double cv = curlat1degres;
					double curum1vm1;
					double curum1vm1f;
					double curum1vp1;
					double curum1vp1f;
					double cuup1vm1;
					double cuup1vm1f;
					double cuup1vp1;
					double cuup1vp1f;
					double curum1v;
					double cuup1v;

					// bilinear interpolation at the first time
					try {
						// Reads the four corners of the cell, with values above 1000 replaced by
						// zero.
						curum1vm1 = cur1.getValue(curx,cury);
						curum1vm1f = filterCurrent(curum1vm1);
						curum1vp1 = cur1.getValue(curx, cury+1);
						curum1vp1f = filterCurrent(curum1vp1);
						cuup1vm1 = cur1.getValue(curx+1, cury);
						cuup1vm1f = filterCurrent(cuup1vm1);
						cuup1vp1 = cur1.getValue(curx+1, cury+1);
						cuup1vp1f = filterCurrent(cuup1vp1);

						// Interpolates along x on rows cury and cury+1, then between those two
						// rows along y.
						curum1v = curum1vm1f +(cuup1vm1f-curum1vm1f)*cph/ch;
						cuup1v = curum1vp1f +(cuup1vp1f-curum1vp1f)*cph/ch;
						curuinterpolated = curum1v + (cuup1v - curum1v) * cpv/cv;

						curum1vm1 = cur2.getValue(curx,cury);
						curum1vm1f = filterCurrent(curum1vm1);
						curum1vp1 = cur2.getValue(curx, cury+1);
						curum1vp1f = filterCurrent(curum1vp1);
						cuup1vm1 = cur2.getValue(curx+1, cury);
						cuup1vm1f = filterCurrent(cuup1vm1);
						cuup1vp1 = cur2.getValue(curx+1, cury+1);
						cuup1vp1f = filterCurrent(cuup1vp1);

						curum1v = curum1vm1f +(cuup1vm1f-curum1vm1f)*cph/ch;
						cuup1v = curum1vp1f +(cuup1vp1f-curum1vp1f)*cph/ch;
						curvinterpolated = curum1v + (cuup1v - curum1v) * cpv/cv;
					} catch(NoValidGribException e) {
						Log.e("Current", "NoValidGribException: " + e.getMessage());
						log.error("Current , NoValidGribException: " + e.getMessage());
						return cur;
					}

					// bilinear interpolation at the second time
					try {
						curum1vm1 = cur3.getValue(curx,cury);
						curum1vm1f = filterCurrent(curum1vm1);
						curum1vp1 = cur3.getValue(curx, cury+1);
						curum1vp1f = filterCurrent(curum1vp1);
						cuup1vm1 = cur3.getValue(curx+1, cury);
						cuup1vm1f = filterCurrent(cuup1vm1);
						cuup1vp1 = cur3.getValue(curx+1, cury+1);
						cuup1vp1f = filterCurrent(cuup1vp1);

						curum1v = curum1vm1f +(cuup1vm1f-curum1vm1f)*cph/ch;
						cuup1v = curum1vp1f +(cuup1vp1f-curum1vp1f)*cph/ch;
						curuinterpolated2 = curum1v + (cuup1v - curum1v) * cpv/cv;

						curum1vm1 = cur4.getValue(curx,cury);
						curum1vm1f = filterCurrent(curum1vm1);
						curum1vp1 = cur4.getValue(curx, cury+1);
						curum1vp1f = filterCurrent(curum1vp1);
						cuup1vm1 = cur4.getValue(curx+1, cury);
						cuup1vm1f = filterCurrent(cuup1vm1);
						cuup1vp1 = cur4.getValue(curx+1, cury+1);
						cuup1vp1f = filterCurrent(cuup1vp1);

						curum1v = curum1vm1f +(cuup1vm1f-curum1vm1f)*cph/ch;
						cuup1v = curum1vp1f +(cuup1vp1f-curum1vp1f)*cph/ch;
						curvinterpolated2 = curum1v + (cuup1v - curum1v) * cpv/cv;
					} catch(NoValidGribException e) {
						Log.e("Current", "NoValidGribException: " + e.getMessage());
						log.error("Current , NoValidGribException: " + e.getMessage());
					}

					// linear interpolation in time between the two records
					long interval = nearest2insec - nearest1insec;
					// An interval of 0 or ±1 second skips the blend, which avoids dividing by zero
					// and keeps the first-time values. With times 0 and 3600 and timeinsec 900,
					// the result moves 25% toward the second record.
					if (Math.abs(interval) > 1) {
						double elapsed = timeinsec - nearest1insec;
						curuinterpolated += (curuinterpolated2 - curuinterpolated)*elapsed/(double)interval;
						curvinterpolated += (curvinterpolated2 - curvinterpolated)*elapsed/(double)interval;
					}
					double speed = Math.sqrt(curuinterpolated*curuinterpolated + curvinterpolated*curvinterpolated);
					// Converts m/s to knots: 1 m/s gives 3600/1852 ≈ 1.944 kn.
					curspeed = speed*3600/1852;

					// Direction comes from atan(u/v), folded into 0..360 by quadrant and truncated
					// to whole degrees, measured clockwise from the v axis. u = v = 0 gives NaN,
					// which casts to 0; u < 0 with v = 0 gives 270.
					if (curuinterpolated >= 0 && curvinterpolated >= 0)
						curdir = (int)(Math.atan(( curuinterpolated ) / (curvinterpolated)) * 180/Math.PI) ;
					else if (curuinterpolated >= 0 && curvinterpolated < 0)
						curdir = (int)(Math.atan(( curuinterpolated ) / (curvinterpolated)) * 180/Math.PI + 180);
					else if (curuinterpolated <= 0 && curvinterpolated < 0)
						curdir = (int)(Math.atan(( curuinterpolated ) / (curvinterpolated)) * 180/Math.PI + 180);
					else if (curuinterpolated <= 0 && curvinterpolated >= 0)
						curdir = (int)(Math.atan((curuinterpolated) / (curvinterpolated)) * 180/Math.PI + 360);
					// u and v stay in m/s, while the speed slot holds knots.
					cur[0] = curuinterpolated;
					cur[1] = curvinterpolated;
					cur[2] = curspeed;
					cur[3] = curdir;
				}
			}
		} catch(OutOfMemoryError e){
			Log.e("Current", "OutOfMemoryError getting current");
		} catch(NullPointerException e) {
			Log.e("Current", "NullPointerException getting current");
		}
		return cur;
	}

	/**
	 * Uses the same convention as getCurrent: 0 degrees points along +v and 90 along +u. The speed
	 * goes in as knots, and u and v come out in m/s, so 2 kn at 90 degrees gives u ≈ 1.029 and v ≈
	 * 0.
	 */
	public static double[] getConstantCurrent(double curspeed, double curdir) {
		// return an array [u, v, speed, dir] of constant current
		double[] cur = new double[] {0, 0, 0, 0};
		double curu = 0;
		double curv = 0;
		// Subtracts 360 only once: 370 becomes 10, 725 becomes 365, and negative angles are left
		// as they are.
		if(curdir >= 360) {
			curdir -= 360;
		}
		double curspeedms = curspeed*1852/(60*60); // knots to m/s
		curu = Math.sin(GeoMath.toRadians(curdir))*curspeedms;
		curv = Math.cos(GeoMath.toRadians(curdir))*curspeedms;
		cur[0] = curu;
		cur[1] = curv;
		cur[2] = curspeed;
		cur[3] = curdir;
		return cur;
	}

	/**
	 * Changes the passed array in place and returns the same array. The product is a double, so an
	 * odd percent does not truncate: 50 halves u, v and speed and leaves the direction unchanged.
	 */
	public static double[] getSpeedMultiplied(double[] cur, int percent) {
		// Used to multiply the speed of the current
		cur[0] = cur[0]*percent/100;
		cur[1] = cur[1]*percent/100;
		cur[2] = cur[2]*percent/100;
		cur[3] = cur[3];
		return cur;
	}
	/**
	 * Treats values above 1000 as missing and returns zero for them; exactly 1000 is kept.
	 */
	public static double filterCurrent(double curvalue) {
		if (curvalue > 1000f) {
			return 0f;
		} else {
			return curvalue;
		}
	}

}
