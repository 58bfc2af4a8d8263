package com.valtarel.paid;

import android.util.Log;

import com.valtarel.weather_routing.RoutingPoint;
import com.valtarel.weather_routing.RoutingRun;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import unnamed.ZonePoint;
import unnamed.ZonePolygon;

/**
 * All checks read and write these static fields, including the currentZone and currentPolygon
 * scratch, so only one check may run at a time. noGoZones is set by CheckIfNoGoZoneFast.
 */
public class NoGoZoneCheck {
	static NoGoZone currentZone;
	static ZonePolygon currentPolygon;
	static ArrayList<NoGoZone> noGoZones;
	private static final String logTag = NoGoZoneCheck.class.getSimpleName();
	private static Logger logger = Logger.getLogger(NoGoZoneCheck.class);
	
	/**
	 * Checks if point is in NoGo Zone
	 * @param lat
	 * @param lng
	 * @return true if the point is outside all zones
	 */
	public static Boolean checkNoGo(double lat, double lng) {
		DecimalFormat df_lat_lng = new DecimalFormat("########.00");
		// With no zones loaded, every point counts as outside.
		if (noGoZones == null) {
			return true;
		}
		
		int zone_count = noGoZones.size();
		int polygon_count;
		int point_count;
	
		int i,j;
		Boolean inZone = false;
		// A hit in any polygon of any zone marks the point as inside. The loops still run to the
		// end, and a later miss never clears the flag.
		for (i = 0; i < zone_count; i++) {
			currentZone = noGoZones.get(i);
			polygon_count = currentZone.getNumberOfPolygons();
			for (j = 0; j < polygon_count; j++){
				try {
					// The bounding box test is inclusive, so a point on the box edge gets the full
					// test.
					currentPolygon = currentZone.getPolygons().get(j);
					
					// #1 check for point outside of currentPolygon zone check to reduce expensive high-latency floating point math
					if (lng < currentPolygon.getMinLongitude() || lng > currentPolygon.getMaxLongitude() || lat < currentPolygon.getMinLatitude() || lat > currentPolygon.getMaxLatitude()) {
						// outside the bounding box, nothing to check
					} else {
						// inside the bounding box, run the point-in-polygon test
				        point_count = currentPolygon.getPointCount();
				        int k;
				        // Ray casting: l trails k as the previous vertex and starts at the last
				        // one, so the closing edge is tested. Each edge crossing the point's
				        // latitude east of it toggles the flag, and an odd count means inside.
				        // Example: square 0..10 with point (5,5) has only the lng 10 edge east of
				        // it, giving one toggle, so the point is inside. The latitude inequality
				        // runs first, so the division never sees equal latitudes.
				        int l = point_count - 1;
				        boolean oddNodes = false;
				        for (k = 0; k < point_count; k++) {
				          	if((currentPolygon.getPoints().get(k).getLatitude() > lat) != (currentPolygon.getPoints().get(l).getLatitude() > lat) && (lng < (currentPolygon.getPoints().get(l).getLongitude()-currentPolygon.getPoints().get(k).getLongitude()) * (lat-currentPolygon.getPoints().get(k).getLatitude())/(currentPolygon.getPoints().get(l).getLatitude()-currentPolygon.getPoints().get(k).getLatitude())+currentPolygon.getPoints().get(k).getLongitude()))
				          	{
				        		oddNodes=!oddNodes;
				        	}
				        	l=k;
				        }
				        if (oddNodes) {
				        	inZone = true;
				        }
					} // bounding box check
				} catch (IndexOutOfBoundsException ioobex) {
					// A bad index skips only this polygon; the others are still tested.
					Log.e(logTag, "" + ioobex.getMessage());
				}
			} // #2 polygon check
		} // #3 no-go zone check
		// if inZone is true the point lies in a zone
		return ((inZone==true)?false:true);
	}
	
	
	/**
	 * Check if a route segment is crossing any nogo zone
	 * @param goalLat
	 * @param goalLng
	 * @param targetLat
	 * @param targetLng
	 * @return true if intersecting no go zone
	 */
	public static Boolean isIntersecting(double goalLat, double goalLng, double targetLat, double targetLng) {
		
		// Antimeridian handling: goal 179 and target -179 differ by 358, so the target becomes 181
		// and the segment spans 2 degrees. Polygon longitudes are not shifted.
		if (Math.abs(targetLng - goalLng) > 300) {
			if (targetLng < 0) targetLng = targetLng + 360;
			if (goalLng < 0) goalLng = goalLng + 360;
		}
		
		DecimalFormat df_lat_lng = new DecimalFormat("########.00");
		
		// With no zones loaded, nothing can be crossed.
		if (noGoZones == null) {
			return false;
		}
		
		int zone_count = noGoZones.size();
		int polygon_count;
		int point_count;
		
		int i,j;
		Boolean intersecting=false;
		try {
			for (i = 0; i < zone_count; i++) {
				currentZone = noGoZones.get(i);
				// grab smallest polygon count
				polygon_count = Math.min(currentZone.getNumberOfPolygons(),currentZone.getPolygons().size());
				for (j = 0; j < polygon_count; j++) {
					currentPolygon = currentZone.getPolygons().get(j);
					
					// #1 check for point outside of currentPolygon zone check to reduce expensive high-latency floating point math
					// add track segment length as extra padding to handle edge cases.
					double absLat = Math.abs(targetLat-goalLat);
					double absLon = Math.abs(targetLng-goalLng);
					if((goalLng < currentPolygon.getMinLongitude()  - absLon || goalLng > currentPolygon.getMaxLongitude() + absLon || goalLat < currentPolygon.getMinLatitude() - absLat || goalLat > currentPolygon.getMaxLatitude() + absLat) && 
					   (targetLng < currentPolygon.getMinLongitude() - absLon || targetLng > currentPolygon.getMaxLongitude() + absLon || targetLat < currentPolygon.getMinLatitude() - absLat || targetLat > currentPolygon.getMaxLatitude() + absLat))
					{
				        // both ends are outside the padded bounding box, nothing to check
					} else {
						// long analysis not done, check expensive mathz!
				        point_count = currentPolygon.getPointCount();
				        // Get list of points for currentPolygon polygon for reuse
				        ArrayList<ZonePoint> pLst = currentPolygon.getPoints();
				        // Only consecutive points are joined, so the closing edge is tested only
				        // if the list repeats its first point. An empty list throws into the outer
				        // catch, which ends the whole check with the current result.
				        double lastLat = pLst.get(0).getLatitude();
				        double lastLng = pLst.get(0).getLongitude();
				       	// Stops at the first crossing edge. intersecting is never reset, so true
				       	// carries through the remaining polygons and zones.
				       	for (int k = 0; intersecting==false && k < point_count-1; k++) {
				       		double curLat = pLst.get(k+1).getLatitude();
				       		double curLng = pLst.get(k+1).getLongitude();
				       		intersecting = NoGoZoneCheck.intersects(goalLat,  goalLng, targetLat, targetLng, lastLat, lastLng, curLat, curLng);
				       		lastLat = curLat;
				       		lastLng = curLng;
				       	}
					}
				}
			}
		} catch (IndexOutOfBoundsException ioobex) {
			Log.e(logTag, "" + ioobex.getMessage());
			logger.error(""+ioobex.getMessage());
		}
		return intersecting;
	}
	
