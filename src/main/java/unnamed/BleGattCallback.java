package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.valtarel.nmea.BluetoothLeService;

/**
 * Forwards GATT connection, discovery and characteristic events to the service as broadcasts.
 */
public class BleGattCallback extends BluetoothGattCallback {
    final BluetoothLeService service;

    public BleGattCallback(BluetoothLeService bluetoothleservice) {
        service = bluetoothleservice;
    }

    /**
     * A state of 2 is BluetoothProfile.STATE_CONNECTED and 0 is STATE_DISCONNECTED. Other states
     * are ignored.
     */
    public void onConnectionStateChange(BluetoothGatt bluetoothgatt, int status,
                                        int newState) {
        if (newState == 2) {
            BluetoothLeService.setConnectionState(service, 2);
            // The connected broadcast goes out before service discovery starts. The result of
            // discoverServices is only logged.
            BluetoothLeService.broadcastAction(service,
                    "com.example.bluetooth.le.ACTION_GATT_CONNECTED");
            Log.i(BluetoothLeService.getTag(), "Connected to GATT server.");
            Log.i(BluetoothLeService.getTag(), (new StringBuilder()).append(
                    "Attempting to start service discovery:").append(
                    BluetoothLeService.getBluetoothGatt(service).discoverServices())
                    .toString());
        } else if (newState == 0) {
            BluetoothLeService.setConnectionState(service, 0);
            Log.i(BluetoothLeService.getTag(), "Disconnected from GATT server.");
            BluetoothLeService.broadcastAction(service,
                    "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        }
    }

    public void onServicesDiscovered(BluetoothGatt bluetoothgatt, int status) {
        // A status of 0 is BluetoothGatt.GATT_SUCCESS. Only then is the discovery broadcast sent;
        // any other status is only logged.
        if (status == 0) {
            BluetoothLeService.broadcastAction(service, "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
            Log.w(BluetoothLeService.getTag(), (new StringBuilder()).append("onServicesDiscovered received: ").append(status).toString());
        } else {
            Log.w(BluetoothLeService.getTag(), (new StringBuilder()).append("onServicesDiscovered received: ").append(status).toString());
        }
    }

    public void onCharacteristicRead(BluetoothGatt bluetoothgatt,
                                     BluetoothGattCharacteristic bluetoothgattcharacteristic, int status) {
        Log.w(BluetoothLeService.getTag(), (new StringBuilder()).append(
                "onCharacteristicRead received: ").append(
                bluetoothgattcharacteristic.toString()).toString());
        // Failed reads are logged but not broadcast, so receivers only ever see characteristics
        // that were read successfully.
        if (status == 0) {
            BluetoothLeService.broadcastCharacteristic(service, "com.example.bluetooth.le.ACTION_DATA_AVAILABLE",
                    bluetoothgattcharacteristic);
        }
    }

    public void onCharacteristicChanged(BluetoothGatt bluetoothgatt,
                                        BluetoothGattCharacteristic bluetoothgattcharacteristic) {
        // Change notifications carry no status, so each one is broadcast with the same action as a
        // successful read.
        BluetoothLeService.broadcastCharacteristic(service, "com.example.bluetooth.le.ACTION_DATA_AVAILABLE",
                bluetoothgattcharacteristic);
    }

}
