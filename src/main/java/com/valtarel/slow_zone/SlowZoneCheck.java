/*
 * Tests routing points and legs against slow-zone polygons and writes the outcome back to a
 * routing run. CheckIfSlowZoneFast stores the zone list in the static zones field. For each
 * candidate point it then calls checkSlowAndIntersecting, which combines two tests: checkSlow asks
 * by ray casting whether the end point lies inside a polygon, and isIntersecting asks through
 * intersects whether the leg crosses a polygon edge. checkSlow and isIntersecting read only that
 * static list, so until CheckIfSlowZoneFast has run they return their no-zone defaults of true and
 * false. currentZone, currentPolygon and minEfficiency are static scratch state rewritten by every
 * scan method, getSlowZoneEfficiency included.
 */
package com.valtarel.slow_zone;

import android.util.Log;

import com.valtarel.weather_routing.Isochrone;
import com.valtarel.weather_routing.RoutingPoint;
import com.valtarel.weather_routing.RoutingRun;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import unnamed.SlowZonePoint;
import unnamed.SlowZonePolygon;

public class SlowZoneCheck
{
	private static final String logTag = SlowZoneCheck.class.getSimpleName();
    /**
     * Zone list read by checkSlow and isIntersecting. Only CheckIfSlowZoneFast assigns it, and
     * while it is null those two return their no-zone results.
     */
    private static ArrayList<SlowZone> zones;
    /**
     * Scratch references to the zone and polygon under examination. Every scan method overwrites
     * them, so they only mean something during a call.
     */
    private static SlowZone currentZone;
    private static SlowZonePolygon currentPolygon;
    private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(SlowZoneCheck.class);
    /**
     * Running minimum of polar efficiency, starting at 100. getSlowZoneEfficiency resets it at each
     * call; checkSlow only lowers it.
     */
    private static double minEfficiency = 100;
    
    /**
     * Returns true when the point lies inside no polygon of any zone in the static list, and also
     * when that list is null. The lon argument is matched against each polygon's
     * getMinLat/getMaxLat bounds and each point's getLat value, and lat against the Lon
     * counterparts. Once a containing polygon sets inter it is never cleared, so the result stays
     * false even if later polygons miss the point.
     */
    public static Boolean checkSlow(double lon, double lat)
    {
    	boolean inter = false;
    	
    	DecimalFormat df = new DecimalFormat("########.00");
    	int i, j, n, polygonCount, polyCorners;
    	polyCorners = 0;
    	
    	if(zones == null)
    		return true;
    	
    	n = zones.size();
    	for(i=0; i<n; i++)
    	{
    		currentZone = zones.get(i);
    		polygonCount = currentZone.getNumberOfPolygons();
    		for(j=0; j<polygonCount; j++)
    		{
	    		try
	    		{
	    			currentPolygon = currentZone.getPolygons().get(j);
	    			
	    			// Bounding-box rejection: a point outside the polygon's min/max box cannot be
	    			// inside it, so the empty branch skips the edge walk. Points lying exactly on
	    			// the box edge go on to the ray test.
	    			if(lon < currentPolygon.getMinLat() || lon > currentPolygon.getMaxLat() 
		    				|| lat < currentPolygon.getMinLon() || lat > currentPolygon.getMaxLon())
	    			{}
		    		else
		    		{
			    		polyCorners = currentPolygon.getPointCount();
			    		//ray casting: an odd number of crossed edges means the point is inside
			    		boolean inside = false;
			    		int k, l;
			    	    // k trails l by one vertex and starts at the last one, so the pairs (k,l)
			    	    // cover every edge, including the closing edge from the last point back to
			    	    // the first.
			    	    k = polyCorners - 1;
			    	    for (l=0; l<polyCorners; l++)
			    	    {
			    	      // The first clause holds when the edge straddles the line through the
			    	      // query lon, with one end's getLat above it and the other not. Because
			    	      // && short-circuits, the division only runs when the two getLat values
			    	      // differ, so its denominator is never zero. The second clause holds when
			    	      // lat lies below where the edge meets that line. Example: square
			    	      // (getLat,getLon) (0,0),(0,2),(2,2),(2,0) with lon=1, lat=1. Edge
			    	      // (2,0)-(0,0) straddles but meets the line at 0, and 1<0 fails. Only
			    	      // edge (0,2)-(2,2) passes, meeting at 2 with 1<2, giving one toggle, so
			    	      // the point is inside.
			    	      if (((currentPolygon.getPoints().get(l).getLat()>lon) != (currentPolygon.getPoints().get(k).getLat()>lon))
			    	    		  && (lat < (((currentPolygon.getPoints().get(k).getLon()-currentPolygon.getPoints().get(l).getLon()) * (lon-currentPolygon.getPoints().get(l).getLat())) 
			    	    		  / (currentPolygon.getPoints().get(k).getLat()-currentPolygon.getPoints().get(l).getLat()) + currentPolygon.getPoints().get(l).getLon()) ) )
			    	    		  inside = !inside;
			    	      k=l;
			    	    }
			    	    if(inside)
			    	    	inter = true;
		    		}
		    		
		    		// Runs for each polygon examined while no containing polygon has yet been
		    		// found, whether or not its box matched. It lowers minEfficiency to this
		    		// zone's polar efficiency if that is smaller.
		    		if(!inter)
		    		{
		    			minEfficiency = Math.min(minEfficiency,currentZone.getPolarEfficiency());
		    		}
				}
				catch(IndexOutOfBoundsException e)
				{
					// An index past the end of the polygon or point list, when getNumberOfPolygons
					// or getPointCount exceeds the list size, is logged. Only this polygon is
					// skipped and the scan goes on.
					Log.e(logTag, ""+e.getMessage());
				}
    		}
    	}
        
    	return !inter;
    }
    
