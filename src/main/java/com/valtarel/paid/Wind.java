package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.vr.Interpol;

import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.GribRecordGDS;
import net.sourceforge.jgrib.NoValidGribException;

/**
 * Wind at a point and time from the GRIB wind records, and the wind rules of the routing: wind
 * over the water, wind angle, tack, course through the water.
 * Wind arrays are {u, v, speed in knots, direction in degrees}: u and v in m/s towards east and
 * north (the way the air moves), direction the one the wind comes FROM, as in Grib
 * (atan2(u, v) + 180).
 */
public class Wind {
	private static final String TAG = Wind.class.getSimpleName();
	private static final double MS_TO_KN = 3600.0 / 1852.0;
	private static final double NO_DATA = 1000.0;

	/**
	 * Wind at (lat, lon) at time tMs: bilinear in space in each of the four records (u/v at the
	 * previous GRIB time, u/v at the next one), then linear in time. Outside the grid all four
	 * values are 0. speedPercent scales the speed (100 = as in the file). In VR mode the corners are
	 * interpolated as speed and direction (Interpol), as the game does.
	 */
	public static double[] getWind(double lat, double lon, long tMs, long prevT, long nextT,
								   GribRecord prevU, GribRecord prevV, GribRecord nextU, GribRecord nextV,
								   double speedPercent, boolean isVr) {
		double[] wind = new double[]{0, 0, 0, 0};
		try {
			double[] p = isVr ? interpolVr(prevU, prevV, lat, lon) : interpolUV(prevU, prevV, lat, lon);
			double[] n = (nextU == null || nextV == null) ? p
					: (isVr ? interpolVr(nextU, nextV, lat, lon) : interpolUV(nextU, nextV, lat, lon));
			if (p == null || n == null) {
				return wind;
			}
			double f = 0;
			if (nextT != prevT) {
				f = (double) (tMs - prevT) / (double) (nextT - prevT);
				f = Math.max(0, Math.min(1, f));
			}
			double u = p[0] + (n[0] - p[0]) * f;
			double v = p[1] + (n[1] - p[1]) * f;
			double factor = speedPercent / 100.0;
			u *= factor;
			v *= factor;
			wind[0] = u;
			wind[1] = v;
			wind[2] = Math.sqrt(u * u + v * v) * MS_TO_KN;
			wind[3] = directionFrom(u, v);
		} catch (NoValidGribException e) {
			Log.e(TAG, "NoValidGribException: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException getting wind");
		}
		return wind;
	}

	/**
	 * Constant wind of the routing settings (constant_wind_speed in knots, constant_wind_direction
	 * in degrees).
	 */
	public static double[] getConstantWind() {
		Context context = SailGribApp.getAppContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		double speed = Double.parseDouble(prefs.getString("constant_wind_speed", "12"));
		double dir = Double.parseDouble(prefs.getString("constant_wind_direction", "0"));
		return fromSpeedDirection(speed, dir);
	}

	/** wind array of a wind of speed (knots) coming from dir (degrees) */
	public static double[] fromSpeedDirection(double speedKn, double dirFrom) {
		double ms = speedKn / MS_TO_KN;
		double r = Math.toRadians(dirFrom);
		return new double[]{-Math.sin(r) * ms, -Math.cos(r) * ms, speedKn, normalize(dirFrom)};
	}

	/**
	 * Speed (knots) of the wind over the water: the true wind minus the current (current array
	 * {u, v, speed in knots, direction towards in degrees}).
	 */
	public static double calcSWS(double[] wind, double[] current) {
		double[] r = relativeWind(wind, current);
		return Math.sqrt(r[0] * r[0] + r[1] * r[1]);
	}

	/** Direction (degrees, from) of the wind over the water. */
	public static double calcSWD(double[] wind, double[] current) {
		double[] r = relativeWind(wind, current);
		if (r[0] == 0 && r[1] == 0) {
			return wind[3];
		}
		return directionFrom(r[0], r[1]);
	}

	/** Wind angle (0..180 degrees, either side) of a course for a wind from windDir. */
	public static double calcWindAngle(double course, double windDir) {
		double a = Math.abs(normalize(windDir - course));
		return a > 180 ? 360 - a : a;
	}

	/** 0 when the wind comes over the starboard side (starboard tack), 1 over the port side. */
	public static int calcTack(double heading, double twd) {
		double rel = normalize(twd - heading);
		return (rel >= 0 && rel <= 180) ? 0 : 1;
	}

	/** Course through the water that sails at twa on the given tack (0 starboard, 1 port). */
	public static double getCourseThroughWater(double twd, double twa, int tack) {
		return tack == 0 ? normalize(twd - twa) : normalize(twd + twa);
	}

	/** knots, u/v towards east/north, of the wind relative to the moving water */
	private static double[] relativeWind(double[] wind, double[] current) {
		double wr = Math.toRadians(wind[3]);
		double wu = -Math.sin(wr) * wind[2];
		double wv = -Math.cos(wr) * wind[2];
		double cu = 0, cv = 0;
		if (current != null && current[2] != 0) {
			double cr = Math.toRadians(current[3]);
			cu = Math.sin(cr) * current[2];
			cv = Math.cos(cr) * current[2];
		}
		return new double[]{wu - cu, wv - cv};
	}

