package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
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
     * Only BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED are handled. Other states are
     * ignored.
     */
    public void onConnectionStateChange(BluetoothGatt bluetoothgatt, int status,
                                        int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            BluetoothLeService.setConnectionState(service, BluetoothLeService.STATE_CONNECTED);
            // The connected broadcast goes out before service discovery starts. The result of
            // discoverServices is only logged.
            BluetoothLeService.broadcastAction(service,
                    BluetoothLeService.ACTION_GATT_CONNECTED);
            Log.i(BluetoothLeService.getTag(), "Connected to GATT server.");
            Log.i(BluetoothLeService.getTag(), (new StringBuilder()).append(
                    "Attempting to start service discovery:").append(
                    BluetoothLeService.getBluetoothGatt(service).discoverServices())
                    .toString());
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            BluetoothLeService.setConnectionState(service, BluetoothLeService.STATE_DISCONNECTED);
            Log.i(BluetoothLeService.getTag(), "Disconnected from GATT server.");
            BluetoothLeService.broadcastAction(service,
                    BluetoothLeService.ACTION_GATT_DISCONNECTED);
        }
    }

    public void onServicesDiscovered(BluetoothGatt bluetoothgatt, int status) {
        // Only on BluetoothGatt.GATT_SUCCESS is the discovery broadcast sent; any other status is
        // only logged.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothLeService.broadcastAction(service, BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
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
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothLeService.broadcastCharacteristic(service, BluetoothLeService.ACTION_DATA_AVAILABLE,
                    bluetoothgattcharacteristic);
        }
    }

    public void onCharacteristicChanged(BluetoothGatt bluetoothgatt,
                                        BluetoothGattCharacteristic bluetoothgattcharacteristic) {
        // Change notifications carry no status, so each one is broadcast with the same action as a
        // successful read.
        BluetoothLeService.broadcastCharacteristic(service, BluetoothLeService.ACTION_DATA_AVAILABLE,
                bluetoothgattcharacteristic);
    }

}
