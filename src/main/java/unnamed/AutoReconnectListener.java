/*
 * Saves the auto-reconnect toggle. When the activity holds a well-formed Bluetooth address, it
 * also saves that address as "mDeviceAddress" so a later start can reconnect to it.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.widget.CompoundButton;

import com.valtarel.nmea.UltrasonicSettingsActivity;

public class AutoReconnectListener implements CompoundButton.OnCheckedChangeListener {
    final UltrasonicSettingsActivity activity;

    public AutoReconnectListener(UltrasonicSettingsActivity ultrasonicSettingsActivity) {
        activity = ultrasonicSettingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.prefsEditor.putBoolean("autoReconnect", isChecked);
        activity.prefsEditor.commit();
        // checkBluetoothAddress rejects null and malformed strings, so an unset address is never
        // written.
        if (BluetoothAdapter.checkBluetoothAddress(UltrasonicSettingsActivity.getDeviceAddress(activity))) {
            activity.prefsEditor.putString("mDeviceAddress",UltrasonicSettingsActivity.getDeviceAddress(activity));
            activity.prefsEditor.commit();
        }

    }
}
