// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// passes search results and objects found at a point to their listeners.
package com.brinotor.android.nms.core.listen;

import com.brinotor.android.nms.BrinotorMobileServices$OnObjectsAtPointListener;
import com.brinotor.android.nms.BrinotorMobileServices$OnSearchWithStatusListListener;
import com.brinotor.android.nms.NMSEnum$NMSGeoObjectSearchStatus;
import com.brinotor.android.nms.NMSGeoObject;

import java.util.List;

/**
 * Keeps one listener list for both kinds of search result; each event is posted through the
 * watcher and reaches only the listeners that implement that event's interface, while all other
 * listeners are skipped without notice.
 */
public class NMSSearchWatcher {
    private static final NMSWatcher<NMSWatcher$NMSAbstractListener> WATCHER = new NMSWatcher<>("NMSSearchWatcher");

    public static void addListener(NMSWatcher$NMSAbstractListener l) {
        WATCHER.add(l);
    }

    public static void removeListener(NMSWatcher$NMSAbstractListener l) {
        WATCHER.remove(l);
    }

    public static void objectsAtPoint(final List<NMSGeoObject> objects) {
        WATCHER.post(new Runnable() {
            @Override
            public void run() {
                for (NMSWatcher$NMSAbstractListener l : WATCHER.listeners) {
                    if (l instanceof BrinotorMobileServices$OnObjectsAtPointListener) {
                        ((BrinotorMobileServices$OnObjectsAtPointListener) l).objectsAtPoint(objects);
                    }
                }
            }
        });
    }

    public static void onSearchWithStatus(final NMSEnum$NMSGeoObjectSearchStatus status, final List<NMSGeoObject> objects) {
        WATCHER.post(new Runnable() {
            @Override
            public void run() {
                for (NMSWatcher$NMSAbstractListener l : WATCHER.listeners) {
                    if (l instanceof BrinotorMobileServices$OnSearchWithStatusListListener) {
                        ((BrinotorMobileServices$OnSearchWithStatusListListener) l).onSearchWithStatus(status, objects);
                    }
                }
            }
        });
    }
}
