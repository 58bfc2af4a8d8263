// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// screen helpers of the download-area view.
package com.brinotor.android.nms.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;

public class Utils {
    /** True on a large (tablet) screen of high density. */
    public static boolean isHDonTablet() {
        Resources r = Resources.getSystem();
        int size = r.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE && r.getDisplayMetrics().density >= 2.0f;
    }

    /** The point (x, y) turned by angle degrees around (ax, ay); inverse turns the other way. */
    public static Point getRotatePointAroundAnAnchor(float x, float y, float ax, float ay, float angle, boolean inverse) {
        double a = Math.toRadians(inverse ? -angle : angle);
        double dx = x - ax, dy = y - ay;
        double rx = ax + dx * Math.cos(a) - dy * Math.sin(a);
        double ry = ay + dx * Math.sin(a) + dy * Math.cos(a);
        return new Point((int) Math.round(rx), (int) Math.round(ry));
    }
}
