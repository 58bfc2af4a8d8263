/*
 * Connection changes update the service's stored state before the matching broadcast is sent. On
 * connect, discovery is started on the service's own BluetoothGatt, and its result arrives later
 * in onServicesDiscovered. Characteristic reads and change notifications both go out under
 * ACTION_DATA_AVAILABLE, so receivers cannot tell them apart by action alone.
 */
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

    public BleGattCallback(BluetoothLeService service) {
        this.service = service;
    }

    /**
     * Only BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED are handled. Other states are
     * ignored.
     */
    public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                        int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            BluetoothLeService.setConnectionState(service, BluetoothLeService.STATE_CONNECTED);
            BluetoothLeService.broadcastAction(service,
                    BluetoothLeService.ACTION_GATT_CONNECTED);
            Log.i(BluetoothLeService.getTag(), "Connected to GATT server.");
            // discoverServices is called while the log message is built, and its boolean result is
            // logged. Removing this log line would also remove the discovery request.
            Log.i(BluetoothLeService.getTag(), "Attempting to start service discovery:" + BluetoothLeService.getBluetoothGatt(service).discoverServices());
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The state is set and logged before the broadcast, so receivers that query the
            // service already see it as disconnected.
            BluetoothLeService.setConnectionState(service, BluetoothLeService.STATE_DISCONNECTED);
            Log.i(BluetoothLeService.getTag(), "Disconnected from GATT server.");
            BluetoothLeService.broadcastAction(service,
                    BluetoothLeService.ACTION_GATT_DISCONNECTED);
        }
    }

    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Only on BluetoothGatt.GATT_SUCCESS is the discovery broadcast sent; any other status is
        // only logged.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothLeService.broadcastAction(service, BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
            Log.w(BluetoothLeService.getTag(), "onServicesDiscovered received: " + status);
        } else {
            Log.w(BluetoothLeService.getTag(), "onServicesDiscovered received: " + status);
        }
    }

    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        // Every read is logged, whatever its status, but only successful reads are broadcast.
        Log.w(BluetoothLeService.getTag(), "onCharacteristicRead received: " + characteristic.toString());
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothLeService.broadcastCharacteristic(service, BluetoothLeService.ACTION_DATA_AVAILABLE,
                    characteristic);
        }
    }

    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        // Notifications carry no status argument and are always forwarded.
        BluetoothLeService.broadcastCharacteristic(service, BluetoothLeService.ACTION_DATA_AVAILABLE,
                characteristic);
    }

}
