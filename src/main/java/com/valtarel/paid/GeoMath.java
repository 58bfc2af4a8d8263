package com.valtarel.paid;

import android.util.Log;

import java.util.regex.Pattern;

import static java.lang.Math.*;

/**
 *
 * This class contains routines for geographical calculations such as distances, bearings, coordinates conversion...
 */
public class GeoMath {
	//Constants
	public static final double EARTH_MEAN_RADIUS_KM = 6371000.79;
	public static final double EARTH_MEAN_RADIUS_NM = 3440.064837473002;
	/**
	 * Equals 10800/PI, one nautical mile per arc minute, so 60 NM span one degree of latitude.
	 */
	public static final double R = 3437.746771; //nautical miles
	public static final double R1 = 3431.30550043233;
	public static final double R2 = 3456.39565565596;
	private static final String logTag = "GeoMath";

	/*
	 * Distance and bearings 
	 */

	/**
	 *         
	 * @param lat1 (degrees)
	 * @param lon1 (degrees)
	 * @param lat2 (degrees)
	 * @param lon2 (degrees)
	 * @return distance in nautical miles, using Haversine formula
	 * hav(d/R) = hav(lat1-lat2) + cos(lat1)cos(lat2)hav(lon1-lon2)
	 * where hav(x)=sin²(x/2)
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double _lat1 = toRadians(lat1);
		double _lat2 = toRadians(lat2);
		double _lon1 = toRadians(lon1);
		double _lon2 = toRadians(lon2);

		// Haversine central angle in radians, scaled to NM; 1° of latitude along a meridian gives
		// 60 NM.
		return distancetoNM(2 * asin(sqrt(pow(sin((_lat1-_lat2)/2),2) + cos(_lat1) * cos(_lat2)* pow(sin((_lon1-_lon2)/2),2)) ));
	}	

	/**
	 *
	 * @param lat1 (degrees)
	 * @param lon1 (degrees)
	 * @param lat2 (degrees)
	 * @param lon2 (degrees)
	 * @return bearing (degrees from true N)
	 */

	public static double bearing(double lat1, double lon1, double lat2, double lon2) {
		double _lat1 = toRadians(lat1);
		double _lat2 = toRadians(lat2);
		double _lon1 = toRadians(lon1);
		double _lon2 = toRadians(lon2);

		double d = 2 * asin(sqrt(pow(sin((_lat1-_lat2)/2),2) + cos(_lat1) * cos(_lat2)* pow(sin((_lon2-_lon1)/2),2)) );

		/*************************************************************************************************************************************************************************
		 *Formula for bearing takes a form of acos((sin(latB) - sin(latA)cos(d))/(sin(d)cos(latA))). But acos always returns values between 0 and 180°.
		 *The sign of sin(lon2 - lon1) tells whether the bearing lies to the East or to the West
		 **************************************************************************************************************************************************************************/
		double clamp = max(-1, min(1, (sin(_lat2) - sin(_lat1)*cos(d) )/(sin(d)*cos(_lat1) )));
		// The acos formula only spans 0..180°, so a positive sin(Δlon) keeps it as an eastward
		// bearing and any other sign mirrors it to 360° minus that angle. The ratio is clamped
		// first because rounding can push it a hair past ±1, where acos returns NaN. The result
		// lies in (0, 360]: due north comes out as 360, not 0. Identical points make sin(d) zero,
		// so the ratio and the result are NaN.
		return (sin(_lon2 - _lon1) > 0 ? toDegrees(acos(clamp)) : toDegrees(2*PI - acos(clamp)));

	}

	/**
	 *
	 * @param lat1 (degrees)
	 * @param lon1 (degrees)
	 * @param brng (degrees)
	 * @param distance (nautical miles)
	 * @return Coordinates of destination point
	 * 
	 * lat2 = asin(sin lat1 ⋅ cos d/R + cos lat1 ⋅ sin d/R ⋅ cos θ)
	 * lon2 = lon1 + atan2(sin θ ⋅ sin d/R ⋅ cos lat1, cos d/R − sin lat1 ⋅ sin φ2)
	 */

	public static double[] destination(double lat1, double lon1, double brng, double distance) {
		// The angular distance is distance/R radians, so 60 NM is 1° of arc.
		double[] destCoord = {0,0};
		double _lat1 = toRadians(lat1);
		double _lon1 = toRadians(lon1);
		double _brng = toRadians(brng);

		double _lat2 = asin(sin(_lat1) * cos(distancetoRadians(distance))
				+ cos(_lat1) * sin(distancetoRadians(distance)) * cos(_brng) );

		double _lon2 = _lon1 + atan2(sin(_brng) * sin(distancetoRadians(distance)) * cos(_lat1),
				cos(distancetoRadians(distance)) - sin(_lat1) * sin(_lat2));

		//Normalize lon to [-pi, +pi]
		_lon2 = ((_lon2 + PI) % (2*PI) + 2*PI) % (2*PI) - PI;

		// The wrap above pulls eastward overshoots back into range: 200° becomes (200+180)%360-180
		// = -160°.
		destCoord[0] = toDegrees(_lat2);
		destCoord[1] = toDegrees(_lon2);

		return destCoord;
	}

	/**
	 * Same computation as destination(), returned through the Waypoint setters instead of an
	 * array.
	 */
	public static Waypoint destinationWpt(double lat1, double lon1, double brng, double distance) {

		Waypoint destCoord = new Waypoint();

		double _lat1 = toRadians(lat1);
		double _lon1 = toRadians(lon1);
		double _brng = toRadians(brng);

		double _lat2 = asin(sin(_lat1) * cos(distancetoRadians(distance))
				+ cos(_lat1) * sin(distancetoRadians(distance)) * cos(_brng) );

		double _lon2 = _lon1 + atan2(sin(_brng) * sin(distancetoRadians(distance)) * cos(_lat1),
				cos(distancetoRadians(distance)) - sin(_lat1) * sin(_lat2));

		//Normalize lon to [-pi, +pi]
		_lon2 = ((_lon2 + PI) % (2*PI) + 2*PI) % (2*PI) - PI;

		// Same wrap as destination(): 200° is stored as -160°.
		destCoord.setLatitude(toDegrees(_lat2));
		destCoord.setLongitude(toDegrees(_lon2));

		return destCoord;
	}

	/**
	 *
	 * @param lat1 (degrees)
	 * @param lon1 (degrees)
	 * @param lat2 (degrees)
	 * @param lon2 (degrees)
	 * @param fraction (0=lat1/lon1, 1=lat2/lon2
	 * @param type (lat or lng)
	 * @return latitude or longitude of intermediate point P (%fraction of the total distance)
	 * f = fraction along great circle route (f=0 is A, f=1 is B)
	 * a = sin((1−f)⋅d)/sin d
	 * b = sin(f⋅d)/sin d

	 * x = a ⋅ cos lat1 ⋅ cos lon1 + b ⋅ cos lat2 ⋅ cos lon2
	 * y = a ⋅ cos lat1 ⋅ sin lon1 + b ⋅ cos lat2 ⋅ sin lon2
	 * z = a ⋅ sin lat1 + b ⋅ sin lat2
	 * lat = atan2(z, sqrt(x2 + y2))
	 * lon = atan2(y, x)
	 */
	public static double intermediate(double lat1, double lon1, double lat2, double lon2, double fraction, String type) {
		double _lat1 = toRadians(lat1);
		double _lon1 = toRadians(lon1);
		double _lat2 = toRadians(lat2);
		double _lon2 = toRadians(lon2);

		double d = 2 * asin(sqrt(pow(sin((_lat1-_lat2)/2),2)
				+ cos(_lat1) * cos(_lat2)* pow(sin((-_lon1+_lon2)/2),2)) );

		// Identical or antipodal endpoints make sin(d) zero, so a and b, and with them the result,
		// become NaN or infinite.
		double a = sin((1-fraction)*d) / sin(d);
		double b = sin(fraction * d) / sin(d);

		double x = a * cos(_lat1) * cos(_lon1) + b * cos(_lat2) * cos(_lon2);
		double y = a * cos(_lat1) * sin(_lon1) + b * cos(_lat2) * sin(_lon2);
		double z = a * sin(_lat1) + b * sin(_lat2);

		double _lat3 = atan2(z, sqrt(pow(x,2) + pow(y, 2)));
		double _lon3 = atan2(y, x);

		// type must be exactly "lat" or "lng" (case-sensitive). Any other string returns 0, and
		// null throws NullPointerException.
		if (type.equals("lat")) {
			return toDegrees(_lat3);
		}
		else if (type.equals("lng")) {
			return toDegrees(_lon3);
		}
		else { 
			return 0;
		}
	}

