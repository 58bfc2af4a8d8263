package com.valtarel.weather_routing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.MyItemizedOverlay;
import com.valtarel.paid.R;
import com.valtarel.paid.Route;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.Waypoint;
import com.valtarel.vr.PositionFile;
import com.valtarel.vr.PositionFile.PathPoint;
import com.valtarel.weather_routing.overlay.BestRouteOverlay;
import com.valtarel.weather_routing.overlay.IsochroneCourseDataOverlay;
import com.valtarel.weather_routing.overlay.IsochroneOverlay;
import com.valtarel.weather_routing.overlay.IsochronePivotOverlayItems;
import com.valtarel.weather_routing.overlay.IsochroneSegmentsOverlay;
import com.valtarel.weather_routing.overlay.IsochroneVrWindShiftOverlay;
import com.valtarel.weather_routing.overlay.IsochroneVrWindShiftOverlayItems;
import com.valtarel.weather_routing.overlay.PathVrOverlay;
import com.valtarel.weather_routing.overlay.PointsCloudOverlay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import unnamed.IsochronePoint;
import unnamed.RoutingPointBearingComparator;

/**
 * Weather routing run. Contains a list of isochrones and draws them on the map.
 */
public class RoutingRun {
	
	private static final String LOG_TAG = "RoutingRun";
	
	private ArrayList<Isochrone> isochrones;
	private MapView mapView;
	private int calculatedPointsCount;
	private Route route;
	private Activity activity;
	
	private String[] pathIdParts;
	
	/**
	 * Every constructor except the list one starts with an empty isochrone list. The draw methods
	 * need a constructor that sets the MapView, and the pivot and wind-shift item overlays also
	 * use route and activity, which only the four-argument constructor sets.
	 */
	public RoutingRun() {
		this.calculatedPointsCount = 0;
		isochrones = new ArrayList<Isochrone>();
	}
	
	/**
	 * The given list is stored by reference, not copied. A null list is accepted, and most queries
	 * then return their empty value.
	 */
	public RoutingRun(ArrayList<Isochrone> isochrones) {
		this.calculatedPointsCount = 0;
		this.isochrones = isochrones;
	}
	
	public RoutingRun(MapView mapView) {
		this.calculatedPointsCount = 0;
		this.mapView = mapView;
		isochrones = new ArrayList<Isochrone>();
	}
	
	public RoutingRun(MapView mapView, Route route, Activity activity) {
		this.calculatedPointsCount = 0;
		this.mapView = mapView;
		isochrones = new ArrayList<Isochrone>();
		this.route = route;
		this.activity = activity;
		
	}
	
	public ArrayList<Isochrone> getIsochrones() {
		return isochrones;
	}
	
	public Route getRoute() {
		return route;
	}
	
	public int getCalculatedPointsCount() {
		return calculatedPointsCount;
	}
	
	public void setIsochrones(ArrayList<Isochrone> isochrones) {
		this.isochrones = isochrones;
	}
	
	public void setRoute(Route route) {
		this.route = route;
	}
	
	public void setCalculatedPointsCount(int calculatedPointsCount) {
		this.calculatedPointsCount = calculatedPointsCount;
	}

	public void addIsochrone(Isochrone isochrone) {
		isochrones.add(isochrone);
	}
	
	/**
	 * Get the simulation start time in milliseconds.
	 * 
	 */
	public long getStartTimeMilli() {
		// There is no guard: an empty run or an empty first selection throws
		// IndexOutOfBoundsException.
		return isochrones.get(0).getSelectedIsochronePoints().get(0).getLoop_timenr();	
	}
	
	/**
	 * Get best route end time in milliseconds.
	 * 
	 */
	public long getEndTimeMilli() {
		if (isochrones == null) return 0;
		if (isochrones.size() == 0) return 0;
		if (isochrones.get(isochrones.size()-1).getSelectedIsochronePoints() == null) return 0;
		if (isochrones.get(isochrones.size()-1).getSelectedIsochronePoints().size() == 0) return 0;
		
		// Uses the first selected point of the last isochrone, in whatever order that list is
		// kept.
		return isochrones.get(isochrones.size()-1).getSelectedIsochronePoints().get(0).getLoop_timenr();
	}
	
	/**
	 * Get total distance of the sailed route.
	 * 
	 */
	public double getOverallSailedDistance() {
		if (isochrones == null ) return 0;
		//get the route from the last isochrone
		ArrayList<WaypointRouting> routePoints = isochrones.get(isochrones.size()-1).getBestRoutePointsWithTackGybe();
		// Summed over the tack/gybe list, where a tack contributes both its legs: the *3 distance
		// on the manoeuvre point and the main distance on the point after it. An empty isochrone
		// list throws at get(-1) above.
		double nm = 0.0;
		for (int i=0; i<routePoints.size(); i++){
			nm += routePoints.get(i).getDistanceOverGround();
		}
	
		return nm;
	}
	
	/**
	 * Get motoring distance of the motored route.
	 * 
	 */
	public double getMotoringDistance() {
		if (isochrones == null ) return 0;
		//get the route from the last isochrone
		ArrayList<WaypointRouting> routePoints = isochrones.get(isochrones.size()-1).getBestRoutePointsWithTackGybe();
		double nm = 0.0;
		for (int i=0; i<routePoints.size(); i++){
			// Only points whose motoring flag equals 1.0 are counted.
			if (routePoints.get(i).getIsMotoring() == 1.0) nm += routePoints.get(i).getDistanceOverGround();
		}
	
		return nm;
	}
	
	
	/**
	 * Get the maximum wind speed for the route.
	 * 
	 */
	public double getMaxTrueWindSpeed() {
		if (isochrones == null) return 0;
		//get the route from the last isochrone
		ArrayList<RoutingPoint> routePoints = isochrones.get(isochrones.size()-1).getBestRoutePoints();
		
		if (routePoints == null) return 0;
		
		// With fewer than three points the loop does not run, so the result is 0.
		double max = 0.0;
		// we skip the first and last point when calculating min/max 
		for (int i=1; i<routePoints.size()-1; i++){
			if (routePoints.get(i).getTrue_wind_speed() > max) max = routePoints.get(i).getTrue_wind_speed();
		}
		
		return max;
	}
	/**
	 * Get the minimum wind speed for the route.
	 * 
	 */
	public double getMinTrueWindSpeed() {
		if (isochrones == null) return 0;
		//get the route from the last isochrone
		ArrayList<RoutingPoint> routePoints = isochrones.get(isochrones.size()-1).getBestRoutePoints();
		
		if (routePoints == null) return 0;
		
		// With fewer than three points the loop does not run, so 10000 is returned.
		double min = 10000.0;
		// we skip the first and last point when calculating min/max 
		for (int i=1; i<routePoints.size()-1; i++){
			if (routePoints.get(i).getTrue_wind_speed() < min) min = routePoints.get(i).getTrue_wind_speed();
		}
		
		return min;	
	}
	/**
	 * Get the average wind speed for the route.
	 * 
	 */
	public double getAvgTrueWindSpeed() {
		if (isochrones == null) return 0;
		//get the route from the last isochrone
		ArrayList<RoutingPoint> routePoints = isochrones.get(isochrones.size()-1).getBestRoutePoints();
		
		if (routePoints == null) return 0;
		if (routePoints.size() == 0) return 0;
		
		double sum = 0.0;
		// we skip the first and last point when summing
		for (int i=1; i<routePoints.size()-1; i++){
			sum += routePoints.get(i).getTrue_wind_speed();
		}
		return sum/Math.max(1, routePoints.size()-2);
	}
	/**
	 * Get the maximum wind direction for the route.
	 * 
	 */
	public double getMaxTrueWindDirection() {
		if (isochrones == null) return 0;
		//get the route from the last isochrone
		ArrayList<RoutingPoint> routePoints = isochrones.get(isochrones.size()-1).getBestRoutePoints();
		
		if (routePoints == null) return 0;
		
		double max = 0.0;
		// we skip the first and last point when calculating min/max 
		for (int i=1; i<routePoints.size()-1; i++){
			if (routePoints.get(i).getTrue_wind_direction() > max) max = routePoints.get(i).getTrue_wind_direction();
		}
		
		return max;
	}
	/**
	 * Get the minimum wind direction for the route.
	 * 
	 */
	public double getMinTrueWindDirection() {
		if (isochrones == null) return 0;
		//get the route from the last isochrone
		ArrayList<RoutingPoint> routePoints = isochrones.get(isochrones.size()-1).getBestRoutePoints();
		
		if (routePoints == null) return 0;
		
		double min = 10000.0;
		// we skip the first and last point when calculating min/max 
		for (int i=1; i<routePoints.size()-1; i++){
			if (routePoints.get(i).getTrue_wind_direction() < min) min = routePoints.get(i).getTrue_wind_direction();
		}
		
		return min;	
	}
	/**
	 * Get the average wind direction for the route.
	 * 
	 */
	public double getAvgTrueWindDirection() {
		if (isochrones == null) return 0;
		//get the route from the last isochrone
		ArrayList<RoutingPoint> routePoints = isochrones.get(isochrones.size()-1).getBestRoutePoints();
		
		if (routePoints == null) return 0;
		if (routePoints.size() == 0) return 0;
		
		double sum = 0.0;
		// we skip the first and last point when summing
		for (int i=1; i<routePoints.size()-1; i++){
			sum += routePoints.get(i).getTrue_wind_direction();
		}
		return sum/Math.max(1, routePoints.size()-2);
	}
	/**
	 * Get the wind average wind angle relative to the boat for the route.
	 * 
	 */
	public double getAvgSurfaceWindAngle() {
		if (isochrones == null) return 0;
		//get the route from the last isochrone
		ArrayList<RoutingPoint> routePoints = isochrones.get(isochrones.size()-1).getBestRoutePoints();
		
		if (routePoints == null) return 0;
		if (routePoints.size() == 0) return 0;
		
		double sum = 0.0;
		for (int i=0; i<routePoints.size(); i++){
			sum += routePoints.get(i).getSurface_wind_angle();
		}
		
		return sum/routePoints.size();
	}
	
