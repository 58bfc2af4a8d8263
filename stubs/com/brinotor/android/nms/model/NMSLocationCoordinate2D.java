// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// a latitude/longitude pair in degrees.
package com.brinotor.android.nms.model;

public class NMSLocationCoordinate2D {
    private final double latitude;
    private final double longitude;

    public NMSLocationCoordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** A coordinate is valid when it is set and lies within [-90, 90] x [-180, 180]. */
    public static boolean isValid(NMSLocationCoordinate2D c) {
        return c != null && !Double.isNaN(c.latitude) && !Double.isNaN(c.longitude)
                && c.latitude >= -90.0 && c.latitude <= 90.0 && c.longitude >= -180.0 && c.longitude <= 180.0;
    }

    @Override
    public String toString() {
        return "NMSLocationCoordinate2D{" + latitude + ", " + longitude + "}";
    }
}
