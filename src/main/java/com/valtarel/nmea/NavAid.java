/*
 * Holds one navigation-aid record: its identity, type, name, position, reference-point distances
 * and status flags, plus the last update time stored both as epoch milliseconds and as ISO-8601
 * text in UTC. The full constructor fills every report field and leaves meteoHydro null. The
 * shorter constructor takes a MeteoHydro and sets the fields it has no inputs for to zero, false
 * or the empty string. After construction, plain getters and setters read and replace each field,
 * with no checks and no derived updates between fields.
 */
package com.valtarel.nmea;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

public class NavAid {
    private int mmsi;
    private String aidType;
    private String name;
    private boolean accuracy;
    private double longitude;
    private double latitude;
    private int toBow;
    private int toStern;
    private int toPort;
    private int toStarboard;
    private String epfd;
    private int second;
    private boolean offPosition;
    private int regional;
    private boolean raim;
    private boolean virtualAid;
    private boolean assigned;
    /**
     * Epoch milliseconds; strUpdated is its text form, which only the constructors derive.
     */
    private long updated;
    private String strUpdated;

    /**
     * Only the second constructor sets this; after the first constructor it stays null until
     * setMeteoHydro is called.
     */
    private MeteoHydro meteoHydro;


    public NavAid(int mmsi, String aidType, String name, boolean accuracy, double longitude, double latitude, int toBow, int toStern, int toPort, int toStarboard, String epfd, int second, boolean offPosition, int regional, boolean raim, boolean virtualAid, boolean assigned, long updated) {
        this.mmsi = mmsi;
        this.aidType = aidType;
        this.name = name;
        this.accuracy = accuracy;
        this.longitude = longitude;
        this.latitude = latitude;
        this.toBow = toBow;
        this.toStern = toStern;
        this.toPort = toPort;
        this.toStarboard = toStarboard;
        this.epfd = epfd;
        this.second = second;
        this.offPosition = offPosition;
        this.regional = regional;
        this.raim = raim;
        this.virtualAid = virtualAid;
        this.assigned = assigned;

        // Wrapping the millis in a UTC DateTime and reading them back leaves the value unchanged;
        // the zone affects only the printed text, so the same instant always yields the same
        // string whatever the device's default zone is.
        DateTime dt = new DateTime(updated, DateTimeZone.UTC);
        this.updated = dt.getMillis();
        this.strUpdated = ISODateTimeFormat.dateTime().print(dt);
    }

    public NavAid(int mmsi, String aidType, String name, boolean accuracy, double longitude, double latitude, boolean offPosition, boolean virtualAid, long updated, MeteoHydro meteoHydro) {
        this.mmsi = mmsi;
        this.aidType = aidType;
        this.name = name;
        this.accuracy = accuracy;
        this.longitude = longitude;
        this.latitude = latitude;
        // This constructor has no inputs for the dimensions, epfd, second, regional, raim or
        // assigned, so they get fixed defaults: zeros, the empty string and false.
        this.toBow = 0;
        this.toStern = 0;
        this.toPort = 0;
        this.toStarboard = 0;
        this.epfd = "";
        this.second = 0;
        this.offPosition = offPosition;
        this.regional = 0;
        this.raim = false;
        this.virtualAid = virtualAid;
        this.assigned = false;

        this.updated = updated;
        // This prints the millis as a UTC DateTime, so strUpdated gives the same text as the
        // other constructor for the same millis.
        this.strUpdated = ISODateTimeFormat.dateTime().print(new DateTime(updated, DateTimeZone.UTC));

        this.meteoHydro = meteoHydro;

    }

    /**
     * Accessor names use underscores (getAid_type, getTo_bow, getOff_position, getVirtual_aid)
     * while the fields are camelCase, so the bean property names these accessors expose differ
     * from the field names; renaming one side does not rename the other.
     */
    public int getMmsi() {
        return mmsi;
    }

    public String getAid_type() {
        return aidType;
    }

    public String getName() {
        return name;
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

    public int getSecond() {
        return second;
    }

    public boolean getOff_position() {
        return offPosition;
    }

    public int getRegional() {
        return regional;
    }

    public boolean getRaim() {
        return raim;
    }

    public boolean getVirtual_aid() {
        return virtualAid;
    }

    public boolean getAssigned() {
        return assigned;
    }

    public String getStrUpdated() {
        return strUpdated;
    }

    public long getUpdated() {
        return updated;
    }

    public MeteoHydro getMeteoHydro() {
        return meteoHydro;
    }

    public void setMmsi(int mmsi) {
        this.mmsi = mmsi;
    }

    public void setAid_type(String aidType) {
        this.aidType = aidType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAccuracy(boolean accuracy) {
        this.accuracy = accuracy;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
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

    public void setSecond(int second) {
        this.second = second;
    }

    public void setOff_position(boolean offPosition) {
        this.offPosition = offPosition;
    }

    public void setRegional(int regional) {
        this.regional = regional;
    }

    public void setRaim(boolean raim) {
        this.raim = raim;
    }

    public void setVirtual_aid(boolean virtualAid) {
        this.virtualAid = virtualAid;
    }

    public void setAssigned(boolean assigned) {
        this.assigned = assigned;
    }

    /**
     * The two update setters are independent: changing updated does not rewrite strUpdated, nor
     * the reverse, so callers must set both to keep them in step.
     */
    public void setStrUpdated(String strUpdated) {
        this.strUpdated = strUpdated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public void setMeteoHydro(MeteoHydro meteoHydro) {
        this.meteoHydro = meteoHydro;
    }
}
