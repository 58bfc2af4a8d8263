/*
 * Runs a polling loop on message 101 that asks the settings activity to refresh its USB device
 * list every 5 seconds, until isRunningDaisyManager() reports true.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.valtarel.nmea.NMEASettingsActivity;

public class NmeaSettingsHandler extends Handler {
    final NMEASettingsActivity activity;

    public NmeaSettingsHandler(NMEASettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                // reset timer - Update devices every 5 seconds
                if (!NMEASettingsActivity.getServiceManager(activity).isRunningDaisyManager()) {
                    NMEASettingsActivity.requestUsbDeviceRefresh(activity);
                    // The loop continues only because each pass re-posts 101 through the
                    // activity's handler; once the manager is running nothing re-posts it, so
                    // polling resumes only when 101 is sent again.
                    NMEASettingsActivity.getHandler(activity).sendEmptyMessageDelayed(101, 5000);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
