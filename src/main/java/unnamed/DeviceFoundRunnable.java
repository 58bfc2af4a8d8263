package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import com.valtarel.nmea.BluetoothLeService;
import com.valtarel.nmea.UltrasonicSettingsActivity;

class DeviceFoundRunnable implements Runnable {
    final DeviceScanCallback scanner;
    final BluetoothDevice device;

    DeviceFoundRunnable(DeviceScanCallback deviceScanCallback, BluetoothDevice bluetoothDevice) {
        scanner = deviceScanCallback;
        device = bluetoothDevice;
    }

    @Override
    public void run() {
        boolean deviceFound = false;

        // We are looking for Ultrasonic wind sensor and not other BLE device.
        Log.d(UltrasonicSettingsActivity.getTag() , "Found Bluetooth LE device at address "	+ device.getAddress());
        // Only devices whose name starts with "ULTRASONIC" (case-sensitive) are kept; unnamed
        // devices are skipped.
        if ( device.getName() == null || !device.getName().startsWith("ULTRASONIC")) return;

        // Check if the device was already discovered
        for (BluetoothDevice listDev : UltrasonicSettingsActivity.getDevices(scanner.activity)) {
            // Duplicates are found by address, so repeated scan results for one device add it
            // once.
            if (listDev.getAddress().equals(device.getAddress())) {
                deviceFound = true;
                break;
            }
        }
        // New device
        if (!deviceFound) {
            UltrasonicSettingsActivity.getDevices(scanner.activity).add(device);
            // The first device found is the one ConnectButtonListener connects to while it is the only one
            if (UltrasonicSettingsActivity.getDevices(scanner.activity).size() == 1) UltrasonicSettingsActivity.setDeviceAddress(scanner.activity, device.getAddress());
            Log.d(UltrasonicSettingsActivity.getTag() , "Found Calypso Ultrasonic device at address "	+ device.getAddress());
        }
        // Automatically connect to the device upon successful start-up
        // initialization if there is a unique device (for convenience)
        if (UltrasonicSettingsActivity.getDevices(scanner.activity).size() == 1 && UltrasonicSettingsActivity.getBluetoothLeService(scanner.activity) == null) {

            // Binds only while exactly one device is known and no service exists yet;
            // BIND_AUTO_CREATE starts the service if needed.
            Intent gattServiceIntent = new Intent(scanner.activity.getApplicationContext(), BluetoothLeService.class);
            scanner.activity.bindService(gattServiceIntent, UltrasonicSettingsActivity.getServiceConnection(scanner.activity), scanner.activity.BIND_AUTO_CREATE);
            // The bound flag is set as soon as bindService is called, before onServiceConnected
            // runs.
            UltrasonicSettingsActivity.setServiceBound(scanner.activity, true);

        }
    }
}
