/*
 * Holds a numbered, named point with latitude, longitude and altitude, and works out distance,
 * bearing, velocity made on course and time to arrive from a given position, using GeoMath.
 * Constructors that take no name build one from the id. Altitude starts at 0 until setAltitude is
 * called.
 */
package com.valtarel.paid;

/**
 * Class that represents a waypoint.
 */

public class Waypoint {

    private int id;
    private String name;

    private double latitude;
    private double longitude;
    private double altitude;

    // creates a default empty waypoint
    public Waypoint() {
        id = 0;
        // The name comes from the id only when the object is built, so id 0 gives "WP_0"; a later
        // setId leaves the name as it was.
        name = "WP_" + Integer.toString(id);
        latitude = 0;
        longitude = 0;
        altitude = 0;
    }

    public Waypoint(int id) {
        this.id = id;
        name = "WP_" + Integer.toString(id);
        latitude = 0;
        longitude = 0;
        altitude = 0;
    }

    public Waypoint(double latitude, double longitude) {
        this.id = 0;
        this.name = "WP_" + Integer.toString(this.id);
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = 0;
    }

    public Waypoint(int id, double latitude, double longitude) {
        this.id = id;
        this.name = "WP_" + Integer.toString(this.id);
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = 0;
    }

    public Waypoint(int id, String name) {
        this.id = id;
        this.name = name;
        latitude = 0;
        longitude = 0;
        altitude = 0;
    }

    public Waypoint(int id, String name, double latitude, double longitude) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = 0;
    }


    // Getters
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    // Setters
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setName(String name) { this.name = name; }

    /**
     * The Integer argument is unboxed into the int field, so passing null throws a
     * NullPointerException.
     */
    public void setId(Integer id) { this.id = id;}

    public double getDistanceToWaypoint(double latitude, double longitude) {
        // The given position goes first and this waypoint second, so the result is measured from
        // that position to here.
        return GeoMath.distance(latitude, longitude, this.latitude, this.longitude);
    }

    public double getBearingToWaypoint(double latitude, double longitude) {
        return GeoMath.bearing(latitude, longitude, this.latitude, this.longitude);
    }

    public double getVelocityMadeonCourse(double latitude, double longitude, double speedThroughWater, double courseOverGroundRad) {
        // The speed through water is multiplied by the cosine of the angle that
        // GeoMath.getAngle2Directions returns for the bearing to here and the course, after that
        // angle passes through GeoMath.toRadians.
        return speedThroughWater * Math.cos(GeoMath.toRadians(GeoMath.getAngle2Directions(getBearingToWaypoint(latitude, longitude), courseOverGroundRad)));
    }

    public double getHoursToWaypoint(double latitude, double longitude, double speedThroughWater, double courseOverGroundRad) {
        double velocityMadeOnCourse = getVelocityMadeonCourse(latitude, longitude, speedThroughWater, courseOverGroundRad);
        double distanceToNextWaypoint = getDistanceToWaypoint(latitude, longitude);
        // Divides the distance by the speed component toward the waypoint, so 12 over 6 gives 2; a
        // component of zero or less returns 0 instead of dividing.
        if (velocityMadeOnCourse > 0)
            return (distanceToNextWaypoint / velocityMadeOnCourse);
        else
            return 0;   // No velocity made on course
    }
}