	/**
	 * Runs the no-go check and the intersection check in a single call
	 * @param goalLat
	 * @param goalLng
	 * @param targetLat
	 * @param targetLng
	 * @param doNoGoCheck
	 * @param doIntersectingCheck
	 * @return an int[] with [0] - 1 if the no-go check ran and the target point is outside all zones, else 0. [1] - 1 if the intersection check ran and the segment crosses a zone, else 0.
	 */
	public static int[] checkNoGoAndIntersecting(double goalLat, double goalLng, double targetLat, double targetLng, boolean doNoGoCheck, boolean doIntersectingCheck)
	{
		// Intersection runs only when the target point is outside. When [0] is 0, [1] is 0 too and
		// says nothing about crossing. With doNoGoCheck false, both stay 0.
		int[] noGoResult= new int[2];
		noGoResult[0] = 0;
		noGoResult[1] = 0;
		if (doNoGoCheck) {
			if (NoGoZoneCheck.checkNoGo(targetLat, targetLng)) {
				noGoResult[0] = 1;
				// point is not in nogozone
				if (doIntersectingCheck) {
					// Endpoint order does not matter: the box tests and intersects() treat both
					// ends alike.
					if (NoGoZoneCheck.isIntersecting(targetLat, targetLng, goalLat, goalLng)) {
						noGoResult[1] = 1;
						// segment is intersecting nogozone
					} else {
						noGoResult[1] = 0;
						// segment does not intersect nogozone
					}
				}
			}  else {
				noGoResult[0] = 0;
				// point is in nogozone
				noGoResult[1] = 0;
			}
		}
		return noGoResult;
	}
	