    /**
     * Takes its own zone list rather than the static one. Returns 100 when no polygon contains the
     * point. Otherwise it returns the lowest efficiency of the zones containing the point.
     */
    public static double getSlowZoneEfficiency(double lon, double lat, ArrayList<SlowZone> zones)
    {
    	boolean inter = false;
    	// Reset first so a value left by checkSlow or by an earlier call cannot leak into this
    	// result.
    	minEfficiency = 100;
    	
    	DecimalFormat df = new DecimalFormat("########.00");
    	int i, j, n, polygonCount, polyCorners;
    	polyCorners = 0;
    	
    	if(zones == null)
    		return 100;//return no slow zone
    	
    	n = zones.size();
    	for(i=0; i<n; i++)
    	{
    		// Overwrites the static currentZone and currentPolygon shared with the other scan
    		// methods, even though the zone list comes from the argument.
    		currentZone = zones.get(i);
    		polygonCount = currentZone.getNumberOfPolygons();
    		for(j=0; j<polygonCount; j++)
    		{
	    		try
	    		{
	    			currentPolygon = currentZone.getPolygons().get(j);
	    			
	    			if(lon < currentPolygon.getMinLat() || lon > currentPolygon.getMaxLat() 
		    				|| lat < currentPolygon.getMinLon() || lat > currentPolygon.getMaxLon())
	    			{}
		    		else
		    		{
			    		polyCorners = currentPolygon.getPointCount();
			    		//ray casting: an odd number of crossed edges means the point is inside
			    		boolean inside = false;
			    		int k, l;
			    	    k = polyCorners - 1;
			    	    for (l=0; l<polyCorners; l++)
			    	    {
			    	      if (((currentPolygon.getPoints().get(l).getLat()>lon) != (currentPolygon.getPoints().get(k).getLat()>lon))
			    	    		  && (lat < (((currentPolygon.getPoints().get(k).getLon()-currentPolygon.getPoints().get(l).getLon()) * (lon-currentPolygon.getPoints().get(l).getLat())) 
			    	    		  / (currentPolygon.getPoints().get(k).getLat()-currentPolygon.getPoints().get(l).getLat()) + currentPolygon.getPoints().get(l).getLon()) ) )
			    	    		  inside = !inside;
			    	      k=l;
			    	    }
			    	    if(inside)
			    	    {
			    	    	inter = true;
			    	    	//go and get the minimum efficiency from this zone if multiple zones overlap
			    	    	minEfficiency = Math.min(minEfficiency,currentZone.getPolarEfficiency());
			    	    }
		    		}
				}
				catch(IndexOutOfBoundsException e)
				{
					// As in checkSlow, only the failing polygon is skipped.
					Log.e(logTag, ""+e.getMessage());
				}
    		}
    	}
        
    	// Example: a point inside two overlapping zones with efficiencies 80 and 60 gives
    	// min(100,80)=80, then min(80,60)=60. A point inside none leaves inter false and returns
    	// 100.
    	if(inter)
    		return minEfficiency;
    	else
    		return 100;//return no slow zone
    }
    
