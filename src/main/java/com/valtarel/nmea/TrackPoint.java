/*
 * Holds one track point: latitude, longitude and an updated timestamp as a long. The constructor
 * sets these, the setters can change them, and toString prints them.
 */
package com.valtarel.nmea;

public class TrackPoint {

    private double latitude;
    private double longitude;
    private long updated;

    public TrackPoint(double latitude, double longitude, long updated) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.updated = updated;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getUpdated() {
        return updated;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }


    /**
     * Prints the three raw values with no formatting; for example latitude 1.5, longitude 2.0 and
     * updated 1000 give TrackPoint{latitude=1.5, longitude=2.0, updated=1000}.
     */
    @Override
    public String toString() {
        return "TrackPoint{"
                + "latitude=" + latitude
                + ", longitude=" + longitude
                + ", updated=" + updated
                + '}';
    }
}