	/**
	 * 
	 * @param lat1 (degrees)
	 * @param lon1 (degrees)
	 * @param lat2 (degrees)
	 * @param lon2 (degrees)
	 * @param fraction (0=lat1/lon1, 1=lat2/lon2)
	 * @return latitude and longitue of interemdiate point (%fraction of the total distance)
	 */
	public static double[] intermediate(double lat1, double lon1, double lat2, double lon2, double fraction) {
		// Array form of the overload above, returning [lat, lng] in degrees. Fractions outside
		// 0..1 extrapolate along the same great circle.
		double[] intCoords = {0,0};

		double _lat1 = toRadians(lat1);
		double _lon1 = toRadians(lon1);
		double _lat2 = toRadians(lat2);
		double _lon2 = toRadians(lon2);

		double d = 2 * asin(sqrt(pow(sin((_lat1-_lat2)/2),2)
				+ cos(_lat1) * cos(_lat2)* pow(sin((-_lon1+_lon2)/2),2)) );

		double a = sin((1-fraction)*d) / sin(d);
		double b = sin(fraction * d) / sin(d);

		double x = a * cos(_lat1) * cos(_lon1) + b * cos(_lat2) * cos(_lon2);
		double y = a * cos(_lat1) * sin(_lon1) + b * cos(_lat2) * sin(_lon2);
		double z = a * sin(_lat1) + b * sin(_lat2);

		double _lat3 = atan2(z, sqrt(pow(x,2) + pow(y, 2)));
		double _lon3 = atan2(y, x);

		intCoords[0] = toDegrees(_lat3);
		intCoords[1] = toDegrees(_lon3);

		return intCoords;
	}

	/**
	 * 
	 * @param lat1
	 * @param lon1
	 * @param brng1 (bearing in degrees)
	 * @param lat2
	 * @param lon2
	 * @param brng2 (bearing in degrees)
	 * @return intersection point coordinates as [lat3, lon3]
	 */
	public static double[] radial_intersection(double lat1, double lon1, double brng1, double lat2, double lon2, double brng2) {
		// Every case without one forward crossing returns {0,0}: same or reciprocal bearings,
		// coincident start points, collinear radials and diverging radials. Callers cannot tell
		// that from a real crossing at 0°N 0°E.
		double[] point3Coord = {0,0};

		// Exact comparison on degrees. The reciprocal test assumes brng2 is in [0, 360); e.g. 90
		// and 270 match.
		if (brng1 == brng2 || brng1 == (brng2+180) % 360) {
			//If two radials are parallels or if they are confused, we exit and we return lat3 = 0, lon3 = 0
			return point3Coord;
		} else {

			double _lat1 = toRadians(lat1);
			double _lon1 = toRadians(lon1);
			double _brng1 = toRadians(brng1);
			double _lat2 = toRadians(lat2);
			double _lon2 = toRadians(lon2);
			double _brng2 = toRadians(brng2);

			double _lat3 = 0;
			double _lon3 = 0;

			double dLat = _lat2 - _lat1;
			double dLon = _lon2 - _lon1;
			double thetaA = 0;
			double thetaB = 0;
			double thetaC = 0;
			//Square of half chord length between the points
			double a = 0;
			//Angular distance in radians between the 2 points
			double d = 0;
			//Initial/final bearing between two points
			double brngA = 0;
			double brngB = 0;

			try {

				//Square of half chord length between the points
				a = sin(dLat/2) * sin(dLat/2) + cos(_lat1) * cos(_lat2) * sin(dLon/2) * sin(dLon/2);

				//Angular distance in radians between the 2 points
				d = 2 * asin(sqrt(a));

				// Identical start points leave no baseline, and the formulas below divide by
				// sin(d).
				if (d == 0) {
					return point3Coord;
				}

				//Initial/final bearing between two points
				brngA = acos((sin(_lat2) - sin(_lat1) * cos(d)) / (sin(d) * cos(_lat1)));
				// acos yields NaN when rounding pushes its argument past ±1; 0 takes the baseline
				// as due north.
				if(Double.isNaN(brngA)) {
					// protect against rounding
					brngA = 0;  
				}

				brngB = acos((sin(_lat1) - sin(_lat2) * cos(d)) / (sin(d) * cos(_lat2)));

				// Positive sin(Δlon) means point 2 lies east of point 1. The baseline bearing from
				// 1 then stays in 0..PI and the one from 2 back to 1 is mirrored to the west half;
				// otherwise the roles swap.
				if (sin(_lon2 - _lon1) > 0) {
					brngB = 2*PI - brngB;
				} else {
					brngA = 2*PI - brngA;
				}

				// Adding 3PI before % 2PI keeps the dividend positive for differences above -3PI,
				// so the angle lands in [-PI, PI). For example, a difference of 3PI/2 becomes
				// -PI/2.
				thetaA = (_brng1 - brngA + 3*PI) % (2*PI) - PI; // angle 2-1-3
				thetaB = (brngB - _brng2 + 3*PI) % (2*PI) - PI; // angle 1-2-3

				if (sin(thetaA) == 0 && sin(thetaB) == 0) {
					//infinite intersections
					return point3Coord;
				}

				//ambiguous intersection
				if (sin(thetaA) * sin(thetaB) < 0) {
					// Opposite signs put the two radials on opposite sides of the baseline, so the
					// great circles meet only behind one of the start points.
					return point3Coord;
				}

				// thetaC is the angle at the crossing, from the spherical law of cosines for
				// angles.
				thetaC = acos(-cos(thetaA) * cos(thetaB) + sin(thetaA) * sin(thetaB) * cos(d));

				//Angular distance from start point 1 to the intersection point
				double distFromP1 = atan2(sin(d) * sin(thetaA) * sin(thetaB), cos(thetaB) + cos(thetaA) * cos(thetaC));

				//Get the coordinates of intersection point 
				_lat3 = asin(sin(_lat1) * cos(distFromP1) + cos(_lat1) * sin(distFromP1) * cos(_brng1));
				_lon3 = _lon1 + atan2(sin(_brng1) * sin(distFromP1) * cos(_lat1), cos(distFromP1) - sin(_lat1) * sin(_lat3));

				point3Coord[0] = toDegrees(_lat3);
				// +540 keeps the dividend positive for longitudes above -540°; e.g. 190° gives
				// (730 % 360) - 180 = -170°.
				point3Coord[1]= (toDegrees(_lon3) + 540) % 360 - 180; // normalise to -180..+180°	 

				return point3Coord;

			} catch (Exception e) {
				// Any exception is logged and yields {0,0}, like the other no-result cases.
				Log.e(logTag, "" + e.getMessage());
				return point3Coord;
			}	
		}
	}

	/**
	 *  
	 * @param lat1 (degrees)
	 * @param lon1 (degrees)
	 * @param lat2 (degrees) 
	 * @param lon2 (degrees)
	 * @return LOXODROMIC INITIAL BEARING
	 */
	public static double loxo_bearing(double lat1, double lon1, double lat2, double lon2) {

		double _lat1 = toRadians(lat1);
		double _lon1 = toRadians(lon1);
		double _lat2 = toRadians(lat2);
		double _lon2 = toRadians(lon2);

		// Eastward and westward longitude spans, each in [0, 2PI). For example, lon1 170° and lon2
		// -170° give dLon = 20° east and dLon15 = 340° west.
		double dLon = (_lon2 - _lon1 + 2 * PI) % (2 * PI);
		double dLon15 = (_lon1 - _lon2 + 2 * PI) % (2 * PI);
		// Difference in Mercator-stretched latitude; toward ±90° the tan term grows without bound.
		double dPhi = log(tan(_lat2/2+PI/4)/tan(_lat1/2+PI/4));
		//Select shorter rhumb line

		double bearing = 0.0;
		// Picks the shorter way round; in the example above the 20° eastward span wins.
		if (dLon15 > dLon) {

			bearing = atan2(dLon, dPhi);
		} else {

			bearing = atan2(-dLon15, dPhi);

		}

		// Shifted into [0, 360).
		return toDegrees((bearing + 2 * PI) % (2 * PI));
	}

