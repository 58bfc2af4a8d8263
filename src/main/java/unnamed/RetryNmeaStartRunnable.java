/*
 * Scheduled by NmeaServiceToggleListener 6000 ms after it stops a running Daisy manager outside
 * the mode 0 non-premium branch; marks the external service as started and commits
 * nmea_service_started and in_navigation as true.
 */
package unnamed;

import android.util.Log;

import com.valtarel.paid.MainActivity;

class RetryNmeaStartRunnable implements Runnable
{
    final NmeaServiceToggleListener toggleListener;

    RetryNmeaStartRunnable(NmeaServiceToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    public void run() {
        // Performs the same steps as DelayedNmeaStartRunnable, which serves the other branch.
        MainActivity.setServiceStarted(this.toggleListener.activity, true);
        MainActivity.getEditor(this.toggleListener.activity).putBoolean("nmea_service_started", true);
        MainActivity.getEditor(this.toggleListener.activity).putBoolean("in_navigation", true);
        MainActivity.getEditor(this.toggleListener.activity).commit();
        Log.d(MainActivity.getLogTag(), "onCheckedChanged() line 1869 - starting external service with 6 seconds delay");
    }
}