    /**
     * Returns true when the segment from current to dest crosses at least one polygon edge. A
     * segment lying wholly inside a polygon without meeting an edge gives false. As in checkSlow,
     * the lon arguments meet the polygon's Lat bounds and getLat values, and the lat arguments
     * meet the Lon ones.
     */
    public static Boolean isIntersecting(double currentLon, double currentLat, double destLon, double destLat)
    {
    	//segment across the 180 meridian: move negative values to 0..360
    	if(Math.abs(destLat-currentLat) > 300)
    	{
    		// Example: currentLat 179 and destLat -179 differ by 358, so destLat becomes 181 and
    		// the segment spans 2 degrees instead of wrapping across the map. Only the two
    		// arguments are shifted; polygon coordinates stay as stored.
    		destLat = (destLat<0 ? 360+destLat : destLat);
    		currentLat = (currentLat<0 ? 360+currentLat : currentLat);
    	}
    	boolean inter = false;
    	
    	DecimalFormat df = new DecimalFormat("########.00");
    	int i, j, n, polygonCount, polyCorners;
    	polyCorners = 0;
    	
    	if(zones == null)
    		return false;
    	
    	try
    	{
	    	n = zones.size();
	    	for(i=0; i<n; i++)
	    	{
	    		currentZone = zones.get(i);
	    		//check that there are enough polygons to check
	    		polygonCount = Math.min(currentZone.getNumberOfPolygons(),currentZone.getPolygons().size());
	    		for(j=0; j<polygonCount; j++)
	    		{
		    		currentPolygon = currentZone.getPolygons().get(j);
	    			// The box test is widened by the segment's own extent on each axis. A segment
	    			// whose ends both sit just outside a polygon's box but which passes over it is
	    			// therefore still tested. The polygon is skipped only when both ends lie
	    			// outside the widened box.
	    			double latTol = Math.abs(destLat-currentLat);
	    			double lonTol = Math.abs(destLon-currentLon);
	    			
	    			//check if current or dest is inside zone
	    			if((currentLat < currentPolygon.getMinLon()-latTol || currentLat > currentPolygon.getMaxLon()+latTol
		    				|| currentLon < currentPolygon.getMinLat()-lonTol || currentLon > currentPolygon.getMaxLat()+lonTol)
		    				&& (destLat < currentPolygon.getMinLon()-latTol || destLat > currentPolygon.getMaxLon()+latTol
		    				|| destLon < currentPolygon.getMinLat()-lonTol || destLon > currentPolygon.getMaxLat()+lonTol))
		    		{}
		    		else
		    		{
		    			polyCorners = currentPolygon.getPointCount();
		    			ArrayList<SlowZonePoint> points = currentPolygon.getPoints();
		    			double lonI, latI, lonJ, latJ;
		    			// points.get(0) is read before any count check, so an empty point list
		    			// throws here and the outer catch ends the whole scan.
		    			lonI = points.get(0).getLat();
		    			latI = points.get(0).getLon();
		    	        // Tests the polyCorners-1 edges between consecutive stored points. The
		    	        // loop stops at the first crossing, and because inter is never reset,
		    	        // every later polygon's loop also ends at once, so the first hit decides
		    	        // the result.
		    	        for (int k = 0; k < polyCorners-1 && !inter; k++)
		    	        {
		    	        	lonJ = points.get(k+1).getLat();
			    			latJ = points.get(k+1).getLon();
			    			
			    			inter = intersects(currentLon, currentLat, destLon, destLat, lonI, latI, lonJ, latJ);
			    			
			    			// The end of this edge becomes the start of the next.
			    			lonI = lonJ;
			    			latI = latJ;
		    	        }
		    		}
	    		}
	    	}
    	}
    	catch(IndexOutOfBoundsException e)
		{
			// The catch wraps all the loops, so one index error ends the scan for every remaining
			// zone and returns whatever inter held at that moment.
			Log.e(logTag, ""+e.getMessage());
			logger.error(""+e.getMessage());
		}
        
    	return inter;
    }
    