	/**
	 * 
	 * @param lat1 (degrees)
	 * @param lon1 (degrees)
	 * @param brng LOXODROMIC bearing (degrees)
	 * @param distance (nautical miles)
	 * @return Coordinates of destination point as array [lat2, lon2]
	 * 
	 * d/R = sqrt(delta lat² + (q·delta lon)²)
	 * delta lat = lat2 – lat1
	 * delta lon = lon2 – lon1
	 * q = delta lat/delta psi
	 * delta psi = ln(tan(lat2/2+pi/4) / tan(lat1/2+pi/4))
	 */

	public static double[] loxo_destination(double lat1, double lon1, double brng, double distance) {

		double[] destCoord = {0,0};
		// EPSILON is about 3.2e-8 rad. Below it the log ratio tends to 0/0, so q takes its limit
		// cos(lat1), the east-west case.
		double EPSILON = sqrt(1e-15);
		double _lat1 = toRadians(lat1);
		double _lon1 = toRadians(lon1);
		double _brng = toRadians(brng);
		double angularDist = distancetoRadians(distance);
		
		double _lat2 = _lat1 + angularDist * cos(_brng);

		// Returns {0,0}, which cannot be told apart from a real result at 0°N 0°E.
		if (abs(_lat2) > PI/2) {
			return destCoord;  // beyond the pole => no navigation possible with loxodrome
		}

		double w = abs(_lat2 - _lat1);
		double q = (w < EPSILON) ? cos(_lat1) : (_lat2-_lat1) / log(tan(_lat2/2+PI/4)/tan(_lat1/2+PI/4));
		// The longitude advance is the east-west distance divided by q: 60 NM due east at 60°N
		// moves 2° of longitude.
		double _lon2 = ((_lon1 + angularDist * sin(_brng)/q + PI) % (2*PI) + 2*PI) % (2*PI) - PI;  

		destCoord[0] = toDegrees(_lat2);
		destCoord[1] = toDegrees(_lon2);

		return destCoord;
	}	
	
	/**
	 *  LOXODROMIC DESTINATION WAYPOINT
	 * 
	 * @param lat1 (degrees)
	 * @param lon1 (degrees)
	 * @param brng LOXODROMIC bearing (degrees)
	 * @param distance (nautical miles)
	 * @return destination as waypoint object
	 * 
	 * d/R = sqrt(delta lat² + (q·delta lon)²)
	 * delta lat = lat2 – lat1
	 * delta lon = lon2 – lon1
	 * q = delta lat/delta psi
	 * delta psi = ln(tan(lat2/2+pi/4) / tan(lat1/2+pi/4))
	 */
	public static Waypoint loxo_destinationWpt(double lat1, double lon1, double brng, double distance) {
	
		// Waypoint version of loxo_destination; the pole case sets both coordinates to 0.
		double[] destCoord = {0,0};
		Waypoint destWpt = new Waypoint();
		double EPSILON = sqrt(1e-15);
		double _lat1 = toRadians(lat1);
		double _lon1 = toRadians(lon1);
		double _brng = toRadians(brng);
		double angularDist = distancetoRadians(distance);

		double _lat2 = _lat1 + angularDist * cos(_brng);  

		if (abs(_lat2) > PI/2) {
			destWpt.setLatitude(0.0);
			destWpt.setLongitude(0.0);
			return destWpt;  // beyond the pole => no navigation possible with loxodrome
		}

		double w = abs(_lat2 - _lat1);
		double q = (w < EPSILON) ? cos(_lat1) : (_lat2-_lat1) / log(tan(_lat2/2+PI/4)/tan(_lat1/2+PI/4));
		double _lon2 = ((_lon1 + angularDist * sin(_brng)/q + PI) % (2*PI) + 2*PI) % (2*PI) - PI;  

		destWpt.setLatitude(toDegrees(_lat2));
		destWpt.setLongitude(toDegrees(_lon2));

		return destWpt;
	}

	/**
	 * Bearing calculation using the method of plane sailing
	 * @param lat1
	 * @param lon1
	 * @param lat2
	 * @param lon2
	 * @return Bearing (degrees)
	 */
	public static double local_flat_bearing(double lat1, double lon1, double lat2, double lon2) {

		double _lat1 = toRadians(lat1);
		double _lon1 = toRadians(lon1);
		double _lat2 = toRadians(lat2);
		double _lon2 = toRadians(lon2);

		// Plane sailing: north and east legs in NM, with longitude shrunk by cos(lat1) at the
		// start latitude only, so it suits short legs.
		double dlat = (_lat2 - _lat1) * R;
		double dlon = cos(_lat1) * R * (_lon2 - _lon1);

		// The result lies in -180..180; westward courses come out negative, e.g. due west gives
		// -90.
		return toDegrees(atan2(dlon, dlat) % (2 * PI));
	}

	/**
	 * Plane sailing to estimate distances
	 * @param lat1 (degrees)
	 * @param lon1 (degrees)
	 * @param lat2 (degrees)
	 * @param lon2 (degrees)
	 * @return Distance in nm 
	 */
	public static double local_flat_distance(double lat1, double lon1, double lat2, double lon2) {

		double _lat1 = toRadians(lat1);
		double _lon1 = toRadians(lon1);
		double _lat2 = toRadians(lat2);
		double _lon2 = toRadians(lon2);

		double delta_lon = _lon2 - _lon1;
		// At 60°N one degree of longitude is 60 × 0.5 = 30 NM.
		double dlon = R * cos(_lat1) * delta_lon;
		double dlat = (_lat2 - _lat1) * R;

		return sqrt(dlat * dlat + dlon * dlon);
	}

	/**
	 * @param lat1 (degrees)
	 * @param lon1 (degrees)
	 * @param brng (degrees)
	 * @param distance (nautical miles)
	 * @return destination coordinates LAT2/LON2
	 * 
	 * Destination point given distance and bearing from start point
	 * Plane sailing to avoid trigonometry…
	 */

	public static double[] local_flat_destination(double lat1, double lon1, double brng, double distance) {

		double[] destCoord = {0,0};

		double _lat1 = toRadians(lat1);
		double _lon1 = toRadians(lon1);
		double _brng = toRadians(brng);

		// distance / R is the angular step; 60 NM due north adds 1° of latitude.
		double _lat2 = _lat1 + distance * cos(_brng) / R;

		if (cos(_lat1) == 0) {
			return destCoord; //no navigation possible 
		}

		// The longitude step grows as 1/cos(lat1): 60 NM east at 60°N adds 2°.
		double _lon2 = _lon1 + distance * sin(_brng) / (cos(_lat1) * R);  //may exceed ±180°

		destCoord[0] = toDegrees(_lat2);
		destCoord[1] = toDegrees(_lon2);

		return destCoord;
	}

	/**
	 * Computes intersection of 2 rhumb lines using Local Flat Earth model
	 * 
	 * @param lat1 (degrees)
	 * @param lon1 (degrees)
	 * @param brng1 (degrees)
	 * @param lat2 (degrees)
	 * @param lon2 (degrees)
	 * @param brng2 (degrees)
	 * @return Array with lat3/lon3 coordinates of intersection
	 */
	
	public static double[] local_flat_intersection(double lat1, double lon1, double brng1, double lat2, double lon2, double brng2) {

		double[] point3Coord = {0,0};

		if (brng1 == brng2 || brng1 == (brng2+180) % 360) {
			//If two radials are parallels or if they are confused, we exit and we return lat3 = 0, lon3 = 0
			return point3Coord;
		} else {

			double _lat1 = toRadians(lat1);
			double _lon1 = toRadians(lon1);
			double _brng1 = toRadians(brng1);
			double _lat2 = toRadians(lat2);
			double _lon2 = toRadians(lon2);
			double _brng2 = toRadians(brng2);

			double dLon = _lon2 - _lon1;

			double dst13;

			try { 

				//Distance from point 2 to the intersection point
				dst13 = (dLon - sin(_brng1) * (_lat2 - _lat1) / (cos(_lat1) * cos(_brng1))) / ( cos(_brng2) * sin(_brng1)/ (cos(_lat1) * R * cos(_brng1)) - sin(_brng2) / (cos(_lat2) * R));

			} catch (Exception e) {
				Log.e(logTag, "" + e.getMessage());
				return point3Coord;
			}	

			return local_flat_destination(lat2, lon2, brng2, dst13);	

		}
	}


	
	
