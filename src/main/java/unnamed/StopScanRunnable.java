/*
 * Ends a Bluetooth LE scan. It clears the scanning flag, stops the adapter's scan with the
 * activity's callback, tells the activity the scan has finished, and refreshes the options menu.
 */
package unnamed;

import com.valtarel.nmea.UltrasonicSettingsActivity;

public class StopScanRunnable implements Runnable {
    final UltrasonicSettingsActivity activity;

    public StopScanRunnable(UltrasonicSettingsActivity ultrasonicSettingsActivity) {
        activity = ultrasonicSettingsActivity;
    }

    @Override
    public void run() {
        UltrasonicSettingsActivity.setScanning(activity, false);
        UltrasonicSettingsActivity.getBluetoothAdapter(activity).stopLeScan(UltrasonicSettingsActivity.getLeScanCallback(activity));

        UltrasonicSettingsActivity.onScanFinished(activity);
        activity.invalidateOptionsMenu();
    }
}