	private static double directionFrom(double u, double v) {
		if (u == 0 && v == 0) {
			return 0;
		}
		return normalize(Math.toDegrees(Math.atan2(u, v)) + 180.0);
	}

	private static double normalize(double deg) {
		double d = deg % 360.0;
		return d < 0 ? d + 360.0 : d;
	}

	/**
	 * Cell of (lat, lon) in the grid: {i, j, fx, fy} with the lower corner indices and the 0..1
	 * fractions, or null outside the grid.
	 */
	static double[] locate(GribRecordGDS gds, double lat, double lon) {
		double dx = gds.getGridDX();
		double dy = gds.getGridDY();
		int nx = gds.getGridNX();
		int ny = gds.getGridNY();
		if (dx == 0 || dy == 0) {
			return null;
		}
		double x = (lon - gds.getGridLon1()) / dx;
		// longitudes of the grid may be 0..360 or -180..180
		if (x < 0 || x > nx - 1) {
			double x2 = (lon + (dx > 0 ? 360 : -360) - gds.getGridLon1()) / dx;
			double x3 = (lon - (dx > 0 ? 360 : -360) - gds.getGridLon1()) / dx;
			if (x2 >= 0 && x2 <= nx - 1) x = x2;
			else if (x3 >= 0 && x3 <= nx - 1) x = x3;
		}
		double y = (lat - gds.getGridLat1()) / dy;
		if (x < 0 || x > nx - 1 || y < 0 || y > ny - 1) {
			return null;
		}
		int i = Math.min((int) Math.floor(x), Math.max(0, nx - 2));
		int j = Math.min((int) Math.floor(y), Math.max(0, ny - 2));
		return new double[]{i, j, x - i, y - j};
	}

	private static double value(GribRecord rec, int i, int j, int nx, int ny) throws NoValidGribException {
		double v = rec.getValue(Math.min(i, nx - 1), Math.min(j, ny - 1));
		return Math.abs(v) > NO_DATA ? 0 : v;
	}

	/** bilinear value of a record at a cell */
	static double bilinear(GribRecord rec, double[] cell) throws NoValidGribException {
		int nx = rec.getGDS().getGridNX();
		int ny = rec.getGDS().getGridNY();
		int i = (int) cell[0];
		int j = (int) cell[1];
		double fx = cell[2];
		double fy = cell[3];
		double v00 = value(rec, i, j, nx, ny);
		double v10 = value(rec, i + 1, j, nx, ny);
		double v01 = value(rec, i, j + 1, nx, ny);
		double v11 = value(rec, i + 1, j + 1, nx, ny);
		double a = v00 + (v10 - v00) * fx;
		double b = v01 + (v11 - v01) * fx;
		return a + (b - a) * fy;
	}

	private static double[] interpolUV(GribRecord u, GribRecord v, double lat, double lon) throws NoValidGribException {
		double[] cell = locate(u.getGDS(), lat, lon);
		if (cell == null) {
			return null;
		}
		return new double[]{bilinear(u, cell), bilinear(v, cell)};
	}

	private static double[] interpolVr(GribRecord u, GribRecord v, double lat, double lon) throws NoValidGribException {
		GribRecordGDS gds = u.getGDS();
		double[] cell = locate(gds, lat, lon);
		if (cell == null) {
			return null;
		}
		int nx = gds.getGridNX();
		int ny = gds.getGridNY();
		int i = (int) cell[0];
		int j = (int) cell[1];
		int i1 = Math.min(i + 1, nx - 1);
		int j1 = Math.min(j + 1, ny - 1);
		double lonA = gds.getGridLon1() + i * gds.getGridDX();
		double lonB = gds.getGridLon1() + i1 * gds.getGridDX();
		double latA = gds.getGridLat1() + j * gds.getGridDY();
		double latB = gds.getGridLat1() + j1 * gds.getGridDY();
		// corners: (i, j), (i, j1), (i1, j), (i1, j1); Interpol only needs them consistent
		double[][] uv = {
				{value(u, i, j, nx, ny), value(v, i, j, nx, ny)},
				{value(u, i, j1, nx, ny), value(v, i, j1, nx, ny)},
				{value(u, i1, j, nx, ny), value(v, i1, j, nx, ny)},
				{value(u, i1, j1, nx, ny), value(v, i1, j1, nx, ny)}};
		double[] spd = new double[4];
		double[] dir = new double[4];
		for (int k = 0; k < 4; k++) {
			spd[k] = Math.sqrt(uv[k][0] * uv[k][0] + uv[k][1] * uv[k][1]);
			dir[k] = directionFrom(uv[k][0], uv[k][1]);
		}
		double px = lonA + (lonB - lonA) * cell[2];
		double py = latA + (latB - latA) * cell[3];
		// Interpol takes "top" corners first: here the j row, then the j1 row
		double[] r = Interpol.interpolWind(py, px, latA, latB, latA, latB, lonA, lonA, lonB, lonB,
				spd[0], spd[1], spd[2], spd[3], dir[0], dir[1], dir[2], dir[3]);
		double[] w = fromSpeedDirection(r[0] * MS_TO_KN, r[1]);
		return new double[]{w[0], w[1]};
	}
}