	/*
	 * Conversions between Degrees/Minutes/Decimals <==> Decimal degrees
	 */
	

	/**
	 * Converts a string in DegMin.mmm format to decimal degrees format.
	 * Format used for data storage.
	 * Checks for consistency of string format.
	 * @param coord 89°09.123'N
	 * @return
	 */
	public static double convertLatitudeDegMinToDecimal (String coord) {

		//Prevents crash if coord = "" (empty String)
		if (coord.length() == 0) {
			// Empty input returns 0.00001 and a non-matching string returns 0.0001, two distinct
			// values. A null coord throws NullPointerException.
			return 0.00001;
		}

		// Accepted shape: two degree digits 00..90, two minute digits, exactly three decimals,
		// then N or S.
		Pattern p = Pattern.compile("([0-8][0-9]|[9][0])°[0-9][0-9]\\.[0-9][0-9][0-9]'[NS]");

		// Splitting on ° and ' gives three parts: "89°09.123'N" becomes 89, 09.123, N, i.e. 89 +
		// 9.123/60 = 89.15205.
		if (p.matcher(coord).matches()) {
			//Chunk the coordinate in chars
			String[] coord_parts = coord.split("[°']");

			//In WGS84, North is positive, South is negative and East is positive, West is negative
			if (coord_parts[2].equals("N")) {
				//Convert into decimal value
				return Double.parseDouble(coord_parts[0]) + Double.parseDouble(coord_parts[1]) / 60;
			} else {
				//For south latitude, the result is negative
				return (Double.parseDouble(coord_parts[0]) + Double.parseDouble(coord_parts[1]) / 60) * -1;
			}
		} else {
			//No match pattern
			return 0.0001;
		}
	}

	/**
	 * Converts a string in DegMin.mmm format to decimal degrees format.
	 * Format used for data storage.
	 * Checks for consistency of string format.
	 * Deals only with [0 180] or [-180, 0]
	 * @param coord 000°09.123'E
	 * @return
	 */
	public static double convertLongitudeDegMinToDecimal (String coord) {

		//Prevents crash if coord = "" (empty String)
		if (coord.length() == 0) {
			return 0.00001;
		}

		// Degrees 000..180 in three digits, minutes 00..59, three decimals, then E or W.
		Pattern p = Pattern.compile("([0][0-9][0-9]|[1][0-7][0-9]|[1][8][0])°[0-5][0-9]\\.[0-9][0-9][0-9]'[EW]");

		if (p.matcher(coord).matches()) {
			//Chunk the coordinate in chars
			String[] coord_parts = coord.split("[°']");

			//In WGS84, North is positive, South is negative and East is positive, West is negative
			if (coord_parts[2].equals("E")) {
				//Convert into decimal value
				return Double.parseDouble(coord_parts[0]) + Double.parseDouble(coord_parts[1]) / 60;
			} else {
				//For west longitude, the result is negative
				return (Double.parseDouble(coord_parts[0]) + Double.parseDouble(coord_parts[1]) / 60) * -1;
			}
		} else {
			//No match pattern
			return 0.0001;
		}
	}

	/**
	 * Converts from integer format (maps displays) to coordinates format DD/MM.mmm
	 * E6 format, so 2 digits for latitude
	 * @param microdeg latitude x 1E6 (for use with integer coordinates in maps displays)
	 * @return String in DD°MM.MMM'X format
	 */
	public static String convertLatitudeE6toDegMin (int microdeg) {

		// microdeg is degrees × 1e6, e.g. 48500000 gives 48°30.000'N. Integer division truncates
		// toward zero, so the sign is dropped with abs and restored by the N/S letter.
		String texte_latitude = "";
		//E6 format, so 2 digits for latitude
		int latitude_int = microdeg / 1000000;

		if(Math.abs(latitude_int) < 10) {
			texte_latitude += "0" + String.valueOf(Math.abs(latitude_int));
		} else {
			texte_latitude += String.valueOf(Math.abs(latitude_int));
		}
		//Keep only last six digits of the result and add "000" and finally cut after third decimals
		if ( (((Math.abs(microdeg) - ((Math.abs(microdeg) / 1000000) * 1000000)) * 60.0) / 1000000.0) < 10) {
			//Add 1 zero in front of minutes		
			texte_latitude += "°" + ("0" + String.valueOf(
					((Math.abs(microdeg) - ((Math.abs(microdeg) / 1000000) * 1000000)) * 60.0) / 1000000.0) + "000").substring(0, 6);
		} else {
			// Minutes are the leftover microdegrees × 60 / 1e6. Appending "000" and cutting to six
			// characters truncates rather than rounds: 30.0 becomes "30.0000", then "30.000".
			String tempo = String.valueOf(((Math.abs(microdeg) - ((Math.abs(microdeg) / 1000000) * 1000000)) * 60.0) / 1000000.0 + "000");
			texte_latitude += "°" + tempo.substring(0, 6);
		}

		// Zero counts as North.
		if (microdeg >= 0) {
			texte_latitude += "'N";
		} else {
			texte_latitude += "'S";
		}

		//Check consistency using pattern match
		Pattern p = Pattern.compile("([0-8][0-9]|[9][0])°[0-9][0-9]\\.[0-9][0-9][0-9]'[NS]");

		if (p.matcher(texte_latitude).matches()) {
			return texte_latitude;
		} else {
			// A string that fails the pattern is replaced by this fixed value rather than
			// reported.
			return "00°00.001'N";
		}
	}

	/**
	 * Converts from integer format (maps displays) to coordinates format DD/MM.mmm
	 * E6 format, so 3 digits for longitude
	 * @param microdeg longitude x 1E6 (for use with integer coordinates in maps displays)
	 * @return String in DDD°MM.MMM'X format
	 */
	public static String convertLongitudeE6toDegMin (int microdeg) {
	
		String texte_longitude = "";
	
		// Wraps one turn only: 190000000 becomes -170000000 (170°W).
		if (microdeg > 180000000) {
			microdeg = microdeg - 360000000;
		}
		if (microdeg < -180000000) {
			microdeg = microdeg + 360000000;
		}
	
		//Récupérer la partie entière du degré
		int latitude_int = microdeg / 1000000;
		//Whole degrees in E6 format
		final int wholeDegrees = latitude_int * 1000000;
	
		//E6 format, so 3 digits for longitude
		//The latitude_int integer can have negative values, so we swallow the sign with absolute value
		latitude_int = Math.abs(latitude_int);
		//Always will be a 3-digits integer
		final String tempo = "00" + latitude_int;
		//tempo has now a length of latitude_int.size + 2
		final int length = tempo.length();
		// Keeps the last three characters: "00"+5 gives "005", and "00"+170 gives "00170", then
		// "170".
		final String resultat = tempo.substring(length - 3, length);
		texte_longitude += resultat;
	
		//Keep only last six digits of the result and add "000" and finally cut after third decimals
		if ((((Math.abs(microdeg) - (Math.abs(wholeDegrees))) * 60.0) / 1000000.0) < 10) {
			//Add 1 zero in front of minutes		
			texte_longitude += "°" + ("0" + String.valueOf(((Math.abs(microdeg) - (Math.abs(wholeDegrees))) * 60.0) / 1000000.0) + "000").substring(0, 6);
		} else {
			final String resultat1 = String.valueOf(((Math.abs(microdeg) - (Math.abs(wholeDegrees))) * 60.0) / 1000000.0 + "000");
			texte_longitude += "°" + resultat1.substring(0, 6);
		}
	
		if (microdeg >= 0) {
			texte_longitude += "'E";
		} else {
			texte_longitude += "'W";
		}
	
		//Check now for the consistency of the result using a Pattern match
		final Pattern p = Pattern.compile("([0][0-9][0-9]|[1][0-7][0-9]|[1][8][0])°[0-5][0-9]\\.[0-9][0-9][0-9]'[EW]");
	
		if (p.matcher(texte_longitude).matches()) {
			return texte_longitude;
		} else {
			return "000°00.001'E";
		}
	
	}
	/**
	 * Converts from decimal format to coordinates format DD°MM.MMM'X
	 * 2 digits
	 * @param coordinate (decimal format)
	 * @return Formatted string
	 */
	public static String convertLatitudeDectoDegMin (double coordinate) {

		String texte_latitude = "";
		//2 digits for latitude
		if(Math.abs(coordinate) < 10) {
			texte_latitude += "0" + String.valueOf((int)Math.floor(Math.abs(coordinate)));
		} else {
			texte_latitude += String.valueOf((int)Math.floor(Math.abs(coordinate)));
		}

		// Minutes come from the fractional part, padded to two digits and truncated to three
		// decimals: 5.5 gives "05°30.000'N".
		if ((Math.abs(coordinate) - Math.floor(Math.abs(coordinate)))*60 < 10) {
			//Add 1 zero in front of minutes		
			texte_latitude += "°" + ("0" + String.valueOf( (Math.abs(coordinate) - Math.floor(Math.abs(coordinate)))*60) + "000").substring(0, 6);
		} else {
			texte_latitude += "°" + String.valueOf((Math.abs(coordinate) - Math.floor(Math.abs(coordinate)))*60 + "000").substring(0, 6);
		} 				

		if (coordinate >= 0) {
			texte_latitude += "'N";
		} else {
			texte_latitude += "'S";
		}

		Pattern p = Pattern.compile("([0-8][0-9]|[9][0])°[0-9][0-9]\\.[0-9][0-9][0-9]'[NS]");

		if (p.matcher(texte_latitude).matches()) {
			return texte_latitude;
		} else {
			return "00°00.001'N";
		}
	}