	public static void CheckIfNoGoZoneFast(Integer iso_index, RoutingRun current_run, ArrayList<NoGoZone> noGoZones2, boolean useIsochrones) {
		// store the zones used by the checks
		noGoZones = noGoZones2;
		
		// Without isochrones, only the closest-to-finish point and the farthest-from-start points
		// are checked; otherwise every calculated point of that isochrone is.
		if (!useIsochrones) {
			RoutingPoint minDistPoint = current_run.getMinDistToFinishPoint(iso_index);
			double is_at_sea = minDistPoint.getIs_at_sea();
			double is_xing = minDistPoint.getIs_xing();
			if (is_at_sea == 1 && is_xing == 0) {
				int[] noGoTestResult = NoGoZoneCheck.checkNoGoAndIntersecting(minDistPoint.getLat1(), minDistPoint.getLng1(), minDistPoint.getLat2(), minDistPoint.getLng2(), true, true);
				int point_id = minDistPoint.getPath_id();
				int passesNoGoCheck = noGoTestResult[0];
				int passesIntersectionCheck = noGoTestResult[1];
				int no_point_nogo = 1;
				int no_last_nogo = 1;
				
				// Point 3 at (0,0) counts as absent. When 1→2 is clear, the path is retested as
				// 1→3 and 3→2.
				if (passesNoGoCheck == 1 && passesIntersectionCheck == 0 && (minDistPoint.getLat3() != 0 || minDistPoint.getLng3() != 0)) {
					// check intermediary points if both parent and current points are not in nogo and do not cross it. otherwise no reason to...
					noGoTestResult = NoGoZoneCheck.checkNoGoAndIntersecting(minDistPoint.getLat1(), minDistPoint.getLng1(), minDistPoint.getLat3(), minDistPoint.getLng3(), true, true);
					no_point_nogo = noGoTestResult[0];
					passesIntersectionCheck = noGoTestResult[1];
	
					// check connection to destination
					noGoTestResult = NoGoZoneCheck.checkNoGoAndIntersecting(minDistPoint.getLat3(), minDistPoint.getLng3(), minDistPoint.getLat2(), minDistPoint.getLng2(), true, true);
					no_last_nogo = noGoTestResult[0];
					// Crossings from both legs are summed, then capped at 1: 0 + 1 gives 1.
					passesIntersectionCheck = passesIntersectionCheck + noGoTestResult[1];
					passesIntersectionCheck = Math.min(1, passesIntersectionCheck);
				}
	
				// The product is 0 if any tested point lies in a zone.
				int is_at_sea_test = passesNoGoCheck*no_point_nogo*no_last_nogo;
				current_run.updatePointsIsAtSea(iso_index, point_id, is_at_sea_test, passesIntersectionCheck);
				
			}
			ArrayList<RoutingPoint> maxDistFromStartPoints = current_run.getMaxDistFromStartPoints(iso_index);
			for (int i = 0; i < maxDistFromStartPoints.size(); i++) {
				RoutingPoint maxDistPoint = maxDistFromStartPoints.get(i);
				is_at_sea = maxDistPoint.getIs_at_sea();
				is_xing = maxDistPoint.getIs_xing();
				if (is_at_sea == 1 && is_xing == 0) {
					int[] noGoTestResult = NoGoZoneCheck.checkNoGoAndIntersecting(maxDistPoint.getLat1(), maxDistPoint.getLng1(), maxDistPoint.getLat2(), maxDistPoint.getLng2(), true, true);
					int point_id = maxDistPoint.getPath_id();
					int passesNoGoCheck = noGoTestResult[0];
					int passesIntersectionCheck = noGoTestResult[1];
					int no_point_nogo = 1;
					int no_last_nogo = 1;
					
					if (passesNoGoCheck == 1 && passesIntersectionCheck == 0 && (maxDistPoint.getLat3() != 0 || maxDistPoint.getLng3() != 0)) {
						// check intermediary points if both parent and current points are not in nogo and do not cross it. otherwise no reason to...
						noGoTestResult = NoGoZoneCheck.checkNoGoAndIntersecting(maxDistPoint.getLat1(), maxDistPoint.getLng1(), maxDistPoint.getLat3(), maxDistPoint.getLng3(), true, true);
						no_point_nogo = noGoTestResult[0];
						passesIntersectionCheck = noGoTestResult[1];
						
						// check connection to destination
						noGoTestResult = NoGoZoneCheck.checkNoGoAndIntersecting(maxDistPoint.getLat3(), maxDistPoint.getLng3(), maxDistPoint.getLat2(), maxDistPoint.getLng2(), true, true);
						no_last_nogo = noGoTestResult[0];
						passesIntersectionCheck = passesIntersectionCheck + noGoTestResult[1];
						passesIntersectionCheck = Math.min(1, passesIntersectionCheck);
	
					}
					
					int is_at_sea_test = passesNoGoCheck*no_point_nogo*no_last_nogo;
					
					current_run.updatePointsIsAtSea(iso_index, point_id, is_at_sea_test, passesIntersectionCheck);
					
				}
			}
		} else {
			RoutingPoint checkPoint = new RoutingPoint();
			ArrayList<RoutingPoint> calculatedIsochronePoints = current_run.getIsochrones().get(iso_index).getCalculatedIsochronePoints();
			for (int i = 0; i < calculatedIsochronePoints.size(); i++) {
				checkPoint = calculatedIsochronePoints.get(i);
				double is_at_sea = checkPoint.getIs_at_sea();
				double is_xing = checkPoint.getIs_xing();
				if (is_at_sea == 1 && is_xing == 0) {
					int[] noGoTestResult = NoGoZoneCheck.checkNoGoAndIntersecting(checkPoint.getLat1(), checkPoint.getLng1(), checkPoint.getLat2(), checkPoint.getLng2(), true, true);
					int point_id = checkPoint.getPath_id();
					int passesNoGoCheck = noGoTestResult[0];
					int passesIntersectionCheck = noGoTestResult[1];
					int no_point_nogo = 1;
					int no_last_nogo = 1;
					
					if (passesNoGoCheck == 1 && passesIntersectionCheck == 0 && (checkPoint.getLat3() != 0 || checkPoint.getLng3() != 0)) {
						// check intermediary points if both parent and current points are not in nogo and do not cross it. otherwise no reason to...
						noGoTestResult = NoGoZoneCheck.checkNoGoAndIntersecting(checkPoint.getLat1(), checkPoint.getLng1(), checkPoint.getLat3(), checkPoint.getLng3(), true, true);
						no_point_nogo = noGoTestResult[0];
						passesIntersectionCheck = noGoTestResult[1];
						
						// check connection to destination
						noGoTestResult = NoGoZoneCheck.checkNoGoAndIntersecting(checkPoint.getLat3(), checkPoint.getLng3(), checkPoint.getLat2(), checkPoint.getLng2(), true, true);
						no_last_nogo = noGoTestResult[0];
						passesIntersectionCheck = passesIntersectionCheck + noGoTestResult[1];
						passesIntersectionCheck = Math.min(1, passesIntersectionCheck);
	
					}
					
					int is_at_sea_test = passesNoGoCheck*no_point_nogo*no_last_nogo;
					
					current_run.updatePointsIsAtSea(iso_index, point_id, is_at_sea_test, passesIntersectionCheck);
					
				}
			}		
		}
	}
	
