/*
 * Turns BLE service broadcasts into state on the UltrasonicManager. Connect and disconnect
 * broadcasts set or clear its ready flag. Service discovery subscribes to one characteristic and
 * schedules three follow-up runnables. Data broadcasts copy wind, compass, battery and temperature
 * readings into the manager, and broadcasts with any other action are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valtarel.nmea.UltrasonicManager;

public class UltrasonicBroadcastReceiver extends BroadcastReceiver {
    final UltrasonicManager manager;

    public UltrasonicBroadcastReceiver(UltrasonicManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            UltrasonicManager.setReady(manager, true);
            Log.d(UltrasonicManager.getLogTag(), "BluetoothLeService.ACTION_GATT_CONNECTED");
        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            UltrasonicManager.setReady(manager, false);
            Log.d(UltrasonicManager.getLogTag(), "BluetoothLeService.ACTION_GATT_DISCONNECTED");
        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            // This branch needs a bound BLE service, since a null getBluetoothLeService here
            // throws NullPointerException; services are collected before the subscription is made.
            UltrasonicManager.collectGattServices(manager, UltrasonicManager.getBluetoothLeService(manager).getSupportedGattServices());
            Log.d(UltrasonicManager.getLogTag(), "BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED");
            UltrasonicManager.subscribeToCharacteristic(manager, UltrasonicManager.getBluetoothLeService(manager).getSupportedGattServices(),
                    "0000180d-0000-1000-8000-00805f9b34fb", "00002a39-0000-1000-8000-00805f9b34fb");
            // Delays of 1, 2 and 3 seconds on the same handler make RefreshRateLoader,
            // CompassToggleRunnable and WindOffsetRunnable run in that order, one second apart,
            // and each receives this receiver rather than the manager.
            UltrasonicManager.getHandler(manager).postDelayed(new RefreshRateLoader(this), 1000);
            UltrasonicManager.getHandler(manager).postDelayed(new CompassToggleRunnable(this), 2000);
            UltrasonicManager.getHandler(manager).postDelayed(new WindOffsetRunnable(this), 3000);
        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing extra reads as 0 or 0.0 through the Bundle defaults, so a partial
                // broadcast overwrites the other fields with zeros. Compass goes to setLastRate,
                // battery to setLastIndex and temperature to setPendingIndex.
                UltrasonicManager.setCurrentValue(manager, extras.getDouble("APPARENT_WIND_SPEED"));		// store wind speed reading
                UltrasonicManager.setAngleIndex(manager, extras.getInt("APPARENT_WIND_ANGLE"));			// store wind angle reading
                UltrasonicManager.setLastRate(manager, extras.getInt("COMPASS"));


                UltrasonicManager.setLastIndex(manager, extras.getInt("BATTERY_LEVEL"));				// store battery reading

                UltrasonicManager.setPendingIndex(manager, extras.getInt("TEMPERATURE"));

                // Readings are stored even when not connected; only this log line depends on
                // isGattConnected.
                if (UltrasonicManager.isGattConnected(manager)) {
                    Log.d(UltrasonicManager.getLogTag(),
                            "Calypso Data service \n Wind speed: "
                                    + String.format("%.1f", UltrasonicManager.getCurrentValue(manager)) + " kts" + "\n Wind angle: "
                                    + UltrasonicManager.getAngleIndex(manager) + "\u00B0\n Battery level: "
                                    + UltrasonicManager.getLastIndex(manager) + "%\n Temperature: " + UltrasonicManager.getPendingIndex(manager) + "\u00B0C\n Compass: "
                                    + UltrasonicManager.getLastRate(manager) + "\u00B0"
                    );
                }
            }
        }
    }
}
