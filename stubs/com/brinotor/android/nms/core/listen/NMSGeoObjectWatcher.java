// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// tells a geo object's listener that its details are loaded.
package com.brinotor.android.nms.core.listen;

import com.brinotor.android.nms.NMSGeoObject$OnCompleteListener;

public class NMSGeoObjectWatcher {
    private static final NMSWatcher<NMSGeoObject$OnCompleteListener> WATCHER = new NMSWatcher<>("NMSGeoObjectWatcher");

    public static void addListener(NMSGeoObject$OnCompleteListener l) {
        WATCHER.add(l);
    }

    public static void removeListener(NMSGeoObject$OnCompleteListener l) {
        WATCHER.remove(l);
    }

    /** Calls the listener on the main thread, then forgets it. */
    public static void onCompleteEvent(final NMSGeoObject$OnCompleteListener l) {
        WATCHER.post(new Runnable() {
            @Override
            public void run() {
                WATCHER.remove(l);
                l.onComplete();
            }
        });
    }
}