	/**
	 * Get the maximum pathId for the isochrones.
	 * 
	 */
	public int getLastPathId() {
		if (isochrones == null) return 0;
		if (isochrones.size() < 1) return 0;
		//get the last isochrone
		int last_isochrone = isochrones.size()-1;
		
		//get last isochrone selected points
		ArrayList<RoutingPoint> currentSelectedPoints = isochrones.get(last_isochrone).getSelectedIsochronePoints();
		// 0 when the last isochrone has no selected points or none with a positive path id.
		int max_pathid = 0;
		for (int i=0; i<currentSelectedPoints.size(); i++){
			if (currentSelectedPoints.get(i).getPath_id() > max_pathid) {
				max_pathid = currentSelectedPoints.get(i).getPath_id();
			}
		}
		
		return max_pathid;
		
	}
	/** 
	 * Get list of number sectors from the isochrone points
	 * 
	 * @param isochrone_id id of the isochrone to process.
	 * @param sector_id filter to apply (0: not min dist to finish, 1: min dist to finish, 2: best path for sector, other: all).
	 * @param is_calculated_isochrone_points use the calculated points instead of the selected ones.
	 * 
	 * @return an integer array containing the bearing sectors.
	 * 
	 */
	public int[] getBearingSectors(int isochrone_id, int sector_id, boolean is_calculated_isochrone_points) {

		// Returns null, not an empty array, on a null list or an id past the end, and a negative
		// id throws. Sectors come in list order and duplicates are kept.
		if (isochrones == null) return null;
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return null;
		}
		
		Isochrone isochrone = isochrones.get(isochrone_id);
		
		// Create empty array list bearing_sectors
		ArrayList<Integer> bearing_sectors = new ArrayList<Integer>();
		
		ArrayList<RoutingPoint> currentIsochronePoints; 
		if (is_calculated_isochrone_points) {
			currentIsochronePoints = isochrone.getCalculatedIsochronePoints();
		}
		else {
			currentIsochronePoints = isochrone.getSelectedIsochronePoints();
		}
		
		// Go through selected points and only add the ones with filter selected
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			RoutingPoint p = currentIsochronePoints.get(i);
		