	/**
	 * The box rejections come first. Parallel or collinear segments (denom 0) never count as
	 * intersecting.
	 */
	public static boolean intersects(double lat1, double lng1, double lat2, double lng2, double lat3, double lng3, double lat4, double lng4) {
		  // check if boxes are overlapping
		  if (Math.max(lat1, lat2) < Math.min(lat3, lat4)) {
		    return false;
		  }
		  if (Math.min(lat1, lat2) > Math.max(lat3, lat4)) {
		    return false;
		  }
		  if (Math.max(lng1, lng2) < Math.min(lng3, lng4)) {
		    return false;
		  }
		  if (Math.min(lng1, lng2) > Math.max(lng3, lng4)) {
		    return false;
		  }
		  
		  double denom = ((lat1 - lat2) * (lng3 - lng4)) - ((lng1 - lng2) * (lat3 - lat4));
		  if (denom == 0) {
		    return false;
		  }
		  // ua is the crossing latitude of the two infinite lines. Example: (0,0)-(2,2) and
		  // (0,2)-(2,0) give denom -8 and numerator -8, so ua is 1, which lies in both ranges and
		  // returns true.
		  double ua = (lat1 * lng2 - lng1 * lat2) * (lat3 - lat4) - (lat1 - lat2) * (lat3 * lng4 - lng3 * lat4);
		  ua /= denom;
		  double ub = (lat1 * lng2 - lng1 * lat2) * (lng3 - lng4) - (lng1 - lng2) * (lat3 * lng4 - lng3 * lat4);
		  ub /= denom;
		  
		  // the crossing latitude must lie within both segments, and its longitude within a
		  // segment at constant latitude (a range check on a constant longitude would fail on rounding)
		  if ((ua < Math.min(lat1, lat2)) || (ua > Math.max(lat1, lat2)) || (ua < Math.min(lat3, lat4)) || (ua > Math.max(lat3, lat4))) {
			 return false;  
		  }
		  if ((lat1 == lat2 && ((ub < Math.min(lng1, lng2)) || (ub > Math.max(lng1, lng2)))) || (lat3 == lat4 && ((ub < Math.min(lng3, lng4)) || (ub > Math.max(lng3, lng4))))) {
			 return false;  
		  }
		  return true;
	}

}
