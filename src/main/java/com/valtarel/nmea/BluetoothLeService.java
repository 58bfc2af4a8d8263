/*
 * A bound Android service that holds at most one GATT connection to a sensor. Clients bind, call
 * initialize to get the adapter, then connect with a device address. Connection events go to a
 * BleGattCallback built with this service. The public static helpers let code holding only the
 * service reference reach the private GATT handle, set the connection state and send broadcasts.
 * Unbinding closes the connection.
 */
package com.valtarel.nmea;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

import unnamed.BleGattCallback;

/**
 * Connection to the ultrasonic wind sensor over Bluetooth LE (GATT). The sensor's wind data
 * characteristic (0x2A39 of service 0x180D) is decoded into the extras of the broadcast
 * ACTION_DATA_AVAILABLE: APPARENT_WIND_SPEED (double, knots), APPARENT_WIND_ANGLE, COMPASS,
 * BATTERY_LEVEL (percent) and TEMPERATURE (degrees Celsius), all int.
 */
public class BluetoothLeService extends Service {

    private static final String TAG = BluetoothLeService.class.getSimpleName();

    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private static final UUID WIND_DATA = UUID.fromString(UltrasonicGattAttributes.WIND_DATA);
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString(UltrasonicGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private String bluetoothDeviceAddress;
    private BluetoothGatt bluetoothGatt;
    /**
     * Holds one of the STATE_ constants; connect sets CONNECTING, and other changes arrive through
     * setConnectionState.
     */
    private int connectionState = STATE_DISCONNECTED;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * These static helpers take the service as an argument so that code outside the instance can
     * use its private fields.
     */
    public static BluetoothGatt getBluetoothGatt(BluetoothLeService s) {
        return s.bluetoothGatt;
    }

    public static void setConnectionState(BluetoothLeService s, int state) {
        s.connectionState = state;
    }

    public static void broadcastAction(BluetoothLeService s, String action) {
        s.sendBroadcast(new Intent(action));
    }

    /** Sends the characteristic's value as a broadcast, the wind data decoded into extras. */
    public static void broadcastCharacteristic(BluetoothLeService s, String action, BluetoothGattCharacteristic c) {
        Intent intent = new Intent(action);
        byte[] data = c.getValue();
        // Wind data needs at least six bytes for speed, angle, battery and temperature. Shorter
        // wind payloads and all other characteristics fall through to the hex form, and a null
        // value sends the intent with no extras.
        if (WIND_DATA.equals(c.getUuid()) && data != null && data.length >= 6) {
            putWindData(intent, data);
        } else if (data != null) {
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two uppercase hex digits and a space, so {0x01, 0xAB} gives "01
            // AB" after trim.
            for (byte b : data) hex.append(String.format("%02X ", b));
            intent.putExtra(EXTRA_DATA, hex.toString().trim());
        }
        s.sendBroadcast(intent);
    }

    /**
     * Wind data: bytes 0-1 speed in 1/100 m/s, 2-3 angle in degrees (little endian), 4 battery
     * in tens of percent, 5 temperature + 100, 8-9 compass (360 - value) when sent.
     */
    static void putWindData(Intent intent, byte[] d) {
        // Two little-endian bytes, masked to stop sign extension: 0xF4, 0x01 gives 500.
        int speed = (d[0] & 0xff) | (d[1] & 0xff) << 8;
        int angle = (d[2] & 0xff) | (d[3] & 0xff) << 8;
        // Converts hundredths of m/s to knots: 500 is 5.00 m/s, times 3600 s per hour, divided by
        // 1852 m per nautical mile, which is about 9.72 kn.
        intent.putExtra("APPARENT_WIND_SPEED", speed / 100.0 * 3600 / 1852);
        intent.putExtra("APPARENT_WIND_ANGLE", angle);
        // Byte 4 set to 8 gives 80 percent. Byte 5 set to 120 gives 20 °C, and raw values below
        // 100 give temperatures below zero.
        intent.putExtra("BATTERY_LEVEL", (d[4] & 0xff) * 10);
        intent.putExtra("TEMPERATURE", (d[5] & 0xff) - 100);
        int compass = 0;
        if (d.length >= 10) {
            // Compass bytes are read only from payloads of ten or more bytes; otherwise COMPASS
            // stays 0. A raw 90 gives 270, and a raw 0 gives 360, which the modulo folds to 0.
            compass = (360 - ((d[8] & 0xff) | (d[9] & 0xff) << 8)) % 360;
        }
        intent.putExtra("COMPASS", compass);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    /** @return false when Bluetooth is not available */
    public boolean initialize() {
        // The manager is looked up once and reused, while the adapter is fetched again on each
        // call. Until this call sets bluetoothAdapter, connect and the GATT operations refuse to
        // act.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /** Connects to the GATT server of the device; the result comes through BleGattCallback. */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // For the same address with a live handle, this reconnects on the existing GATT object
        // instead of building a new one. That works after disconnect, because disconnect keeps the
        // handle.
        if (address.equals(bluetoothDeviceAddress) && bluetoothGatt != null) {
            if (bluetoothGatt.connect()) {
                connectionState = STATE_CONNECTING;
                return true;
            }
            return false;
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found. Unable to connect.");
            return false;
        }
        // Any handle to a previous device is closed before the new one replaces it, so only one
        // GATT object is ever held. An autoConnect of false asks for a direct connection attempt.
        close();
        bluetoothGatt = device.connectGatt(this, false, new BleGattCallback(this));
        bluetoothDeviceAddress = address;
        connectionState = STATE_CONNECTING;
        return true;
    }

    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) return;
        // Only drops the link; the handle stays so connect can resume it. close, by contrast,
        // releases the handle and forces a fresh connectGatt.
        bluetoothGatt.disconnect();
    }

    public void close() {
        if (bluetoothGatt == null) return;
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) return;
        bluetoothGatt.readCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) return false;
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    /** Turns notifications of a characteristic on or off (with its configuration descriptor). */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) return;
        // This local call only routes notifications to the callback. Writing the client
        // configuration descriptor is what asks the device to start or stop sending them, and that
        // write is skipped when the characteristic has no such descriptor.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null before connecting or after close; the list is filled only after service
        // discovery completes.
        if (bluetoothGatt == null) return null;
        return bluetoothGatt.getServices();
    }
}
