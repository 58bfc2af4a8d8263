/*
 * Describes one vessel identified by mmsi: callsign, name, type, reference-point distances, epfd,
 * draught, destination, a list of PositionReport objects and alarm state. The no-argument
 * constructor sets only name and epfd and leaves the rest at Java defaults. The full constructor
 * fills the static data and stamps updated and strUpdated with the current UTC time. Neither
 * constructor sets the position reports or alarm values, so these are attached later through their
 * setters; toString prints every field, including the report list.
 */
package com.valtarel.nmea;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

public class Ship {
    private int mmsi;
    private String callsign;
    private String name;
    private String shiptype;
    private int toBow;
    private int toStern;
    private int toPort;
    private int toStarboard;
    private String epfd;
    private double draught;
    private String destination;
    /**
     * Stays null until setPositionReports is called; the list is stored as passed, so changes the
     * caller makes to it afterwards show through getPositionReports.
     */
    private ArrayList<PositionReport> positionReports;
    private String strUpdated;
    private long updated;
    /**
     * Alarm status and the two alarm times start at 0 and change only through their setters;
     * nothing here keeps them consistent with each other.
     */
    private int alarmStatus;
    private long alarmUpdated;
    private long alarmAcknowledged;


    public Ship() {
        this.name = "";
        // Gives a blank record a non-null name and a readable epfd; callsign, shiptype and
        // destination stay null, and the numeric fields stay 0.
        this.epfd = "not defined";
    }


    public Ship(int mmsi, String callsign, String name, String shiptype, int toBow, int toStern, int toPort, int toStarboard, String epfd, double draught, String destination) {
        this.mmsi = mmsi;
        this.callsign = callsign;
        this.name = name;
        this.shiptype = shiptype;
        this.toBow = toBow;
        this.toStern = toStern;
        this.toPort = toPort;
        this.toStarboard = toStarboard;
        this.epfd = epfd;
        this.draught = draught;
        this.destination = destination;

        // updated marks when this object was created, not when the data arrived; both forms come
        // from one DateTime, so the millis and the text match.
        DateTime now = new DateTime(DateTimeZone.UTC);
        this.updated = now.getMillis();
        this.strUpdated = ISODateTimeFormat.dateTime().print(now);
    }

    public int getMmsi() {
        return mmsi;
    }

    public String getCallsign() {
        return callsign;
    }

    public String getName() {
        return name;
    }

    public String getShiptype() {
        return shiptype;
    }

    public int getTo_bow() {
        return toBow;
    }

    public int getTo_stern() {
        return toStern;
    }

    public int getTo_port() {
        return toPort;
    }

    public int getTo_starboard() {
        return toStarboard;
    }

    public String getEpfd() {
        return epfd;
    }

    public double getDraught() {
        return draught;
    }

    public String getDestination() {
        return destination;
    }

    public ArrayList<PositionReport> getPositionReports() { return positionReports; }

    public String getStrUpdated() { return strUpdated; }

    public long getUpdated() {
        return updated;
    }

    public int getAlarm_status() { return alarmStatus; }

    public long getAlarm_updated() { return alarmUpdated; }

    public long getAlarm_acknowledged() { return alarmAcknowledged; }


    public void setMmsi(int mmsi) {
        this.mmsi = mmsi;
    }

    public void setCallsign(String callsign) {
        this.callsign = callsign;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShiptype(String shiptype) {
        this.shiptype = shiptype;
    }

    public void setTo_bow(int toBow) {
        this.toBow = toBow;
    }

    public void setTo_stern(int toStern) {
        this.toStern = toStern;
    }

    public void setTo_port(int toPort) {
        this.toPort = toPort;
    }

    public void setTo_starboard(int toStarboard) {
        this.toStarboard = toStarboard;
    }

    public void setEpfd(String epfd) {
        this.epfd = epfd;
    }

    public void setDraught(double draught) {
        this.draught = draught;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setPositionReports(ArrayList<PositionReport> positionReports) {
        this.positionReports = positionReports;
    }

    /**
     * Setting one of strUpdated or updated leaves the other as it was.
     */
    public void setStrUpdated(String strUpdated) { this.strUpdated = strUpdated; }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public void setAlarm_status(int alarmStatus) { this.alarmStatus = alarmStatus; }

    public void setAlarm_updated(long alarmUpdated) { this.alarmUpdated = alarmUpdated; }

    public void setAlarm_acknowledged(long alarmAcknowledged) { this.alarmAcknowledged = alarmAcknowledged; }


    @Override
    public String toString() {
        // positionReports is appended through the list's own toString, so the output grows with
        // the number of reports and shows null before any list is set.
        return "Ship{"
                + "mmsi=" + mmsi
                + ", callsign='" + callsign + '\''
                + ", name='" + name + '\''
                + ", shiptype='" + shiptype + '\''
                + ", to_bow=" + toBow
                + ", to_stern=" + toStern
                + ", to_port=" + toPort
                + ", to_starboard=" + toStarboard
                + ", epfd='" + epfd + '\''
                + ", draught=" + draught
                + ", destination='" + destination + '\''
                + ", positionReports=" + positionReports
                + ", strUpdated='" + strUpdated + '\''
                + ", updated=" + updated
                + ", alarm_status=" + alarmStatus
                + ", alarm_updated=" + alarmUpdated
                + ", alarm_acknowledged=" + alarmAcknowledged
                + '}';
    }

}
