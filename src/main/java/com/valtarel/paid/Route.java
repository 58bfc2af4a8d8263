package com.valtarel.paid;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import unnamed.RouteLeg;

/**
 * Ordered list of waypoints whose altitude values serve as routing flags: constraint waypoints
 * have |altitude| <= 2, go-through waypoints |altitude| <= 1.
 */
public class Route {
	
	public int id;
	/**
	 * Last waypoint built or moved by addWaypoint or moveWaypoint.
	 */
	public Waypoint wpt; 	// Waypoint
	public double lengthNM;         //Total route length in Nautical Miles
	public double distToFinish; 	//Distance to end of route
	public double minLat;
	public double minLon;
	public double maxLat;
	public double maxLon;
	public String name;
	String routeDirectory = "/sailgrib/route";
	/**
	 * Threshold in degrees for findAngle, where 180 is a straight course.
	 */
	Integer minimumAngle = 130;
	
	// List of waypoints in the route
	public List<Waypoint> waypoints = new ArrayList<Waypoint>();
	public List<Waypoint> constraintWaypoints = new ArrayList<Waypoint>();
	public List<Waypoint> goThroughWaypoints = new ArrayList<Waypoint>();
	// Date format to append to a new route name
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Default constructor
	 */
	public Route(){
		id = 0;
		// The name is route_ followed by the creation time in UTC as yyyyMMdd_HHmmss; the calendar
		// is taken when the object is built.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.name = "route_" + dateFormat.format(this.calendar.getTime());
	}

	/**
	 * Constructor  with few params
	 * @param id
	 */
	public Route(int id){
		this.id = id;
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.name = "route_" + dateFormat.format(this.calendar.getTime());
	}

	/**
	 *  Constructor with all params
	 *
	 * @param id
	 * @param name
	 */
	public Route(int id, String name){
		super();
		this.id = id;
		this.name = name;
	}

	/**
	 * Constructor with name
	 * @param name
	 */
	public Route(String name){
		this.id = 0;

		this.name = name;
	}

	/**
	 * Constructor from file
	 *
	 * @param routeName
	 * @param fromFile
	 */
	public Route(String routeName, boolean fromFile){
		this.id = 0;
		this.name = routeName;
		if(this.name != null) {
			if (fromFile == true && this.name.length() > 1) {
				// Only the part before the first dot is kept. Example: "bay.v2.gpx" reads bay.kml
				// from /sailgrib/route under external storage. Names of one character are not
				// loaded.
				String fileName = this.name.split("\\.")[0] + ".kml";
				File routeFile = new File(Environment.getExternalStorageDirectory() + routeDirectory + "/"  + fileName);

				RouteKmlFileReader reader = new RouteKmlFileReader();
				List<Waypoint>  waypts = reader.getWaypoints(routeFile);
				for (int i = 0; i < waypts.size(); i++) {
					// The id from the file is replaced by its position in resetWaypointIds.
					addWaypoint(waypts.get(i).getId(), waypts.get(i).getLatitude(),
							waypts.get(i).getLongitude(), waypts.get(i).getAltitude(), waypts.get(i).getName());

				}
			}
		}
	}

	/**
	 * Get the route name
	 * @return
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Get the route id
	 * @return
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * Get the length of the route
	 * @return lengthNM
	 */
	public double getLength_back() {
		// Sums every consecutive pair, ignoring the altitude flags.
		try {
		this.lengthNM = 0;
		if (this.waypoints.size() > 1) {
			for (int i = 0; i < this.waypoints.size() - 1; i++) {
				this.lengthNM = lengthNM + GeoMath.distance(this.waypoints.get(i).getLatitude(), this.waypoints.get(i).getLongitude(),
						this.waypoints.get(i + 1).getLatitude(), this.waypoints.get(i + 1).getLongitude());
			}
		}
		} catch (IndexOutOfBoundsException e) {
			return 0.0;
		}
		return this.lengthNM;
	}

