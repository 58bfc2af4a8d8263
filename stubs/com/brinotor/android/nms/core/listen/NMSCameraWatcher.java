// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// passes camera moves to their listeners.
package com.brinotor.android.nms.core.listen;

import com.brinotor.android.nms.NMSCameraPosition;
import com.brinotor.android.nms.NMSMapView$OnCameraMoveListener;

public class NMSCameraWatcher {
    private static final NMSWatcher<NMSMapView$OnCameraMoveListener> WATCHER = new NMSWatcher<>("NMSCameraWatcher");

    public static void addListener(NMSMapView$OnCameraMoveListener l) {
        WATCHER.add(l);
    }

    public static void removeListener(NMSMapView$OnCameraMoveListener l) {
        WATCHER.remove(l);
    }

    public static void onCameraChange(final NMSCameraPosition position) {
        WATCHER.post(new Runnable() {
            @Override
            public void run() {
                for (NMSMapView$OnCameraMoveListener l : WATCHER.listeners) l.onCameraChange(position);
            }
        });
    }
}