    /**
     * Combines the two tests into 0/1 flags. With allowSlowNoIntersection false nothing is tested
     * and {0,0} comes back. A destination inside a zone gives {0,1} without the edge test. A
     * destination outside gives {1,0}, or {1,1} when allowMotorsail is set and the segment crosses
     * an edge. Through checkSlow it can also lower minEfficiency.
     */
    public static int[] checkSlowAndIntersecting(double currentLon, double currentLat, double destLon, double destLat, boolean allowSlowNoIntersection, boolean allowMotorsail)
    {
    	int[] slowIntersection = new int[2];
    	//slowIntersection[0] = 1 when the destination is outside every zone
    	//slowIntersection[1] = 1 when the destination is inside a zone or the segment crosses a zone edge
    	
    	if(allowSlowNoIntersection)
    	{
    		if(checkSlow(destLon, destLat))
    		{
    			slowIntersection[0] = 1;
    			// Dest is passed as the first endpoint and current as the second. The dateline
    			// shift, the box test and intersects all treat both ends alike, so the order does
    			// not change the result.
    			if(allowMotorsail && isIntersecting(destLon, destLat, currentLon, currentLat))//and intersecting
    			{
    				slowIntersection[1] = 1;//intersect
    			}
    		}
    		else
    		{
    			slowIntersection[1] = 1;
    		}
    	}
    	
    	return slowIntersection;
    }
    
