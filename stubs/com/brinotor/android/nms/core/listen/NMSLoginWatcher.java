// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// passes the login status ("Succeded", "Unregistered", ...) to the authentication listeners.
package com.brinotor.android.nms.core.listen;

import com.brinotor.android.nms.BrinotorMobileServices$OnAuthenticationListener;

public class NMSLoginWatcher {
    private static final NMSWatcher<BrinotorMobileServices$OnAuthenticationListener> WATCHER =
            new NMSWatcher<>("NMSLoginWatcher");

    public static void addListener(BrinotorMobileServices$OnAuthenticationListener l) {
        WATCHER.add(l);
    }

    public static void removeListener(BrinotorMobileServices$OnAuthenticationListener l) {
        WATCHER.remove(l);
    }

    /** Sent by the service: every listener hears the status on the main thread. */
    public static void onStatusChanged(final String status) {
        WATCHER.post(new Runnable() {
            @Override
            public void run() {
                for (BrinotorMobileServices$OnAuthenticationListener l : WATCHER.listeners) l.onStatusChanged(status);
            }
        });
    }
}
