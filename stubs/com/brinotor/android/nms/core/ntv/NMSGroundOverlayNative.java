// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// the Java side of a native map object; it only keeps its owner, as the native renderer is absent.
package com.brinotor.android.nms.core.ntv;

import com.brinotor.android.nms.NMSGroundOverlay;

public class NMSGroundOverlayNative {
    private final NMSGroundOverlay ref;

    public NMSGroundOverlayNative(NMSGroundOverlay ref) {
        this.ref = ref;
    }
}
