/*
 * Scheduled by GattBroadcastReceiver after service discovery. It reads the saved "enableCompass"
 * flag, true when absent, and applies it again through the activity.
 */
package unnamed;

import android.content.SharedPreferences;

import com.valtarel.nmea.UltrasonicSettingsActivity;

class CompassRestorer implements Runnable {
    final GattBroadcastReceiver receiver;

    CompassRestorer(GattBroadcastReceiver broadcastReceiver) {
        receiver = broadcastReceiver;
    }

    @Override
    public void run() {
        SharedPreferences prefs = UltrasonicSettingsActivity.getPreferences(receiver.activity);
        boolean enableCompass = prefs.getBoolean("enableCompass", true);
        UltrasonicSettingsActivity.setCompassEnabled(receiver.activity, enableCompass);

    }
}
