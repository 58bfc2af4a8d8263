/*
 * The UltrasonicManager counterpart of CompassRestorer: it reads "enableCompass" from the
 * manager's preferences, true when absent, and applies it through the manager held by the given
 * receiver.
 */
package unnamed;

import android.content.SharedPreferences;

import com.valtarel.nmea.UltrasonicManager;

class CompassToggleRunnable implements Runnable {
    final UltrasonicBroadcastReceiver holder;

    CompassToggleRunnable(UltrasonicBroadcastReceiver broadcastReceiver) {
        holder = broadcastReceiver;
    }

    @Override
    public void run() {
        SharedPreferences prefs = UltrasonicManager.getPreferences(holder.manager);
        boolean enableCompass = prefs.getBoolean("enableCompass", true);

        UltrasonicManager.setCompassEnabled(holder.manager, enableCompass);

    }
}
