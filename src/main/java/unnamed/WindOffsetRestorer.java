/*
 * Applies the saved apparent wind angle offset position again through the activity, three seconds
 * after service discovery; the position is 19 when nothing is saved.
 */
package unnamed;

import android.content.SharedPreferences;

import com.valtarel.nmea.UltrasonicSettingsActivity;

class WindOffsetRestorer implements Runnable {
    final GattBroadcastReceiver receiver;

    WindOffsetRestorer(GattBroadcastReceiver broadcastReceiver) {
        receiver = broadcastReceiver;
    }

    @Override
    public void run() {
        SharedPreferences prefs = UltrasonicSettingsActivity.getPreferences(receiver.activity);
        int apparentWindAngleOffsetPos = prefs.getInt("apparentWindAngleOffsetPos", 19);
        UltrasonicSettingsActivity.setWindAngleOffset(receiver.activity, apparentWindAngleOffsetPos);

    }
}