	/**
	 * Converts from decimal format to coordinates format DDD°MM.MMM'X
	 * 3 digits
	 * @param coordinate (decimal format)
	 * @return Formatted string
	 */
	public static String convertLongitudeDectoDegMin (double coordinate) {

		String texte_longitude = "";

		// One wrap only: 190 becomes -170.
		if (coordinate > 180) {
			coordinate-=360;
		}
		if (coordinate < -180) {
			coordinate+=360;
		}

		//Always will be a 3-digit integer
		String tempo = "00" + (int)Math.floor(Math.abs(coordinate));
		int length = tempo.length();
		String resultat = tempo.substring(length-3, length);
		texte_longitude += resultat;

		if ((Math.abs(coordinate) - Math.floor(Math.abs(coordinate)))*60 < 10) {
			//Add 1 zero in front of minutes		
			texte_longitude += "°" + ("0" + String.valueOf( (Math.abs(coordinate) - Math.floor(Math.abs(coordinate)))*60) + "000").substring(0, 6);
		} else {
			texte_longitude += "°" + String.valueOf((Math.abs(coordinate) - Math.floor(Math.abs(coordinate)))*60 + "000").substring(0, 6);
		} 				

		if (coordinate >= 0) {
			texte_longitude += "'E";
		} else {
			texte_longitude += "'W";
		}

		Pattern p = Pattern.compile("([0][0-9][0-9]|[1][0-7][0-9]|[1][8][0])°[0-5][0-9]\\.[0-9][0-9][0-9]'[EW]");

		if (p.matcher(texte_longitude).matches()) {
			return texte_longitude;
		} else {
			return "000°00.001'E";
		}
	}

	/**
	 * Converts from decimal format to coordinates format DD/MM/SS
	 * 2 digits for latitude
	 * @param coordinate (decimal format)
	 * @return String in DD°MM'SS"X format
	 */
	//Ex: 14.880832 -->	14°52'51"N
	public static String convertLatitudeDectoDegMinSec (double coordinate) {
		String texte_latitude = "";
		Double degré = Math.floor(Math.abs(coordinate));
		String strDeg;
		if (degré < 10) {
			strDeg = "0" + String.valueOf((int)Math.floor(Math.abs(coordinate)));
		} else {
			strDeg = String.valueOf((int)Math.floor(Math.abs(coordinate)));
		}

		Double minutes = Math.floor((Math.abs(coordinate) - degré )*60);
		String strMin;
		// minutes is a Double, so its text ends in ".0": "0"+5.0 gives "05.0", cut to "05", and
		// 52.0 gives "52".
		if (minutes < 10) {
			//Add 1 zero in front of minutes		
			strMin = ("0" + minutes).substring(0, 2);
		} else {
			strMin = String.valueOf(minutes).substring(0, 2);
		}

		//0.0051 s added to absorb rounding errors before taking the integer part
		Double secondes = Math.floor(((Math.abs(coordinate) - degré)*60 - minutes) * 60 + 0.0051);
		// For 14.880832 the seconds come to 50.9952 before the 0.0051 nudge, which lifts them to
		// 51 and prints 14°52'51"N.
		String strSec;
		if (secondes < 10) {
			strSec = ("0" + secondes).substring(0, 2);
		} else {
			strSec = String.valueOf(secondes).substring(0, 2);
		}

		//Ajustement manuel des erreurs d'arrondi puisque les secondes et minutes sont entières donc inférieures à 60		
		//Erreur d'arrondi : hypothèse 60 secondes
		if (secondes == 60) {
			// Carries 60 s into the minutes. It runs before the minutes check so that a carry
			// reaching 60 minutes also rolls into the degrees.
			strSec = "00";
			minutes = minutes + 1;
			if (minutes < 10) {
				strMin = ("0" + minutes).substring(0, 2);
			} else {
				strMin = String.valueOf(minutes).substring(0, 2);
			}
		}
		//Erreur d'arrondi : hypothèse 60 minutes	
		if (minutes == 60) {
			// Carries 60 minutes into the degrees, e.g. 14°59'60" ends as 15°00'00".
			strMin = "00";
			if ((degré + 1) < 10) {
				//Add 1 zero in front of ° number		
				strDeg = "0" + String.valueOf((int)(degré + 1));
			} else {
				strDeg = String.valueOf((int)(degré + 1));
			}
		}

		if (coordinate >= 0) {
			texte_latitude = strDeg + "°" + strMin + "'" + strSec + "\"N";
		} else {
			texte_latitude = strDeg + "°" + strMin + "'" + strSec + "\"S";
		}

		Pattern p = Pattern.compile("([0-8][0-9]|[9][0])°[0-5][0-9]'[0-5][0-9]\"[NS]");

		if (p.matcher(texte_latitude).matches()) {
			return texte_latitude;
		} else {
			return "00°00'01\"N";
		}
	}

	/**
	 * Converts from decimal format to coordinates format DDD/MM/SS
	 * 3 digits for longitude
	 * @param coordinate (decimal format)
	 * @return String in DDD°MM'SS"X format
	 */
	public static String convertLongitudeDectoDegMinSec (double coordinate) {

		String texte_longitude = "";

		if (coordinate > 180) {
			coordinate-=360;
		}
		if (coordinate < -180) {
			coordinate+=360;
		}
		Double degré = Math.floor(Math.abs(coordinate));

		//Always will be a 3-digit integer
		String tempo = "00" + (int)Math.floor(Math.abs(coordinate));
		int length = tempo.length();
		String resultat = tempo.substring(length-3, length);
		texte_longitude += resultat;

		Double minutes = Math.floor((Math.abs(coordinate) - degré )*60);

		if ((Math.abs(coordinate) - Math.floor(Math.abs(coordinate)))*60 < 10) {
			//Add 1 zero in front of minutes		
			tempo = ("0" + minutes );
			resultat = tempo.substring(0, 2);	
			texte_longitude += "°" + resultat;
		} else {
			tempo = (minutes  + "");
			resultat = tempo.substring(0, 2);	
			texte_longitude += "°" + resultat;
		} 

		//0.0051 s added to absorb rounding errors before taking the integer part
		Double secondes = Math.floor(((Math.abs(coordinate) - degré)*60 - minutes) * 60 + 0.0051);

		if (secondes < 10) {
			tempo = ("0" + secondes);
			resultat = tempo.substring(0, 2);	
			texte_longitude += "'" + resultat;
		} else {
			tempo = (secondes + "");
			resultat = tempo.substring(0, 2);	
			texte_longitude += "'" + resultat;
		} 

		if (coordinate >= 0) {
			texte_longitude += "\"E";
		} else {
			texte_longitude += "\"W";
		}

		Pattern p = Pattern.compile("([0][0-9][0-9]|[1][0-7][0-9]|[1][8][0])°[0-5][0-9]'[0-5][0-9]\"[EW]");

		if (p.matcher(texte_longitude).matches()) {
			return texte_longitude;
		} else {
			return "000°00'01\"E";
		}
	}

