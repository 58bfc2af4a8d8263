/*
 * Holds one computed sailing route as an ordered list of WaypointRouting entries, together with
 * the routing settings it was made with, and answers playback and summary questions about it.
 * Waypoints come either from a RoutingRun, whose last isochrone's best route points are turned
 * into timed waypoints, or from callers appending through the add methods. getBoatData and
 * getBoatData2 find the leg around a playback time and interpolate position and distance to finish
 * along it, taking every other value from the leg's start waypoint. Playback assumes waypoints are
 * in ascending time order. Several summary getters throw on an empty list, while getStartTime,
 * getEndTime and the end coordinate getters return zero.
 */
package com.valtarel.paid;

import android.content.Context;
import android.util.Log;

import com.valtarel.weather_routing.Isochrone;
import com.valtarel.weather_routing.RoutingPoint;
import com.valtarel.weather_routing.RoutingRun;
import com.valtarel.weather_routing.WaypointRouting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class Routing {
    private static final String logTag = "Routing";
	
	/**
	 * Scratch result of getLength, rewritten on every call.
	 */
	private double length;
	public String routingName;
	/**
	 * Stays 0 unless a constructor taking an id sets it.
	 */
	private int id = 0;
	/**
	 * Waypoints in the order they were appended; getWaypoint, getDistanceToFinish and the playback
	 * methods use the list index, not the position given to addWaypoint.
	 */
	private List<WaypointRouting> waypoints;
	/**
	 * Refers to the waypoint most recently created or appended by the add methods; the RoutingRun
	 * constructor uses locals of the same name instead.
	 */
	private WaypointRouting waypoint;
	/**
	 * Set only by the no-argument and id-only constructors and left null by the others.
	 */
	private SimpleDateFormat dateFormat;
	private Calendar calendar;
	/**
	 * Scratch values rewritten by the matching getters on every call; they carry nothing between
	 * calls.
	 */
	private double maxLat,minLat,maxLon,minLon,maxTws,minTws,avgTws,avgTwd,avgSwa, distanceToFinish;
	/**
	 * Field initialisers run for every constructor, so building any Routing needs the application
	 * context from SailGribApp, and the resource lookup below runs each time.
	 */
	private Context context = SailGribApp.getAppContext();
	private String defaultName = context.getResources().getString(R.string.main_route);
	/**
	 * Set only by the RoutingRun constructor or by setRoute.
	 */
	private Route route;
	
	//parameters
	private String polar,gribFile;
	/**
	 * These settings, with the blocks below, are only stored and handed back through getters and
	 * setters; no calculation in this class reads them.
	 */
	private int gribFileSpeedMultiplier, isochroneTimeStep,overallSweepAngle, bearingSectorAngle;
	private double lowWindEfficiency,highWindEfficiency,nightEfficiencyLoss,totDogMotoring;
	
	//mixed routing
	private boolean mixedRouting,autoParameters;
	private double mixedRoutingSpeedLimit,mixedRoutingMotoringSpeed;
	
	//wind limits
	private boolean windLimits;
	private int minWindLimitUp,minWindLimitDown,maxWindLimitUp,maxWindLimitDown, minWindAngleLimitUp, maxWindAngleLimitDown;
	
	//landAvoidance
	private boolean landAvoidance;
	private String shorelineShapefileDesc;	
	
	//grib current file
	private boolean gribCurrent;
	private String gribCurrentFile;
	
	/**
	 * Names the routing "wr_" followed by the current UTC date and time in yyyyMMdd_HHmmss form,
	 * so two instances made within the same second get the same name.
	 */
	public Routing() {
		this.waypoints = new ArrayList<WaypointRouting>();
		dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// UTC keeps the generated name independent of the device's time zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendar = Calendar.getInstance();
		routingName = "wr_"+dateFormat.format( calendar.getTime());					
	}
	
	public Routing(int id) {		
		this.id = id;
		this.waypoints = new ArrayList<WaypointRouting>();	
		dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));		
		calendar = Calendar.getInstance();
		routingName = "wr_"+dateFormat.format( calendar.getTime());	
	}
	
	/**
	 * Uses the given name as is; dateFormat and calendar stay null.
	 */
	public Routing(int id, String name) {		
		this.id = id;
		this.waypoints = new ArrayList<WaypointRouting>();
		this.routingName = name;
	}
	
	/**
	 * Builds the waypoint list from the run's last isochrone: each best route point after the
	 * first adds one waypoint at its start point, or two when it is a dogleg, and a final waypoint
	 * is added at the last point's end coordinates. Times are worked back from each point's
	 * loop_timenr by subtracting leg durations. The run must hold at least one isochrone, or
	 * get(size-1) throws. Here id stays 0 and routingName stays null.
	 */
	public Routing(Route route, RoutingRun r) {		
		this.route = route;
		this.waypoints = new ArrayList<WaypointRouting>();
		long time1 = 0,time2 = 0,time3 = 0;
		// Local format that shadows the field; it gives names such as a count, an underscore,
		// yyyyMMdd_HH:mm and a literal Z, in UTC.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH:mm'Z'");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));			

		int size = r.getIsochrones().size();
		// Best route points in order; index 0 never gets a waypoint of its own because the loop
		// starts at 1.
		ArrayList<RoutingPoint> W = r.getIsochrones().get(size-1).getBestRoutePoints();
		
		if(W.size()>0) {
			// count equals waypoints.size() before every addWaypoint call here, because the list
			// starts empty, so getWaypoint(count) fetches the entry just appended.
			int count=0;
			for (int k = 1; k < W.size(); k++) {
				RoutingPoint w = W.get(k);
				// A point whose third coordinates are both 0 is one straight leg; any other point
				// is a dogleg with an intermediate point at lat3/lng3.
				if(w.getLat3()==0 && w.getLng3() == 0) {
					//single line
					time1 = (long) (w.getLoop_timenr() - w.getDistance_over_ground()/(w.getSpeed_over_ground()+0.00001) * 3600 * 1000);					
					// time1 above is the leg's start time: loop_timenr minus distance over speed
					// in hours, times 3,600,000 ms. For example 6 over 4 is 1.5 hours, so the
					// start is about 5,400,000 ms earlier. Adding 0.00001 to the speed keeps a
					// zero speed from dividing by zero.
					addWaypoint(count);
					WaypointRouting waypoint = getWaypoint(count);					
					// count is incremented before the concatenation, so the prefix is the 1-based
					// list position; this replaces the WP_ name set by addWaypoint.
					waypoint.setName(++count+"_"+dateFormat.format(time1));
					waypoint.setTimenr(time1);			
					waypoint.setTimestamp(waypoint.getTimenr());
					// The waypoint sits at the leg's start point lat1/lng1, while its course,
					// speed and distance describe the leg leaving it.
					waypoint.setLatitude(w.getLat1());
					waypoint.setLongitude(w.getLng1());						
					waypoint.setCourseOverGround(w.getCourse_over_ground());
					waypoint.setSpeedOverGround(w.getSpeed_over_ground());
					waypoint.setDistanceOverGround(w.getDistance_over_ground());
					waypoint.setTrueWindSpeed(w.getTrue_wind_speed());
					waypoint.setTrueWindDirection(w.getTrue_wind_direction());
					waypoint.setSurfaceWindAngle(w.getSurface_wind_angle());
					waypoint.setDistToWaypoint(w.getInit_dist_to_finish());
					waypoint.setIsMotoring(w.getIs_motoring());
					waypoint.setCurrentSpeed(w.getCurrent_speed());
					waypoint.setCurrentDirection(w.getCurrent_direction());
					waypoint.setCourseThroughWater(w.getCourse_through_water());			
					waypoint.setSpeedThroughWater(w.getSpeed_through_water());
					waypoint.setRemDistToRouteEnd(w.getRem_distance_to_route_end());
					waypoint.setSail_name(w.getSail_name());
					waypoint.setTack(w.getTack());
					waypoint.setIs_tack_penalty(w.getIs_tack_penalty());
					waypoint.setIs_sail_change_penalty(w.getIs_sail_change_penalty());
				} else {
					//dogleg
					time2 = (long) (w.getLoop_timenr() - w.getDistance_over_ground()/(w.getSpeed_over_ground()+0.00001) * 3600 * 1000 - w.getDistance_over_ground3()/(w.getSpeed_over_ground3()+0.00001) * 3600 * 1000);					
					// time2 above steps back over both legs, the main one and the leg3 values. For
					// example, loop_timenr T with 3 at 6 and 2 at 4 gives T minus 0.5 h minus 0.5
					// h, which is 3,600,000 ms before T. time3 below subtracts only the main leg,
					// giving T minus 1,800,000 ms.
					addWaypoint(count);
					WaypointRouting waypoint = getWaypoint(count);					
					waypoint.setName(++count+"_"+dateFormat.format(time2));
					waypoint.setTimenr(time2);			
					waypoint.setTimestamp(waypoint.getTimenr());
					waypoint.setLatitude(w.getLat1());
					waypoint.setLongitude(w.getLng1());						
					// The first dogleg waypoint carries the leg3 course, speed, distance and
					// course through water, since its leg runs from lat1/lng1 to the intermediate
					// point; the other values come from the point's main fields.
					waypoint.setCourseOverGround(w.getCourse_over_ground3());
					waypoint.setSpeedOverGround(w.getSpeed_over_ground3());
					waypoint.setDistanceOverGround(w.getDistance_over_ground3());
					waypoint.setTrueWindSpeed(w.getTrue_wind_speed());
					waypoint.setTrueWindDirection(w.getTrue_wind_direction());
					waypoint.setSurfaceWindAngle(w.getSurface_wind_angle());
					waypoint.setDistToWaypoint(w.getInit_dist_to_finish());
					waypoint.setIsMotoring(w.getIs_motoring());
					waypoint.setCurrentSpeed(w.getCurrent_speed());
					waypoint.setCurrentDirection(w.getCurrent_direction());
					waypoint.setCourseThroughWater(w.getCourse_through_water3());			
					waypoint.setSpeedThroughWater(w.getSpeed_through_water());
					waypoint.setRemDistToRouteEnd(w.getRem_distance_to_route_end());
					waypoint.setSail_name(w.getSail_name());
					// Any nonzero tack maps to 0 and 0 maps to 1, so values other than 0 and 1
					// collapse to 0.
					if(w.getTack() == 0) {
						//first leg is on the opposite tack
						waypoint.setTack(1);
					} else {
						waypoint.setTack(0);
					}
					
					time3 = (long) (w.getLoop_timenr() - w.getDistance_over_ground()/(w.getSpeed_over_ground()+0.00001) * 3600 * 1000);					
					// Second dogleg waypoint, at the intermediate point, starting at time3 and
					// carrying the main leg values.
					addWaypoint(count);
					WaypointRouting waypoint1 = getWaypoint(count);					
					waypoint1.setName(++count+"_"+dateFormat.format(time3));
					waypoint1.setTimenr(time3);			
					waypoint1.setTimestamp(waypoint1.getTimenr());
					waypoint1.setLatitude(w.getLat3());
					waypoint1.setLongitude(w.getLng3());						
					waypoint1.setCourseOverGround(w.getCourse_over_ground());
					waypoint1.setSpeedOverGround(w.getSpeed_over_ground());
					waypoint1.setDistanceOverGround(w.getDistance_over_ground());
					waypoint1.setTrueWindSpeed(w.getTrue_wind_speed());
					waypoint1.setTrueWindDirection(w.getTrue_wind_direction());
					waypoint1.setSurfaceWindAngle(w.getSurface_wind_angle());
					// This intermediate waypoint takes init_dist_to_finish3, so
					// getDistanceToFinish reads a different figure here than for the first dogleg
					// waypoint.
					waypoint1.setDistToWaypoint(w.getInit_dist_to_finish3());
					waypoint1.setIsMotoring(w.getIs_motoring());
					waypoint1.setCurrentSpeed(w.getCurrent_speed());
					waypoint1.setCurrentDirection(w.getCurrent_direction());
					waypoint1.setCourseThroughWater(w.getCourse_through_water());
					waypoint1.setSpeedThroughWater(w.getSpeed_through_water());
					waypoint1.setRemDistToRouteEnd(w.getRem_distance_to_route_end());
					waypoint1.setSail_name(w.getSail_name());
					waypoint1.setTack(w.getTack());
				}
			}	
			
			// The last point's end coordinates lat2/lng2 become the final waypoint, the arrival,
			// timed at loop_timenr itself with no leg subtracted.
			int i = W.size()-1;
			RoutingPoint w = W.get(i);
			//last waypoint
			addWaypoint(count);
			WaypointRouting waypoint2 = getWaypoint(count);						
			waypoint2.setLatitude(w.getLat2());
			waypoint2.setLongitude(w.getLng2());
			waypoint2.setRemDistToRouteEnd(w.getRem_distance_to_route_end());
			
			// All three branches store loop_timenr, so the stored time does not depend on the
			// remaining distance or on i.
			if(w.getRem_distance_to_route_end()<0.1) {
				//route was reached by a isochrone point
				waypoint2.setTimenr(w.getLoop_timenr());
			} else if(i>=2) {
				waypoint2.setTimenr(w.getLoop_timenr());
			} else {
				waypoint2.setTimenr(w.getLoop_timenr());								
			}									
							
			waypoint2.setTimestamp(waypoint2.getTimenr());
			// The prefix is i+1, which is W.size(), a count of route points rather than of
			// waypoints, so with doglegs it can be lower than this waypoint's place in the list.
			waypoint2.setName((i+1)+"_"+dateFormat.format(waypoint2.getTimenr()));
		}		
	}
	
	public Routing(String name) {
		id = 0;
		this.waypoints = new ArrayList<WaypointRouting>();
		this.routingName = name;
	}
	
	/**
	 * Stores the given list itself rather than a copy, so appends through this Routing and changes
	 * made by the caller are seen by both.
	 */
	public Routing(String name, List<WaypointRouting> waypoints) {
		id = 0;
		this.waypoints = waypoints;
		this.routingName = name;
	}

	/**
	 * Indexes the list directly and throws IndexOutOfBoundsException for an index outside it.
	 */
	public WaypointRouting getWaypoint(int position) {
		return waypoints.get(position);
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return routingName;
	}
	
	/**
	 * Collects the time of every waypoint except the last, one per leg start; an empty or
	 * single-waypoint list gives an empty result.
	 */
	public ArrayList<Long> getRoutingTimeMillis() {
		ArrayList<Long> routingTimeMillis = new ArrayList<Long>();
		for(int i=0;i<waypoints.size()-1;i++) {
			routingTimeMillis.add(waypoints.get(i).getTimenr());
		}
		return routingTimeMillis;
	}
	
	/**
	 * Sums GeoMath.distance over consecutive pairs, in whatever unit GeoMath returns; fewer than
	 * two waypoints give 0.
	 */
	public double getLength() {
		length = 0;
		for(int i=0;i<waypoints.size()-1;i++) {
			length += GeoMath.distance(waypoints.get(i).getLatitude(), waypoints.get(i).getLongitude(), waypoints.get(i+1).getLatitude(), waypoints.get(i+1).getLongitude());
		}
		return length;
	}
	
	/**
	 * Counts a leg only when its start waypoint's isMotoring is exactly 1.0; any other value,
	 * including a fraction, leaves the leg out.
	 */
	public double getMotoringLength() {
		double motoringLength = 0;
		
		for(int i=0;i<waypoints.size()-1;i++) {
			if(waypoints.get(i).getIsMotoring() == 1.0)
			motoringLength += GeoMath.distance(waypoints.get(i).getLatitude(), waypoints.get(i).getLongitude(), waypoints.get(i+1).getLatitude(), waypoints.get(i+1).getLongitude());
		}
		return motoringLength;
	}
	
	/**
	 * The last waypoint is not checked because it starts no leg; fewer than two waypoints give
	 * false.
	 */
	public boolean isCurrent() {
		boolean isCurrent = false;
		for(int i=0;i<waypoints.size()-1;i++) {
			if(waypoints.get(i).getCurrentSpeed() > 0) {
				isCurrent =  true;
				break;
			}
		}
		return isCurrent;
	}
	
	/**
	 * Returns the boat state at a playback time as 12 values: latitude, longitude, course through
	 * water, speed over ground, course over ground, true wind speed and direction, surface wind
	 * angle, isMotoring, current speed and direction, and distance to finish. Any exception is
	 * logged and the array returned as far as filled, so an empty route gives all zeros.
	 */
	public double[] getBoatData(long time) {
		double[] bd = new double[] {0,0,0,0,0,0,0,0,0,0,0,0};		
		try {
			int pos1 = 0,pos2=0;
			long time1 = 0, time2 = 0, playbackTime = 0;
			double segmentLength = 0;
			int duration = 60 * 1000;		
			
			// Looking 60 s ahead and subtracting the same 60 s below leaves playbackTime equal to
			// time, except when time falls before the chosen segment's start, where it is clamped
			// to that start.
			long coefTime = time+duration;
			
			// The break tests the time read on the previous pass, so pos1 ends at the first
			// waypoint whose time exceeds coefTime, or at the last index if none does. For times
			// 0, 100000 and 200000 with time 30000, coefTime is 90000 and pos1 stops at 1 with
			// time1 100000.
			for(int i =0; i < waypoints.size(); i++) {
				if(time1 > coefTime || i >= waypoints.size()) {
					break;
				} else {
					time1 = waypoints.get(i).getTimenr();
				}
				pos1 = i;
			}
			
			// Stepping back one makes pos1 and pos2 bracket the playback time; in the example pos1
			// is 0 and pos2 is 1, with times 0 and 100000. In the else branch time1 is unchanged
			// and equals time2, so the segment length is 0.
			if(pos1>0 && coefTime <= time1) {
				time2 = time1;
				pos2 = pos1;
				time1 = waypoints.get(pos1-1).getTimenr();
				pos1 -= 1;
			} else {
				time2 = time1;
				pos2 = pos1;
				pos1 = 0;
			}
			
			// For a route starting at 1000 and time 0, coefTime 60000 minus time1 1000 is 59000,
			// below 60000, so playback starts at 1000.
			if(coefTime-time1 >= duration) {
				playbackTime = coefTime - duration;
			} else {
				playbackTime = time1;
			}
			
			segmentLength = time2 - time1;
			
			// Position is linear in time from pos1 toward pos2: in the example, playback 30000
			// gives (100000-30000)/100000 = 0.7 of pos1's latitude plus 0.3 of pos2's. Wind, speed
			// and course are not interpolated; they come from pos1.
			if(segmentLength>0) {
				//interpolate between the previous (pos1) and next (pos2) waypoints
				bd[0] = waypoints.get(pos2).getLatitude() + ((time2 - playbackTime)/segmentLength) * (waypoints.get(pos1).getLatitude() - waypoints.get(pos2).getLatitude());				
				bd[1] = waypoints.get(pos2).getLongitude() + ((time2 - playbackTime)/segmentLength) * (waypoints.get(pos1).getLongitude() - waypoints.get(pos2).getLongitude());
				bd[2] = waypoints.get(pos1).getCourseThroughWater();
				bd[3] = waypoints.get(pos1).getSpeedOverGround();
				bd[4] = waypoints.get(pos1).getCourseOverGround();
				bd[5] = waypoints.get(pos1).getTrueWindSpeed();
				bd[6] = waypoints.get(pos1).getTrueWindDirection();
				bd[7] = waypoints.get(pos1).getSurfaceWindAngle();
				bd[8] = waypoints.get(pos1).getIsMotoring();
				bd[9] = waypoints.get(pos1).getCurrentSpeed();
				bd[10] = waypoints.get(pos1).getCurrentDirection();				
				// Distance to finish moves from pos1's value toward pos2's by the fraction of the
				// segment already elapsed.
				bd[11] = getDistanceToFinish(pos1) + ((playbackTime-time1)/segmentLength)*(getDistanceToFinish(pos2) - getDistanceToFinish(pos1));
			} else {				
				bd[0] = waypoints.get(pos2).getLatitude();
				bd[1] = waypoints.get(pos2).getLongitude();
				bd[2] = 0;
				bd[3] = 0;
				bd[4] = 0;
				bd[5] = 0;
				bd[6] = 0;
				bd[7] = 0;
				bd[8] = 0;
				bd[9] = 0;
				bd[10] = 0;
				bd[11] = 0;				
			}
		}
		catch (Exception e) {
			Log.e(logTag, ""+e.getMessage());
		}
		return bd;		
	}	
	
	/**
	 * Uses the same lookup and interpolation as getBoatData, wrapped in a BoatData that also
	 * carries pos1's sail name and tack. It has no exception handler; an empty list is checked
	 * explicitly instead and gives zeros, an empty sail name and tack 0.
	 */
	public BoatData getBoatData2(long time) {
		double[] bd = new double[] {0,0,0,0,0,0,0,0,0,0,0,0,0};
		int pos1 = 0,pos2=0;
		long time1 = 0, time2 = 0, playbackTime = 0;
		double segmentLength = 0;
		int duration = 60*1000;
		
		long coefTime = time+duration;
		
		for(int i =0; i < waypoints.size(); i++) {
			if(time1 > coefTime || i >= waypoints.size()) {
				break;
			} else {
				time1 = waypoints.get(i).getTimenr();
			}
			pos1 = i;
		}
		
		if(pos1>0 && coefTime <= time1) {
			time2 = time1;
			pos2 = pos1;
			time1 = waypoints.get(pos1-1).getTimenr();
			pos1--;
		} else {
			time2 = time1;
			pos2 = pos1;
			pos1 = 0;
		}
		
		if(coefTime-time1 >= duration) {
			playbackTime = coefTime - duration;
		} else {
			playbackTime = time1;
		}
		
		// Holds the waypoint count; zero selects the all-zero result instead of reading index 0.
		int posPlaybackTime = waypoints.size();
		segmentLength = time2 - time1;
		String sailName = "";
		int tack = 0;
		
		if(posPlaybackTime > 0) {									
			if(segmentLength>0) {
				//interpolate between the previous (pos1) and next (pos2) waypoints
				bd[0] = waypoints.get(pos2).getLatitude() + ((time2 - playbackTime)/segmentLength) * (waypoints.get(pos1).getLatitude() - waypoints.get(pos2).getLatitude());				
				bd[1] = waypoints.get(pos2).getLongitude() + ((time2 - playbackTime)/segmentLength) * (waypoints.get(pos1).getLongitude() - waypoints.get(pos2).getLongitude());
				bd[2] = waypoints.get(pos1).getCourseThroughWater();
				bd[3] = waypoints.get(pos1).getSpeedOverGround();
				bd[4] = waypoints.get(pos1).getCourseOverGround();
				bd[5] = waypoints.get(pos1).getTrueWindSpeed();
				bd[6] = waypoints.get(pos1).getTrueWindDirection();
				bd[7] = waypoints.get(pos1).getSurfaceWindAngle();
				bd[8] = waypoints.get(pos1).getIsMotoring();
				bd[9] = waypoints.get(pos1).getCurrentSpeed();
				bd[10] = waypoints.get(pos1).getCurrentDirection();				
				bd[11] = getDistanceToFinish(pos1) + ((playbackTime-time1)/segmentLength)*(getDistanceToFinish(pos2) - getDistanceToFinish(pos1));
				// Sail and tack come from the leg's start waypoint, like the other values that are
				// not interpolated.
				sailName = waypoints.get(pos1).getSail_name();
				tack = waypoints.get(pos1).getTack();		
			} else {
				bd[0] = waypoints.get(pos2).getLatitude();
				bd[1] = waypoints.get(pos2).getLongitude();
				bd[2] = 0;
				bd[3] = 0;
				bd[4] = 0;
				bd[5] = 0;
				bd[6] = 0;
				bd[7] = 0;
				bd[8] = 0;
				bd[9] = 0;
				bd[10] = 0;
				bd[11] = 0;				
				sailName = "";
				tack = 0;
			}
		} else {
			bd[0] = 0;
			bd[1] = 0;
			bd[2] = 0;
			bd[3] = 0;
			bd[4] = 0;
			bd[5] = 0;
			bd[6] = 0;
			bd[7] = 0;
			bd[8] = 0;
			bd[9] = 0;
			bd[10] = 0;
			bd[11] = 0;				
			sailName = "";
			tack = 0;
		}
		
		// BoatData is a non-static inner class, so the result holds a reference to this Routing.
		return new BoatData(bd[0],bd[1],bd[2],bd[3],bd[4],bd[5],bd[6],bd[7],bd[8],bd[9],bd[10],bd[11],sailName,tack);
	}	
	
	/**
	 * Adds the waypoint's DistToWaypoint and RemDistToRouteEnd, for example 12.5 plus 40 gives
	 * 52.5, and leaves the sum in the distanceToFinish field. Throws for an index outside the
	 * list.
	 */
	public double getDistanceToFinish(int index) {
		distanceToFinish = 0;
		WaypointRouting waypoint = waypoints.get(index);
		distanceToFinish = waypoint.getDistToWaypoint();
		distanceToFinish += waypoint.getRemDistToRouteEnd();
		return distanceToFinish;
	}
	
	/**
	 * Returns 0 on an empty list, which makes getDuration 0 as well.
	 */
	public Long getStartTime() {
		if(waypoints.size()>0)
			return waypoints.get(0).getTimenr();
		else
			return 0L;		
	}	
	
	public Long getEndTime() {
		if(waypoints.size()==0)
			return 0L;
		else
			return waypoints.get(waypoints.size()-1).getTimenr();
	}
	
	/**
	 * Has one entry per waypoint including the last, unlike getRoutingTimeMillis.
	 */
	public long[] getTimes() {
		long[] times = new long[waypoints.size()];
		for (int i =0; i<waypoints.size();i++) {			
			times[i] = waypoints.get(i).getTimenr();
		}	
		return times;
	}
	
	/**
	 * Takes the first waypoint as the earliest; times 1000 and 7201000 give 7200000 ms.
	 */
	public long getDuration() {
		return getEndTime() - getStartTime();
	}
	
	
	public String getEndTimeStamp() {
		if(waypoints.size()==0)
			return "";
		else
			return waypoints.get(waypoints.size()-1).getTimestamp();
	}
	
	/**
	 * Has no empty check, so an empty list throws here, unlike getEndLat.
	 */
	public double getStartLat() {
		return waypoints.get(0).getLatitude();
	}
	
	public double getStartLon() {
		return waypoints.get(0).getLongitude();
	}
	
	public double getEndLat() {		
		if(waypoints.size()==0)
			return 0;
		else
			return waypoints.get(waypoints.size()-1).getLatitude();
	}
	
	public double getEndLon() {
		if(waypoints.size()==0)
			return 0;
		else
			return waypoints.get(waypoints.size()-1).getLongitude();
	}
		
	/**
	 * Starts from waypoint 0, so the list must not be empty; the loop compares index 0 again
	 * without effect. The other min and max getters below follow the same pattern.
	 */
	public double getMaxLat() {
		maxLat = waypoints.get(0).getLatitude();
		for (int i =0; i<waypoints.size();i++) {
			if(waypoints.get(i).getLatitude() > maxLat)
				maxLat = waypoints.get(i).getLatitude();
		}
		return maxLat;
	}
		
	public double getMinLat() {
		minLat = waypoints.get(0).getLatitude();
		for (int i =0; i<waypoints.size();i++) {
			if(waypoints.get(i).getLatitude() < minLat)
				minLat = waypoints.get(i).getLatitude();
		}
		return minLat;
	}
	
	public double getMaxLon() {
		maxLon = waypoints.get(0).getLongitude();
		for (int i =0; i<waypoints.size();i++) {
			if(waypoints.get(i).getLongitude() > maxLon)
				maxLon = waypoints.get(i).getLongitude();
		}
		return maxLon;
	}
		
	public double getMinLon() {
		minLon = waypoints.get(0).getLongitude();
		for (int i =0; i<waypoints.size();i++) {
			if(waypoints.get(i).getLongitude() < minLon)
				minLon = waypoints.get(i).getLongitude();
		}
		return minLon;
	}
	
	/**
	 * Strictly greater comparison, so equal speeds keep the earlier value.
	 */
	public double getMaxTWS() {
		maxTws = waypoints.get(0).getTrueWindSpeed();
		for (int i =0; i< waypoints.size();i++) {
			if(waypoints.get(i).getTrueWindSpeed() > maxTws)
				maxTws = waypoints.get(i).getTrueWindSpeed();
		}
		return maxTws;
	}
	
	/**
	 * Skips speeds of 0 or below when looking for a smaller value, but the starting value is
	 * waypoint 0's speed whatever it is.
	 */
	public double getMinTWS() {
		minTws = waypoints.get(0).getTrueWindSpeed();
		
		for (int i =0; i< waypoints.size();i++) {
			if(waypoints.get(i).getTrueWindSpeed() < minTws && waypoints.get(i).getTrueWindSpeed() > 0)
				minTws = waypoints.get(i).getTrueWindSpeed();
		}
		return minTws;
	}
	
	/**
	 * Averages only waypoints with positive wind speed; 10, 0 and 20 give 15, and all zero gives
	 * 0.
	 */
	public double getAvgTWS() {		
		int count = 0;
		avgTws = 0;
		double totalTws =0.0;
		for(int i=0;i<waypoints.size();i++) {
			if(waypoints.get(i).getTrueWindSpeed()>0) {
				totalTws += waypoints.get(i).getTrueWindSpeed();
				count++;
			}
		}
		
		if(count>0)
			avgTws = totalTws/count;
		else
			return 0;
		
		return avgTws;
	}	
	
	/**
	 * Circular mean of unit vectors, so 350 and 10 give 0 rather than 180. atan2 returns -180 to
	 * 180, so a mean heading of 270 comes back as -90. Dividing both sums by count does not change
	 * the angle.
	 */
	public double getAvgTWD() {		
		int count = 0;		
		avgTwd = 0;
		double totalTwdSin =0.0, totalTwdCos = 0.0;
		for(int i=0;i<waypoints.size();i++) {
			if(waypoints.get(i).getTrueWindSpeed()>0) {
				double currentTwd = waypoints.get(i).getTrueWindDirection();
				currentTwd = Math.toRadians(currentTwd);
				totalTwdCos += Math.cos(currentTwd);
				totalTwdSin += Math.sin(currentTwd);									
				count++;
			}
		}
		
		if(count>0) {			
			avgTwd = Math.toDegrees(Math.atan2(totalTwdSin/count, totalTwdCos/count));
		} else
			return 0;
		
		return avgTwd;
	}	
	
	/**
	 * Arithmetic mean of the surface wind angle, filtered on wind speed rather than on the angle,
	 * so zero-wind waypoints are left out even when their angle is nonzero.
	 */
	public double getAvgSWA() {			
		int count = 0;
		avgSwa = 0;
		double totalSwa =0.0;
		for(int i=0;i<waypoints.size();i++) {
			if(waypoints.get(i).getTrueWindSpeed()>0) {
				totalSwa += waypoints.get(i).getSurfaceWindAngle();
				count++;
			}
		}
		
		if(count>0)
			avgSwa = totalSwa/count;
		else
			return 0;
		
		return avgSwa;
	}	
	
	/**
	 * The strict comparison keeps the earliest of equal maxima; speeds 12, 18 and 18 return the
	 * direction at index 1. Also overwrites the maxTws field.
	 */
	public double getTWDForMaxTWS() {
		maxTws = waypoints.get(0).getTrueWindSpeed();
		double twd = waypoints.get(0).getTrueWindDirection();
		
		for (int i =0; i< waypoints.size();i++) {
			if(waypoints.get(i).getTrueWindSpeed() > maxTws) {
				maxTws = waypoints.get(i).getTrueWindSpeed();
				twd = waypoints.get(i).getTrueWindDirection();
			}
			
		}
		return twd;
	}
	
	/**
	 * Mirrors getTWDForMaxTWS with the positive-speed filter of getMinTWS, and overwrites the
	 * minTws field.
	 */
	public double getTWDForMinTWS() {
		double twd = waypoints.get(0).getTrueWindDirection();
		minTws = waypoints.get(0).getTrueWindSpeed();
		for (int i =0; i< waypoints.size();i++) {
			if(waypoints.get(i).getTrueWindSpeed() < minTws && waypoints.get(i).getTrueWindSpeed() > 0) {
				minTws = waypoints.get(i).getTrueWindSpeed();
				twd = waypoints.get(i).getTrueWindDirection();
			}
		}
		return twd;
	}
	
	public String getRoutingName() {
		return routingName;
	}
	
	public Route getRoute() {
		return route;
	}
	
	/**
	 * Returns the live list, not a copy; getWaypointsRouting returns the same list.
	 */
	public List<WaypointRouting> getWaypoints() {
		return waypoints;
	}
	
	public int getWaypointsCount() {
		return waypoints.size();
	}
	
	
	public String getPolar() {
		return polar;
	}
	
	public String getGribFile() {
		return gribFile;
	}

	public int getGribFileSpeedMultiplier() {
		return gribFileSpeedMultiplier;
	}
	
	public double getLowWindEfficiency() {
		return lowWindEfficiency;
	}

	public double getHighWindEfficiency() {
		return highWindEfficiency;
	}

	public double getNightEfficiencyLoss() {
		return nightEfficiencyLoss;
	}
	
	public boolean getAutoParameters() {
		return autoParameters;
	}
		
	public int getIsochroneTimeStep() {
		return isochroneTimeStep;
	}
	
	public int getOverallSweepAngle() {
		return overallSweepAngle;
	}
	
	public int getBearingSectorAngle() {
		return bearingSectorAngle;
	}
	
	public boolean getMixedRouting() {
		return mixedRouting;
	}
	
	public double getMixedRoutingSpeedLimit() {
		return mixedRoutingSpeedLimit;
	}
	
	public double getMixedRoutingMotoringSpeed() {
		return mixedRoutingMotoringSpeed;
	}
	
	public double getTotDogMotoring() {
		return totDogMotoring;
	}
	
	
	
	public boolean getWindLimits() {
		return windLimits;
	}

	public int getMinWindLimitUp() {
		return minWindLimitUp;
	}

	public int getMinWindLimitDown() {
		return minWindLimitDown;
	}

	public int getMaxWindLimitUp() {
		return maxWindLimitUp;
	}

	public int getMaxWindLimitDown() {
		return maxWindLimitDown;
	}
	
	public int getMinWindAngleLimitUp() {
		return minWindAngleLimitUp;
	}

	public int getMaxWindAngleLimitDown() {
		return maxWindAngleLimitDown;
	}
	
	public boolean getLandAvoidance() {
		return landAvoidance;
	}
	
	public String getShorelineShapefileDesc() {
		return shorelineShapefileDesc;
	}
	
	public boolean getGribCurrent() {
		return gribCurrent;
	}	
	
	public String getGribCurrentFile() {
		return gribCurrentFile;
	}
	
	public List<WaypointRouting> getWaypointsRouting() {
		return waypoints;
	}
	
	//Setters	
	
	public void setName(String name) {
		this.routingName = name;
	}
	
	public void setPolar(String polar) {		
		this.polar = polar;
	}
	
	public void setGribFile(String gribFile) {
		this.gribFile = gribFile;
	}
	
	public void setGribFileSpeedMultiplier(int gribFileSpeedMultiplier) {
		this.gribFileSpeedMultiplier = gribFileSpeedMultiplier;
	}	
	
	public void setLowWindEfficiency(double lowWindEfficiency) {
		this.lowWindEfficiency = lowWindEfficiency;
		
	}

	public void setHighWindEfficiency(double highWindEfficiency) {
		this.highWindEfficiency = highWindEfficiency;
		
	}

	public void setNightEfficiencyLoss(double nightEfficiencyLoss) {
		this.nightEfficiencyLoss = nightEfficiencyLoss;
		
	}
	
	public void setAutoParameters(boolean autoParameters) {
		this.autoParameters = autoParameters;	
	}
	
	public void setIsochroneTimeStep(int isochroneTimeStep) {
		this.isochroneTimeStep = isochroneTimeStep;	
	}
	
	public void setOverallSweepAngle(int overallSweepAngle) {
		this.overallSweepAngle = overallSweepAngle;	
	}
	
	public void setBearingSectorAngle(int bearingSectorAngle) {
		this.bearingSectorAngle = bearingSectorAngle;
	}
	
	public void setMixedRouting(boolean mixedRouting) {
		this.mixedRouting = mixedRouting;
	}
	
	public void setMixedRoutingSpeedLimit(double mixedRoutingSpeedLimit) {
		this.mixedRoutingSpeedLimit = mixedRoutingSpeedLimit;
	}
	
	public void setMixedRoutingMotoringSpeed(double mixedRoutingMotoringSpeed) {
		this.mixedRoutingMotoringSpeed = mixedRoutingMotoringSpeed;
	}
	
	public void setTotDogMotoring(double totDogMotoring) {
		this.totDogMotoring = totDogMotoring;
	}	
	
	public void setWindLimits(boolean windLimits) {
		this.windLimits = windLimits;
	}

	public void setMinWindLimitUp(int minWindLimitUp) {
		this.minWindLimitUp = minWindLimitUp;
	}

	public void setMinWindLimitDown(int minWindLimitDown) {
		this.minWindLimitDown = minWindLimitDown;
	}

	public void setMaxWindLimitUp(int maxWindLimitUp) {
		this.maxWindLimitUp = maxWindLimitUp;
	}

	public void setMaxWindLimitDown(int maxWindLimitDown) {
		this.maxWindLimitDown = maxWindLimitDown;
	}
	
	public void setMinWindAngleLimitUp(int minWindAngleLimitUp) {
		this.minWindAngleLimitUp = minWindAngleLimitUp;
	}

	public void setMaxWindAngleLimitDown(int maxWindAngleLimitDown) {
		this.maxWindAngleLimitDown = maxWindAngleLimitDown;
	}
	
	public void setLandAvoidance(boolean landAvoidance) {
		this.landAvoidance = landAvoidance;
	}
	
	public void setShorelineShapefileDesc(String shorelineShapefileDesc) {
		this.shorelineShapefileDesc = shorelineShapefileDesc;
	}
	
	public void setGribCurrent(boolean gribCurrent) {
		this.gribCurrent = gribCurrent;
	}
	
	public void setGribCurrentFile(String gribCurrentFile) {
		this.gribCurrentFile = gribCurrentFile;
	}
	
	public void setRoute(Route route) {
		this.route = route;
	}
	
	/**
	 * Always appends at the end; position only sets the waypoint's own number and its default
	 * name, so position 0 gives WP_1. getWaypoint(position) finds it only if position equalled the
	 * list size.
	 */
	public void addWaypoint(int position) {
		waypoint = new WaypointRouting(position);
		waypoint.setName("WP_"+Integer.toString(position+1));		
		this.waypoints.add(waypoint);
	}
	
	public void addWaypoint(int position, double latitude, double longitude) {
		waypoint = new WaypointRouting(position);
		waypoint.setLatitude(latitude);
		waypoint.setLongitude(longitude);
		waypoint.setName("WP_"+Integer.toString(position+1));
		this.waypoints.add(waypoint);
	}
	
	/**
	 * Takes the name as given instead of the WP_ default.
	 */
	public void addWaypoint(int position, double latitude, double longitude, String name) {
		waypoint = new WaypointRouting(position);
		waypoint.setLatitude(latitude);
		waypoint.setLongitude(longitude);		
		waypoint.setName(name);
		this.waypoints.add(waypoint);
	}
	
	/**
	 * Sets no timestamp, remaining distance, sail or tack, so those keep what the WaypointRouting
	 * constructor gives. The awa argument is stored as the surface wind angle.
	 */
	public void addWaypointRouting(int position, Long timenr, String name, double latitude, double longitude, double cog, double sog, double dog, double tws, double twd, double awa, double distToWp, double isMotoring, double currentSpeed, double currentDirection) {
		waypoint = new WaypointRouting(position);
		waypoint.setTimenr(timenr);
		waypoint.setName(name);
		waypoint.setLatitude(latitude);
		waypoint.setLongitude(longitude);
		waypoint.setCourseOverGround(cog);
		waypoint.setSpeedOverGround(sog);
		waypoint.setDistanceOverGround(dog);
		waypoint.setTrueWindDirection(twd);
		waypoint.setTrueWindSpeed(tws);
		waypoint.setSurfaceWindAngle(awa);
		waypoint.setDistToWaypoint(distToWp);
		waypoint.setIsMotoring(isMotoring);
		waypoint.setCurrentSpeed(currentSpeed);
		waypoint.setCurrentDirection(currentDirection);
		this.waypoints.add(waypoint);
	}
	
	/**
	 * Appends the given waypoint objects themselves, so they are shared with the source list; the
	 * waypoint field ends on the last one appended.
	 */
	public void addWaypointsRouting(List<WaypointRouting> waypoints) {
		for(int i = 0; i < waypoints.size(); i++) {
			waypoint = waypoints.get(i);
		    this.waypoints.add(waypoint);
		}
	}
	
	/**
	 * Snapshot returned by getBoatData2, with fields in the order of its array: lat and lon,
	 * course through water, speed and course over ground, wind speed, direction and surface angle,
	 * the isMotoring value, current speed and direction, and distance to finish, followed by sail
	 * name and tack.
	 */
	public class BoatData {
		
		private double lat,lon, ctw, sog, cog, tws, twd, swa, im, cs, cd, dtf;
		private String sailName;
		private int tack;	

		public BoatData(double lat, double lon, double ctw, double sog, double cog, double tws, double twd, double swa, double im, double cs, double cd, double dtf, String sailName, int tack) {
			this.lat=lat;
			this.lon=lon;
			this.ctw=ctw;
			this.sog=sog;
			this.cog=cog;
			this.tws=tws;
			this.twd=twd;
			this.swa=swa;
			this.im=im;
			this.cs=cs;
			this.cd=cd;
			this.dtf=dtf;
			this.sailName=sailName;
			this.tack=tack;
		}
		
		public double getLat() {
			return this.lat;
		}
		
		public double getLon() {
			return this.lon;
		}
		
		public double getCtw() {
			return this.ctw;
		}
		
		public double getSog() {
			return this.sog;
		}
		
		public double getCog() {
			return this.cog;
		}
		
		public double getTws() {
			return this.tws;
		}
		
		public double getTwd() {
			return this.twd;
		}
		
		public double getSwa() {
			return this.swa;
		}
			
		public double getIsMotoring() {
			return this.im;
		}
		
		public double getCs() {
			return this.cs;
		}
		
		public double getCd() {
			return this.cd;
		}
		
		public double getDtf() {
			return this.dtf;
		}
		
		public String getSail_name() {
			return this.sailName;
		}
		
		public int getTack() {
			return this.tack;
		}
		
			
		/**
		 * The fields are primitives and a String, so changing a snapshot through these setters
		 * leaves the waypoints it came from untouched.
		 */
		public void setTack(int tack) {
			this.tack = tack;
		}
		
		public void setLat(double lat) {
			this.lat=lat;
		}
		
		public void setLon(double lon) {
			this.lon=lon;
		}
		
		public void setCtw(double ctw) {
			this.ctw=ctw;
		}
		
		public void setSog(double sog) {
			this.sog = sog;
		}
		
		public void setCog(double cog) {
			this.cog = cog;
		}
		
		public void setTws(double tws) {
			this.tws = tws;
		}
		
		public void setTwd(double twd) {
			this.twd = twd;
		}
		
		public void setSwa(double swa) {
			this.swa = swa;
		}
			
		public void setIsMotoring(double im) {
			this.im = im;
		}
		
		public void setCs(double cs) {
			this.cs = cs;
		}
		
		
		public void setCd(double cd) {
			this.cd = cd;
		}
		
		public void setDtf(double dtf) {
			this.dtf = dtf;
		}
		
		public void setSail_name(String sailName) {
			this.sailName = sailName;
		}
		
		
	}
}
