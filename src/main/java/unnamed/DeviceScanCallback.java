/*
 * Receives each Bluetooth LE scan result and passes the device to a DeviceFoundRunnable on the
 * activity's UI thread, ignoring the signal strength and the raw scan record.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.valtarel.nmea.UltrasonicSettingsActivity;

// Device scan callback.
public class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {

    final UltrasonicSettingsActivity activity;

    public DeviceScanCallback(UltrasonicSettingsActivity ultrasonicSettingsActivity) {

        activity = ultrasonicSettingsActivity;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi,	byte[] scanRecord) {

        activity.runOnUiThread(new DeviceFoundRunnable(this, device));
    }
}
