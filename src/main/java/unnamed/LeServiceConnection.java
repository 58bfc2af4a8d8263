/*
 * Connects the settings activity to BluetoothLeService. On connection it stores the service taken
 * from the local binder, initializes it, and connects to the saved address when auto-reconnect is
 * on. On disconnection it clears the stored reference.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.valtarel.nmea.BluetoothLeService;
import com.valtarel.nmea.UltrasonicSettingsActivity;
import com.valtarel.paid.R;

public class LeServiceConnection implements ServiceConnection {
    final UltrasonicSettingsActivity activity;

    public LeServiceConnection(UltrasonicSettingsActivity ultrasonicSettingsActivity) {
        activity = ultrasonicSettingsActivity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {

        UltrasonicSettingsActivity.setBluetoothLeService(activity, ((BluetoothLeService.LocalBinder) service).getService());
        // If Bluetooth cannot be initialized the activity finishes, and the service reference set
        // just above is left in place.
        if (!UltrasonicSettingsActivity.getBluetoothLeService(activity).initialize()) {
            Log.e(UltrasonicSettingsActivity.getTag() , "Unable to initialize Bluetooth");
            activity.finish();
            return;
        }
        // Automatically connects to the saved device when auto-reconnect is on.
        if (BluetoothAdapter.checkBluetoothAddress(UltrasonicSettingsActivity.getDeviceAddress(activity)) && UltrasonicSettingsActivity.isAutoReconnect(activity)) {
            // Only a well-formed saved address starts a connection, so an empty or unset address
            // leaves the user to pick a device.
            UltrasonicSettingsActivity.getBluetoothLeService(activity).connect(UltrasonicSettingsActivity.getDeviceAddress(activity));
            UltrasonicSettingsActivity.getStatusView(activity).setText(	activity.getString(R.string.connecting));
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

        UltrasonicSettingsActivity.setBluetoothLeService(activity, null);

    }
}
