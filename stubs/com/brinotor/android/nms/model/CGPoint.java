// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// a screen point.
package com.brinotor.android.nms.model;

public class CGPoint {
    public final int x;
    public final int y;

    private CGPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static CGPoint CGPointMake(int x, int y) {
        return new CGPoint(x, y);
    }
}
