package com.valtarel.weather_routing;

import android.util.Log;

import com.valtarel.paid.SplashActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Waypoint of a weather route with the boat and weather data at that point.
 *
 */
public class WaypointRouting {
    /** Tag for logging messages */
    private static final String logTag = "WaypointRouting";

    // Logger handler for logging information to a file:
    private Logger logger = Logger.getLogger(SplashActivity.class);

    /**
     * One formatter per instance, shared by setTimenr(String) and setTimestamp(long). The pattern
     * quotes Z, so Z is matched and printed as literal text and carries no zone; the zone comes
     * only from setTimeZone. Seconds are the finest unit, so milliseconds are lost: formatting
     * 1500 and 1000 gives the same string, which parses back to 1000.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    private int id;
    /**
     * timenr and timestamp are kept separately. Setting one never updates the other.
     */
    private long timenr;
    private String timestamp;
    private String name;
    private double latitude;
    private double longitude;
    private double courseOverGround;
    private double speedOverGround;
    private double distanceOverGround;
    private double trueWindSpeed;
    private double trueWindDirection;
    private double surfaceWindAngle;
    private double distToWaypoint;
    /**
     * Motoring flag stored as a double, exactly as the caller passes it.
     */
    private double isMotoring;
    private double currentSpeed;
    private double currentDirection;
    private double courseThroughWater;
    private double speedThroughWater;
    private double remDistToRouteEnd;
    private String sail_name;
    private int tack;
    private int is_tack_penalty;
    private int is_tack_inside_penalty;
    private int is_sail_change_penalty;

    public WaypointRouting(){

    }

    public WaypointRouting(int pId) {
        id = pId;
    }
    
    /**
     * timenr is a boxed Long unboxed into the primitive field, so passing null throws
     * NullPointerException here. The three penalty flags are not parameters and stay 0 until their
     * setters run.
     */
    public WaypointRouting(int id, Long timenr, String timestamp, String name, double latitude, double longitude, double courseOverGround, double speedOverGround, double distanceOverGround, double trueWindSpeed,
                           double trueWindDirection, double surfaceWindAngle, double distToWaypoint, double isMotoring, double currentSpeed, double currentDirection,
                           double courseThroughWater, double speedThroughWater, double remDistToRouteEnd, String sail_name, int tack) {
        this.id = id;
        this.timenr = timenr;
        this.timestamp = timestamp;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.courseOverGround = courseOverGround;
        this.speedOverGround = speedOverGround;
        this.distanceOverGround = distanceOverGround;
        this.trueWindSpeed = trueWindSpeed;
        this.trueWindDirection = trueWindDirection;
        this.surfaceWindAngle = surfaceWindAngle;
        this.distToWaypoint = distToWaypoint;
        this.isMotoring = isMotoring;
        this.currentSpeed = currentSpeed;
        this.currentDirection = currentDirection;
        this.courseThroughWater = courseThroughWater;
        this.speedThroughWater = speedThroughWater;
        this.remDistToRouteEnd = remDistToRouteEnd;
        this.sail_name = sail_name;
        this.tack = tack;
    }

    public WaypointRouting(int pId, String pName) {
        id = pId;
        name = pName;
    }


    // Getters

    /**
     * Get the Id.
     *
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * Get the time number.
     *
     * @return long
     */
    public long getTimenr() {
        return timenr;
    }

    /**
     * Get the timestamp.
     *
     * @return String
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Get the name.
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Get the latitude.
     *
     * @return double
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Get the longitude.
     *
     * @return double
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Get the course over ground.
     *
     * @return double
     */
    public double getCourseOverGround() {
        return courseOverGround;
    }

    /**
     * Get the speed over ground.
     *
     * @return double
     */
    public double getSpeedOverGround() {
        return speedOverGround;
    }

    /**
     * Get the distance over ground.
     *
     * @return double
     */
    public double getDistanceOverGround() {
        return distanceOverGround;
    }

    /**
     * Get the true wind speed.
     *
     * @return double
     */
    public double getTrueWindSpeed() {
        return trueWindSpeed;
    }

    /**
     * Get the true wind direction.
     *
     * @return double
     */
    public double getTrueWindDirection() {
        return trueWindDirection;
    }

    /**
     * Get the surface wind angle.
     *
     * @return double
     */
    public double getSurfaceWindAngle() {
        return surfaceWindAngle;
    }

    /**
     * Get the distance to waypoint.
     *
     * @return double
     */
    public double getDistToWaypoint() {
        return distToWaypoint;
    }

    /**
     * Get if motoring or not.
     *
     * @return double
     */
    public double getIsMotoring() {
        return isMotoring;
    }

    /**
     * Get the (ocean) current speed.
     *
     * @return double
     */
    public double getCurrentSpeed() {
        return currentSpeed;
    }

    /**
     * Get the (ocean) current direction.
     *
     * @return double
     */
    public double getCurrentDirection() {
        return currentDirection;
    }

    /**
     * Get the course through water.
     *
     * @return double
     */
    public double getCourseThroughWater() {
        return courseThroughWater;
    }

    /**
     * Get the speed through water.
     *
     * @return double
     */
    public double getSpeedThroughWater() {
        return speedThroughWater;
    }

    /**
     * Get the distance to the end of route.
     *
     * @return double
     */
    public double getRemDistToRouteEnd() {
        return remDistToRouteEnd;
    }

    public int getTack() {
        return tack;
    }

    public String getSail_name() {
        return sail_name;
    }

    public int getIs_tack_penalty() {
        return is_tack_penalty;
    }

