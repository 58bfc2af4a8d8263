/*
 * Runs after the delay posted by NmeaServiceToggleListener when the Daisy manager had to be
 * stopped first; it marks the external service as started and persists nmea_service_started and
 * in_navigation as true.
 */
package unnamed;

import android.util.Log;

import com.valtarel.paid.MainActivity;

class DelayedNmeaStartRunnable implements Runnable
{
    final NmeaServiceToggleListener toggleListener;

    DelayedNmeaStartRunnable(NmeaServiceToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    public void run() {
        // The activity is reached through the listener that scheduled this runnable, so that
        // listener stays referenced until the 6000 ms delay elapses.
        MainActivity.setServiceStarted(this.toggleListener.activity, true);
        MainActivity.getEditor(this.toggleListener.activity).putBoolean("nmea_service_started", true);
        MainActivity.getEditor(this.toggleListener.activity).putBoolean("in_navigation", true);
        MainActivity.getEditor(this.toggleListener.activity).commit();
        Log.d(MainActivity.getLogTag(), "onCheckedChanged() line 1869 - starting external service with 6 seconds delay");
    }
}