	/**
	 * Converts from decimal format to decimal degrees string with 3 decimals
	 * @param coordinate (decimal format)
	 * @return String in DD.DDD°X format
	 */
	public static String convertLatitudeDectoDec (double coordinate) {
		//Format = 14.970°N
		if (coordinate >= 0) {
			// %1$,.3f follows the default Locale, so the decimal mark may be a comma, e.g.
			// "14,970°N".
			return (String.format ("%1$,.3f", Math.abs(coordinate)) + "°N");
		} else {
			return (String.format ("%1$,.3f",Math.abs(coordinate)) + "°S");
		}
	}

	public static String convertLongitudeDectoDec (double coordinate) {
		//Format = 14.970°E
		if (coordinate >= 0) {
			return (String.format ("%1$,.3f",Math.abs(coordinate)) + "°E");
		} else {
			return (String.format ("%1$,.3f",Math.abs(coordinate)) + "°W");
		}
	}

	/**
	 * Retrieves degrees part in decimal format
	 * @param coordinate (decimal : 14.970 or -14.970)
	 * @return 000 to 090 (latitude)
	 * @return 000 to 180 (longitude)
	 */
	public static int getCoordDecDeg (double coordinate) {
		return (int) Math.floor(Math.abs(coordinate));
	}

	/**
	 * Retrieves minutes part in decimal format
	 * @param coordinate (decimal : 14.970 or -14.970)
	 * @return 000 to 059
	 */
	public static int getCoordDecMin(double coordinate) {
		// Whole minutes, truncated: 14.970 gives 58 (0.970 × 60 = 58.2).
		return (int) ((Math.abs(coordinate) - Math.floor(Math.abs(coordinate)))*60);
	}

	/**
	 * Retrieves thousandths of minutes
	 * @param coordinate (decimal : 14.970 or -14.970)
	 * @return 000 to 999
	 */
	public static int getCoordDecMinDec(double coordinate) {
		// Thousandths of the minute, truncated: 14.970 gives about 200, and a product just under
		// an integer loses one.
		return (int) (((Math.abs(coordinate) - Math.floor(Math.abs(coordinate)))*60 - 
				(int) ((Math.abs(coordinate) - Math.floor(Math.abs(coordinate)))*60)) * 1000);
	}

	/**
	 * Retrieves thousandths of minutes as string with leading zeroes
	 * @param coordinate (decimal : 14.970 or -14.970)
	 * @return 000 to 999
	 */
	public static String getStrCoordDecMinDec(double coordinate) {
		String strResult = null;
		int intResult = (int) (((Math.abs(coordinate) - Math.floor(Math.abs(coordinate)))*60 - 
				(int) ((Math.abs(coordinate) - Math.floor(Math.abs(coordinate)))*60)) * 1000);

		// Pads to three digits: 7 gives "007", 42 gives "042".
		if (intResult < 10) {
			strResult = "00" + Integer.toString(intResult);
		} else if (intResult < 100) {
			strResult = "0" + Integer.toString(intResult);
		} else {
			strResult = Integer.toString(intResult);
		}

		return strResult;
	}

	/**
	 * Retrieves seconds part
	 * @param coordinate (decimal : 14.970 or -14.970)
	 * @return 00 to 59
	 */
	public static int getCoordDecSec(double coordinate) {
		// Whole seconds of the fractional minute: 14.970 gives 0.2 min × 60 = 12 s, with the same
		// truncation.
		return (int) Math.floor(((Math.abs(coordinate) - Math.floor(Math.abs(coordinate)))*60 - 
				(int) ((Math.abs(coordinate) - Math.floor(Math.abs(coordinate)))*60)) * 60);
	}

	/**
	 * Retrieves thousandths of degrees 
	 * @param coordinate (decimal : 34.990 or -14.970)
	 * @return 000 to 999
	 */
	public static int getCoordDecDec(double coordinate) {
		// For 34.990 this gives about 990; a negative input uses its absolute fraction and rounds,
		// so -14.970 gives 970.
		if (coordinate >= 0) {
			return (int) ((coordinate *1000) - Math.floor(coordinate) * 1000);
		} else {
			return (int) (Math.round(((-coordinate % 1) * 1000.0)));
		}
	}

	/**
	 * @param degrees
	 * @param minutes
	 * @param thousandths thousandths of minutes
	 * @param hemisphere N or S
	 * @return latitude in decimal degrees
	 */
	public static double convertLatitudeDegMinToDecimal(int degrees, int minutes, int thousandths, String hemisphere) {
		// Example: 14, 58, 200 gives 14 + 0.96667 + 0.00333 = 14.970. Only "S", in any case,
		// negates; a null hemisphere throws.
		double result = degrees + minutes / 60.0 + thousandths / 60000.0;
		return hemisphere.equalsIgnoreCase("S") ? -result : result;
	}

	/**
	 * @param degrees
	 * @param minutes
	 * @param thousandths thousandths of minutes
	 * @param hemisphere E or W
	 * @return longitude in decimal degrees
	 */
	public static double convertLongitudeDegMinToDecimal(int degrees, int minutes, int thousandths, String hemisphere) {
		// Only "W", in any case, negates.
		double result = degrees + minutes / 60.0 + thousandths / 60000.0;
		return hemisphere.equalsIgnoreCase("W") ? -result : result;
	}

	public static double convertLatitudeDegMinSecToDecimal(int degrees, int minutes, int seconds, String hemisphere) {
		// Seconds are divided by 3600: 14°52'51" gives 14.880833.
		double result = degrees + minutes / 60.0 + seconds / 3600.0;
		return hemisphere.equalsIgnoreCase("S") ? -result : result;
	}

	public static double convertLongitudeDegMinSecToDecimal(int degrees, int minutes, int seconds, String hemisphere) {
		double result = degrees + minutes / 60.0 + seconds / 3600.0;
		return hemisphere.equalsIgnoreCase("W") ? -result : result;
	}

	/**
	 * @param degrees
	 * @param thousandths thousandths of degrees
	 * @param hemisphere N or S
	 * @return latitude in decimal degrees
	 */
	public static double convertLatitudeDegDecimalToDecimal(int degrees, int thousandths, String hemisphere) {
		// Thousandths are divided by 1000: 14 and 970 give 14.970.
		double result = degrees + thousandths / 1000.0;
		return hemisphere.equalsIgnoreCase("S") ? -result : result;
	}

	public static double convertLongitudeDegDecimalToDecimal(int degrees, int thousandths, String hemisphere) {
		double result = degrees + thousandths / 1000.0;
		return hemisphere.equalsIgnoreCase("W") ? -result : result;
	}

	/**
	 * Add or subtract one speed vector to another (SOG or STW vectors)
	 * 
	 * @param speed1 (kts)
	 * @param direction1 (degrees from true North)
	 * @param speed2 (kts)
	 * @param direction2 (degrees from true North)
	 * @return new speed (kts)
	 */
	public static double addSpeeds(double speed1, double direction1, double speed2, double direction2) {
		// East (x) and north (y) components. To subtract a vector, pass its direction plus 180°.
		// Example: 5 kn at 0° plus 5 kn at 90° gives 7.07 kn.
		double x1 = sin(toRadians(direction1)) * speed1;
		double x2 = sin(toRadians(direction2)) * speed2;
		double y1 = speed1 * cos(toRadians(direction1));
		double y2 = speed2 * cos(toRadians(direction2));
		double x = x1+x2;
		double y = y1+y2;
		double speed = sqrt((x*x)+(y*y));
		return speed;
	}

