/*
 * Applies the saved refresh-rate position again through the activity, 1 when absent; it runs one
 * second after service discovery.
 */
package unnamed;

import android.content.SharedPreferences;

import com.valtarel.nmea.UltrasonicSettingsActivity;

class RefreshRateRestorer implements Runnable {
    final GattBroadcastReceiver receiver;

    RefreshRateRestorer(GattBroadcastReceiver broadcastReceiver) {
        receiver = broadcastReceiver;
    }

    @Override
    public void run() {
        SharedPreferences prefs = UltrasonicSettingsActivity.getPreferences(receiver.activity);
        int dataRefreshRatePos = prefs.getInt("dataRefreshRatePos",1);
        UltrasonicSettingsActivity.setDataRefreshRate(receiver.activity, dataRefreshRatePos);
        // The same position selects the spinner entry, so the stored value is a list index.
        UltrasonicSettingsActivity.getRefreshRateSpinner(receiver.activity).setSelection(dataRefreshRatePos);

    }
}
