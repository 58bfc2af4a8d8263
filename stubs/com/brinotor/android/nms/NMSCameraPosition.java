// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// where the map camera looks and at what zoom.
package com.brinotor.android.nms;

import com.brinotor.android.nms.model.NMSLocationCoordinate2D;

public class NMSCameraPosition {
    private final NMSLocationCoordinate2D target;
    private final float zoom;

    public NMSCameraPosition(NMSLocationCoordinate2D target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public NMSLocationCoordinate2D getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }
}
