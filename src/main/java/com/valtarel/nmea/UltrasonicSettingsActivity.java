/*
 * Settings screen for one Bluetooth LE wind sensor. onCreate restores preferences into the
 * switches and spinners and wires listener objects; each listener receives this activity and
 * reaches its state through the static accessors at the end. A scan collects devices until
 * StopScanRunnable runs after SCAN_PERIOD, and onScanFinished turns the collected addresses into
 * the device spinner. While connected, setDataRefreshRate, setCompassEnabled and
 * setWindAngleOffset each write one value to a characteristic of the wind service and save the
 * matching preference only when the write is accepted. The GATT receiver is registered in onResume
 * and unregistered in onPause, so it gets broadcasts only while the screen is resumed.
 */
package com.valtarel.nmea;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtarel.paid.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivateListener;
import unnamed.AutoReconnectListener;
import unnamed.CompassToggleListener;
import unnamed.ConnectButtonListener;
import unnamed.ConnectionStateUpdater;
import unnamed.DeviceScanCallback;
import unnamed.GattBroadcastReceiver;
import unnamed.LeServiceConnection;
import unnamed.ScanClickListener;
import unnamed.StopScanRunnable;

/**
 * Settings of the ultrasonic wind sensor (Bluetooth LE): scans for "ULTRASONIC" devices, connects
 * through BluetoothLeService, shows apparent wind, heading, temperature and battery, and sets the
 * data rate, the compass and the wind angle offset on the sensor. Preferences: mDeviceAddress,
 * autoReconnect, ultrasonic_activate, dataRefreshRatePos, enableCompass,
 * apparentWindAngleOffsetPos.
 */
public class UltrasonicSettingsActivity extends Activity {

    private static final String TAG = UltrasonicSettingsActivity.class.getSimpleName();
    /**
     * In milliseconds, as postDelayed expects: a scan lasts 10 s.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * The only service that write() searches for characteristics.
     */
    private static final String SERVICE = UltrasonicGattAttributes.WIND_SERVICE;

    /**
     * Shared with the listener classes; every save in this class calls commit(), which writes
     * synchronously.
     */
    public SharedPreferences.Editor prefsEditor;

    private SharedPreferences preferences;
    /**
     * Created with the activity, so the delayed stop of a scan is posted to the main thread's
     * queue.
     */
    private final Handler handler = new Handler();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeService bluetoothLeService;
    /**
     * Cleared at the start of each scan and read by onScanFinished; getDevices returns this same
     * list, not a copy.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * "" when no address was ever saved under mDeviceAddress.
     */
    private String deviceAddress;
    /**
     * write() refuses to send anything while this is false.
     */
    private boolean connected = false;
    private boolean scanning = false;
    /**
     * onDestroy unbinds only when this is true, because unbinding a connection that was never
     * bound throws IllegalArgumentException.
     */
    private boolean serviceBound = false;
    /**
     * Kept so a new scan can cancel the pending stop of the previous one.
     */
    private Runnable stopScanRunnable;
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * One instance per activity, because stopLeScan must receive the same callback object that was
     * passed to startLeScan; the same holds for the receiver with registerReceiver and
     * unregisterReceiver.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new DeviceScanCallback(this);
    private final ServiceConnection serviceConnection = new LeServiceConnection(this);
    private final GattBroadcastReceiver gattUpdateReceiver = new GattBroadcastReceiver(this);

    private Spinner deviceSpinner;
    private Spinner refreshRateSpinner;
    private TextView statusView, reconnectingView, selectionLabel;
    private TextView windSpeedView, windAngleView, headingView, temperatureView, batteryView;
    private Button scanButton, selectionButton, connectButton;

