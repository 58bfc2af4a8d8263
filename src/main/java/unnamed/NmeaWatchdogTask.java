/*
 * A watchdog for the panel's handler. It first checks whether the NMEA signal has been lost and,
 * if so, unbinds the service and sets start_nmea_service. It then re-posts itself 60 seconds
 * later, but only while the service is enabled and running and the nav panel state is nonzero.
 */
package unnamed;

import android.graphics.Color;
import android.util.Log;

import com.valtarel.nmea.NMEAPanel;

public class NmeaWatchdogTask implements Runnable {
    final NMEAPanel panel;

    public NmeaWatchdogTask(NMEAPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {

        // CHECK IF THE NMEA SERVICE LOST ITS SIGNAL
        if ((System.currentTimeMillis() - NMEAPanel.getLastNmeaTime(panel)) > 60000
                &&
                (System.currentTimeMillis() - NMEAPanel.getLastRefreshTime(panel)) > 30000
                &&
                NMEAPanel.getPreferences(panel).getInt("stateButtonNavPanel", 0) != 0

                ) {

            // This point is reached only after more than 60 s without NMEA data, more than 30 s
            // since the last restart, and with a nonzero stateButtonNavPanel; when
            // isUsingLogSource is true, neither the red title nor the restart happens.
            if (NMEAPanel.isUsingLogSource(panel) == false) {
                panel.titleText.setTextColor(Color.parseColor("#ff0000"));
                if (NMEAPanel.getServiceManager(panel) != null) {
                    // Unbind from the NMEA service and flag it to be started again
                    NMEAPanel.getServiceManager(panel).unbind();
                    Log.d(NMEAPanel.getTag(), "Restarting the NMEA service: NMEA_LOST_SIGNAL");
                    NMEAPanel.getLogger().debug(NMEAPanel.getTag() + " Restarting the NMEA service: NMEA_LOST_SIGNAL");
                    NMEAPanel.getEditor(panel).putBoolean("start_nmea_service", true);
                    NMEAPanel.getEditor(panel).commit();
                    Log.d(NMEAPanel.getTag(), "start_nmea_service set tu True - line 161 NMEAPAnel - starting external data service");

                    // Recording the refresh time lets the 30 s condition limit restarts to one per
                    // 30 s, however often the task runs while data stays absent.
                    NMEAPanel.setLastRefreshTime(panel, System.currentTimeMillis());

                }
            }
        }

        // TEST CONNECTION WITH NMEA SERVICE
        if (NMEAPanel.getServiceManager(panel) != null
                && NMEAPanel.getPreferences(panel).getBoolean("nmea_enabled", false) == true
                &&
                (System.currentTimeMillis() - NMEAPanel.getLastDisplayTime(panel)) > 30000
                &&
                NMEAPanel.getPreferences(panel).getInt("stateButtonNavPanel", 0) != 0
                &&
                NMEAPanel.getServiceManager(panel).isRunning()
                ) {

            // The loop lasts only while every condition holds; if any one fails, the task is not
            // re-posted and must be posted again from elsewhere. Recording lastDisplayTime makes a
            // second run within 30 s skip re-posting, so overlapping runs do not start a second 60
            // s chain.
            NMEAPanel.getHandler(panel).postDelayed(this, 60000);
            NMEAPanel.setLastDisplayTime(panel, System.currentTimeMillis());
            Log.d(NMEAPanel.getTag(), "Looping to check if we have lost connection with the NMEA service");
            NMEAPanel.getLogger().debug(NMEAPanel.getTag() + " Looping to check if we have lost connection with the NMEA service");

        }
    }
}