			if (sector_id == 0) {
				
				if (p.getIs_dist_to_finish_min() == 0) {
					bearing_sectors.add(p.getBearing_sector());
				}
			}
			else if (sector_id == 1) {
				
				if (p.getIs_dist_to_finish_min() == 1) {
					bearing_sectors.add(p.getBearing_sector());
				}
			}
			else if (sector_id == 2) {
					
				if (p.getIs_best_path_for_sector() == 1) {
					bearing_sectors.add(p.getBearing_sector());
				}
			}
			else {
				bearing_sectors.add(p.getBearing_sector());
			}
		}
		
		// create new array of the proper number of elements
		int[] sectors = new int[bearing_sectors.size()];
		for (int i = 0; i < bearing_sectors.size(); i++) {
			sectors[i] = bearing_sectors.get(i);
		}
		return sectors;

	}
	
	/** 
	 * Get the number of best path for sector of an isochrone
	 * 
	 * @param isochrone_id id of the isochrone.
	 * 
	 * @return an integer of the number of best path for the sector
	 * 
	 */
	public int getSectorCount(int isochrone_id) {

		if (isochrones == null) return 0;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return 0;
		}
		
		Isochrone current_isochrone = isochrones.get(isochrone_id);
		
		ArrayList<RoutingPoint> currentIsochronePoints = new ArrayList<RoutingPoint>();
		// Counts calculated points, not selected ones.
		currentIsochronePoints = current_isochrone.getCalculatedIsochronePoints();
		
		//get the number of best path for sector
		int bestpathforsectorcount = 0;
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getIs_best_path_for_sector() == 1) {
				bestpathforsectorcount++;
			}
		}

		return bestpathforsectorcount;
	}
	
	/** 
	 * Get the max_dist_from_start for an isochrone
	 * 
	 * @param isochrone_id id of the isochrone.
	 * 
	 * @return max_dist_from_start.
	 * 
	 */
	public double getMaxDistFromStart(int isochrone_id) {

		if (isochrones == null) return 0;
		
		Isochrone isochrone;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return 0;
		}
		
		isochrone = isochrones.get(isochrone_id);
		if (isochrone == null) return 0;
		
		ArrayList<RoutingPoint> currentIsochronePoints = isochrone.getSelectedIsochronePoints();
		
		double max_dist_from_start = 0D;
		// 0 when the isochrone has no selected points.
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getDist_from_start() > max_dist_from_start) {
				max_dist_from_start = currentIsochronePoints.get(i).getDist_from_start();
			}
		}

		return max_dist_from_start;
	}
	
	/** 
	 * Get the min_dist_to_end for an isochrone
	 * 
	 * @param isochrone_id id of the isochrone.
	 * 
	 * @return the min_dist_to_end
	 * 
	 */
	public double getMinDistToEnd(int isochrone_id) {

		if (isochrones == null) return 0;
		
		Isochrone isochrone;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return 0;
		}
		
		isochrone = isochrones.get(isochrone_id);
		if (isochrone == null) return 0;
		
		
		ArrayList<RoutingPoint> currentIsochronePoints = isochrone.getSelectedIsochronePoints();
		
		double min_dist_to_end = 1000000D;
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getDist_to_finish() < min_dist_to_end) {
				min_dist_to_end = currentIsochronePoints.get(i).getDist_to_finish();
			}
		}

		// Maps the sentinel back to 0 when no selected point is closer than 1000000, including
		// when there are no selected points.
		if (min_dist_to_end != 1000000D) {
			return min_dist_to_end;
		}
		else {
			return 0;
		}
	}
	
	/** 
	 * Get (lat2, lng2) for the coords of a point of an isochrone specified by a bearing
	 * 
	 * @param isochrone_id id of the isochrone.
	 * @param sector_id bearing_sector of the pint for which we want the coords.
	 * 
	 * @return an Array of 2 double (lat and lng), (0, 0) if not found.
	 * 
	 */
	public double[] getPoint(int isochrone_id, int sector_id) {
		
		double[] coord = new double[]{0,0};
		
		if (isochrones == null) return coord;
		
		Isochrone isochrone;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return coord;
		}
		
		isochrone = isochrones.get(isochrone_id);
		if (isochrone == null) return coord;
		
		ArrayList<RoutingPoint> currentIsochronePoints = isochrone.getSelectedIsochronePoints();
		
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getBearing_sector() == sector_id) {
				coord[0] = currentIsochronePoints.get(i).getLat2();
				coord[1] = currentIsochronePoints.get(i).getLng2();
				break;
			}
		}

		return coord;
	}
	
	/** 
	 * Get the path of a point specified by a bearing
	 * 
	 * @param isochrone_id id of the isochrone.
	 * @param sector_id bearing_sector of the pint for which we want the path.
	 * 
	 * @return a string with the points path.
	 * 
	 */
	public String getPath(int isochrone_id, int sector_id) {

		String path = "";
		
		if (isochrones == null) return path;
		
		Isochrone isochrone ;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return path;
		}
		
		isochrone = isochrones.get(isochrone_id);
		if (isochrone == null) return path;
		
		ArrayList<RoutingPoint> currentIsochronePoints = isochrone.getSelectedIsochronePoints();
		
		// There is no break, so if several selected points share the sector the last one's path
		// wins. getPoint, getTack and getSailName take the first match instead.
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getBearing_sector() == sector_id) {
				path = currentIsochronePoints.get(i).getBearing_path();
			}
		}
		
		return path;
	}
	
	/** 
	 * Get the path of a point specified by a bearing
	 * 
	 * @param isochrone_id id of the isochrone.
	 * @param sector_id bearing_sector of the pint for which we want the path.
	 * 
	 * @return a string with the points path_id_path.
	 * 
	 */
	public String getPathIdPath(int isochrone_id, int sector_id) {

		String path = "";
		
		if (isochrones == null) return path;
		
		Isochrone isochrone ;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return path;
		}
		
		isochrone = isochrones.get(isochrone_id);
		if (isochrone == null) return path;
		
		ArrayList<RoutingPoint> currentIsochronePoints = isochrone.getSelectedIsochronePoints();
		
		// As in getPath, the last matching point wins.
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getBearing_sector() == sector_id) {
				path = currentIsochronePoints.get(i).getPath_id_path();
			}
		}
		
		return path;
	}
	
	/** 
	 * Get the tack of a point specified by a bearing
	 * 
	 * @param isochrone_id id of the isochrone.
	 * @param sector_id bearing_sector of the pint for which we want tack
	 * 
	 * @return an int corresponding to the tack
	 * 
	 */
	public int getTack(int isochrone_id, int sector_id) {

		// -1 means the run, the isochrone or a point in that sector was not found.
		if (isochrones == null) return -1;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return -1;
		}
		
		Isochrone isochrone = isochrones.get(isochrone_id);
		
		if (isochrone == null) return -1;

		ArrayList<RoutingPoint> currentIsochronePoints = isochrone.getSelectedIsochronePoints();
		
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getBearing_sector() == sector_id) {
				return currentIsochronePoints.get(i).getTack();
			}
		}
		
		return -1;
	}
	
	/** 
	 * Get the Surface Wind Angle at a point specified by a bearing
	 * 
	 * @param isochrone_id id of the isochrone.
	 * @param sector_id bearing_sector of the point for which we want SWA
	 * 
	 * @return surface wind angle of the point
	 * 
	 */
	public double getSWA(int isochrone_id, int sector_id) {

		if (isochrones == null) return 0;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return 0;
		}
		
		Isochrone isochrone = isochrones.get(isochrone_id);
		
		if (isochrone == null) return 0;

		ArrayList<RoutingPoint> currentIsochronePoints = isochrone.getSelectedIsochronePoints();
		
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getBearing_sector() == sector_id) {
				return currentIsochronePoints.get(i).getSurface_wind_angle();
			}
		}
		
		return 0;
	}
	
	/** 
	 * Get the sail_name of a point specified by a bearing
	 * 
	 * @param isochrone_id id of the isochrone.
	 * @param sector_id bearing_sector of the pint for which we want sail_name
	 * 
	 * @return a string with sail name
	 * 
	 */
	public String getSailName(int isochrone_id, int sector_id) {

		String sail_name = "";
		
		if (isochrones == null) return sail_name;
		
		Isochrone isochrone;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return sail_name;
		}
			
		isochrone = isochrones.get(isochrone_id);
			
		if (isochrone == null) return sail_name;
			
		ArrayList<RoutingPoint> currentIsochronePoints = isochrone.getSelectedIsochronePoints();
		
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getBearing_sector() == sector_id) {
				sail_name = currentIsochronePoints.get(i).getSail_name();
				break;
			}
		}
		
		return sail_name;
	}
	
	/** 
	 * Get min_dist_to_end routing point from an isochrone
	 * 
	 * @param isochrone_id id of the isochrone.
	 * 
	 * @return the point with the min_dist_to_end
	 * 
	 */
	public RoutingPoint getMinDistToFinishPoint(int isochrone_id) {

		// Never returns null. On a bad id or when no point is flagged, the caller gets a new
		// RoutingPoint.
		RoutingPoint min_dist_to_end_point = new RoutingPoint();
		
		ArrayList<RoutingPoint> currentIsochronePoints = new ArrayList<RoutingPoint>(); 
		
		if (isochrones == null) return min_dist_to_end_point;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return min_dist_to_end_point;
		}
		
		
		Isochrone isochrone;
				
		isochrone = isochrones.get(isochrone_id);
		if (isochrone == null) return min_dist_to_end_point;
		
		currentIsochronePoints = isochrone.getCalculatedIsochronePoints();
		
		double min_dist_to_end = 1000000D;
		
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getIs_dist_to_finish_min() == 1) {
				if (currentIsochronePoints.get(i).getDist_to_finish() < min_dist_to_end) {
					min_dist_to_end = currentIsochronePoints.get(i).getDist_to_finish();
					min_dist_to_end_point = currentIsochronePoints.get(i);
				}
			}
		}
		return min_dist_to_end_point;
	}
	
	/** 
	 * Get min_dist_to_end routing point that is also selected (best_path_for_sector) from an isochrone
	 * 
	 * @param isochrone_id id of the isochrone.
	 * 
	 * @return the point with the min_dist_to_end and best_path_for_sector
	 * 
	 */
	public RoutingPoint getMinDistToFinishBestPoint(int isochrone_id) {

		// Never returns null. When nothing qualifies in either pass, the caller gets a new
		// RoutingPoint.
		RoutingPoint min_dist_to_end_point = new RoutingPoint();
		
		ArrayList<RoutingPoint> currentIsochronePoints = new ArrayList<RoutingPoint>(); 
		
		if (isochrones == null) return min_dist_to_end_point;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return min_dist_to_end_point;
		}
		
		Isochrone isochrone;
				
		isochrone = isochrones.get(isochrone_id);
		if (isochrone == null) return min_dist_to_end_point;
		
		// use the calculated points and not only the selected ones
		currentIsochronePoints = isochrone.getCalculatedIsochronePoints();
		
		double min_dist_to_end = 1000000D;
		boolean found = false;
		//sort out first all the best selected paths for sector; if none found, target the minimum for all
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getIs_dist_to_finish_min() == 1) {
				
				if (currentIsochronePoints.get(i).getIs_best_path_for_sector() == 1) {
					if (currentIsochronePoints.get(i).getDist_to_finish() < min_dist_to_end) {
						min_dist_to_end = currentIsochronePoints.get(i).getDist_to_finish();
						min_dist_to_end_point = currentIsochronePoints.get(i);
						found = true;
					}
				}
			}
		}
		// min_dist_to_end is still 1000000 here, because the first pass lowers it only when it
		// also sets found.
		if (! found) {
			for (int i = 0; i < currentIsochronePoints.size(); i++) {
				if (currentIsochronePoints.get(i).getIs_dist_to_finish_min() == 1) {
					if (currentIsochronePoints.get(i).getDist_to_finish() < min_dist_to_end) {
						min_dist_to_end = currentIsochronePoints.get(i).getDist_to_finish();
						min_dist_to_end_point = currentIsochronePoints.get(i);
					}
				}
			}
		}
		
		
		return min_dist_to_end_point;
	}
	
	/** 
	 * Get min_dist_to_end routing points from an isochrone
	 * 
	 * @param isochrone_id id of the isochrone.
	 * 
	 * @return the points with the is_dist_to_finish_min flag set
	 * 
	 */
	public ArrayList<RoutingPoint> getMinDistToFinishPoints(int isochrone_id) {

		ArrayList<RoutingPoint> min_dist_to_end_points = new ArrayList<RoutingPoint>(); 
		
		if (isochrones == null) {
			return min_dist_to_end_points;
		}
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return min_dist_to_end_points;
		}
		
		Isochrone isochrone;
				
		isochrone = isochrones.get(isochrone_id);
		if (isochrone == null) return min_dist_to_end_points;
		
		ArrayList<RoutingPoint> currentIsochronePoints = isochrone.getCalculatedIsochronePoints();
		
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getIs_dist_to_finish_min() == 1) {
				min_dist_to_end_points.add(currentIsochronePoints.get(i));
			}
		}
		return min_dist_to_end_points;
	}
	
	/** 
	 * Get max_dist_from_start routing points from an isochrone
	 * 
	 * @param isochrone_id id of the isochrone.
	 * 
	 * @return the points with the max_dist_from_start
	 * 
	 */
	public ArrayList<RoutingPoint> getMaxDistFromStartPoints(int isochrone_id) {

		ArrayList<RoutingPoint> max_dist_from_start_points = new ArrayList<RoutingPoint>(); 
		
		if (isochrones == null) return max_dist_from_start_points;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return max_dist_from_start_points;
		}
		
		Isochrone isochrone;
				
		isochrone = isochrones.get(isochrone_id);
		if (isochrone == null) return max_dist_from_start_points;
		
		ArrayList<RoutingPoint> currentIsochronePoints = isochrone.getCalculatedIsochronePoints();
		
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getIs_dist_from_start_max() == 1) {
				max_dist_from_start_points.add(currentIsochronePoints.get(i));
			}
		}
		return max_dist_from_start_points;
	}
	
	/** 
	 * Get min time to reach isochrone
	 * 
	 * @param isochrone_id id of the isochrone
	 * 
	 * @return the min time from the points in the isochrone (in milliseconds).
	 * 
	 */
	public long getBestRouteTime(int isochrone_id) {
		
		// Invalid input returns the 1000000000000000000 sentinel. An isochrone with no point
		// within 0.05 of the finish returns 0 instead.
		if (isochrones == null) return 1000000000000000000L;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return 1000000000000000000L;
		}
		
		Isochrone isochrone;
				
		isochrone = isochrones.get(isochrone_id);
		if (isochrone == null) return 1000000000000000000L;
		
		ArrayList<RoutingPoint> currentIsochronePoints = isochrone.getSelectedIsochronePoints();
		
		long min_time = 1000000000000000000L;
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			
			if (currentIsochronePoints.get(i).getLoop_timenr() <= min_time) {
				// Only points closer than 0.05 to the finish count. getArrivalIsochroneId uses the
				// same threshold.
				if (currentIsochronePoints.get(i).getDist_to_finish() < 0.05) {
					min_time = currentIsochronePoints.get(i).getLoop_timenr();
				}
			}
		}
		
		if (min_time == 1000000000000000000L) {
			return 0;
		}
		else {
			return min_time;
		}
	}
	
	/** 
	 * Get index of isochrone that reached the finish point
	 * 
	 * @return the index of the last isochrone
	 * 
	 */
	public int getArrivalIsochroneId() {
	
		if (isochrones == null) return 0;
	
		if (isochrones.size() == 0) return 0;
	
		int last_isochrone_id = isochrones.size() -1;
		
		ArrayList<RoutingPoint> currentIsochronePoints = isochrones.get(last_isochrone_id).getSelectedIsochronePoints();

		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getDist_to_finish() < 0.05) {
				return last_isochrone_id;
			}
		}
		return last_isochrone_id;
	}
	
	/** 
	 * Flag the min dist to end (from final waypoint) points in an isochrone by sector
	 * with is_dist_to_finish_min set to 1.
	 * 
	 * @param isochrone_id id of the isochrone
	 * 
	 */
	public void updateMinEndDistforSector(int isochrone_id, boolean enforce_waypoints_through) {
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone currentIsochrone = isochrones.get(isochrone_id);
		if (currentIsochrone == null) return;
		
		ArrayList<Integer> bearing_sectors = new ArrayList<Integer>();
		
		ArrayList<RoutingPoint> currentIsochronePoints = currentIsochrone.getCalculatedIsochronePoints();
		
		if (currentIsochronePoints == null) return;
		
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			bearing_sectors.add(currentIsochronePoints.get(i).getBearing_sector());
		}
		
		// Each distinct sector is processed once. The HashSet's iteration order does not matter
		// because the search below never reads the flag it sets.
		Set<Integer> bearing_sectors_no_duplicates = new HashSet<Integer>(bearing_sectors);
		
		Iterator<Integer> iter = bearing_sectors_no_duplicates.iterator();
		
		double min_dist_to_end;
		int path_id_candidate;
		
		while(iter.hasNext()) {
			int sector = iter.next(); 
			// The search uses a strict <, so on equal distances the earlier point in the list
			// wins. A point at 1000000 or farther can never become the candidate.
			min_dist_to_end = 1000000D;
			path_id_candidate = 0;
			
			for (int i = 0; i < currentIsochronePoints.size(); i++) {
				
				// Unless enforce_waypoints_through is set, points with a tack/gybe position
				// (lat3/lng3 not both zero) are left out of the search. Points not at sea or
				// flagged as crossing are always left out.
				boolean checktoapply = false;
				if (enforce_waypoints_through) {
					checktoapply = true;
				}
				else if (currentIsochronePoints.get(i).getLat3() == 0.0 && currentIsochronePoints.get(i).getLng3() == 0.0) {
					checktoapply = true;
				}
				
				if (currentIsochronePoints.get(i).getBearing_sector() == sector && currentIsochronePoints.get(i).getIs_at_sea() == 1 &&  currentIsochronePoints.get(i).getIs_xing() == 0 && checktoapply) {
					if (currentIsochronePoints.get(i).getDist_to_finish() < min_dist_to_end) {
						min_dist_to_end = currentIsochronePoints.get(i).getDist_to_finish();
						path_id_candidate = currentIsochronePoints.get(i).getPath_id();
					}
				}
			}
			
			// update the is_dist_to_finish_min flag for points having path_Id_candidate
			for (int i = 0; i < currentIsochronePoints.size(); i++) {
				// Only the first point carrying the candidate path id is flagged, so this relies
				// on path ids being unique among the calculated points. Flags are only set to 1
				// here, never cleared.
				if (currentIsochronePoints.get(i).getPath_id() == path_id_candidate) {
					currentIsochronePoints.get(i).setIs_dist_to_finish_min(1);
					break;
				}
			}
		}
		
		// update points with the calculated ones (which have tagged new flag
		isochrones.get(isochrone_id).setCalculatedIsochronePoints(currentIsochronePoints);
	}
	
	/** 
	 * Flag the max dist from start points in an isochrone by sector
	 * with is_dist_from_start_max set to 1.
	 * 
	 * @param isochrone_id id of the isochrone
	 * 
	 */
	public void updateMaxStartDistforSector(int isochrone_id, boolean enforce_waypoints_through) {
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone currentIsochrone = isochrones.get(isochrone_id);
		if (currentIsochrone == null) return;
		
		ArrayList<Integer> bearing_sectors = new ArrayList<Integer>();
		
		ArrayList<RoutingPoint> currentIsochronePoints = currentIsochrone.getCalculatedIsochronePoints();
		
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			bearing_sectors.add(currentIsochronePoints.get(i).getBearing_sector());
		}
		
		Set<Integer> bearing_sectors_no_duplicates = new HashSet<Integer>(bearing_sectors);
		
		Iterator<Integer> iter = bearing_sectors_no_duplicates.iterator();
		
		double max_dist_from_start;
		int path_id_candidate;
		
		while(iter.hasNext()) {
			int sector = iter.next(); 
			// Because the search starts at 0 with a strict >, a point with a dist_from_start of 0
			// is never picked, and ties go to the earlier point.
			max_dist_from_start = 0.0D;
			path_id_candidate = 0;
			for (int i = 0; i < currentIsochronePoints.size(); i++) {
				
				boolean checktoapply = false;
				if (enforce_waypoints_through) {
					checktoapply = true;
				}
				else if (currentIsochronePoints.get(i).getLat3() == 0.0 && currentIsochronePoints.get(i).getLng3() == 0.0) {
					checktoapply = true;
				}
				
				if (currentIsochronePoints.get(i).getBearing_sector() == sector && currentIsochronePoints.get(i).getDist_from_start() > max_dist_from_start && currentIsochronePoints.get(i).getIs_at_sea() == 1 && currentIsochronePoints.get(i).getIs_xing() == 0 &&  checktoapply) {
					max_dist_from_start = currentIsochronePoints.get(i).getDist_from_start();
					path_id_candidate = currentIsochronePoints.get(i).getPath_id();
				}
			}
			// update the is_dist_from_start_max flag for points having path_Id_candidate
			for (int i = 0; i < currentIsochronePoints.size(); i++) {
				// As in the minimum search, only the first point with the candidate path id gets
				// the flag, and no flag is reset here.
				if (currentIsochronePoints.get(i).getPath_id() == path_id_candidate) {
					currentIsochronePoints.get(i).setIs_dist_from_start_max(1);
					break;
				}
			}
		}
		
		isochrones.get(isochrone_id).setCalculatedIsochronePoints(currentIsochronePoints);
	}
	
	/** 
	 * Update a point to state if it is at sea
	 * 
	 * @param isochrone_id id of the isochrone that contains the point.
	 *
	 */
	public void updatePointsIsAtSea(int isochrone_id, int path_id, int is_at_sea, int is_xing) {
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone currentIsochrone = isochrones.get(isochrone_id);
		if (currentIsochrone == null) return;
		

		ArrayList<RoutingPoint> currentIsochronePoints = currentIsochrone.getCalculatedIsochronePoints();
		
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			// Only the first point with this path id is updated. A point found not at sea or
			// crossing also loses is_best_path_for_sector, and setting it back to sea later does
			// not restore that flag.
			if (currentIsochronePoints.get(i).getPath_id() == path_id) {
				currentIsochronePoints.get(i).setIs_at_sea(is_at_sea);
				currentIsochronePoints.get(i).setIs_xing(is_xing);
				
				if (currentIsochronePoints.get(i).getIs_at_sea() == 0 || currentIsochronePoints.get(i).getIs_xing() == 1){
					currentIsochronePoints.get(i).setIs_best_path_for_sector(0);
				}
				break;
			}
		}
		
		isochrones.get(isochrone_id).setCalculatedIsochronePoints(currentIsochronePoints);
	}
	
	/** 
	 * Mark a point as best sector path except the one that are currently best for end and start.
	 * 
	 * @param isochrone_id id of the isochrone to update.
	 *
	 */
	public void updateBestPathforSector(int isochrone_id, double max_dist_from_start) {
		
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			return;
		}
		
		Isochrone currentIsochrone = isochrones.get(isochrone_id);
		
		if (currentIsochrone == null) return;
		
		// select the points having lower end distance and having the is_dist_to_finish_min to 1
		double min_dist_to_end = 1000000D;
		// path_id_min_end and bearing_sector_min_end keep these initial values unless step 1 marks
		// a point. Step 2 excludes whatever they hold.
		int path_id_min_end = 0;
		int bearing_sector_min_end = 1000;
		RoutingPoint best_point = new RoutingPoint();
		ArrayList<RoutingPoint> currentIsochronePoints = currentIsochrone.getCalculatedIsochronePoints();
		
		// Step 1: among points flagged closest to finish for their sector and not yet marked best,
		// take the one nearest the finish. The strict < keeps the earliest point on ties.
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getIs_dist_to_finish_min() == 1 && currentIsochronePoints.get(i).getDist_to_finish() < min_dist_to_end && currentIsochronePoints.get(i).getIs_best_path_for_sector() != 1) {
				min_dist_to_end = currentIsochronePoints.get(i).getDist_to_finish();
				best_point = currentIsochronePoints.get(i);
			}
		}
		
		if (best_point.getIs_at_sea() == 1 && best_point.getIs_xing() == 0) {
			for (int i = 0; i < currentIsochronePoints.size(); i++) {
				if (currentIsochronePoints.get(i).getPath_id() == best_point.getPath_id()) {
					currentIsochronePoints.get(i).setIs_best_path_for_sector(1);
					path_id_min_end = best_point.getPath_id();
					bearing_sector_min_end = best_point.getBearing_sector();

					boolean debug = false;
					if (isochrone_id == 8) debug = true;
					// debug logging disabled
					debug = false;
					if (debug) Log.v("&&&", "2 - updated isochrone point for max_dist_from_start path Id: " + currentIsochronePoints.get(i).getPath_id() + " bs: " + currentIsochronePoints.get(i).getBearing_sector());
					break;
				}
			}
		}
		
		// Then go through all the max_dist_from_start points and tag them as best for their sector
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			// Step 2 excludes both the sector and the path of the step-1 point. If step 1 marked a
			// point in sector 12, no farthest-from-start point in sector 12 is added. Points must
			// also reach the max_dist_from_start argument, so raising it shrinks this set.
			if (currentIsochronePoints.get(i).getIs_dist_from_start_max() == 1 && currentIsochronePoints.get(i).getIs_at_sea() == 1 && currentIsochronePoints.get(i).getIs_xing() == 0 && currentIsochronePoints.get(i).getDist_from_start() >= max_dist_from_start && currentIsochronePoints.get(i).getIs_best_path_for_sector() == 0 && (currentIsochronePoints.get(i).getBearing_sector() != bearing_sector_min_end) && (currentIsochronePoints.get(i).getPath_id() != path_id_min_end)) {
					
				
				currentIsochronePoints.get(i).setIs_best_path_for_sector(1);
				
				boolean debug = false;
				if (isochrone_id == 8) debug = true;
				// debug logging disabled
				debug = false;
				if (debug) Log.v("&&&", "2 - other best points path Id: " + currentIsochronePoints.get(i).getPath_id() + " bs: " + currentIsochronePoints.get(i).getBearing_sector());
			}
		}
		
		isochrones.get(isochrone_id).setCalculatedIsochronePoints(currentIsochronePoints);
	}
	
	/** 
	 * Filter out best_path_for_sector based on the distance from the direct ellipse
	 *  
	 * @param isochrone_id id of the isochrone to update.
	 * @param start_lat lat of the start point
	 * @param start_lon lon of the start point
	 * @param end_lat lat of the end point
	 * @param end_lon lon of the end point
	 * @param ellipse_ratio ratio used for the inside ellipse test
	 * @param apply boolean to indicate if we actually apply the filter 
	 * 
	 * @return when not applied, the number of points outside the ellipse
	 * 
	 */
	public int updateBestPathforSectorEllipseFilter(int isochrone_id, double start_lat, double start_lon, double end_lat, double end_lon, double ellipse_ratio, boolean apply) {
		if (isochrones == null) return 0;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return 0;
		}
		
		Isochrone currentIsochrone = isochrones.get(isochrone_id);
		if (currentIsochrone == null) return 0;
		
		 
		// calculate foci
		double course = GeoMath.loxo_bearing(start_lat, start_lon, end_lat, end_lon);

		double dist = GeoMath.distance(start_lat, start_lon, end_lat, end_lon);

		// Each focus is pushed 5% of the start–end distance beyond its end of the line, along the
		// rhumb-line course. With start and end 100 apart, focus1 lies 5 past the end and focus2 5
		// before the start, so the foci are 110 apart.
		double dist_factor = dist*0.05;
		
		Waypoint focus1 = GeoMath.destinationWpt(end_lat, end_lon, course, dist_factor); 
		Waypoint focus2 = GeoMath.destinationWpt(start_lat, start_lon, (GeoMath.loxo_bearing(end_lat, end_lon, start_lat, start_lon)), dist_factor);
		
		double startfocus_lat = focus2.getLatitude();
		double startfocus_lon = focus2.getLongitude();
		double endfocus_lat = focus1.getLatitude();
		double endfocus_lon = focus1.getLongitude();
		
		// get the points of the current isochrone given as parameter
		ArrayList<RoutingPoint> currentIsochronePoints = currentIsochrone.getCalculatedIsochronePoints();
		
		int points_removed = 0;
		// Only points currently marked best are tested, using their end position lat2/lng2. With
		// apply set, flags are cleared and 0 is returned. Without it nothing changes and the
		// method returns how many points would be cleared.
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getIs_best_path_for_sector() == 1) {
				// check if the current point is inside or outside the ellipse
				if (!GeoMath.isInsideEllipse(currentIsochronePoints.get(i).getLat2(), currentIsochronePoints.get(i).getLng2(), startfocus_lat, startfocus_lon, endfocus_lat, endfocus_lon, ellipse_ratio)) {
					if (apply) currentIsochronePoints.get(i).setIs_best_path_for_sector(0);
					else points_removed ++;
				}
			}
		}
		
		if (apply) isochrones.get(isochrone_id).setCalculatedIsochronePoints(currentIsochronePoints);
		return points_removed;
	}
	
	/** 
	 * Filter best_path_for_sector points whose segment crosses a selected segment of the previous isochrones
	 * 
	 * @param isochrone_id id of the isochrone to update.
	 *
	 */
	public void updateBestPathforSectorRemoveSegmentsXingPreviousIsochroneOnes(int max_short_dist_from_start, int isochrone_id) {
		// Isochrone 1 returns at once. Isochrone 0 would reach get(-1) below and throw, so callers
		// must start from 1.
		if (isochrone_id == 1) return;
		if (isochrones == null) return;
	
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
	
		Isochrone currentIsochrone = isochrones.get(isochrone_id);
		if (currentIsochrone == null) return;
		
		ArrayList<RoutingPoint> currentIsochronePoints = currentIsochrone.getCalculatedIsochronePoints();
		
		ArrayList<RoutingPoint> previousSelectedIsochronePoints = new ArrayList<RoutingPoint>();
		
		previousSelectedIsochronePoints.addAll(isochrones.get(isochrone_id-1).getSelectedIsochronePoints());
		
		//test with selected points from all the previous little segments
		for (int j=2; j < 15; j++) {
			// Adds the selected points of up to 13 more isochrones, id−2 down to id−14. Isochrone
			// 0 is never included because the test is strict: for id 5 the set is isochrones 4, 3,
			// 2 and 1.
			if (isochrone_id > j) {
				previousSelectedIsochronePoints.addAll(isochrones.get(isochrone_id-j).getSelectedIsochronePoints());
			}
		}

		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getIs_best_path_for_sector() == 1) {
				for (int j = 0; j < previousSelectedIsochronePoints.size(); j++) {
					// A pair is tested only when both the start latitude and the start longitude
					// differ from the previous segment's end, which skips the segment this one
					// grew from. Equality on either coordinate alone is enough to skip the pair.
					if (currentIsochronePoints.get(i).getLat1() != previousSelectedIsochronePoints.get(j).getLat2() && currentIsochronePoints.get(i).getLng1() != previousSelectedIsochronePoints.get(j).getLng2()) {
						if (GeoMath.intersects(
										   currentIsochronePoints.get(i).getLat1(),
										   currentIsochronePoints.get(i).getLng1(),
										   currentIsochronePoints.get(i).getLat2(),
										   currentIsochronePoints.get(i).getLng2(),
										   previousSelectedIsochronePoints.get(j).getLat1(),
										   previousSelectedIsochronePoints.get(j).getLng1(),
										   previousSelectedIsochronePoints.get(j).getLat2(),
										   previousSelectedIsochronePoints.get(j).getLng2())) 
						{
							currentIsochronePoints.get(i).setIs_best_path_for_sector(0);
						}
					}
				}
			}
		}
		
		// update points with removed points if applicable
		isochrones.get(isochrone_id).setCalculatedIsochronePoints(currentIsochronePoints);
	}
	
	
	
	/** 
	 * Filter best_path_for_sector points that are way too far 
	 * 
	 * 1. reset best_path_for_sector for the points whose distance to finish is greater than the average distance * filter_factor_dist
	 * 2. if the min distance to finish is above 100, reset the points whose distance is greater than min distance * filter_factor_min
	 * 3. if the min distance to finish and the max distance from start are above 100, reset the points whose distance from start is lower than max distance from start * filter_factor_start
	 * 
	 * @param isochrone_id id of the isochrone to update.
	 * @param filter_factor_dist factor used for average distance filtering
	 * @param filter_factor_min factor used for min distance filtering
	 * @param filter_factor_start factor used for min start distance filtering
	 *
	 */
	public void updateBestPathforSectorRemovePointsWayTooFar(int isochrone_id, double filter_factor_dist, double filter_factor_min, double filter_factor_start) {
		if (isochrones == null) return;
		
	
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
	
		
		Isochrone currentIsochrone = isochrones.get(isochrone_id);
		
		if (currentIsochrone == null) return;
		
		// This filter reads and clears flags on the selected points, not the calculated ones, and
		// writes no list back.
		ArrayList<RoutingPoint> currentIsochronePoints = currentIsochrone.getSelectedIsochronePoints();
		// An empty selection returns here, which also keeps the average below from dividing by
		// zero.
		if (currentIsochronePoints.size() == 0) return;
		
		double sum_distances = 0;
		double min_dist = 1000000D;
		double max_dist_from_start = 0D;
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			sum_distances += currentIsochronePoints.get(i).getDist_to_finish();
			
			if (currentIsochronePoints.get(i).getDist_to_finish() < min_dist) min_dist = currentIsochronePoints.get(i).getDist_to_finish();
			if (currentIsochronePoints.get(i).getDist_from_start() > max_dist_from_start) max_dist_from_start = currentIsochronePoints.get(i).getDist_from_start();
		}
		
		double average_dist = sum_distances/currentIsochronePoints.size();
		
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			// Distances to finish of 40, 50 and 60 give an average of 50. With filter_factor_dist
			// 1.2 the point at 60 loses its flag.
			if (currentIsochronePoints.get(i).getDist_to_finish() > average_dist*filter_factor_dist) {
				currentIsochronePoints.get(i).setIs_best_path_for_sector(0);
			}
		}
		
		// do the same using the min distance
		if (min_dist > 100) {
			// only use the distance to min filter if we are farther than 100 from the destination
			for (int i = 0; i < currentIsochronePoints.size(); i++) {
				// With min_dist 150 and filter_factor_min 1.5, points farther than 225 from the
				// finish lose their flag.
				if (currentIsochronePoints.get(i).getDist_to_finish() > min_dist*filter_factor_min) {
					currentIsochronePoints.get(i).setIs_best_path_for_sector(0);
				}
			}
		}
		
		// now also filter by distance from start
		if ((min_dist > 100) && (max_dist_from_start > 100))
			for (int i = 0; i < currentIsochronePoints.size(); i++) {
				// With max_dist_from_start 400 and filter_factor_start 0.75, points less than 300
				// from the start lose their flag. Both 100 thresholds are in the same units as
				// these distances.
				if (currentIsochronePoints.get(i).getDist_from_start() < max_dist_from_start*filter_factor_start) {
					currentIsochronePoints.get(i).setIs_best_path_for_sector(0);
				}
			}
	}
	
	/** 
	 * Filter best_path_for_sector points to only contain pivot point
	 * 
	 * @param isochrone_id id of the isochrone to update.
	 *
	 */
	public void updateBestPathforSectorForPivot(int isochrone_id) {
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone currentIsochrone = isochrones.get(isochrone_id);
		if (currentIsochrone == null) return;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		
		//get pivot point from the preferences
		double plat = sharedPref.getFloat("pivot_point_latitude", 0);
		double plon = sharedPref.getFloat("pivot_point_longitude", 0);
		
		// first test if pivot point is covered
		boolean pivot_point_found = false;
		// The pivot is read from float preferences, and (0, 0) means no pivot is set.
		if (plat != 0 || plon != 0) {
			
			ArrayList<RoutingPoint> currentIsochronePoints = currentIsochrone.getSelectedIsochronePoints();
			
			if (currentIsochronePoints.size() == 0) return;
	
			for (int i = 0; i < currentIsochronePoints.size(); i++) {
				// A point matches when both latitude and longitude are within 0.0001 of the pivot.
				if ((Math.abs(currentIsochronePoints.get(i).getLat2() - plat) < 0.0001) && (Math.abs(currentIsochronePoints.get(i).getLng2() - plon) < 0.0001)) {
					//found pivot point
					Log.v(LOG_TAG, "Found a pivot point in isochrone " + isochrone_id);
					pivot_point_found = true;
				}
			}
			if (pivot_point_found) {
				for (int i = 0; i < currentIsochronePoints.size(); i++) {
					// A point keeps its flag unless both coordinates are at least 0.0001 away, so
					// a point matching the pivot on one axis only is kept. Flags are cleared on
					// the selected points, and the selected list is not rebuilt here.
					if ((Math.abs(currentIsochronePoints.get(i).getLat2() - plat) >= 0.0001) && (Math.abs(currentIsochronePoints.get(i).getLng2() - plon) >= 0.0001)) {
						currentIsochronePoints.get(i).setIs_best_path_for_sector(0);
					}
				}
			}
		}
	}
	
	/** 
	 * Check to see if we can find a pivot point for this isochrone and if so what leg it was created from
	 * 
	 * @param isochrone_id id of the isochrone to check.
	 *
	 */
	public int getLegForPivot(int isochrone_id) {
		if (isochrones == null) return 0;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return 0;
		}
		
		Isochrone currentIsochrone = isochrones.get(isochrone_id);
		if (currentIsochrone == null) return 0;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		
		//get pivot point from the preferences
		double plat = sharedPref.getFloat("pivot_point_latitude", 0);
		double plon = sharedPref.getFloat("pivot_point_longitude", 0);

		int current_leg_id = 0;
		
		// test if pivot point is covered
		if (plat != 0 || plon != 0) {
			
			ArrayList<RoutingPoint> currentIsochronePoints = currentIsochrone.getSelectedIsochronePoints();
			
			if (currentIsochronePoints.size() == 0) return 0;
	
			// The first matching point decides the leg. 0 is returned when the pivot is unset, the
			// selection is empty or nothing matches.
			for (int i = 0; i < currentIsochronePoints.size(); i++) {
				if ((Math.abs(currentIsochronePoints.get(i).getLat2() - plat) < 0.0001) && (Math.abs(currentIsochronePoints.get(i).getLng2() - plon) < 0.0001)) {
					current_leg_id = currentIsochronePoints.get(i).getLeg_id();
					Log.v(LOG_TAG, "Found a pivot point in isochrone " + isochrone_id + " in leg " + current_leg_id);
					break;
				}
			}
		}
		return current_leg_id;
	}
	
	/** 
	 * Fill the array of selection points for an isochrone based on is_best_path_for_sector
	 * 
	 * @param isochrone_id id of the isochrone to update.
	 *
	 */
	public void updateSelectedPoints(int isochrone_id) {
		
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone currentIsochrone = isochrones.get(isochrone_id);
		if (currentIsochrone == null) return;
		
		ArrayList<RoutingPoint> currentIsochronePoints = currentIsochrone.getCalculatedIsochronePoints();
		
		// The selection is rebuilt from scratch from the calculated points, so filters that clear
		// flags on calculated points take effect here. Flags cleared later on selected points
		// leave those points in the list until the next rebuild.
		ArrayList<RoutingPoint> currentSelectedIsochronePoints = new ArrayList<RoutingPoint>(); 
		
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			if (currentIsochronePoints.get(i).getIs_best_path_for_sector() == 1) {
				currentSelectedIsochronePoints.add(currentIsochronePoints.get(i));
			}
		}
		
		// sort the selected points
		Collections.sort(currentSelectedIsochronePoints, new RoutingPointBearingComparator(this));
		
		isochrones.get(isochrone_id).setSelectedIsochronePoints(currentSelectedIsochronePoints);
	}
	
	/** 
	 * Fill the arrays with the best route points
	 * 
	 * @param isochrone_id id of the isochrone to update.
	 *
	 */
	public void updateBestRoutePoints(int isochrone_id) {
		
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone currentIsochrone = isochrones.get(isochrone_id);
		if (currentIsochrone == null) return;
	
		ArrayList<RoutingPoint> bestRoutePoints = new ArrayList<RoutingPoint>();
		try {
			// go to end point
			int last_isochrone_id = isochrone_id;
			RoutingPoint min_dist_to_finish_point = getMinDistToFinishBestPoint(last_isochrone_id);
			
			// don't draw a best route if there's no path from this point
			if (min_dist_to_finish_point.getPath_id_path() == null || min_dist_to_finish_point.getPath_id_path().isEmpty()) return; 
			// The path_id_path is split on "/" and part i is read as the path id of the ancestor
			// point on isochrone i. For "0/3/7" the route takes path 0 on isochrone 0, path 3 on
			// isochrone 1 and path 7 on isochrone 2.
			pathIdParts = getMinDistToFinishBestPoint(last_isochrone_id).getPath_id_path().split("/");
			
			// now for each previous isochrone, lookup the point with path id and add it to the initial array list
			for (int i=0; i<=last_isochrone_id; i++) {
				Isochrone ii = isochrones.get(i);
				if (i < pathIdParts.length) {
					ArrayList<RoutingPoint> currentSelectedPoints = ii.getSelectedIsochronePoints();
					for (int j=0; j<currentSelectedPoints.size(); j++) {
						// Only NullPointerException is caught below, so a part that is not an
						// integer makes parseInt throw NumberFormatException out of this method.
						if (currentSelectedPoints.get(j).getPath_id() == Integer.parseInt(pathIdParts[i])) {
							bestRoutePoints.add(currentSelectedPoints.get(j));
						}
					}
				}
			}
		}
		catch (NullPointerException e) {
			Log.e(LOG_TAG, "NullPointerException " + e.getMessage());
			return;
		}
		// Reached only when the path was walked without a NullPointerException. The early return
		// on an empty path and the catch both leave the previously stored best route points in
		// place.
		isochrones.get(isochrone_id).setBestRoutePoints(bestRoutePoints);
	}
	
	/** 
	 * Fill the arrays with the best route points, including potential tacks or gybes
	 * 
	 * @param isochrone_id id of the isochrone to update.
	 *
	 */
	public void updateBestRoutePointsWithTackGybe(int isochrone_id) {
		
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone currentIsochrone = isochrones.get(isochrone_id);
		if (currentIsochrone == null) return;
	
		ArrayList<WaypointRouting> best_route_points = new ArrayList<WaypointRouting>();
		
		
		// Waypoint names embed the start time of each leg, formatted in UTC.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HH:mm'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		ArrayList<RoutingPoint> best_route = currentIsochrone.getBestRoutePoints();
		// With an empty best route nothing is built and an empty list is stored.
		if (best_route.size()>0) {
			// Names are numbered from 1 across all emitted waypoints, so a tack uses two numbers.
			// The final point gets no name.
			int waypoint_nr = 1;
			// Index 0 is not emitted on its own. Each later point contributes the start lat1/lng1
			// of its own segment, and the end lat2/lng2 of the last point is appended after the
			// loop.
			for (int i=1; i< best_route.size(); i++) {
				RoutingPoint cp = best_route.get(i);
				
				// A point with lat3/lng3 set is emitted as two waypoints. The first is the
				// manoeuvre at lat1/lng1 carrying the *3 leg; the second is the position lat3/lng3
				// carrying the main leg that ends at lat2/lng2. loop_timenr is the arrival time at
				// lat2, so each time is that arrival minus leg durations of distance / speed hours
				// × 3,600,000 ms. With arrival T, a *3 leg of 2 at speed 4 and a main leg of 3 at
				// speed 6, the tack point gets T − 1 h and the point after it T − 0.5 h. The added
				// 0.00001 keeps a zero speed from dividing by zero.
				if ((cp.getLat3() != 0.0) || (cp.getLng3() != 0.0)) {
					// add tack or gybe
				
					// estimate tack start by removing the time of both segments
					long tack_timestamp = (long)(cp.getLoop_timenr() - (cp.getDistance_over_ground() / (cp.getSpeed_over_ground() + 0.00001) * 3600D * 1000D) - (cp.getDistance_over_ground3() / (cp.getSpeed_over_ground3()+ 0.00001) * 3600D * 1000D));
					
					WaypointRouting tack_point = new WaypointRouting();
					tack_point.setName(waypoint_nr + "_" + df.format(tack_timestamp));
					waypoint_nr++;
					
					tack_point.setTimenr(tack_timestamp);
					tack_point.setTimestamp(tack_point.getTimenr());
					tack_point.setLatitude(cp.getLat1());
					tack_point.setLongitude(cp.getLng1());
					tack_point.setCourseOverGround(cp.getCourse_over_ground3());
					tack_point.setSpeedOverGround(cp.getSpeed_over_ground3());
					tack_point.setDistanceOverGround(cp.getDistance_over_ground3());
					tack_point.setTrueWindSpeed(cp.getTrue_wind_speed());
					tack_point.setTrueWindDirection(cp.getTrue_wind_direction());
					tack_point.setSurfaceWindAngle(cp.getSurface_wind_angle());
					tack_point.setDistToWaypoint(cp.getInit_dist_to_finish());
					tack_point.setIsMotoring(cp.getIs_motoring());
					tack_point.setCurrentSpeed(cp.getCurrent_speed());
					tack_point.setCurrentDirection(cp.getCurrent_direction());
					tack_point.setCourseThroughWater(cp.getCourse_through_water3());
					tack_point.setSpeedThroughWater(cp.getSpeed_through_water());
					tack_point.setRemDistToRouteEnd(cp.getRem_distance_to_route_end());
					
					tack_point.setTack(cp.getTack());
					
					tack_point.setSail_name(cp.getSail_name());
					
					tack_point.setIs_tack_penalty(cp.getIs_tack_penalty());
					tack_point.setIs_tack_inside_penalty(cp.getIs_tack_inside_penalty());
					tack_point.setIs_sail_change_penalty(cp.getIs_sail_change_penalty());
					best_route_points.add(tack_point);
					
					// add point after tack
					long tack_after_timestamp = (long)(cp.getLoop_timenr() - (cp.getDistance_over_ground() / (cp.getSpeed_over_ground() + 0.00001) * 3600D * 1000D));
					WaypointRouting tack_after_point = new WaypointRouting();
					tack_after_point.setName(waypoint_nr + "_" + df.format(tack_after_timestamp));
					waypoint_nr++;
					
					tack_after_point.setTimenr(tack_after_timestamp);
					tack_after_point.setTimestamp(tack_after_point.getTimenr());
					tack_after_point.setLatitude(cp.getLat3());
					tack_after_point.setLongitude(cp.getLng3());
					tack_after_point.setCourseOverGround(cp.getCourse_over_ground());
					tack_after_point.setSpeedOverGround(cp.getSpeed_over_ground());
					tack_after_point.setDistanceOverGround(cp.getDistance_over_ground());
					tack_after_point.setTrueWindSpeed(cp.getTrue_wind_speed());
					tack_after_point.setTrueWindDirection(cp.getTrue_wind_direction());
					tack_after_point.setSurfaceWindAngle(cp.getSurface_wind_angle());
					tack_after_point.setDistToWaypoint(cp.getInit_dist_to_finish3());
					tack_after_point.setIsMotoring(cp.getIs_motoring());
					tack_after_point.setCurrentSpeed(cp.getCurrent_speed());
					tack_after_point.setCurrentDirection(cp.getCurrent_direction());
					tack_after_point.setCourseThroughWater(cp.getCourse_through_water());
					tack_after_point.setSpeedThroughWater(cp.getSpeed_through_water());
					tack_after_point.setRemDistToRouteEnd(cp.getRem_distance_to_route_end());
					
					tack_after_point.setTack(cp.getTack());
					
					tack_after_point.setSail_name(cp.getSail_name());
					
					tack_after_point.setIs_tack_penalty(cp.getIs_tack_penalty());
					tack_after_point.setIs_tack_inside_penalty(cp.getIs_tack_inside_penalty());
					tack_after_point.setIs_sail_change_penalty(cp.getIs_sail_change_penalty());
					best_route_points.add(tack_after_point);
				}
				else {
					// add normal point
					long wp_timestamp = (long)(cp.getLoop_timenr() - (cp.getDistance_over_ground() / (cp.getSpeed_over_ground() + 0.00001) * 3600D * 1000D));
					WaypointRouting wp = new WaypointRouting();
					wp.setName(waypoint_nr + "_" + df.format(wp_timestamp));
					waypoint_nr++;
					
					wp.setTimenr(wp_timestamp);
					wp.setTimestamp(wp.getTimenr());
					wp.setLatitude(cp.getLat1());
					wp.setLongitude(cp.getLng1());
					wp.setCourseOverGround(cp.getCourse_over_ground());
					wp.setSpeedOverGround(cp.getSpeed_over_ground());
					wp.setDistanceOverGround(cp.getDistance_over_ground());
					wp.setTrueWindSpeed(cp.getTrue_wind_speed());
					wp.setTrueWindDirection(cp.getTrue_wind_direction());
					wp.setSurfaceWindAngle(cp.getSurface_wind_angle());
					wp.setDistToWaypoint(cp.getInit_dist_to_finish());
					wp.setIsMotoring(cp.getIs_motoring());
					wp.setCurrentSpeed(cp.getCurrent_speed());
					wp.setCurrentDirection(cp.getCurrent_direction());
					wp.setCourseThroughWater(cp.getCourse_through_water());
					wp.setSpeedThroughWater(cp.getSpeed_through_water());
					wp.setRemDistToRouteEnd(cp.getRem_distance_to_route_end());
					
					wp.setTack(cp.getTack());
					
					wp.setSail_name(cp.getSail_name());
					wp.setIs_tack_penalty(cp.getIs_tack_penalty());
					wp.setIs_tack_inside_penalty(cp.getIs_tack_inside_penalty());
					wp.setIs_sail_change_penalty(cp.getIs_sail_change_penalty());
					
					best_route_points.add(wp);
				}
			}
			// add final point
			RoutingPoint cp = best_route.get(best_route.size()-1);
			// The final point carries only position, remaining distance and time. Its time is the
			// arrival loop_timenr unchanged.
			WaypointRouting wp = new WaypointRouting();
			wp.setLatitude(cp.getLat2());
			wp.setLongitude(cp.getLng2());
			wp.setRemDistToRouteEnd(cp.getRem_distance_to_route_end());
			if (cp.getRem_distance_to_route_end() < 0.1) {
				wp.setTimenr(cp.getLoop_timenr());
			}
			else {
				if (best_route.size() - 1 >= 2) {
					wp.setTimenr(cp.getLoop_timenr());
				}
				else {
					wp.setTimenr(cp.getLoop_timenr());
				}
			}
			best_route_points.add(wp);
			
		}
		isochrones.get(isochrone_id).setBestRoutePointsWithTackGybe(best_route_points);
	}
	
	/** 
	 * Check if we can reach a non zero altitude passage without crossing one of its segment
	 * 
	 * @param isochrone_id id of the isochrone to find points.
	 *
	 */
	public void checkForNonGoThroughWaypoints(int route_wpt_start_index, int route_wpt_end_index, Route route, int isochrone_id) {
		ArrayList<IsochronePoint> segments = new ArrayList<IsochronePoint>();
		ArrayList<Waypoint> check_waypoints = new ArrayList<Waypoint>();
		
		//copy altitude passes waypoints from route to check list
		List<Waypoint> rw = route.getWaypoints();
		// Gates are the route waypoints from route_wpt_start_index up to, but not including,
		// route_wpt_end_index whose altitude is beyond ±1. The end index must still be a valid
		// waypoint, since the leg bearing reads it.
		for (int i = route_wpt_start_index; i < route_wpt_end_index; i++) {
			if (Math.abs(rw.get(i).getAltitude()) > 1.0) {
				check_waypoints.add(rw.get(i));
			}
		}
		if (check_waypoints.size() == 0) {
			return;
		}
		
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone isochrone = isochrones.get(isochrone_id);
		
		ArrayList<RoutingPoint> currentIsochronePoints = isochrone.getSelectedIsochronePoints();
		
		// copy the segments of the selected points
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			// IsochronePoint is only a holder here. bearingSector carries the path id,
			// boatSpeed/windSpeed hold the segment start lat1/lng1, windDirection/distance hold
			// its end lat2/lng2, and latitude/longitude hold the tack position lat3/lng3.
			IsochronePoint ip = new IsochronePoint(this);
			ip.bearingSector = currentIsochronePoints.get(i).getPath_id();
			ip.boatSpeed = currentIsochronePoints.get(i).getLat1();
			ip.windSpeed = currentIsochronePoints.get(i).getLng1();
			ip.windDirection = currentIsochronePoints.get(i).getLat2();
			ip.distance = currentIsochronePoints.get(i).getLng2();
			
			ip.latitude = currentIsochronePoints.get(i).getLat3();
			ip.longitude = currentIsochronePoints.get(i).getLng3();
			segments.add(ip);
		}

		//loop through segments and check for intersection with polar generated isochrone
		Iterator<Waypoint> waypoint_iterator = check_waypoints.iterator();
		while(waypoint_iterator.hasNext()) {
			Waypoint check_wp = waypoint_iterator.next();
			
			// The leg bearing and length are the same for every gate: they run from the leg's
			// start waypoint to its end waypoint.
			double check_wp_loxo_bearing = GeoMath.loxo_bearing(route.getWaypoints().get(route_wpt_start_index).getLatitude(), 
					route.getWaypoints().get(route_wpt_start_index).getLongitude(), 
					route.getWaypoints().get(route_wpt_end_index).getLatitude(), 
					route.getWaypoints().get(route_wpt_end_index).getLongitude());
			
			double check_wp_loxo_dist = Math.min(200, GeoMath.distance(route.getWaypoints().get(route_wpt_start_index).getLatitude(), 
					route.getWaypoints().get(route_wpt_start_index).getLongitude(), 
					route.getWaypoints().get(route_wpt_end_index).getLatitude(), 
					route.getWaypoints().get(route_wpt_end_index).getLongitude()));
			
			double check_wp_crossing_bearing;
			
			// the sign of the altitude gives the side of the crossing line
			if (check_wp.getAltitude() < 0) {
				check_wp_crossing_bearing = GeoMath.addDegrees(check_wp_loxo_bearing, -90);
			}
			else {
				check_wp_crossing_bearing = GeoMath.addDegrees(check_wp_loxo_bearing, 90);
			}
			
			// The gate runs on a rhumb line from the waypoint, perpendicular to the leg. A
			// negative altitude puts it 90° left of the leg bearing and a positive one 90° right.
			Waypoint check_wp_crossing = GeoMath.loxo_destinationWpt(check_wp.getLatitude(), check_wp.getLongitude(), check_wp_crossing_bearing, check_wp_loxo_dist);
			
			boolean intersects1, intersects2, intersects3;
			
			Iterator<IsochronePoint> iter = segments.iterator();
			while(iter.hasNext()) {
				IsochronePoint ip = iter.next();
				// test on segment
				intersects1 = GeoMath.intersects(check_wp.getLatitude(), check_wp.getLongitude(), check_wp_crossing.getLatitude(), check_wp_crossing.getLongitude(), ip.boatSpeed, ip.windSpeed, ip.windDirection, ip.distance);
				
				// Only latitude is tested to see whether a tack position is set. When it is, both
				// halves of the tacked path, lat1→lat3 and lat2→lat3, are also tested.
				if (ip.latitude != 0) {
					intersects2 = GeoMath.intersects(check_wp.getLatitude(), check_wp.getLongitude(), check_wp_crossing.getLatitude(), check_wp_crossing.getLongitude(), ip.boatSpeed, ip.windSpeed, ip.latitude, ip.longitude);
					intersects3 = GeoMath.intersects(check_wp.getLatitude(), check_wp.getLongitude(), check_wp_crossing.getLatitude(), check_wp_crossing.getLongitude(), ip.windDirection, ip.distance, ip.latitude, ip.longitude);
				}
				else {
					intersects2 = false;
					intersects3 = false;
				}
				
				
				if (intersects1 || intersects2 || intersects3) {
					// Crossing any gate clears the flag on the point looked up by path id, and
					// nothing here sets it back.
					isochrone.getRoutingPoint(ip.bearingSector).setIs_best_path_for_sector(0);
				}
			}
		}
	}
	
	/** 
	 * Check if the min or max wind limits are respected. if not invalidate the point
	 * 
	 */
	public void checkForWindSpeedLimits(int isochrone_id) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		boolean wind_limits = sharedPref.getBoolean("wind_limits", false);
		// Limits are stored as strings and parsed before the enabled check, so a non-numeric value
		// throws NumberFormatException even with wind_limits off.
		double min_wind_limit_up = Double.parseDouble(sharedPref.getString("min_wind_limit_up", "0"));
		double min_wind_limit_down = Double.parseDouble(sharedPref.getString("min_wind_limit_down", "0"));
		double max_wind_limit_up = Double.parseDouble(sharedPref.getString("max_wind_limit_up", "60"));
		double max_wind_limit_down = Double.parseDouble(sharedPref.getString("max_wind_limit_down", "60"));
		
		if (!wind_limits) {
			return;
		}
		
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone isochrone = isochrones.get(isochrone_id);
		
		ArrayList<RoutingPoint> currentIsochronePoints = isochrone.getSelectedIsochronePoints();
		
		// Only the selected points are checked; their flags are cleared but they stay in the
		// selected list.
		for (int i = 0; i < currentIsochronePoints.size(); i++) {
			RoutingPoint rp = currentIsochronePoints.get(i);
			double wind_speed = rp.getTrue_wind_speed();
			double swa = rp.getSurface_wind_angle();
			
			// Angles up to 90 use the up limits and angles above 90 use the down limits. With
			// min_wind_limit_up 5, a point with wind 4 at angle 60 loses its flag, while at angle
			// 120 it is kept if min_wind_limit_down is 3. The comparisons are strict, so wind
			// exactly at a limit passes.
			if ((wind_speed < min_wind_limit_up && swa <= 90) || (wind_speed < min_wind_limit_down && swa > 90)) {
				rp.setIs_best_path_for_sector(0);
			}
			
			if ((wind_speed > max_wind_limit_up && swa <= 90) || (wind_speed > max_wind_limit_down && swa > 90)) {
				rp.setIs_best_path_for_sector(0);
			}
		}
	}
	
	/** 
	 * Clean up not-selected isochrone points
	 * 
	 * @param isochrone_id id of the isochrone to clean.
	 * 
	 * @return the number of points cleaned up.
	 * 
	 */
	public int cleanUpIsochronePointsNotSelected(int isochrone_id) {

		if (isochrones == null) return 0;
	
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return 0;
		}
		
		Isochrone isochrone = isochrones.get(isochrone_id);
		
		if (isochrone == null) return 0;
		
		ArrayList<RoutingPoint> currentIsochronePoints = isochrone.getCalculatedIsochronePoints();
		// The count is taken before the list is dropped. Afterwards the calculated list is null.
		// updateMinEndDistforSector returns on that, but the other methods reading calculated
		// points call size() on it, as would a second call here.
		int current_isochrone_raw_points_count = currentIsochronePoints.size();

		// Set the raw isochrone points to null
		isochrone.setCalculatedIsochronePoints(null);
		
		return current_isochrone_raw_points_count;
	}
	
	/*
	* Draw isochrone with the isochrone overlay
	* 
	* @param isochrone_id id of the isochrone
	*/
	public void drawIsochrone(Integer isochrone_id) {

		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone isochrone = isochrones.get(isochrone_id);
		
		if (isochrone == null) return;
		
		IsochroneOverlay iso = new IsochroneOverlay(SailGribApp.getAppContext(), isochrone);
		
		// Each call adds another overlay and none is removed here, so repeated calls stack
		// overlays on the map.
		mapView.getOverlays().add(iso);
		
		
	}
	
	/**
	 * Draw pivot isochrone points
	 * @param isochrone_id
	 */
	public void drawPivotIsochronePoints(Integer isochrone_id) {
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone isochrone = isochrones.get(isochrone_id);
		
		if (isochrone == null) return;
		
		Drawable d =  mapView.getResources().getDrawable(R.drawable.circle);	
		
		IsochronePivotOverlayItems pivotIsoItemizedOverlay = new IsochronePivotOverlayItems(isochrone,
				this.route,
				d, 
				mapView,
				activity);
		
		mapView.getOverlays().add(pivotIsoItemizedOverlay);

	}
	
	/*
	* Draw VR isochrone with the wind shift overlay
	* 
	* @param isochrone_id id of the isochrone
	*/
	public void drawVrWindShiftIsochrone(Integer isochrone_id) {
	
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone isochrone = isochrones.get(isochrone_id);
		
		if (isochrone == null) return;
		
		IsochroneVrWindShiftOverlay iso = new IsochroneVrWindShiftOverlay(SailGribApp.getAppContext(), isochrone);
		mapView.getOverlays().add(iso);
	}
	
	public void drawVrWindShiftIsochronePoints(Integer isochrone_id) {
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone isochrone = isochrones.get(isochrone_id);
		
		if (isochrone == null) return;
		
		Drawable d =  mapView.getResources().getDrawable(R.drawable.circle);	
		
		IsochroneVrWindShiftOverlayItems isoItemizedOverlay = new IsochroneVrWindShiftOverlayItems(isochrone,
				this.route,
				d, 
				mapView,
				activity);
		
		mapView.getOverlays().add(isoItemizedOverlay);

	}

	public void drawVrPivotPoint() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		// osmdroid's int GeoPoint takes microdegrees, so 45.5 becomes 45500000, and the cast
		// truncates toward zero. (0, 0) means no pivot.
		int plat = (int)(sharedPref.getFloat("pivot_point_latitude", 0) * 1E6);
		int plon = (int)(sharedPref.getFloat("pivot_point_longitude", 0) * 1E6);

		Drawable waypoint_icon = SailGribApp.getAppContext().getResources().getDrawable(R.drawable.ic_waypoints);
		if (plat != 0 || plon != 0) {
			// add a marker on the pivot point
			MyItemizedOverlay pivotMarkersOverlay = new MyItemizedOverlay(waypoint_icon, mapView);
			mapView.getOverlays().add(pivotMarkersOverlay);
			pivotMarkersOverlay.addItem(new GeoPoint(plat, plon), "pivot", "pivot", 0D, 0);
		}
	}
	
	public void drawIsochroneSegments(Integer isochrone_id) {
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone isochrone = isochrones.get(isochrone_id);
		
		if (isochrone == null) return;
		
		IsochroneSegmentsOverlay isoSegments = new IsochroneSegmentsOverlay(SailGribApp.getAppContext(), isochrone);
		mapView.getOverlays().add(isoSegments);
	}
	
	public void drawBestRoute(Integer isochrone_id) {
		if (isochrones == null) return;
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone isochrone = isochrones.get(isochrone_id);
		
		if (isochrone == null) return;
		
		BestRouteOverlay brOverlay = new BestRouteOverlay(SailGribApp.getAppContext(), isochrone);
		mapView.getOverlays().add(brOverlay);
		
	}
	
	/**
	 * Draw course specific data on the course
	 * @param isochrone_id
	 * @param current_route_segment
	 * @param r
	 */
	public void drawCourseData(Integer isochrone_id, Integer current_route_segment, Route r) {
		Context context = SailGribApp.getAppContext();
		
		// Unlike the other draw methods, there is no null or range check before indexing, so a bad
		// id throws.
		Isochrone isochrone = isochrones.get(isochrone_id);
		
		if (isochrone == null) return;
		
		long start_time = isochrone.getStartTime();
		
		IsochroneCourseDataOverlay isoItemizedOverlay = new IsochroneCourseDataOverlay(context, this, isochrone_id, start_time, current_route_segment, r);
		
		mapView.getOverlays().add(isoItemizedOverlay);
		
	}
	
	public void drawPointsCloud(Integer isochrone_id) {
		
		if (isochrones == null) return;
		
		
		if (isochrone_id >= isochrones.size()) {
			Log.w(LOG_TAG, "Trying to access a non valid isochrone" + isochrone_id + "/" + isochrones.size());
			return;
		}
		
		Isochrone isochrone = isochrones.get(isochrone_id);
		
		if (isochrone == null) return;
		
		PointsCloudOverlay pointsCloudOverlay = new PointsCloudOverlay(SailGribApp.getAppContext(), isochrone);
		mapView.getOverlays().add(pointsCloudOverlay);
		
	}
	
	public void drawVrPath(PositionFile position) {
		if (position == null) {
			return;
		}
		List<Overlay> overlays = mapView.getOverlays();
		
        PathVrOverlay myPath = new PathVrOverlay(Color.RED, SailGribApp.getAppContext());
        
        for (int i=0; i<position.getPathPoints().size(); i++){
        	PathPoint pathPoint = position.getPathPoints().get(i);
        	int latE6 = (int) (pathPoint.getLat() * 1E6);
        	int lonE6 = (int) (pathPoint.getLon() * 1E6);
        	myPath.addPoint(latE6, lonE6);
        }
        
        // Draw the actual position
        int latE6 = (int) (position.getPosition().getLatitude() * 1E6);
    	int lonE6 = (int) (position.getPosition().getLongitude() * 1E6);
    	myPath.addPoint(latE6, lonE6);
        
        overlays.add(myPath);
	}
	
	public void drawVrFriendsPath(PositionFile position) {
		if (position == null) {
			return;
		}
		
		List<Overlay> overlays = mapView.getOverlays();
		
		for (int a=0; a<position.getAmis().size(); a++) {
			// grey shade per friend
			int b_c = (a *10)%255;
	        // Friend 3 gets grey 30, and friend 26 wraps to 260 % 255 = 5.
	        PathVrOverlay myPath = new PathVrOverlay(Color.rgb(b_c, b_c, b_c), SailGribApp.getAppContext());
			for (int i=0; i<position.getAmis().get(a).getPathPoints().size(); i++){
	        	PathPoint pathPoint = position.getAmis().get(a).getPathPoints().get(i);
	        	int latE6 = (int) (pathPoint.getLat() * 1E6);
	        	int lonE6 = (int) (pathPoint.getLon() * 1E6);
	        	myPath.addPoint(latE6, lonE6);
	        }
	        overlays.add(myPath);
		}
        
        
	}

	

}