    /**
     * Latest sensor readings, stored by the helper classes through the setters; clearDisplay
     * resets only the views, not these fields.
     */
    private double windSpeed;
    private int windAngle, heading, temperature, batteryLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ultrasonic);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = preferences.edit();
        deviceAddress = preferences.getString("mDeviceAddress", "");

        statusView = findViewById(R.id.ultrasonic_status);
        reconnectingView = findViewById(R.id.ultrasonic_reconnecting);
        selectionLabel = findViewById(R.id.ultrasonic_selection_label);
        deviceSpinner = findViewById(R.id.ultrasonic_device_spinner);
        refreshRateSpinner = findViewById(R.id.ultrasonic_refresh_rate_spinner);
        windSpeedView = findViewById(R.id.ultrasonic_wind_speed);
        windAngleView = findViewById(R.id.ultrasonic_wind_angle);
        headingView = findViewById(R.id.ultrasonic_heading);
        temperatureView = findViewById(R.id.ultrasonic_temperature);
        batteryView = findViewById(R.id.ultrasonic_battery);
        scanButton = findViewById(R.id.ultrasonic_scan_button);
        selectionButton = findViewById(R.id.ultrasonic_select_button);
        connectButton = findViewById(R.id.ultrasonic_connect_button);

        // Positions 0, 1 and 2 map to the bytes 1, 4 and 8 in setDataRefreshRate.
        ArrayAdapter<String> rates = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[]{"1 Hz", "4 Hz", "8 Hz"});
        refreshRateSpinner.setAdapter(rates);
        // Position 1, 4 Hz, when nothing has been saved.
        refreshRateSpinner.setSelection(preferences.getInt("dataRefreshRatePos", 1));

        scanButton.setOnClickListener(new ScanClickListener(this));
        // The select and connect buttons get separate instances of the same listener class.
        selectionButton.setOnClickListener(new ConnectButtonListener(this));
        connectButton.setOnClickListener(new ConnectButtonListener(this));
        CompoundButton activate = findViewById(R.id.switch_ultrasonic_activate);
        // Each switch is set from its preference before its listener is attached, so restoring the
        // saved state triggers no listener.
        activate.setChecked(preferences.getBoolean("ultrasonic_activate", false));
        activate.setOnCheckedChangeListener(new ActivateListener(this));
        CompoundButton compass = findViewById(R.id.ultrasonic_compass_switch);
        // The compass switch defaults to on; the other two default to off.
        compass.setChecked(preferences.getBoolean("enableCompass", true));
        compass.setOnCheckedChangeListener(new CompassToggleListener(this));
        CompoundButton reconnect = findViewById(R.id.ultrasonic_auto_reconnect_switch);
        reconnect.setChecked(preferences.getBoolean("autoReconnect", false));
        reconnect.setOnCheckedChangeListener(new AutoReconnectListener(this));

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Either a missing BluetoothManager or a missing adapter leaves the adapter null; scanning
        // is then disabled and scanLeDevice does nothing.
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            statusView.setText(getString(R.string.error_bluetooth_not_supported));
            scanButton.setEnabled(false);
        }
        // Shows not_available in every value view until data arrives.
        clearDisplay(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        registerReceiver(gattUpdateReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the registration in onResume; a scan still running is stopped so it does not go
        // on after the screen leaves the foreground.
        unregisterReceiver(gattUpdateReceiver);
        if (scanning) scanLeDevice(this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // Drops the reference so the destroyed activity no longer reaches the service.
        bluetoothLeService = null;
    }

    // ---------------------------------------------------------------- actions

    /** Starts (for SCAN_PERIOD) or stops the scan for ultrasonic sensors. */
    public static void scanLeDevice(UltrasonicSettingsActivity a, boolean enable) {
        // Without an adapter both starting and stopping are no-ops.
        if (a.bluetoothAdapter == null) return;
        if (enable) {
            // Forgets the results of earlier scans before new ones arrive.
            a.devices.clear();
            // A restart cancels the earlier pending stop, so every scan gets its full period:
            // starting at 0 s and again at 6 s ends the scan at 16 s, not 10 s.
            if (a.stopScanRunnable != null) a.handler.removeCallbacks(a.stopScanRunnable);
            a.stopScanRunnable = new StopScanRunnable(a);
            a.handler.postDelayed(a.stopScanRunnable, SCAN_PERIOD);
            // Set before startLeScan so onPause sees the scan as running from the start.
            a.scanning = true;
            a.bluetoothAdapter.startLeScan(a.leScanCallback);
            a.statusView.setText(a.getString(R.string.calculating));
        } else {
            // This branch does not remove the pending stopScanRunnable and does not call
            // onScanFinished.
            a.scanning = false;
            a.bluetoothAdapter.stopLeScan(a.leScanCallback);
        }
    }

    /** Lists the sensors found for the user to choose one. */
    public static void onScanFinished(UltrasonicSettingsActivity a) {
        a.scanning = false;
        List<String> addresses = new ArrayList<>();
        // Only the addresses are listed, in the order the devices sit in the list.
        for (BluetoothDevice d : a.devices) addresses.add(d.getAddress());
        a.deviceSpinner.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_spinner_item, addresses));
        // With no devices found, the spinner, its label and the select button are all hidden.
        boolean any = !addresses.isEmpty();
        a.deviceSpinner.setVisibility(any ? View.VISIBLE : View.GONE);
        a.selectionLabel.setVisibility(any ? View.VISIBLE : View.GONE);
        a.selectionButton.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    public static void updateConnectionState(UltrasonicSettingsActivity a, boolean isConnected) {
        // Posted to the UI thread, so the method can be called from any thread.
        a.runOnUiThread(new ConnectionStateUpdater(a, isConnected));
    }

    public static void clearDisplay(UltrasonicSettingsActivity a) {
        String na = a.getString(R.string.not_available);
        a.windSpeedView.setText(na);
        a.windAngleView.setText(na);
        a.headingView.setText(na);
        a.temperatureView.setText(na);
        a.batteryView.setText(na);
    }

    /** Logs the services and characteristics the sensor offers. */
    public static void displayGattServices(UltrasonicSettingsActivity a, List<BluetoothGattService> services) {
        // A null list logs nothing.
        if (services == null) return;
        for (BluetoothGattService s : services) {
            // Services missing from the name map are logged as "Unknown service".
            Log.d(TAG, "Service " + UltrasonicGattAttributes.lookup(s.getUuid().toString(), "Unknown service"));
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                Log.d(TAG, "  Characteristic " + UltrasonicGattAttributes.lookup(c.getUuid().toString(), "Unknown characteristic"));
            }
        }
    }

    /** Subscribes to the notifications of the given characteristic. */
    public static void setupCharacteristic(UltrasonicSettingsActivity a, List<BluetoothGattService> services,
                                           String serviceUuid, String characteristicUuid) {
        // Searches only the named service; a matching characteristic under another service is not
        // found.
        BluetoothGattCharacteristic c = find(services, serviceUuid, characteristicUuid);
        // With no match or no bound service, the method returns and notifyCharacteristic keeps its
        // earlier value.
        if (c == null || a.bluetoothLeService == null) return;
        a.notifyCharacteristic = c;
        a.bluetoothLeService.setCharacteristicNotification(c, true);
    }

    /** Data rate position 0, 1, 2: 1, 4 or 8 Hz. */
    public static void setDataRefreshRate(UltrasonicSettingsActivity a, int position) {
        // Position 0 sends 0x1 and 2 sends 0x8; 1 and any other position send 0x4.
        byte rate = position == 0 ? (byte) 0x1 : position == 2 ? (byte) 0x8 : (byte) 0x4;
        // The position is saved only when the write is accepted, so a change made while
        // disconnected is not stored.
        if (a.write("0000a002-0000-1000-8000-00805f9b34fb", new byte[]{rate})) {
            a.prefsEditor.putInt("dataRefreshRatePos", position).commit();
        }
    }

    public static void setCompassEnabled(UltrasonicSettingsActivity a, boolean enable) {
        // Sends 1 for on and 0 for off, saving the choice only on an accepted write.
        if (a.write("0000a003-0000-1000-8000-00805f9b34fb", new byte[]{(byte) (enable ? 1 : 0)})) {
            a.prefsEditor.putBoolean("enableCompass", enable).commit();
        }
    }

    /** Offset position: the offset sent is position - 19 degrees, wrapped into 0..359. */
    public static void setWindAngleOffset(UltrasonicSettingsActivity a, int position) {
        // Position 0 gives -19, sent as 341; position 19 gives 0; position 30 gives 11.
        int offset = position - 19;
        if (a.write("0000a007-0000-1000-8000-00805f9b34fb", UltrasonicManager.intToBytes(offset < 0 ? offset + 360 : offset))) {
            a.prefsEditor.putInt("apparentWindAngleOffsetPos", position).commit();
        }
    }

    private boolean write(String characteristicUuid, byte[] value) {
        // Fails without a bound service or while disconnected, so callers skip saving their
        // preference.
        if (bluetoothLeService == null || !connected) return false;
        // Searches the services the bound service currently reports, inside SERVICE only.
        BluetoothGattCharacteristic c = find(bluetoothLeService.getSupportedGattServices(), SERVICE, characteristicUuid);
        if (c == null) return false;
        c.setValue(value);
        // The result is whatever writeCharacteristic reports, and it decides whether the caller
        // saves its preference.
        return bluetoothLeService.writeCharacteristic(c);
    }

    /**
     * Returns the first match; UUIDs are compared by their toString() form, so the arguments must
     * use the same lowercase full format as the constants.
     */
    private static BluetoothGattCharacteristic find(List<BluetoothGattService> services, String serviceUuid, String characteristicUuid) {
        if (services == null) return null;
        for (BluetoothGattService s : services) {
            if (!s.getUuid().toString().equals(serviceUuid)) continue;
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                if (c.getUuid().toString().equals(characteristicUuid)) return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- accessors for the listeners

    public static String getTag() { return TAG; }
    public static Handler getHandler(UltrasonicSettingsActivity a) { return a.handler; }
    public static SharedPreferences getPreferences(UltrasonicSettingsActivity a) { return a.preferences; }
    public static BluetoothAdapter getBluetoothAdapter(UltrasonicSettingsActivity a) { return a.bluetoothAdapter; }
    public static BluetoothAdapter.LeScanCallback getLeScanCallback(UltrasonicSettingsActivity a) { return a.leScanCallback; }
    public static ServiceConnection getServiceConnection(UltrasonicSettingsActivity a) { return a.serviceConnection; }
    public static BluetoothLeService getBluetoothLeService(UltrasonicSettingsActivity a) { return a.bluetoothLeService; }
    public static void setBluetoothLeService(UltrasonicSettingsActivity a, BluetoothLeService s) { a.bluetoothLeService = s; }
    public static String getDeviceAddress(UltrasonicSettingsActivity a) { return a.deviceAddress; }
    /**
     * Changes only the field; the mDeviceAddress preference is not written here.
     */
    public static void setDeviceAddress(UltrasonicSettingsActivity a, String address) { a.deviceAddress = address; }
    public static List<BluetoothDevice> getDevices(UltrasonicSettingsActivity a) { return a.devices; }
    public static BluetoothGattCharacteristic getNotifyCharacteristic(UltrasonicSettingsActivity a) { return a.notifyCharacteristic; }
    public static boolean isConnected(UltrasonicSettingsActivity a) { return a.connected; }
    public static void setConnected(UltrasonicSettingsActivity a, boolean c) { a.connected = c; }
    /**
     * Reads the preference on every call rather than a cached field.
     */
    public static boolean isAutoReconnect(UltrasonicSettingsActivity a) { return a.preferences.getBoolean("autoReconnect", false); }
    public static void setScanning(UltrasonicSettingsActivity a, boolean s) { a.scanning = s; }
    public static void setServiceBound(UltrasonicSettingsActivity a, boolean b) { a.serviceBound = b; }
    public static Spinner getDeviceSpinner(UltrasonicSettingsActivity a) { return a.deviceSpinner; }
    public static Spinner getRefreshRateSpinner(UltrasonicSettingsActivity a) { return a.refreshRateSpinner; }
    public static TextView getStatusView(UltrasonicSettingsActivity a) { return a.statusView; }
    public static TextView getReconnectingView(UltrasonicSettingsActivity a) { return a.reconnectingView; }
    public static TextView getSelectionLabel(UltrasonicSettingsActivity a) { return a.selectionLabel; }
    public static Button getScanButton(UltrasonicSettingsActivity a) { return a.scanButton; }
    public static Button getSelectionButton(UltrasonicSettingsActivity a) { return a.selectionButton; }
    public static Button getConnectButton(UltrasonicSettingsActivity a) { return a.connectButton; }
    public static double getWindSpeed(UltrasonicSettingsActivity a) { return a.windSpeed; }
    public static void setWindSpeed(UltrasonicSettingsActivity a, double v) { a.windSpeed = v; }
    public static int getWindAngle(UltrasonicSettingsActivity a) { return a.windAngle; }
    public static void setWindAngle(UltrasonicSettingsActivity a, int v) { a.windAngle = v; }
    public static int getHeading(UltrasonicSettingsActivity a) { return a.heading; }
    public static void setHeading(UltrasonicSettingsActivity a, int v) { a.heading = v; }
    public static int getTemperature(UltrasonicSettingsActivity a) { return a.temperature; }
    public static void setTemperature(UltrasonicSettingsActivity a, int v) { a.temperature = v; }
    public static int getBatteryLevel(UltrasonicSettingsActivity a) { return a.batteryLevel; }
    public static void setBatteryLevel(UltrasonicSettingsActivity a, int v) { a.batteryLevel = v; }
    public static TextView getWindSpeedView(UltrasonicSettingsActivity a) { return a.windSpeedView; }
    public static TextView getWindAngleView(UltrasonicSettingsActivity a) { return a.windAngleView; }
    public static TextView getHeadingView(UltrasonicSettingsActivity a) { return a.headingView; }
    public static TextView getTemperatureView(UltrasonicSettingsActivity a) { return a.temperatureView; }
    public static TextView getBatteryView(UltrasonicSettingsActivity a) { return a.batteryView; }
}
