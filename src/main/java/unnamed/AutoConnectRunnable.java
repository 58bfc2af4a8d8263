/*
 * Connects the activity's Bluetooth LE service to the stored device address. When the connect call
 * reports success, it replaces the device-selection controls with a reconnecting message that
 * names that address.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.valtarel.nmea.UltrasonicSettingsActivity;
import com.valtarel.paid.R;

public class AutoConnectRunnable implements Runnable {
    final UltrasonicSettingsActivity activity;

    public AutoConnectRunnable(UltrasonicSettingsActivity ultrasonicSettingsActivity) {
        activity = ultrasonicSettingsActivity;
    }

    @Override
    public void run() {
        // Does nothing while no service is bound, so a run before the service connection leaves
        // the UI as it is.
        if (UltrasonicSettingsActivity.getBluetoothLeService(activity) != null) {
            final boolean result = UltrasonicSettingsActivity.getBluetoothLeService(activity).connect(UltrasonicSettingsActivity.getDeviceAddress(activity));
            Log.d(UltrasonicSettingsActivity.getTag(), "Auto-connecting to  device " + UltrasonicSettingsActivity.getDeviceAddress(activity) + " : " + result);
            if (result) {
                //Show the device being reconnected to
                UltrasonicSettingsActivity.getSelectionLabel(activity).setVisibility(View.GONE);
                UltrasonicSettingsActivity.getScanButton(activity).setVisibility(View.GONE);
                UltrasonicSettingsActivity.getDeviceSpinner(activity).setVisibility(View.GONE);
                UltrasonicSettingsActivity.getSelectionButton(activity).setVisibility(View.GONE);
                UltrasonicSettingsActivity.getReconnectingView(activity).setVisibility(View.VISIBLE);
                // The "$1" placeholder in the localized string is replaced with the address as
                // plain text, so a template containing $1 shows the stored address in its place.
                UltrasonicSettingsActivity.getReconnectingView(activity).setText(activity.getString(R.string.ultrasonic_reconnecting).replace("$1", UltrasonicSettingsActivity.getDeviceAddress(activity)));
            }
        }
    }
}
