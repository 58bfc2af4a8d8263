// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// a point in mercator millimetres. Converting a screen pixel needs the native renderer's camera; without
// the renderer there is no map on screen, so fromPXToMM answers null (callers treat null as "unknown").
package com.brinotor.android.nms.model;

public class MercatorPoint {
    public final long x;
    public final long y;

    public MercatorPoint(long x, long y) {
        this.x = x;
        this.y = y;
    }

    public static MercatorPoint fromPXToMM(int px, int py) {
        return null;
    }
}