    /**
     * check if the faster path to the destination goes through a slow zone and update the is_at_sea flag accordingly
     * @param timeStep
     * @param routingRun
     * @param zones
     * @param useIsochrones to use the current isochrone or the complete routing run
     */
    public static void CheckIfSlowZoneFast(Integer timeStep, RoutingRun routingRun, ArrayList<SlowZone> zones, boolean useIsochrones)
	{
    	// This assignment is what gives checkSlow and isIntersecting a zone list, and the list
    	// stays set after this method returns.
    	SlowZoneCheck.zones = zones;
    	// slow3 and slow4 live outside the loops and are reset to true in each else branch, so a
    	// false from one point's sub-legs cannot carry into the next point.
    	boolean slow = true, slow3 = true, slow4 = true;
    	if(!useIsochrones)
    	{
	    	//check if the fastest path is through a slow zone
			RoutingPoint currentPoint = routingRun.getMinDistToFinishPoint(timeStep);
			double is_at_sea = currentPoint.getIs_at_sea();
	        double is_xing = currentPoint.getIs_xing();
	        
	        // Only points flagged at sea and not crossing are rechecked; is_at_sea and is_xing are
	        // compared as exact 1 and 0.
	        if(is_at_sea == 1 && is_xing == 0)
	        {
	        	// Checks the leg from point 1 to point 2. Lat values go in as the lon arguments of
	        	// checkSlowAndIntersecting and Lng values as its lat arguments.
	        	int[] slowIntersect = checkSlowAndIntersecting(currentPoint.getLat1(), currentPoint.getLng1(), currentPoint.getLat2(), currentPoint.getLng2(), true, true);
		        
		        int path_id = currentPoint.getPath_id();
				slow = slowIntersect[0] == 1 ;
			    // A point 3 with either coordinate nonzero marks an intermediate waypoint, and one
			    // at exactly (0,0) counts as absent. The sub-legs 1→3 and 3→2 are checked only
			    // when the direct leg ends outside every zone and crosses nothing.
			    if(slowIntersect[0] == 1 && slowIntersect[1] == 0 && (currentPoint.getLat3() != 0 || currentPoint.getLng3() != 0))
	    		{
			    	int[] slowIntersect3 = checkSlowAndIntersecting(currentPoint.getLat1(), currentPoint.getLng1(), currentPoint.getLat3(), currentPoint.getLng3(), true, true);
			    	slow3 = slowIntersect3[0] == 1 ;
			    	// Math.min keeps the crossing flag at 0 or 1: a hit on leg 1→3 gives
			    	// min(1,0+1)=1, and a second hit on 3→2 gives min(1,1+1)=1 again.
			    	slowIntersect[1] = Math.min(1, slowIntersect[1]+slowIntersect3[1]);
			    	int[] slowIntersect4 = checkSlowAndIntersecting(currentPoint.getLat3(), currentPoint.getLng3(), currentPoint.getLat2(), currentPoint.getLng2(), true, true);
			    	slow4 = slowIntersect4[0] == 1;
			    	slowIntersect[1] = Math.min(1, slowIntersect[1]+slowIntersect4[1]);
	    		}
			    else
			    {
			    	slow3 = true;
			    	slow4 = true;
			    }
				// is_at_sea becomes 1 only when points 2 and 3 both lie outside every zone. The
				// crossing flag passes through as 0 or 1, applied to this point's path_id at this
				// time step.
				routingRun.updatePointsIsAtSea(timeStep, path_id, slow&&slow3&&slow4?1:0, slowIntersect[1] == 1 ? 1:0);
	        }

	        // Applies the same check to the points from getMaxDistFromStartPoints, after the point
	        // nearest the finish has been handled.
	        ArrayList<RoutingPoint> routingPoints = routingRun.getMaxDistFromStartPoints(timeStep);
	        for(int i=0;i<routingPoints.size();i++)
	        {
	        	currentPoint = routingPoints.get(i);
		        is_at_sea = currentPoint.getIs_at_sea();
		        is_xing = currentPoint.getIs_xing();
		        
		        if(is_at_sea == 1 && is_xing == 0)
		        {
		        	int[] slowIntersect = checkSlowAndIntersecting(currentPoint.getLat1(), currentPoint.getLng1(), currentPoint.getLat2(), currentPoint.getLng2(), true, true);
			        
			        int path_id = currentPoint.getPath_id();
					slow = slowIntersect[0] == 1 ;
				    if(slowIntersect[0] == 1 && slowIntersect[1] == 0 && (currentPoint.getLat3() != 0 || currentPoint.getLng3() != 0))
		    		{
				    	int[] slowIntersect3 = checkSlowAndIntersecting(currentPoint.getLat1(), currentPoint.getLng1(), currentPoint.getLat3(), currentPoint.getLng3(), true, true);
				    	slow3 = slowIntersect3[0] == 1 ;
				    	slowIntersect[1] = Math.min(1, slowIntersect[1]+slowIntersect3[1]);
				    	int[] slowIntersect4 = checkSlowAndIntersecting(currentPoint.getLat3(), currentPoint.getLng3(), currentPoint.getLat2(), currentPoint.getLng2(), true, true);
				    	slow4 = slowIntersect4[0] == 1;
				    	slowIntersect[1] = Math.min(1, slowIntersect[1]+slowIntersect4[1]);
		    		}
				    else
				    {
				    	slow3 = true;
				    	slow4 = true;
				    }
					routingRun.updatePointsIsAtSea(timeStep, path_id, slow&&slow3&&slow4?1:0, slowIntersect[1] == 1 ? 1:0);
			    }
	        }
    	}
    	else
    	{
    		RoutingPoint currentPoint = new RoutingPoint();
    		// Isochrone mode checks every calculated point of the isochrone at timeStep instead of
    		// the two selections above, using the same per-point logic.
    		Isochrone currentIso = routingRun.getIsochrones().get(timeStep);
    		ArrayList<RoutingPoint> routingPoints = currentIso.getCalculatedIsochronePoints();
    		
    		for(int i=0;i<routingPoints.size();i++)
	        {
    			currentPoint = routingPoints.get(i);
		        double is_at_sea = currentPoint.getIs_at_sea();
		        double is_xing = currentPoint.getIs_xing();
		        
		        if(is_at_sea == 1 && is_xing == 0)
		        {
		        	int[] slowIntersect = checkSlowAndIntersecting(currentPoint.getLat1(), currentPoint.getLng1(), currentPoint.getLat2(), currentPoint.getLng2(), true, true);
			        
			        int path_id = currentPoint.getPath_id();
					slow = slowIntersect[0] == 1 ;
				    if(slowIntersect[0] == 1 && slowIntersect[1] == 0 && (currentPoint.getLat3() != 0 || currentPoint.getLng3() != 0))
		    		{
				    	int[] slowIntersect3 = checkSlowAndIntersecting(currentPoint.getLat1(), currentPoint.getLng1(), currentPoint.getLat3(), currentPoint.getLng3(), true, true);
				    	slow3 = slowIntersect3[0] == 1 ;
				    	slowIntersect[1] = Math.min(1, slowIntersect[1]+slowIntersect3[1]);
				    	int[] slowIntersect4 = checkSlowAndIntersecting(currentPoint.getLat3(), currentPoint.getLng3(), currentPoint.getLat2(), currentPoint.getLng2(), true, true);
				    	slow4 = slowIntersect4[0] == 1;
				    	slowIntersect[1] = Math.min(1, slowIntersect[1]+slowIntersect4[1]);
		    		}
				    else
				    {
				    	slow3 = true;
				    	slow4 = true;
				    }
					routingRun.updatePointsIsAtSea(timeStep, path_id, slow&&slow3&&slow4?1:0, slowIntersect[1] == 1 ? 1:0);
			    }
	        }
    	}
	}

