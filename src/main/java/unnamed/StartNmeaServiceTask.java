/*
 * Runnable that starts the NMEA service through the settings activity's service manager and logs
 * the call; it relies on getServiceManager returning a non-null manager when it runs.
 */
package unnamed;

import android.util.Log;

import com.valtarel.nmea.NMEASettingsActivity;

public class StartNmeaServiceTask implements Runnable {
    final NMEASettingsActivity activity;

    public StartNmeaServiceTask(NMEASettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        NMEASettingsActivity.getServiceManager(activity).start();
        Log.d(NMEASettingsActivity.getLogTag(), "service.start() - Start the NMEA Service");
    }
}
