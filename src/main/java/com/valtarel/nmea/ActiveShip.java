/*
 * Holds the last known state of one vessel keyed by an integer mmsi: position, speed, course,
 * heading, name and status text, plus distance, cpa and tcpa values, a crossing_behind flag, a
 * list of TrackPoint entries, alarm fields and an optional MeteoHydro record. Five constructors
 * cover different amounts of known data. The three shorter ones default distance, cpa and tcpa to
 * 9999 and zero crossing_behind and the alarm fields. Every constructor starts the ship with its
 * own empty track list. The rest are plain getters and setters with no validation, and a toString
 * that prints every field.
 */
package com.valtarel.nmea;

import java.util.ArrayList;

/**
 *
 * Represents an ActiveShip object.
 *
 */
public class ActiveShip {

	private int source;

	private int msg_type;
	private int mmsi;
	/**
	 * Field initializers run before any constructor body, so constructors that don't take shipname
	 * or status leave "" and "not defined" in place; passing null to a constructor or setter
	 * replaces them with null.
	 */
	private String shipname = "";
	private String status = "not defined";
	private double speed;
	private double lon;
	private double lat;
	private double course;
	private double heading;
	private long updated;
	/**
	 * distance, cpa and tcpa start at 9999 in the three shorter constructors, so a ship with
	 * nothing computed yet carries 9999 here rather than 0.
	 */
	private double distance;
	private double cpa;
	private double tcpa;
	private int crossing_behind;
	/**
	 * Not null after construction, since every constructor creates an empty list; only
	 * setTrackPoints can replace it, and it stores the given list itself.
	 */
	private ArrayList<TrackPoint> trackPoints;
	private int alarm_status;
	private long alarm_updated;
	private long alarm_acknowledged;
	private MeteoHydro meteoHydro;

	/**
	 * Leaves source, msg_type, position, speed, course and heading at 0 and meteoHydro null.
	 */
	public ActiveShip() {
		mmsi = 0 ;
		distance = 9999;
		cpa = 9999;
		tcpa = 9999;
		crossing_behind = 0;
		trackPoints = new ArrayList<TrackPoint>();
		alarm_status = 0;
		alarm_updated = 0;
		alarm_acknowledged = 0;
	}

	/**
	 * Same defaults as the no-argument constructor, with the mmsi supplied; the explicit source =
	 * 0 matches the field's own default.
	 */
	public ActiveShip(int mmsi) {
		this.mmsi = mmsi;

		this.source = 0;
		distance = 9999;
		cpa = 9999;
		tcpa = 9999;
		crossing_behind = 0;
		trackPoints = new ArrayList<TrackPoint>();
		alarm_status = 0;
		alarm_updated = 0;
		alarm_acknowledged = 0;
	}

	/**
	 * Sets every field from its arguments; only trackPoints is not taken and starts as a new empty
	 * list.
	 */
	public ActiveShip(int source, int msg_type, int mmsi, String shipname, String status, double speed, double lon, double lat, double course, double heading, long updated,
					  double distance, double cpa, double tcpa, int crossing_behind, int alarm_status, long alarm_updated, long alarm_acknowledged, MeteoHydro meteoHydro) {
		this.source = source;
		this.msg_type = msg_type;
		this.mmsi = mmsi;
		this.shipname = shipname;
		this.status = status;
		this.speed = speed;
		this.lon = lon;
		this.lat = lat;
		this.course = course;
		this.heading = heading;
		this.updated = updated;
		this.distance = distance;
		this.cpa = cpa;
		this.tcpa = tcpa;
		this.crossing_behind = crossing_behind;
		trackPoints = new ArrayList<TrackPoint>();
		this.alarm_status = alarm_status;
		this.alarm_updated = alarm_updated;
		this.alarm_acknowledged = alarm_acknowledged;
		this.meteoHydro = meteoHydro;
	}