    public int getIs_tack_inside_penalty() {
        return is_tack_inside_penalty;
    }

    public int getIs_sail_change_penalty() {
        return is_sail_change_penalty;
    }

    // Setters


    /**
     * Set the name.
     * @param pName
     */
    public void setName(String pName) {
        name = pName;
    }

    /**
     * Set the time number.
     * @param pTimenr
     */
    public void setTimenr(long pTimenr) {
        timenr = pTimenr;
    }

    /**
     * Parses a string ending in a literal Z into milliseconds since the epoch. UTC is forced first
     * because the quoted Z sets no zone; without it the text would be read in the device's default
     * zone. Input with fractional seconds or a numeric offset instead of Z does not match the
     * pattern and is rejected.
     */
    public void setTimenr(String iso8601Timestamp){
        // Please note that in general "SimpleDateFormat" is not thread-safe.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            // A rejected string throws ParseException, which leaves date null. The error is logged
            // to both logcat and the file logger and is not passed on to the caller.
            date = dateFormat.parse(iso8601Timestamp);
        } catch (ParseException e) {
            Log.e(logTag, "ParseException: " + e.getMessage(), e);
            logger.error("WaypointRouting SetTimenr ParseException: " + e.getMessage());
        }
        // After a failed parse timenr keeps its previous value rather than being reset. A caller
        // therefore cannot tell from timenr alone that the string was rejected.
        if (date != null) {
            timenr = date.getTime();
        }
    }

    /**
     * Stored verbatim, with no parsing or format check. timenr is not updated.
     */
    public void setTimestamp(String stringTimestamp){
        timestamp = stringTimestamp;
    }

    public void setTimestamp(long longTimestamp){
        // Takes milliseconds since the epoch. UTC is set on each call so that the literal Z
        // printed at the end holds for the value. The sub-second part is dropped.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timestamp = dateFormat.format(longTimestamp);
    }

    /**
     * Set the latitude.
     * @param pLatitude
     */
    public void setLatitude(double pLatitude) {
        latitude = pLatitude;
    }

    /**
     * Set the longitude.
     * @param pLongitude
     */
    public void setLongitude(double pLongitude) {
        longitude = pLongitude;
    }

    /**
     * Set the course over ground.
     * @param pCourseOverGround
     */
    public void setCourseOverGround(double pCourseOverGround) {
        courseOverGround = pCourseOverGround;
    }

    /**
     * Set the speed over ground.
     * @param pSpeedOverGround
     */
    public void setSpeedOverGround(double pSpeedOverGround) {
        speedOverGround = pSpeedOverGround;
    }

    /**
     * Set the distance over ground.
     * @param pDistanceOverGround
     */
    public void setDistanceOverGround(double pDistanceOverGround) {
        distanceOverGround = pDistanceOverGround;
    }

    /**
     * Set the true wind speed.
     * @param pTrueWindSpeed
     */
    public void setTrueWindSpeed(double pTrueWindSpeed) {
        trueWindSpeed = pTrueWindSpeed;
    }

    /**
     * Set the true wind direction.
     * @param pTrueWindDirection
     */
    public void setTrueWindDirection(double pTrueWindDirection) {
        trueWindDirection = pTrueWindDirection;
    }

    /**
     * Set the suface wind angle.
     * @param pSurfaceWindAngle
     */
    public void setSurfaceWindAngle(double pSurfaceWindAngle) {
        surfaceWindAngle = pSurfaceWindAngle;
    }

    /**
     * Set the distance to the waypoint.
     * @param pDistToWaypoint
     */
    public void setDistToWaypoint(double pDistToWaypoint) {
        distToWaypoint = pDistToWaypoint;
    }

    /**
     * Set if (semi) motoring or not.
     * @param pIsMotoring
     */
    public void setIsMotoring(double pIsMotoring) {
        isMotoring = pIsMotoring;
    }

    /**
     * Set the (ocean) current speed.
     * @param pCurrentSpeed
     */
    public void setCurrentSpeed(double pCurrentSpeed) {
        currentSpeed = pCurrentSpeed;
    }

    /**
     * Set the (ocean) current direction.
     * @param pCurrentDirection
     */
    public void setCurrentDirection(double pCurrentDirection) {
        currentDirection = pCurrentDirection;
    }

    /**
     * Set the course through water.
     * @param pCourseThroughWater
     */
    public void setCourseThroughWater(double pCourseThroughWater) {
        courseThroughWater = pCourseThroughWater;
    }

    /**
     * Set the speed through water.
     * @param pSpeedThroughWater
     */
    public void setSpeedThroughWater(double pSpeedThroughWater) {
        speedThroughWater = pSpeedThroughWater;
    }

    /**
     * Set the remaining distance to the end of route.
     * @param pRemDistToRouteEnd
     */
    public void setRemDistToRouteEnd(double pRemDistToRouteEnd) {
        remDistToRouteEnd = pRemDistToRouteEnd;
    }

    public void setSail_name(String sail_name) {
        this.sail_name = sail_name;
    }

    public void setTack(int tack) {
        this.tack = tack;
    }

    public void setIs_tack_penalty(int is_tack_penalty) {
        this.is_tack_penalty = is_tack_penalty;
    }

    public void setIs_tack_inside_penalty(int is_tack_inside_penalty) {
        this.is_tack_inside_penalty = is_tack_inside_penalty;
    }

    public void setIs_sail_change_penalty(int is_sail_change_penalty) {
        this.is_sail_change_penalty = is_sail_change_penalty;
    }
}
