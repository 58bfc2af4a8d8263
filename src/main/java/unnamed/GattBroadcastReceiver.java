/*
 * Updates the settings screen from broadcasts sent by BluetoothLeService. Connect and disconnect
 * events set the activity's connected flag and refresh the status and options menu; a disconnect
 * also clears the readings. On service discovery it lists the services, prepares the wind data
 * characteristic, and schedules the refresh rate, compass and wind offset to be restored one
 * second apart. Data broadcasts carry the latest readings in their extras, which are stored in the
 * activity and formatted into its text views.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.valtarel.nmea.BluetoothLeService;
import com.valtarel.nmea.UltrasonicGattAttributes;
import com.valtarel.nmea.UltrasonicSettingsActivity;
import com.valtarel.paid.R;

// Handles various events fired by the Service.
// ACTION_GATT_CONNECTED: connected to a GATT server.
// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
// ACTION_DATA_AVAILABLE: received data from the device.
// This can be a result of read or notification operations.
public class GattBroadcastReceiver extends BroadcastReceiver {
    final UltrasonicSettingsActivity activity;

    public GattBroadcastReceiver(UltrasonicSettingsActivity ultrasonicSettingsActivity) {
        activity = ultrasonicSettingsActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
            UltrasonicSettingsActivity.setConnected(activity, true);
            // The flag is read back right after it is set, so updateConnectionState receives the
            // value just written.
            UltrasonicSettingsActivity.updateConnectionState(activity, UltrasonicSettingsActivity.isConnected(activity));
            activity.invalidateOptionsMenu();
            Log.d(UltrasonicSettingsActivity.getTag() , "BluetoothLeService.ACTION_GATT_CONNECTED");
        } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
            UltrasonicSettingsActivity.setConnected(activity, false);
            UltrasonicSettingsActivity.updateConnectionState(activity, UltrasonicSettingsActivity.isConnected(activity));
            activity.invalidateOptionsMenu();
            UltrasonicSettingsActivity.clearDisplay(activity);
            Log.d(UltrasonicSettingsActivity.getTag() , "BluetoothLeService.ACTION_GATT_DISCONNECTED");

        } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            // Both calls fetch the supported services from the bound service, which must not be
            // null when this broadcast arrives.
            UltrasonicSettingsActivity.displayGattServices(activity, UltrasonicSettingsActivity.getBluetoothLeService(activity).getSupportedGattServices());
            Log.d(UltrasonicSettingsActivity.getTag() , "BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED");


            UltrasonicSettingsActivity.setupCharacteristic(activity,UltrasonicSettingsActivity.getBluetoothLeService(activity).getSupportedGattServices(), UltrasonicGattAttributes.WIND_SERVICE, UltrasonicGattAttributes.WIND_DATA);

            //Restore preferences after reconnection
            UltrasonicSettingsActivity.getHandler(activity).postDelayed(new RefreshRateRestorer(this), 1000);
            // With the refresh-rate restore these run at 1, 2 and 3 seconds after discovery, so
            // the three settings are sent to the device one at a time; each one reads the
            // preferences again when it runs.
            UltrasonicSettingsActivity.getHandler(activity).postDelayed(new CompassRestorer(this), 2000);
            UltrasonicSettingsActivity.getHandler(activity).postDelayed(new WindOffsetRestorer(this), 3000);


        } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {

            Bundle b = intent.getExtras();
            // Data broadcasts without extras are ignored, leaving the previous readings on screen.
            if (b != null) {

                // Missing keys read as 0, so a field absent from the bundle is shown as zero.
                UltrasonicSettingsActivity.setWindSpeed(activity, b.getDouble("APPARENT_WIND_SPEED"));
                UltrasonicSettingsActivity.setWindAngle(activity, b.getInt("APPARENT_WIND_ANGLE"));
                UltrasonicSettingsActivity.setHeading(activity, b.getInt("COMPASS"));
                UltrasonicSettingsActivity.setBatteryLevel(activity, b.getInt("BATTERY_LEVEL"));
                UltrasonicSettingsActivity.setTemperature(activity, b.getInt("TEMPERATURE"));

                // Speed is shown to one decimal place in the default locale, e.g. 12.34 becomes
                // "12.3 kts".
                UltrasonicSettingsActivity.getWindSpeedView(activity).setText(String.format("%.1f", UltrasonicSettingsActivity.getWindSpeed(activity)) + " kts");

                // Angles from 0 to 180 are shown as they are, with the starboard label. Larger
                // angles are mirrored, e.g. 270 is shown as 90 with the port label.
                if (UltrasonicSettingsActivity.getWindAngle(activity) <= 180) {
                    // Apparent wind is coming from starboard side
                    UltrasonicSettingsActivity.getWindAngleView(activity).setText(UltrasonicSettingsActivity.getWindAngle(activity) + "°" + " " + activity.getString(R.string.ultrasonic_wind_starboard));
                } else {
                    // Apparent wind is coming from port side
                    UltrasonicSettingsActivity.getWindAngleView(activity).setText(360 - UltrasonicSettingsActivity.getWindAngle(activity) + "°" + " " + activity.getString(R.string.ultrasonic_wind_port));
                }
                // The compass preference is read on every data broadcast, so toggling it changes
                // the heading text at the next update.
                SharedPreferences prefs = UltrasonicSettingsActivity.getPreferences(activity);
                boolean enableCompass = prefs.getBoolean("enableCompass", true);
                if (enableCompass) {
                    UltrasonicSettingsActivity.getHeadingView(activity).setText(UltrasonicSettingsActivity.getHeading(activity) + "°" + " " + "Mag");
                } else {
                    UltrasonicSettingsActivity.getHeadingView(activity).setText(activity.getString(R.string.compass_not_activated));
                }


                // Temperature and battery are shown as whole numbers followed by "° Celsius" and
                // "%".
                UltrasonicSettingsActivity.getTemperatureView(activity).setText(UltrasonicSettingsActivity.getTemperature(activity) + "°" + " Celsius");
                UltrasonicSettingsActivity.getBatteryView(activity).setText(UltrasonicSettingsActivity.getBatteryLevel(activity) + "%");

            }

        }
    }
}
