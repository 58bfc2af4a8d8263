/*
 * Represents one position report for a vessel identified by mmsi: message source and type,
 * navigation status, speed, course, heading, position and timestamp, plus the distance, cpa, tcpa
 * and crossingBehind values attached to it. Three constructors fill the record. One takes every
 * value, one takes a ready-made strUpdated string, and one derives strUpdated from the millis in
 * UTC. Only source, distance, cpa, tcpa and crossingBehind have setters, so every other field is
 * fixed once the object is built.
 */
package com.valtarel.nmea;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

public class PositionReport {

    private int source;
    private int msgType;
    private int mmsi;
    private String status;
    private double speed;
    private boolean accuracy;
    private double longitude;
    private double latitude;
    private double course;
    private int heading;
    private int second;
    private String maneuver;
    private String strUpdated;
    private long updated;
    /**
     * The two shorter constructors set distance, cpa and tcpa to 9999 rather than 0, so a report
     * whose values were never supplied or set reads 9999 here.
     */
    private double distance;
    private double cpa;
    private double tcpa;
    private int crossingBehind;

    public PositionReport(int source, int msgType, int mmsi, String status, double speed, boolean accuracy, double longitude, double latitude, double course, int heading, int second, String maneuver, String strUpdated, long updated, double distance, double cpa, double tcpa, int crossingBehind) {
        this.source = source;
        this.msgType = msgType;
        this.mmsi = mmsi;
        this.status = status;
        this.speed = speed;
        this.accuracy = accuracy;
        this.longitude = longitude;
        this.latitude = latitude;
        this.course = course;
        this.heading = heading;
        this.second = second;
        this.maneuver = maneuver;
        this.strUpdated = strUpdated;
        this.updated = updated;
        this.distance = distance;
        this.cpa = cpa;
        this.tcpa = tcpa;
        this.crossingBehind = crossingBehind;
    }

    /**
     * strUpdated is stored as given and is not checked against updated, so the caller must pass
     * matching values; crossingBehind is not assigned here and keeps Java's default of 0.
     */
    public PositionReport(int source, int msgType, int mmsi, String status, double speed, boolean accuracy, double longitude, double latitude, double course, int heading, int second, String maneuver, String strUpdated, long updated) {
        this.source = source;
        this.msgType = msgType;
        this.mmsi = mmsi;
        this.status = status;
        this.speed = speed;
        this.accuracy = accuracy;
        this.longitude = longitude;
        this.latitude = latitude;
        this.course = course;
        this.heading = heading;
        this.second = second;
        this.maneuver = maneuver;
        this.strUpdated = strUpdated;
        this.updated = updated;
        this.distance = 9999;
        this.cpa = 9999;
        this.tcpa = 9999;
    }

    public PositionReport(int source, int msgType, int mmsi, String status, double speed, boolean accuracy, double longitude, double latitude, double course, int heading, int second, String maneuver, long updated) {
        this.source = source;
        this.msgType = msgType;
        this.mmsi = mmsi;
        this.status = status;
        this.speed = speed;
        this.accuracy = accuracy;
        this.longitude = longitude;
        this.latitude = latitude;
        this.course = course;
        this.heading = heading;
        this.second = second;
        this.maneuver = maneuver;

        // Converting through a UTC DateTime keeps the millis unchanged and prints them as ISO-8601
        // text in UTC, so here strUpdated matches updated by construction, unlike in the previous
        // constructor.
        DateTime dt = new DateTime(updated, DateTimeZone.UTC);
        this.updated = dt.getMillis();
        this.strUpdated = ISODateTimeFormat.dateTime().print(dt);


        this.distance = 9999;
        this.cpa = 9999;
        this.tcpa = 9999;
        this.crossingBehind = 0;
    }
    public int getSource() { return source; }

    public int getMsg_type() {
        return msgType;
    }

    public int getMmsi() {
        return mmsi;
    }

    public String getStatus() {
        return status;
    }

    public double getSpeed() {
        return speed;
    }

    public boolean getAccuracy() {
        return accuracy;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getCourse() {
        return course;
    }

    public int getHeading() {
        return heading;
    }

    public int getSecond() {
        return second;
    }

    public String getManeuver() {
        return maneuver;
    }

    public String getStrUpdated() {
        return strUpdated;
    }

    public long getUpdated() {
        return updated;
    }

    public double getDistance() { return distance; }

    public double getCpa() {
        return cpa;
    }

    public double getTcpa() {
        return tcpa;
    }

    public int getCrossing_behind() {
        return crossingBehind;
    }

    /**
     * These setters let a report be built first and have its source, distance, cpa, tcpa and
     * crossingBehind filled in later.
     */
    public void setSource(int source) { this.source = source; }

    public void setDistance(double distance) { this.distance = distance; }

    public void setCpa(double cpa) { this.cpa = cpa; }

    public void setTcpa(double tcpa) { this.tcpa = tcpa; }

    public void setCrossing_behind(int crossingBehind) { this.crossingBehind = crossingBehind; }

}
