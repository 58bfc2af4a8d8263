// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// a map object (drawn by the native renderer, which this build lacks).
package com.brinotor.android.nms;

public class NMSPolygon {
}