	/**
	 * Add or subtract one speed vector to another (SOG or STW vectors)
	 * 
	 * @param speed1
	 * @param direction1 (degrees from true North)
	 * @param speed2
	 * @param direction2 (degrees from true North)
	 * @return direction (degrees)
	 */
	public static double addDirections(double speed1, double direction1, double speed2, double direction2) {
		double direction;
		double x1 = sin(toRadians(direction1)) * speed1;
		double x2 = sin(toRadians(direction2)) * speed2;
		double y1 = speed1 * cos(toRadians(direction1));
		double y2 = speed2 * cos(toRadians(direction2));
		double x = x1+x2;
		double y = y1+y2;

		// Quadrant choice over atan(x/y) gives 0..360. y = 0 with x > 0 uses atan(+∞) = 90°; both
		// components zero reach this branch, where 0/0 makes the result NaN.
		if (x >= 0 && y >= 0){
			direction = ( atan(x/y) * 180 / PI ) ;
		} else if (x >= 0 && y < 0){
			direction = ( atan(x/y) * 180 / PI + 180);
		} else if (x <= 0 && y < 0){
			direction = ( atan(x/y) * 180 / PI + 180);
		} else if (x <= 0 && y >= 0){
			direction = ( atan(x/y) * 180 / PI + 360);
		} else {
			direction = 0;
		}
		return direction;
	}


	public static double getAngle2Directions(double dir1, double dir2) {
		// Smallest angle between two directions given in 0..360: 350° and 10° give 20°.
		double angle = Math.abs(dir1 - dir2);

		if (angle <= 180) {
			return angle; 
		} else {
			return 360 - angle;
		}	
	}

	public static double calcVelocityTowardsWaypoint(double sog, double cog, double waypointBearing) {
		// Velocity made good toward the waypoint: 6 kn at 60° off the bearing gives 3 kn. cos is
		// even, so abs changes nothing.
		double a = Math.abs(cog - waypointBearing);
		//Fix angle > 360 for use with cosinus
		if (a >= 360d) {
			a = a -360d;
		}
		double result = sog * Math.cos(toRadians(a));
		return result;
	}

	/**
	 * 
	 * @param hdg heading or water speed direction (from North in degrees)
	 * @param sog SOG
	 * @param brg direction of the second vector (degrees, reversed by 180°)
	 * @param sow speed of the second vector
	 * @return double[] [sog, ctw (direction in degrees)]
	 */
	public static double[] calc_sog_ctw(double hdg, double sog, double brg, double sow) {

		double[] sog_ctw = {0,0};
		double new_sog = 0.0;
		double new_ctw = 0.0;
		// The second vector's direction is turned by 180°, as the parameter note says; 90 becomes
		// 270.
		brg = (brg + 180) % 360;
		double _hdg = toRadians(hdg);
		double _brg = toRadians(brg);
		double alpha = _brg - _hdg;
		double sowRatio = (sow / sog) * sin(alpha);

		// asin is defined only for |ratio| ≤ 1; beyond that the direction falls back to 0.
		if(Math.abs(sowRatio) > 1.0){
			new_ctw = 0.0;
		} else {
			new_ctw = _hdg + asin(sowRatio);
			if(new_ctw <0) {
				new_ctw += (2*PI);
			}
			if(new_ctw>(2*PI)) {
				new_ctw -= (2*PI);
			}

			new_ctw = toDegrees( new_ctw );
		}	

		new_sog = sog * sqrt(1 - pow(sowRatio, 2)) - (sow * cos(alpha));
		// A negative resulting speed is reported as 0 kn with direction 0.
		if(new_sog < 0) {
			new_sog = 0.0;
			new_ctw = 0.0;
		}
		sog_ctw[0] = new_sog;
		sog_ctw[1] = new_ctw;
		return sog_ctw;
	}

	/**
	 * 
	 * @param hdg heading or water speed direction (from North in degrees)
	 * @param sog SOG
	 * @param brg direction of the second vector (degrees, reversed by 180°)
	 * @param sow speed of the second vector
	 * @return double[] [sog, cog (direction in degrees)]
	 */
	public static double[] calc_sog_cog(double hdg, double sog, double brg, double sow) {

		double[] sog_cog = {0,0};
		double new_sog = 0.0;
		double new_cog = 0.0;
		brg = (brg + 180) % 360;
		double _hdg = toRadians(hdg);
		double _brg = toRadians(brg);

		// Law of cosines on the two vectors.
		new_sog = sqrt(pow(sow, 2) + pow(sog,2) - 2 * sow * sog * cos(_hdg - _brg));
		new_cog = _hdg + atan2(sow * sin(_hdg-_brg), sog - sow * cos(_hdg-_brg));
		new_cog = toDegrees( new_cog % (2 * PI) );

		sog_cog[0] = new_sog;
		sog_cog[1] = new_cog;
		return sog_cog;
	}
	
	
	/**
	 * 
	 * @param sog SOG
	 * @param cog COG (degrees)
	 * @param stw speed through water
	 * @param hdg heading (degrees)
	 * @return double[] [current speed, current direction (degrees, rounded)]
	 */
	public static double[] calcCurrent(double sog, double cog, double stw, double hdg) {

		double[] sog_cog = {0,0};
		double new_sog = 0.0;
		double new_cog = 0.0;
		double _hdg = toRadians(hdg);
		double _cog = toRadians(cog);

		// Law of cosines on the ground and water vectors gives the current's speed.
		new_sog = sqrt(pow(stw, 2) + pow(sog,2) - 2 * stw * sog * cos(_cog - _hdg));
		new_cog = _cog + atan2(stw * sin(_cog - _hdg), sog - stw * cos(_cog - _hdg));
		new_cog = toDegrees( new_cog % (2 * PI) );
		if (new_sog > 0) {
			// The direction is turned by 180° and then rounded to whole degrees; zero current
			// reports direction 0.
			new_cog = (new_cog + 180) % 360;
		} else {
			new_cog = 0;
		}

		sog_cog[0] = new_sog;
		sog_cog[1] = Math.round(new_cog);
		return sog_cog;
	}


	/**
	 * 
	 * @param stw boat speed
	 * @param hdg heading (degrees)
	 * @param aws apparent wind speed
	 * @param awa apparent wind angle (degrees)
	 * @return [tws, twa, twa from 0 to 360, twd]
	 */
	public static double[] calcTrueWind(double stw, double hdg, double aws, double awa) {
		double tws = aws;
		//angle formed by the wind and the boat heading
		double twa = toRadians(awa);
		double _twa = 0.0;
		double twd = 0.0;
		double[] windStats = {0.0,0.0,0.0,0.0};

		if(stw != 0) {
			// The law of cosines removes the boat's own motion. Example: stw 5, aws 10, awa 90°
			// give tws √125 ≈ 11.18 and a true angle of acos(-50/111.8) ≈ 116.6°.
			double speed = sqrt(pow(stw, 2) + pow(tws, 2) - stw * 2 * tws * cos(twa));
			if(speed != 0) {
				double angle = acos( (pow(tws,2) - pow(speed, 2) - pow(stw,2)) / (2 * speed * stw) );
				// Apparent angles past 180° lie on the other side. The 0..360 form is mirrored to
				// 360 minus the angle, while windStats[1] keeps the 0..180 angle.
				if(twa > PI) {
					_twa = (2 * PI) - angle;
				} else {
					_twa = angle;
				}
				tws = speed;
				twa = angle;
			} else {
				tws = speed;
				twa = 0.0;
			}
		} else {		
			// With the boat stationary, true wind equals apparent wind; only the 0..360 form is
			// built.
			if(twa > PI) {
				_twa = (2 * PI) - twa;
			} else {
				_twa = twa;
			}
		}
		twa = toDegrees(twa);
		_twa = toDegrees(_twa);

		// True wind direction is heading plus angle, wrapped once by addDegrees.
		twd = addDegrees(hdg, _twa);
		windStats[0] = tws;
		windStats[1] = twa;
		windStats[2] = _twa;
		windStats[3] = twd;
		return windStats;

	}

