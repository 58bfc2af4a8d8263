// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// a point in map units (screen pixels or mercator millimetres, as the caller uses it).
package com.brinotor.android.nms.model;

public class NavGeoPoint {
    public final long x;
    public final long y;

    public NavGeoPoint(long x, long y) {
        this.x = x;
        this.y = y;
    }

    public long getX() {
        return x;
    }

    public long getY() {
        return y;
    }
}
