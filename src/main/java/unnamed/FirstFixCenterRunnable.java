package unnamed;

import com.valtarel.paid.MainActivity;

/**
 * Queued with MyLocationOverlay.runOnFirstFix, whose tasks run on their own thread: centres the
 * map on the boat on the UI thread.
 */
public class FirstFixCenterRunnable implements Runnable {
    final MainActivity activity;

    public FirstFixCenterRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.runOnUiThread(new CenterMapRunnable(activity));
    }
}
