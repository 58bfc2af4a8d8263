/*
 * Wraps a call to MainActivity.refreshGribOverlay, with the stored activity and force flag, as a
 * Runnable.
 */
package unnamed;

import com.valtarel.paid.MainActivity;

public class GribOverlayRefreshRunnable implements Runnable {

    final MainActivity activity;
    final boolean force;

    public GribOverlayRefreshRunnable(MainActivity activity, boolean force) {
        this.activity = activity;
        this.force = force;
    }

    public void run() {
        MainActivity.refreshGribOverlay(activity, force);
    }
}
