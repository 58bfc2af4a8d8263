// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// a rectangle from its lower-left and upper-right corners.
package com.brinotor.android.nms.model;

public class CGRect {
    private final int llx;
    private final int lly;
    private final int urx;
    private final int ury;

    public CGRect(NavGeoPoint lowerLeft, NavGeoPoint upperRight) {
        llx = (int) lowerLeft.x;
        lly = (int) lowerLeft.y;
        urx = (int) upperRight.x;
        ury = (int) upperRight.y;
    }

    public int getLlx() {
        return llx;
    }

    public int getLly() {
        return lly;
    }

    public int getUrx() {
        return urx;
    }

    public int getUry() {
        return ury;
    }
}
