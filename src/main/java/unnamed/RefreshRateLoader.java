/*
 * Reads the saved refresh-rate position "dataRefreshRatePos", 1 when absent, and applies it to the
 * UltrasonicManager held by the given broadcast receiver.
 */
package unnamed;

import android.content.SharedPreferences;

import com.valtarel.nmea.UltrasonicManager;

class RefreshRateLoader implements Runnable {
    final UltrasonicBroadcastReceiver holder;

    RefreshRateLoader(UltrasonicBroadcastReceiver broadcastReceiver) {
        holder = broadcastReceiver;
    }

    @Override
    public void run() {
        SharedPreferences prefs = UltrasonicManager.getPreferences(holder.manager);
        int dataRefreshRatePos = prefs.getInt("dataRefreshRatePos",1);

        UltrasonicManager.setDataRefreshRate(holder.manager, dataRefreshRatePos);

    }
}
