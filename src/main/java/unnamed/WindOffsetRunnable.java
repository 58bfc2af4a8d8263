/*
 * Reads the saved apparent wind angle offset position, 19 when absent, and passes it as the wind
 * direction offset to the UltrasonicManager held by the given receiver.
 */
package unnamed;

import android.content.SharedPreferences;

import com.valtarel.nmea.UltrasonicManager;

class WindOffsetRunnable implements Runnable {
    final UltrasonicBroadcastReceiver holder;

    WindOffsetRunnable(UltrasonicBroadcastReceiver broadcastReceiver) {
        holder = broadcastReceiver;
    }

    @Override
    public void run() {
        SharedPreferences prefs = UltrasonicManager.getPreferences(holder.manager);
        int apparentWindAngleOffsetPos = prefs.getInt("apparentWindAngleOffsetPos", 19);
        UltrasonicManager.setWindDirectionOffset(holder.manager, apparentWindAngleOffsetPos);

    }
}
