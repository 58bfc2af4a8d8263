/*
 * Starts a connection to a discovered sensor when the connect button is pressed. With exactly one
 * device found it uses the address stored when that device was found; otherwise it takes the
 * address from the spinner's selection. After calling connect it shows a connecting status and
 * saves the address if auto-reconnect is on. It then hides the selection controls and shows a
 * reconnecting message instead.
 */
package unnamed;

import android.view.View;

import com.valtarel.nmea.UltrasonicSettingsActivity;
import com.valtarel.paid.R;

public class ConnectButtonListener implements View.OnClickListener {
    final UltrasonicSettingsActivity activity;

    public ConnectButtonListener(UltrasonicSettingsActivity ultrasonicSettingsActivity) {
        activity = ultrasonicSettingsActivity;
    }

    @Override
    public void onClick(View view) {
        //Scan might be not complete and a device might be already selected
        if ((UltrasonicSettingsActivity.getBluetoothLeService(activity) != null) && (!UltrasonicSettingsActivity.isConnected(activity)) && (UltrasonicSettingsActivity.getDevices(activity) != null)) {
            // Runs only with a bound service, no current connection and a non-null device list. A
            // single device needs no spinner choice because its address was set when it was first
            // found.
            if (UltrasonicSettingsActivity.getDevices(activity).size() == 1) {
                //Connect the only device found
                UltrasonicSettingsActivity.getBluetoothLeService(activity).connect(UltrasonicSettingsActivity.getDeviceAddress(activity));
                UltrasonicSettingsActivity.getStatusView(activity).setText(activity.getString(R.string.connecting));
                if (UltrasonicSettingsActivity.isAutoReconnect(activity)) {
                    activity.prefsEditor.putString("mDeviceAddress",UltrasonicSettingsActivity.getDeviceAddress(activity));
                    activity.prefsEditor.commit();
                }
            } else {
                //Connect to the selected device
                if (UltrasonicSettingsActivity.getDeviceSpinner(activity).getSelectedItem() == null) {
                    // With several devices found but nothing selected, the click is ignored and
                    // the UI stays unchanged.
                    return;
                }
                // The selected item's toString is stored as the device address before connect is
                // called with it.
                UltrasonicSettingsActivity.setDeviceAddress(activity, UltrasonicSettingsActivity.getDeviceSpinner(activity).getSelectedItem().toString());
                UltrasonicSettingsActivity.getBluetoothLeService(activity).connect(UltrasonicSettingsActivity.getDeviceAddress(activity));
                UltrasonicSettingsActivity.getStatusView(activity).setText(activity.getString(R.string.connecting));
                if (UltrasonicSettingsActivity.isAutoReconnect(activity)) {
                    activity.prefsEditor.putString("mDeviceAddress",UltrasonicSettingsActivity.getDeviceAddress(activity));
                    activity.prefsEditor.commit();
                }

            }

            // Reached from both branches after connect is called, whatever connect returned,
            // hiding the scan and selection controls.
            UltrasonicSettingsActivity.getSelectionLabel(activity).setVisibility(View.GONE);
            UltrasonicSettingsActivity.getScanButton(activity).setVisibility(View.GONE);
            UltrasonicSettingsActivity.getDeviceSpinner(activity).setVisibility(View.GONE);
            UltrasonicSettingsActivity.getSelectionButton(activity).setVisibility(View.GONE);
            UltrasonicSettingsActivity.getReconnectingView(activity).setVisibility(View.VISIBLE);

            UltrasonicSettingsActivity.getReconnectingView(activity).setText(activity.getString(R.string.ultrasonic_reconnecting).replace("$1", UltrasonicSettingsActivity.getDeviceAddress(activity)));

        }
    }
}
