// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// converts mercator millimetres to latitude/longitude (spherical mercator, earth radius 6378137 m).
package com.brinotor.android.nms.core;

import android.graphics.Point;

import com.brinotor.android.nms.model.NMSLocationCoordinate2D;

public class NavManager {
    private static final double EARTH_RADIUS_MM = 6378137.0 * 1000.0;

    public static NMSLocationCoordinate2D mMtoLatLong(Point mm) {
        double lon = Math.toDegrees(mm.x / EARTH_RADIUS_MM);
        double lat = Math.toDegrees(2.0 * Math.atan(Math.exp(mm.y / EARTH_RADIUS_MM)) - Math.PI / 2.0);
        return new NMSLocationCoordinate2D(lat, lon);
    }
}