    /**
     * Takes no heading or MeteoHydro, so heading stays 0.0 and meteoHydro null, while the three
     * alarm fields are set to 0.
     */
    public ActiveShip(int source, int msg_type, int mmsi, String shipname, String status, double speed, double lon, double lat, double course, long updated,
                      double distance, double cpa, double tcpa, int crossing_behind) {
        this.source = source;
        this.msg_type = msg_type;
        this.mmsi = mmsi;
        this.shipname = shipname;
        this.status = status;
        this.speed = speed;
        this.lon = lon;
        this.lat = lat;
        this.course = course;
        this.updated = updated;
        this.distance = distance;
        this.cpa = cpa;
        this.tcpa = tcpa;
        this.crossing_behind = crossing_behind;
        trackPoints = new ArrayList<TrackPoint>();
        alarm_status = 0;
        alarm_updated = 0;
        alarm_acknowledged = 0;
    }
	/**
	 * Position-report form: shipname stays "", msg_type and heading stay 0 and meteoHydro null,
	 * with the same 9999 and 0 defaults as the other short constructors.
	 */
	public ActiveShip(int source, int mmsi, String status, double speed, double lon, double lat, double course, long updated) {
		this.source = source;
		this.mmsi = mmsi;
		this.status = status;
		this.speed = speed;
		this.lon = lon;
		this.lat = lat;
		this.course = course;
		this.updated = updated;

		distance = 9999;
		cpa = 9999;
		tcpa = 9999;
		crossing_behind = 0;
		trackPoints = new ArrayList<TrackPoint>();
		alarm_status = 0;
		alarm_updated = 0;
		alarm_acknowledged = 0;
	}

	// GETTERS
	public int getSource() {
		return source;
	}

	public int getMsg_type() {
		return msg_type;
	}
	public int getMmsi() {
		return mmsi;
	}

	public String getShipname() {
		return shipname;
	}

	public String getStatus() {
		return status ;
	}
	
	public double getSpeed() {
		return speed;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}

	public double getCourse() {
		return course;
	}

	public double getHeading() {
		return heading;
	}

	public long getUpdated() {
		return updated;
	}

	public double getDistance() {
		return distance;
	}
	
	public double getCpa() {
		return cpa;
	}
	
	public double getTcpa() {
		return tcpa;
	}

	public int getCrossing_behind() {
		return crossing_behind;
	}

	/**
	 * Returns the list held by this ship, not a copy, so points that callers add become part of
	 * this ship's track.
	 */
	public ArrayList<TrackPoint> getTrackPoints() {
		return trackPoints;
	}

	public int getAlarm_status() {
		return alarm_status;
	}

	public long getAlarm_updated() {
		return alarm_updated;
	}

	public long getAlarm_acknowledged() {
		return alarm_acknowledged;
	}

	public MeteoHydro getMeteoHydro() {
		return meteoHydro;
	}

	// SETTERS
	public void setSource(int source) {
		this.source = source;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}
	public void setMmsi(int mmsi) {
		this.mmsi = mmsi;
	}

	public void setShipname(String shipname) {
		this.shipname = shipname;
	}

	public void setStatus(String status) {
		this.status = status ;
	}
	
	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setCourse(double course) {
		this.course = course;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}
	
	public void setCpa(double cpa) {
		this.cpa = cpa;
	}
	
	public void setTcpa(double tcpa) {
		this.tcpa = tcpa;
	}
	
	public void setCrossing_behind(int crossing_behind) {
		this.crossing_behind = crossing_behind;
	}

	public void setTrackPoints(ArrayList<TrackPoint> trackPoints) {
		this.trackPoints = trackPoints;
	}

	public void setAlarm_status(int alarm_status) {
		this.alarm_status = alarm_status;
	}

	public void setAlarm_updated(long alarm_updated) {
		this.alarm_updated = alarm_updated;
	}

	public void setAlarm_acknowledged(long alarm_acknowledged) {
		this.alarm_acknowledged = alarm_acknowledged;
	}

	public void setMeteoHydro(MeteoHydro meteoHydro) {
		this.meteoHydro = meteoHydro;
	}

	@Override
	public String toString() {
		// The trackPoints part goes through ArrayList.toString and prints every TrackPoint, so the
		// string grows with the length of the track.
		return "ActiveShip{" +
				"source=" + source +
				", msg_type=" + msg_type +
				", mmsi=" + mmsi +
				", shipname='" + shipname + '\'' +
				", status='" + status + '\'' +
				", speed=" + speed +
				", lon=" + lon +
				", lat=" + lat +
				", course=" + course +
				", heading=" + heading +
				", updated=" + updated +
				", distance=" + distance +
				", cpa=" + cpa +
				", tcpa=" + tcpa +
				", crossing_behind=" + crossing_behind +
				", trackPoints=" + trackPoints +
				", alarm_status=" + alarm_status +
				", alarm_updated=" + alarm_updated +
				", alarm_acknowledged=" + alarm_acknowledged +
				", meteoHydro=" + meteoHydro +
				'}';
	}
}