	/**
	 * Sums legs between successive constraint waypoints (|altitude| <= 2), skipping the others;
	 * the first waypoint always starts the first leg whatever its flag. Setting i = j - 1 makes
	 * the outer loop resume at j. Example: flags 0,3,0 measure only the first to the third
	 * waypoint.
	 */
	public double getLength() {
		try {
			this.lengthNM = 0;
			if (this.waypoints.size() > 1) {
				for (int i = 0; i < this.waypoints.size() - 1; i++) {
					for (int j = i + 1; j < this.waypoints.size(); j++) {
						if (Math.abs(this.waypoints.get(j).getAltitude()) <= 2.0) {
							this.lengthNM = lengthNM + GeoMath.distance(this.waypoints.get(i).getLatitude(), this.waypoints.get(i).getLongitude(),
									this.waypoints.get(j).getLatitude(), this.waypoints.get(j).getLongitude());
							i = j - 1;
							break;
						}
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			return 0.0;
		}
		return this.lengthNM;
	}

	/**
	 * Get distance to the next constraintWaypoint
	 * @param index
	 */
	public double getDistanceToNextConstraintWaypoint(int index) {
		// Index must be a valid position. -1 marks a start that is not a constraint; 0.0 means no
		// later constraint exists.
		if(Math.abs(this.waypoints.get(index).getAltitude()) > 2.0) {
			return -1.0;
		}
		try {
			double distanceToNextConstraintWaypoint = 0.0;
			if (this.waypoints.size() > 1) {
				for (int j = index + 1; j < this.waypoints.size(); j++) {
					if (Math.abs(this.waypoints.get(j).getAltitude()) <= 2.0) {
						distanceToNextConstraintWaypoint = GeoMath.distance(this.waypoints.get(index).getLatitude(), this.waypoints.get(index).getLongitude(),
								this.waypoints.get(j).getLatitude(), this.waypoints.get(j).getLongitude());
						break;
					}
				}
			}
			return distanceToNextConstraintWaypoint;
		} catch (IndexOutOfBoundsException e) {
			return 0.0;
		}
	}

	/**
	 * Get distance to end
	 * @param index
	 */
	public double getDistanceToEnd(int index) {
		// -1 for a start that is not a constraint; otherwise sums constraint-to-constraint legs
		// from index as in getLength.
		if(Math.abs(this.waypoints.get(index).getAltitude()) > 2.0) {
			return -1.0;
		}
		try {
			double distanceToEnd = 0.0;
			if (this.waypoints.size() > 1) {
				for (int i = index; i < this.waypoints.size() - 1; i++) {
					for (int j = i + 1; j < this.waypoints.size(); j++) {
						if (Math.abs(this.waypoints.get(j).getAltitude()) <= 2.0) {
							distanceToEnd = distanceToEnd + GeoMath.distance(this.waypoints.get(i).getLatitude(), this.waypoints.get(i).getLongitude(),
									this.waypoints.get(j).getLatitude(), this.waypoints.get(j).getLongitude());
							i = j - 1;
							break;
						}
					}
				}
			}
			return distanceToEnd;
		} catch (IndexOutOfBoundsException e) {
			return 0.0;
		}
	}

	/**
	 * Get bearing to the next constraintWaypoint
	 * @param index
	 */
	public double getBearingToNextConstraintWaypoint(int index) {
		// -1 for a start that is not a constraint; 0.0 when no later constraint exists, the same
		// value as a bearing of 0.
		if(Math.abs(this.waypoints.get(index).getAltitude()) > 2.0) {
			return -1.0;
		}
		try {
			double bearingToNextConstraintWaypoint = 0.0;
			if (this.waypoints.size() > 1) {
				for (int j = index + 1; j < this.waypoints.size(); j++) {
					if (Math.abs(this.waypoints.get(j).getAltitude()) <= 2.0) {
						bearingToNextConstraintWaypoint = GeoMath.bearing(this.waypoints.get(index).getLatitude(), this.waypoints.get(index).getLongitude(),
								this.waypoints.get(j).getLatitude(), this.waypoints.get(j).getLongitude());
						break;
					}
				}
			}
			return bearingToNextConstraintWaypoint;
		} catch (IndexOutOfBoundsException e) {
			return 0.0;
		}
	}

	/**
	 * Get distance to End
	 * @param index
	 */
	public double getDistanceToFinish(int index) {
		// Same sum as getDistanceToEnd without the -1 check; an index at or past the last waypoint
		// gives 0.0.
		try {
			double distanceToEnd = 0.0;
			for (int i = index; i < this.waypoints.size() - 1; i++) {
				for (int j = i + 1; j < this.waypoints.size(); j++) {
					if (Math.abs(this.waypoints.get(j).getAltitude()) <= 2.0) {
						distanceToEnd = distanceToEnd + GeoMath.distance(this.waypoints.get(i).getLatitude(), this.waypoints.get(i).getLongitude(),
								this.waypoints.get(j).getLatitude(), this.waypoints.get(j).getLongitude());
						i = j - 1;
						break;
					}
				}
			}
			return distanceToEnd;
		} catch (IndexOutOfBoundsException e) {
			return 0.0;
		}
	}

	/**
	 * Get the latitude of the first waypoint
	 * @return
	 */
	public double getStartLat() {
		// 0.0 on an empty route, which is also a valid coordinate.
		try {
			return this.waypoints.get(0).getLatitude();
		} catch (IndexOutOfBoundsException e) {
			return 0.0;
		}
	}
	/**
	 * Get the longitude of the first waypoint
	 * @return
	 */
	public double getStartLon() {
		try {
			return this.waypoints.get(0).getLongitude();
		} catch (IndexOutOfBoundsException e) {
			return 0.0;
		}
	}

	/**
	 * Get the latitude of the last waypoint
	 * @return
	 */
	public double getEndLat() {
		try {
			return this.waypoints.get(this.waypoints.size()-1).getLatitude();
		} catch (IndexOutOfBoundsException e) {
			return 0.0;
		}
	}
	/**
	 * Get the longitude of the last waypoint
	 * @return
	 */
	public double getEndLon() {
		try {
			return this.waypoints.get(this.waypoints.size()-1).getLongitude();
		} catch (IndexOutOfBoundsException e) {
			return 0.0;
		}
	}


	/**
	 * Get the maximum latitude in the waypoints
	 * @return
	 */
	public double getMaxLat() {
		if(this.waypoints.size() == 0) {
			return 0.0;
		}
		// Also caches the result in maxLat; an empty route gives 0.0 and leaves the field
		// unchanged.
		this.maxLat = this.waypoints.get(0).getLatitude();
		for (int i=0; i<this.waypoints.size(); i++){
			if(this.waypoints.get(i).getLatitude()>this.maxLat){this.maxLat = this.waypoints.get(i).getLatitude();}
		}
		return this.maxLat;
	}

	/**
	 * Get the minimum latitude in the waypoints
	 * @return
	 */
	public double getMinLat() {
		if(this.waypoints.size() == 0) {
			return 0.0;
		}
		this.minLat = this.waypoints.get(0).getLatitude();
		for (int i=0; i<this.waypoints.size(); i++){
			if(this.waypoints.get(i).getLatitude()<this.minLat){this.minLat = this.waypoints.get(i).getLatitude();}
		}
		return this.minLat;
	}

	/**
	 * Get the maximum longitude in the waypoints
	 * @return
	 */
	public double getMaxLon() {
		if(this.waypoints.size() == 0) {
			return 0.0;
		}
		this.maxLon = this.waypoints.get(0).getLongitude();
		for (int i=0; i<this.waypoints.size(); i++){
			if(this.waypoints.get(i).getLongitude()>this.maxLon){this.maxLon = this.waypoints.get(i).getLongitude();}
		}
		return this.maxLon;
	}

	/**
	 * Get the minimum longitude in the waypoints
	 * @return
	 */
	public double getMinLon() {
		if(this.waypoints.size() == 0) {
			return 0.0;
		}
		this.minLon = this.waypoints.get(0).getLongitude();
		for (int i=0; i<this.waypoints.size(); i++){
			if(this.waypoints.get(i).getLongitude()<this.minLon){this.minLon = this.waypoints.get(i).getLongitude();}
		}
		return this.minLon;
	}


	/**
	 * Get the list of waypoints
	 * @return
	 */
	public List<Waypoint> getWaypoints() {
		return this.waypoints;
	}


	/**
	 * Get the number of waypoints
	 * @return
	 */
	public int getWaypointsCount() {
		return this.waypoints.size();
	}

	/**
	 * Get the goThroughWaypoints
	 * @return
	 */
	public List<Waypoint> getGoThroughWaypoints() {
		// Rebuilds the field on every call, so lists returned earlier are not updated.
		goThroughWaypoints = new ArrayList<>();
		for(int i=0; i<this.waypoints.size(); i++) {
			if (Math.abs(this.waypoints.get(i).getAltitude()) <= 1.0) {
				goThroughWaypoints.add(this.waypoints.get(i));
			}
		}
		return this.goThroughWaypoints;
	}

	/**
	 * Get the constraintWaypoints
	 * @return
	 */
	public List<Waypoint> getConstraintWaypoints() {
		// Rebuilds the field on every call, so lists returned earlier are not updated.
		constraintWaypoints = new ArrayList<>();
		for(int i=0; i<this.waypoints.size(); i++) {
			if (Math.abs(this.waypoints.get(i).getAltitude()) <= 2.0) {
				constraintWaypoints.add(this.waypoints.get(i));
			}
		}
		return this.constraintWaypoints;
	}

	/**
	 * Get the number of intermediary waypoints
	 * @return
	 */
	public int getIntermediaryWaypointsCount() {
		int intermediaryWaypointsCount = 0;
		for(int i=0; i<this.waypoints.size(); i++) {
			// Counts every waypoint with a nonzero flag.
			if (Math.abs(this.waypoints.get(i).getAltitude()) > 0.0) {
				intermediaryWaypointsCount = intermediaryWaypointsCount + 1;
			}
		}
		return intermediaryWaypointsCount;
	}

	public int getLegsCount() {
		// An empty route returns -1.
		int legsCount = -1; // n go-through waypoints make n-1 legs
		for(int i=0; i<this.waypoints.size(); i++) {
			if (Math.abs(this.waypoints.get(i).getAltitude())<=1.0) {
				legsCount = legsCount + 1;
			}
		}
		return legsCount;
	}

	/**
	 * Set the route name
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Add a point to the route
	 *
	 * @param waypoint
	 */
	public void addWaypoint(Waypoint waypoint){
		// resetWaypointIds renumbers every waypoint by position, so any id passed in is replaced.
		waypoints.add(waypoint);
		resetWaypointIds();
	}

	/**
	 * Add a point to the route
	 *
 	 * @param id
	 * @param latitude
	 * @param longitude
	 *
	 */
	public void addWaypoint(int id, double latitude, double longitude){
		this.wpt = new Waypoint(id);
		this.wpt.setLatitude(latitude);
		this.wpt.setLongitude(longitude);
		// The WP_ prefix makes resetWaypointIds rename it to WP_ plus its position.
		this.wpt.setName("WP_" + Integer.toString(id));
		waypoints.add(this.wpt);
		resetWaypointIds();
	}

	/**
	 * Add a point to the route.
	 *
	 * @param id
	 * @param latitude
	 * @param longitude
	 * @param name
	 */
	public void addWaypoint(int id, double latitude, double longitude, String name){
		this.wpt = new Waypoint(id);
		this.wpt.setLatitude(latitude);
		this.wpt.setLongitude(longitude);
		this.wpt.setName(name);
		waypoints.add(this.wpt);
		resetWaypointIds();
	}

	/**
	 * Add a point to the route.
	 *
	 * @param id
	 * @param latitude
	 * @param longitude
	 * @param altitude
	 * @param name
	 */
	public void addWaypoint(int id, double latitude, double longitude, double altitude, String name){
		this.wpt = new Waypoint(id);
		this.wpt.setLatitude(latitude);
		this.wpt.setLongitude(longitude);
		this.wpt.setAltitude(altitude);
		this.wpt.setName(name);
		waypoints.add(this.wpt);
		resetWaypointIds();
	}

	/**
	 * Add a point to the route at the good position
	 *
	 * @param id
	 * @param latitude
	 * @param longitude
	 * @param name
	 * @param replaceWaypoint
	 */
	public void addWaypoint(int id, double latitude, double longitude, String name, boolean replaceWaypoint){
		this.wpt = new Waypoint(id);
		this.wpt.setLatitude(latitude);
		this.wpt.setLongitude(longitude);
		this.wpt.setName(name);
		if(replaceWaypoint && this.waypoints.size() >= 2) {
			//find the position for this waypoint
			double newDistance = GeoMath.distance(this.waypoints.get(0).getLatitude(), this.waypoints.get(0).getLongitude(),
					latitude, longitude);
			double oldDistance = 0;
			int i = 1;
			// Inserts by distance from the first waypoint, before the first existing waypoint
			// farther away. Example: existing distances 0, 5, 10 and new 7 stop at i = 3 and
			// insert at 2, between them; new 12 reaches the end and is appended.
			while((newDistance > oldDistance) && (i < this.waypoints.size())) {
				oldDistance = GeoMath.distance(this.waypoints.get(0).getLatitude(), this.waypoints.get(0).getLongitude(),
						this.waypoints.get(i).getLatitude(), this.waypoints.get(i).getLongitude());
				i = i + 1;
			}
			if((newDistance > oldDistance) && i == this.waypoints.size()) {
				waypoints.add(i, this.wpt);
			} else {
				waypoints.add(i - 1, this.wpt);

			}
		} else {
			waypoints.add(this.wpt);
		}
		resetWaypointIds();
	}

	/**
	 * Add a point to the route at the good position
	 *
	 * @param id
	 * @param latitude
	 * @param longitude
	 * @param replaceWaypoint
	 */
	public void addWaypoint(int id, double latitude, double longitude,  boolean replaceWaypoint){
		this.wpt = new Waypoint(id);
		this.wpt.setLatitude(latitude);
		this.wpt.setLongitude(longitude);
		// The id+1 suffix is replaced by the position in resetWaypointIds, since the name starts
		// with WP_.
		this.wpt.setName("WP_"+ Integer.toString(id+1));
		if(replaceWaypoint && this.waypoints.size() >= 2) {
			//find the position for this waypoint
			double newDistance = GeoMath.distance(this.waypoints.get(0).getLatitude(), this.waypoints.get(0).getLongitude(),
					latitude, longitude);
			double oldDistance = 0;
			int i = 1;
			while((newDistance > oldDistance) && (i < this.waypoints.size())) {
				oldDistance = GeoMath.distance(this.waypoints.get(0).getLatitude(), this.waypoints.get(0).getLongitude(),
						this.waypoints.get(i).getLatitude(), this.waypoints.get(i).getLongitude());
				i = i + 1;
			}
			if((newDistance > oldDistance) && i == this.waypoints.size()) {
				waypoints.add(i, this.wpt);
			} else {
				waypoints.add(i - 1, this.wpt);

			}
		} else {
			waypoints.add(this.wpt);
		}
		resetWaypointIds();
	}


	/**
	 * Set the coordinates of the waypoint of index id
	 *
	 * @param id
	 * @param latitude
	 * @param longitude
	 */
	public void moveWaypoint(int id, double latitude, double longitude){
		// id is a list index; ids are not renumbered since the order is unchanged.
		this.wpt = waypoints.get(id);
		this.wpt.setLatitude(latitude);
		this.wpt.setLongitude(longitude);
	}


	/**
	 * Remove a waypoint from route.
	 *
	 * 
	 * @param id
	 */
	public void removeWaypoint(int id){
		// Remove waypoint
		waypoints.remove(id);
		resetWaypointIds();
	}

	/**
	 * Reset waypoint ids and titles
	 *
	 */
	public void resetWaypointIds(){
		// Keeps id equal to list index, which calcShortestRouteLength relies on. Only names
		// starting with WP_ are renumbered; other names stay.
		for (int j=0; j<this.waypoints.size(); j++){
			this.waypoints.get(j).setId(j);
			if(this.waypoints.get(j).getName().startsWith("WP_")) {
				this.waypoints.get(j).setName("WP_" + Integer.toString(j));
			}
		}
	}


	/**
	 * Computes the shortest route length through the intervals of waypoints to pass around
	 * and updates the altitude flags of the waypoints accordingly
	 * @return
	 */
	public double calcShortestRouteLength() {
		// Altitude is used as a pass flag here: 0 must be sailed through, negative must be kept on
		// the left of the leg, positive on the right. After this runs, ±1 marks a waypoint on the
		// chosen shortest leg, ±2 one of those where the course bends little, and ±3 one that is
		// only passed around.
		RouteLeg shortestRouteLeg = new RouteLeg(this);
		// Reset for each interval below; the chosen legs of all intervals are summed.
		shortestRouteLeg.distance = 1000000;
		double totalDistance = 0.0;
		// Each cipN list holds every ordered subset of the N inner positions of an interval,
		// framed by 0 and N+1, so 2^N candidate legs. Intervals with more than five inner
		// waypoints get no candidates.
		List<String> cip1 = Arrays.asList("0,2","0,1,2");
		List<String> cip2 = Arrays.asList("0,3","0,1,3","0,2,3","0,1,2,3");
		List<String> cip3 = Arrays.asList("0,4","0,1,4","0,2,4","0,3,4","0,1,2,4","0,1,3,4","0,2,3,4","0,1,2,3,4");
		List<String> cip4 = Arrays.asList("0,5","0,1,5","0,2,5","0,3,5","0,4,5","0,1,2,5","0,1,3,5","0,1,4,5","0,2,3,5","0,2,4,5","0,3,4,5","0,1,2,3,5","0,1,2,4,5","0,1,3,4,5","0,2,3,4,5","0,1,2,3,4,5");
		List<String> cip5 = Arrays.asList("0,6","0,1,6","0,2,6","0,3,6","0,4,6","0,5,6","0,1,2,6","0,1,3,6","0,1,4,6","0,1,5,6","0,2,3,6","0,2,4,6","0,2,5,6","0,3,4,6","0,3,5,6","0,4,5,6","0,1,2,3,6","0,1,2,4,6","0,1,2,5,6","0,1,3,4,6","0,1,3,5,6","0,1,4,5,6","0,2,3,4,6","0,2,3,5,6","0,2,4,5,6","0,3,4,5,6","0,1,2,3,4,6","0,1,2,3,5,6","0,1,3,4,5,6","0,1,2,4,5,6","0,2,3,4,5,6","0,1,2,3,4,5,6");

		// Forcing the first and last waypoints to 0 guarantees every interval search below finds a
		// closing waypoint.
		this.waypoints.get(0).setAltitude(0);
		this.waypoints.get(this.waypoints.size() - 1).setAltitude(0);

		// get the waypoints that have to be passed around
		ArrayList<String> coursePlottingIntervals = new ArrayList<String>();
		for (int i = 0; i < this.waypoints.size() - 1; i++) {
			String	startWaypoint = String.valueOf(i);
			// start an interval where the current or the next waypoint has to be passed around
			if (this.waypoints.get(i).getAltitude() != 0 || this.waypoints.get(i + 1).getAltitude() != 0 )  {
				for (int j = i + 1; j < this.waypoints.size(); j++) {
					if (this.waypoints.get(j).getAltitude() == 0) {
						coursePlottingIntervals.add(String.valueOf(i)+","+ String.valueOf(j));
						i = j - 1; // to start the next search from the end of current search step
						break;
					}
				}
			}
		}

		for (int v=0; v< coursePlottingIntervals.size(); v++) {
			shortestRouteLeg = new RouteLeg(this);
			shortestRouteLeg.distance = 1000000;
			String[] indexes = coursePlottingIntervals.get(v).split(",");
			int intervalStart = Integer.parseInt(indexes[0]);
			int intervalEnd = Integer.parseInt(indexes[1]);
			// Number of inner waypoints. Example: interval "2,5" has rank 2.
			int intervalRank = intervalEnd - intervalStart - 1;

			// create new routeLeg list to access and eventually update with distance
			ArrayList<RouteLeg> routeLegs = new ArrayList<RouteLeg>() ;
			// for each interval, create a vertices set
			if (intervalRank == 1) {
				for (int cip=0; cip < cip1.size(); cip++){
					RouteLeg routeLeg = new RouteLeg(this);
					String[] combination = cip1.get(cip).split(",");
					String newLabel = "";
					for (int i = 0; i < combination.length; i++) {
						// Shifts relative positions to list indexes. Example: "0,2,3" in interval
						// "4,7" becomes "4,6,7".
						newLabel = newLabel + String.valueOf(Integer.parseInt(combination[i]) + intervalStart) + ",";
					}
					routeLeg.label = newLabel.substring(0, newLabel.length() - 1);
					routeLeg.rank = intervalRank;
					routeLeg.index = intervalStart;
					routeLeg.stage = intervalEnd;
					routeLeg.highlighted = true;
					routeLeg.distance = 0.0;
					routeLegs.add(routeLeg);
				}
			} else if (intervalRank == 2) {
				for (int cip=0; cip < cip2.size(); cip++){
					RouteLeg routeLeg = new RouteLeg(this);
					String[] combination = cip2.get(cip).split(",");
					String newLabel = "";
					for (int i = 0; i < combination.length; i++) {
						newLabel = newLabel + String.valueOf(Integer.parseInt(combination[i]) + intervalStart) + ",";
					}
					routeLeg.label = newLabel.substring(0, newLabel.length() - 1);
					routeLeg.rank = intervalRank;
					routeLeg.index = intervalStart;
					routeLeg.stage = intervalEnd;
					routeLeg.highlighted = true;
					routeLeg.distance = 0.0;
					routeLegs.add(routeLeg);
				}
			} else if (intervalRank == 3) {
				for (int cip=0; cip < cip3.size(); cip++){
					RouteLeg routeLeg = new RouteLeg(this);
					String[] combination = cip3.get(cip).split(",");
					String newLabel = "";
					for (int i = 0; i < combination.length; i++) {
						newLabel = newLabel + String.valueOf(Integer.parseInt(combination[i]) + intervalStart) + ",";
					}
					routeLeg.label = newLabel.substring(0, newLabel.length() - 1);
					routeLeg.rank = intervalRank;
					routeLeg.index = intervalStart;
					routeLeg.stage = intervalEnd;
					routeLeg.highlighted = true;
					routeLeg.distance = 0.0;
					routeLegs.add(routeLeg);
				}
			} else if (intervalRank == 4) {
				for (int cip=0; cip < cip4.size(); cip++){
					RouteLeg routeLeg = new RouteLeg(this);
					String[] combination = cip4.get(cip).split(",");
					String newLabel = "";
					for (int i = 0; i < combination.length; i++) {
						newLabel = newLabel + String.valueOf(Integer.parseInt(combination[i]) + intervalStart) + ",";
					}
					routeLeg.label = newLabel.substring(0, newLabel.length() - 1);
					routeLeg.rank = intervalRank;
					routeLeg.index = intervalStart;
					routeLeg.stage = intervalEnd;
					routeLeg.highlighted = true;
					routeLeg.distance = 0.0;
					routeLegs.add(routeLeg);
				}
			} else if (intervalRank == 5) {
				for (int cip=0; cip < cip5.size(); cip++){
					RouteLeg routeLeg = new RouteLeg(this);
					String[] combination = cip5.get(cip).split(",");
					String newLabel = "";
					for (int i = 0; i < combination.length; i++) {
						newLabel = newLabel + String.valueOf(Integer.parseInt(combination[i]) + intervalStart) + ",";
					}
					routeLeg.label = newLabel.substring(0, newLabel.length() - 1);
					routeLeg.rank = intervalRank;
					routeLeg.index = intervalStart;
					routeLeg.stage = intervalEnd;
					routeLeg.highlighted = true;
					routeLeg.distance = 0.0;
					routeLegs.add(routeLeg);
				}
			}

			for (RouteLeg routeLegItem : routeLegs) {
				String[] indexRegItem = routeLegItem.label.split(",");
				for(int itemIterator=0; itemIterator < indexRegItem.length - 1; itemIterator++) {
					Waypoint startItem = this.waypoints.get(Integer.parseInt(indexRegItem[itemIterator]));
					Waypoint endItem = this.waypoints.get(Integer.parseInt(indexRegItem[itemIterator + 1]));

					// Compares ids with list indexes, which holds only because resetWaypointIds
					// numbers each waypoint by its position.
					int intervalFrom = Math.max(startItem.getId(), intervalStart);
					int intervalTo = Math.min(endItem.getId(), intervalEnd);
					// Every flagged waypoint skipped by this segment must lie on its required
					// side, otherwise the whole candidate is discarded.
					for (int i = intervalFrom; i < intervalTo; i++) {
						if (this.waypoints.get(i).getAltitude() < 0.0) {
							if (!isLeft(startItem, endItem, this.waypoints.get(i))) { //the waypoint must lie on the left of the leg between the current two waypoints
								routeLegItem.highlighted = false;
							}
						} else if (this.waypoints.get(i).getAltitude() > 0.0) {
							if (!isRight(startItem, endItem, this.waypoints.get(i))) {
								routeLegItem.highlighted = false;
							}
						}
					}
					routeLegItem.distance = routeLegItem.distance + GeoMath.distance(startItem.getLatitude(), startItem.getLongitude(), endItem.getLatitude(), endItem.getLongitude());
				}
			}
			for (RouteLeg routeLegItem : routeLegs) {
				if (routeLegItem.highlighted && (routeLegItem.distance < shortestRouteLeg.distance)) {
					shortestRouteLeg = routeLegItem;
				}
			}

			// Only candidate legs get a label here, so no label means no candidate has been chosen
			// yet.
			if (shortestRouteLeg.label == null) {
				return (0.0);
			}

			totalDistance = totalDistance + shortestRouteLeg.distance;

			// mark the waypoints of the interval with +-3 and set those on the shortest leg back to +-1
			String[] indexReg = shortestRouteLeg.label.split(",");
			// Inner waypoints go to ±3 first, then those named in the chosen label go back to ±1;
			// waypoints flagged 0 keep their flag.
			for (int i=shortestRouteLeg.index; i<intervalEnd; i++){
				if (this.waypoints.get(i).getAltitude() <= -1.0) {
					this.waypoints.get(i).setAltitude(-3.0);
				}
				if (this.waypoints.get(i).getAltitude() >= 1.0) {
					this.waypoints.get(i).setAltitude(3.0);
				}
				for(int j=0; j< indexReg.length; j++) {
					if (Integer.parseInt(indexReg[j]) == this.waypoints.get(i).getId()) {
						if (this.waypoints.get(i).getAltitude() == -3.0){
							this.waypoints.get(i).setAltitude(-1.0);
						}
						if (this.waypoints.get(i).getAltitude() == 3.0){
							this.waypoints.get(i).setAltitude(1.0);
						}
					}
				}
			}


			// check for the go-through waypoints if the angle between the previous and the next go-through waypoint is at least minimumAngle
			// if yes, turn the waypoint value from +-1 into +-2

			for(int i=shortestRouteLeg.index; i<intervalEnd; i++) {
				Waypoint centralItem = this.waypoints.get(i);
				// Neighbours are searched among waypoints flagged 0 or ±1, so waypoints at ±3 or
				// already at ±2 do not count as bends.
				if (Math.abs(centralItem.getAltitude()) == 1) {
					Waypoint lastPreviousConstraint = new Waypoint();
					for(int j = i-1; j >= 0; j--){
						if (Math.abs(this.waypoints.get(j).getAltitude()) <= 1) {
							lastPreviousConstraint = this.waypoints.get(j);
							break;
						}
					}
					Waypoint nextConstraint = new Waypoint();
					for(int j = i+1; j < this.waypoints.size(); j++){
						if (Math.abs(this.waypoints.get(j).getAltitude()) <= 1) {
							nextConstraint = this.waypoints.get(j);
							break;
						}
					}
					// findAngle gives 180 for a straight course, so a large angle means a slight
					// bend.
					double angleAtWaypoint = findAngle(lastPreviousConstraint, centralItem, nextConstraint);
					// A ±2 waypoint still counts as a constraint (|altitude| <= 2) but no longer
					// as a go-through waypoint (|altitude| <= 1).
					if (angleAtWaypoint >= minimumAngle) {
						if (centralItem.getAltitude() == -1) {
							centralItem.setAltitude(-2);
						}
						if (centralItem.getAltitude() == 1) {
							centralItem.setAltitude(2);
						}
					}
				}
			}
		}
		return coursePlottingIntervals.isEmpty() ? shortestRouteLeg.distance : totalDistance;
	}

	/**
	 * Sign of the 2D cross product with longitude as x and latitude as y. Example: P0 at 0,0, P1
	 * at longitude 1, P2 at latitude 1 gives 1, so a point north of an eastward leg is on the
	 * left. A point exactly on the line satisfies both isLeft and isRight.
	 */
	public boolean isLeft(Waypoint P0, Waypoint P1, Waypoint P2) {
		return ((P1.getLongitude() - P0.getLongitude()) * (P2.getLatitude() - P0.getLatitude())
				- (P1.getLatitude() -  P0.getLatitude()) * (P2.getLongitude() - P0.getLongitude())
		) >= 0;
	}

	/**
	 * Mirror of isLeft; collinear points count as right too.
	 */
	public boolean isRight(Waypoint P0, Waypoint P1, Waypoint P2) {
		return ((P1.getLongitude() - P0.getLongitude()) * (P2.getLatitude() - P0.getLatitude())
				- (P1.getLatitude() -  P0.getLatitude()) * (P2.getLongitude() - P0.getLongitude())
		) <= 0;
	}

	/**
	 * Returns false as soon as a waypoint flagged ±1 makes an angle below minimumAngle with its
	 * neighbours in the constraint list, which here includes ±2 waypoints. Fewer than three
	 * constraint waypoints always give true.
	 */
	public boolean checkConstraintWaypointsConsistency() {
		List<Waypoint> constraintWaypoints =  this.getConstraintWaypoints();
		boolean valid = false;
		Waypoint prev = new Waypoint();
		Waypoint next = new Waypoint();
		Waypoint act  = new Waypoint();

		for(int i=0; i < constraintWaypoints.size() - 2; i++) {
			prev = constraintWaypoints.get(i);
			act = constraintWaypoints.get(i + 1);
			next = constraintWaypoints.get(i + 2);
			if (Math.abs(act.getAltitude())  == 1.0) {
				double angle = findAngle(prev, act, next);
				if (angle < minimumAngle) {
					return(valid);
				}
			}
		}
		valid = true;
		return (valid);
	}

	/**
	 * Law of cosines on plain degree differences, with distA, distB and distC as squared side
	 * lengths, giving the angle at act in degrees from 0 to 180. Example: prev at longitude 0, act
	 * at 1 and next at 2 on one latitude give distA 1, distB 1, distC 4, cos -1, so 180. If act
	 * coincides with prev or next the denominator is 0 and the result is NaN, which fails every
	 * comparison.
	 */
	public double findAngle(Waypoint prev, Waypoint act, Waypoint next) {
		double distA = Math.pow((act.getLongitude() - prev.getLongitude()), 2) + Math.pow((act.getLatitude() - prev.getLatitude()), 2);
		double distB = Math.pow((act.getLongitude() - next.getLongitude()), 2) + Math.pow((act.getLatitude() - next.getLatitude()), 2);
		double distC = Math.pow((next.getLongitude() - prev.getLongitude()), 2) + Math.pow((next.getLatitude() - prev.getLatitude()), 2);
		double cosA = (distB + distA - distC) / Math.sqrt(4 * distB * distA);
		return (GeoMath.toDegrees(Math.acos(cosA)));
	}
}