    /**
     * checks whether segment AB crosses segment CD
     * @return true if intersect, false otherwise
     */
    public static boolean intersects(double lonAB1, double latAB1, double lonAB2, double latAB2, double lonCD1, double latCD1, double lonCD2, double latCD2)
    {
        // Four bounding-box rejections, since segments with disjoint lon or lat ranges cannot
        // cross. The comparisons are strict, so boxes that only touch go on to the exact test.
        if (Math.max(lonAB1, lonAB2) < Math.min(lonCD1, lonCD2))
        {
            return false;
        }
        if (Math.min(lonAB1, lonAB2) > Math.max(lonCD1, lonCD2))
        {
            return false;
        }
        if (Math.max(latAB1, latAB2) < Math.min(latCD1, latCD2))
        {
            return false;
        }
        if (Math.min(latAB1, latAB2) > Math.max(latCD1, latCD2))
        {
            return false;
        }

        double lonL1 = lonAB1 - lonAB2;
        double lonL2 = lonCD1 - lonCD2;
        double latL1 = latCD1 - latCD2;
        double latL2 = latAB1 - latAB2;

        // D is the cross product of the direction vectors (lonL1,latL2) and (lonL2,latL1). D == 0
        // means parallel or collinear lines, which this method reports as not crossing even when
        // they overlap.
        double D  = (latL1 * lonL1) - (latL2 * lonL2);
        if (D == 0)
        {
            return false;
        }

        // The lon of the crossing must fall within both segments' lon ranges and, when AB has
        // equal lon at both ends, its lat within AB's lat range. Example: AB (0,0)-(2,2) and CD
        // (0,2)-(2,0) give D = -8 and lonOUT = 1.
        double lonOUT = (lonL2 * (latAB2 * lonAB1 - latAB1 * lonAB2) - lonL1 * (lonCD1 * latCD2 - latCD1 * lonCD2)) / D;
        // Bounds are inclusive, so a crossing exactly at an endpoint of either segment counts.
        if ((lonOUT < Math.min(lonAB1, lonAB2)) || (lonOUT > Math.max(lonAB1, lonAB2)))
        {
            return false;
        }
        if ((lonOUT < Math.min(lonCD1, lonCD2)) || (lonOUT > Math.max(lonCD1, lonCD2)))
        {
            return false;
        }
        // For the example above latOUT = 1, giving the crossing (1,1). It is checked only for a
        // vertical AB, where lonOUT always equals that one lon and the lon check cannot tell
        // whether the crossing lies on AB.
        double latOUT = (latL1 * (latAB2 * lonAB1 - latAB1 * lonAB2) - latL2 * (lonCD1 * latCD2 - latCD1 * lonCD2)) / D;
        if ((lonAB1 == lonAB2) && ((latOUT < Math.min(latAB1, latAB2)) || (latOUT > Math.max(latAB1, latAB2))))
        {
            return false;
        }

        return true;
    }
}