	/**
	 * Checks whether segment AB and segment XY intersect. AB is
	 * represented by pair x1,y1 and x2,y2. XY is represented by pair x3,y3 and x4,y4.
	 * @param x1 end of line 1
	 * @param y1
	 * @param x2 end of line 1
	 * @param y2
	 * @param x3 end of line 2
	 * @param y3
	 * @param x4 end of line 2
	 * @param y4
	 * @return true if lines intersect and false if not or lines are overlap or colinear
	 *    
	 */
	public static boolean intersects(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {

		//A Max (x,y) point is less than A min, B min, etc. or more than A max, B min etc,
		//reject as no intersection
		if (java.lang.Math.max(x1,x2) < java.lang.Math.min(x3,x4)) {
			// Bounding-box rejection runs first: boxes that do not overlap cannot intersect, and
			// this skips the division below.
			return false;
		}

		if (java.lang.Math.min(x1,x2) > java.lang.Math.max(x3,x4)) {
			return false;
		}   

		if (java.lang.Math.max(y1,y2) < java.lang.Math.min(y3,y4)) {
			return false;
		}   

		if (java.lang.Math.min(y1,y2) > java.lang.Math.max(y3,y4)) {
			return false;
		}      

		double dx12 = x1 - x2;
		double dx34 = x3 - x4;
		double dy12 = y1 - y2;
		double dy34 = y3 - y4;

		double denominator = dy34  * dx12 - dy12 * dx34;

		//If lines are colinear and could be overlaping, all use same denominator, reject as no intersection
		if (denominator == 0) {
			// Parallel or collinear segments return false whether or not they overlap.
			return false;
		}

		//If an intersection exists, check to make sure it is bounded within the ends of A and B, 
		//otherwise we get the impact point along the projection of the vector
		double x = (dx34 * (x1*y2-y1*x2) - dx12 * (x3*y4-y3*x4)) / denominator;

		// x is the crossing's x coordinate on the infinite lines; it must lie within both
		// segments' x ranges.
		if (x < java.lang.Math.min(x1,x2)  || x > java.lang.Math.max(x1,x2)) {
			return false;
		}

		if (x < java.lang.Math.min(x3,x4)  || x > java.lang.Math.max(x3,x4)) {
			return false;
		}

		// On a segment of constant x, the crossing's y must lie within it too.
		double y = (dy34 * (x1*y2-y1*x2) - dy12 * (x3*y4-y3*x4)) / denominator;
		if ((x1 == x2 && (y < java.lang.Math.min(y1,y2) || y > java.lang.Math.max(y1,y2))) || (x3 == x4 && (y < java.lang.Math.min(y3,y4) || y > java.lang.Math.max(y3,y4)))) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * @param x boat X location
	 * @param y boat Y location
	 * @param x1 Fix Point X1
	 * @param y1 Fix Point Y1
	 * @param x2 Fix Point X2
	 * @param y2 Fix Point Y2
	 * @param ellipseSizePercent Percent size of the ellipse to the line, in decimal.
	 * @return true if point inside ellipse
	 */
	public static boolean isInsideEllipse(double x, double y, double x1, double y1, double x2, double y2, double ellipseSizePercent ){

		//Ellipse center
		double xC = (x2+x1)/2;
		double yC = (y2+y1)/2;

		//Rotation of the major axis
		double theta;
		// The major axis runs between the fix points. theta is its angle from the y axis: 0 when
		// they share x, ±PI/2 when they share y.
		if(x2 != x1) {
			theta = atan((x2-x1)/(y2-y1));
		} 
		else {
			theta = 0;
		}
		// The semi-major axis is half the fix-point distance and the semi-minor axis is that times
		// ellipseSizePercent; 10 units apart with 0.2 gives 5 and 1.
		double axisMajor = Math.pow(Math.pow((y2-y1),2)+Math.pow((x2-x1),2),0.5)/2;
		double axisMinorCalc = axisMajor*ellipseSizePercent;
		//Eccentricity, not used in the test below
		double eccentricityCalc = Math.pow((1-Math.pow(axisMinorCalc/axisMajor,2)),0.5);

		// Coincident fix points or a zero percent make a denominator zero, so the test is always
		// false.
		double dy = y - yC;
		double dx = x - xC;
		// point is inside the ellipse if the result is ≤ 1, allowing 1% for rounding errors
		return Math.pow(Math.cos(theta) * dy + Math.sin(theta) * dx, 2) / Math.pow(axisMajor, 2)
				+ Math.pow(dy * Math.sin(theta) - dx * Math.cos(theta), 2) / Math.pow(axisMinorCalc, 2) <= 1.01;

	}



	/*
	 * CONVERSIONS
	 */
	/**
	 * Converts Fathoms to Meters
	 * @param theFathoms
	 * @return
	 */
	public static double FathomsToMeters(double theFathoms) {
		// One fathom is 6 ft × 0.3048 m.
		return (theFathoms) * 1.8288;
	}

	/**
	 * Converts Feet to Fathoms (6 feet per fathom)
	 * @param theFeet
	 * @return
	 */
	public static double FeetToFathoms(double theFeet) {
		return theFeet / 6;
	}

	/**
	 * Converts Feet to Meters
	 * @param theFeet
	 * @return
	 */
	public static double FeetToMeters(double theFeet) {
		return (theFeet) * 0.3048;
	}

	/**
	 * 
	 * @param theDegreeValue
	 * @param additional
	 * @return
	 */
	public static double addDegrees(double theDegreeValue, double additional) {
		// Wraps only once, for sums within [-360, 720): 350 + 20 gives 10, and 10 - 30 gives 340.
		theDegreeValue += additional; 
		if( theDegreeValue >= 360 ){
			theDegreeValue = theDegreeValue - 360;
		}
		if(theDegreeValue < 0) {
			theDegreeValue = theDegreeValue + 360;
		}
		return theDegreeValue;
	}
	/**
	 * 
	 * @param theInput
	 * @return
	 */
	public static double degreesToDegrees(double theInput) {
		// One wrap only: -10 gives 350 and 370 gives 10. NaN reaches the last branch and is
		// returned unchanged.
		if (theInput < 0) {
			return (360 + theInput);
		} else if (theInput >=0 & theInput < 360) {
			return theInput;
		} else if (theInput >= 360) {
			return theInput - 360;
		} else {
			return theInput;
		}
	}

	/**
	 * 
	 * @param theDegreeValue angle in degrees
	 * @return
	 */
	public static double toRadians(double theDegreeValue) {
		// PI/180.
		double radians = theDegreeValue * 0.0174532925199432957692222;
		return radians;
	}

	/**
	 * 
	 * @param theInput distance in NM
	 * @return angle in radians
	 */
	public static double distancetoRadians(double theInput) {
		// PI/10800 rad per NM, one arc minute: 60 NM gives 0.01745 rad, or 1°.
		double theRadius = theInput * 0.0002908882086657216;
		return theRadius;
	}
	/**
	 * 
	 * @param theInput angle in radians
	 * @return distance in NM
	 */
	public static double distancetoNM(double theInput) {
		// 10800/PI NM per radian, the inverse of distancetoRadians.
		double theDegree = theInput * 3437.7467707849396;
		return theDegree;
	}
	/**
	 * 
	 * @param theInput angle in radians
	 * @return angle in degrees
	 */
	public static double toDegrees(double theInput) {
		// 180/PI.
		double degrees = theInput * 57.29577951308232;
		return degrees;
	}

	/**
	 * 
	 * @param theInput Nautical Miles
	 * @return Kilometers
	 */
	public static double nauticalMilesToKilometers(double theInput){
		return theInput * 1.852;
	}

	/**
	 * 
	 * @param theInput Meters
	 * @return Feet
	 */
	public static double metersToFeet(double theInput) {
		return theInput / 0.3048;
	}

	/**
	 * 
	 * @param theKPH knots
	 * @return km/h
	 */
	public static double knotsToKmh(double theKPH) {
		return theKPH * 1.852;
	}

	/**
	 * 
	 * @param theInput Meters
	 * @return Fathoms
	 */
	public static double metersToFathoms(double theInput) {
		return theInput / 1.8288;
	}

	/**
	 * 
	 * @param theInput Meters
	 * @return Nautical Miles
	 */
	public static double metersToNauticalMiles(double theInput) {
		return theInput / 1852;
	}

	/**
	 * 
	 * @param theInput knots
	 * @return meters per second
	 */
	public static double knotsToMetersPerSec(double theInput){
		// 1 kn = 1852 m / 3600 s ≈ 0.514 m/s.
		return (theInput / 3600*1852);
	}

	/**
	 * 
	 * @param speed meters per second
	 * @return
	 */
	public static double metersPerSecondToKnots(double speed) {
		return  speed * 3600 / 1852;
	}

	/**
	 * Convert to statute miles
	 * @param theInput Nautical miles
	 * @return
	 */
	public static double nauticalMilesToMiles(double theInput){
		// Roughly 1852 / 1609.344 statute miles per nautical mile.
		return theInput * 1.1508;
	}

	/**
	 * 
	 * @param theInput Nautical Miles
	 * @return Meters
	 */
	public static double nauticalMilesToMeters(double theInput){
		return theInput * 1852;
	}
}
