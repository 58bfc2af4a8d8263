/*
 * Periodic check, run on the overlay's handler, that restarts the external NMEA data service when
 * Bluetooth position messages stop arriving. It reads three timestamps kept on the overlay.
 * Timestamp A is refreshed by NmeaHandler on each Bluetooth fix, B is set here after a restart,
 * and C is set here when the check reposts itself. A restart unbinds the service manager and
 * raises the start_nmea_service preference flag. The task reposts itself every minute only while
 * the source is Bluetooth, the nav panel is on and the service still runs. Once any of these
 * fails, the loop ends until something posts it again.
 */
package unnamed;

import android.util.Log;

import com.valtarel.paid.MyLocationOverlay;
import com.valtarel.paid.R;

public class BluetoothWatchdog implements Runnable{

    final MyLocationOverlay overlay;
    public BluetoothWatchdog(MyLocationOverlay overlay) {
        this.overlay = overlay;
    }

    /**
     * The 30 s gap against timestamp B stops a second restart from firing right after the first
     * while the 60 s silence on A still holds. Example: A is 90 s old and B is 10 s old, so no
     * restart happens.
     */
    @Override
    public void run() {

        // Restart the NMEA service when no Bluetooth data came for a minute,
        // the GPS source is Bluetooth, the nav panel is on and the source is not a log
        if (((System.currentTimeMillis() - MyLocationOverlay.getTimeStampA(overlay)) > 60000)
                && ((System.currentTimeMillis() - MyLocationOverlay.getTimeStampB(overlay)) > 30000)
                && (Integer.parseInt(MyLocationOverlay.getPrefs(overlay).getString("gps_source", "0")) == 3)
                && MyLocationOverlay.getPrefs(overlay).getInt("stateButtonNavPanel", 0) != 0
                && !MyLocationOverlay.getPrefs(overlay).getString("nmea_source", MyLocationOverlay.getAppContext(overlay).getString(R.string.app_name)).equalsIgnoreCase("Log")
                && MyLocationOverlay.getServiceManager(overlay) != null) {

            // Next line will unbind
            MyLocationOverlay.getServiceManager(overlay).unbind();
            Log.d(MyLocationOverlay.getTag(), "Restarting the NMEA service as Bluetooth connection is lost: NMEA_LOST_SIGNAL");
            // The service is not started here; only the start_nmea_service flag is written and
            // committed.
            MyLocationOverlay.getPrefsEditor(overlay).putBoolean("start_nmea_service", true);
            MyLocationOverlay.getPrefsEditor(overlay).commit();
            Log.d(MyLocationOverlay.getTag(), "start_nmea_service set tu True - line 745 MyLocationOverlay - starting external data service");

            // refresh back to BT
            MyLocationOverlay.setTimeStampB(overlay, System.currentTimeMillis());

        }

        // make the watchdog check every minute

        if (MyLocationOverlay.getServiceManager(overlay) != null
                && (Integer.parseInt(MyLocationOverlay.getPrefs(overlay).getString("gps_source", "0")) == 3)
                && ((System.currentTimeMillis() - MyLocationOverlay.getTimeStampC(overlay)) > 30000)
                && MyLocationOverlay.getPrefs(overlay).getInt("stateButtonNavPanel", 0) != 0
                && MyLocationOverlay.getServiceManager(overlay).isRunning()) {

            // refresh time stamp
            MyLocationOverlay.getHandler(overlay).postDelayed(this, 60000);
            // Rescheduling depends on the condition above: if the service manager is gone or
            // stopped, or gps_source is no longer 3, no new post is made and the watchdog stops.
            // Timestamp C keeps two posts that overlap within 30 s from both rescheduling.
            MyLocationOverlay.setTimeStampC(overlay, System.currentTimeMillis());
            Log.d(MyLocationOverlay.getTag(), "Looping to check if we have lost connection with the Bluetooth device");
        }

    }
}
