/*
 * Holds one base station position fix with its timestamp stored twice: as epoch milliseconds and
 * as UTC ISO text, both computed once in the constructor. Meteorological and hydrological data is
 * optional and can be attached at construction or later through the setter.
 */
package com.valtarel.nmea;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

/**
 * One AIS base station record (message type 4) keyed by mmsi. updated holds epoch milliseconds
 * and strUpdated the same instant as ISO-8601 text.
 */
public class BaseStation {
    private int mmsi;
    private boolean accuracy;
    private double longitude;
    private double latitude;
    private String epfd;
    private long updated;
    private String strUpdated;

    /**
     * Null unless the seven-argument constructor or setMeteoHydro supplies it.
     */
    private MeteoHydro meteoHydro;

    public BaseStation(int mmsi, boolean accuracy, double longitude, double latitude, String epfd, long updated) {
        this.mmsi = mmsi;
        this.accuracy = accuracy;
        this.longitude = longitude;
        this.latitude = latitude;
        this.epfd = epfd;
        // Passing the timestamp through a UTC DateTime leaves the millisecond value unchanged but
        // fixes the zone of the text. For example, 0 prints as 1970-01-01T00:00:00.000Z whatever
        // the device's default zone is.
        DateTime dt = new DateTime(updated, DateTimeZone.UTC);
        this.updated = dt.getMillis();
        this.strUpdated = ISODateTimeFormat.dateTime().print(dt);
    }

    public BaseStation(int mmsi, boolean accuracy, double longitude, double latitude, String epfd, long updated, MeteoHydro meteoHydro) {
        this(mmsi, accuracy, longitude, latitude, epfd, updated);
        this.meteoHydro = meteoHydro;
    }

    public int getMmsi() {
        return mmsi;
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

    public String getEpfd() {
        return epfd;
    }

    public long getUpdated() {
        return updated;
    }

    public String getStrUpdated() {
        return strUpdated;
    }

    public MeteoHydro getMeteoHydro() {
        return meteoHydro;
    }

    public void setMeteoHydro(MeteoHydro meteoHydro) {
        this.meteoHydro = meteoHydro;
    }

    @Override
    public String toString() {
        // Prints the text form of the timestamp and leaves out meteoHydro.
        return "BaseStation [mmsi=" + mmsi + ", accuracy=" + accuracy + ", longitude=" + longitude
                + ", latitude=" + latitude + ", epfd=" + epfd + ", updated=" + strUpdated + "]";
    }
}
