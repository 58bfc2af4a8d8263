/*
 * Manages a Bluetooth LE link to an ultrasonic instrument whose address is stored in shared
 * preferences. The constructor binds BluetoothLeService when the stored address is valid,
 * schedules an auto-connect task, and registers a receiver for four GATT broadcast actions. The
 * service connection, the receiver and the delayed tasks live in other classes and reach this
 * object's private state through the static accessors. Once a service is set and the ready flag is
 * raised, each apply method writes one setting to a characteristic of the 180d service through
 * sendToCharacteristic. It stores the chosen position in preferences only when the write succeeds.
 * doUnbindService and doCloseService tear the link down.
 */
package com.valtarel.nmea;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.UltrasonicAutoConnectTask;
import unnamed.UltrasonicBroadcastReceiver;
import unnamed.UltrasonicServiceConnection;
import unnamed.NotificationEnabler;

public class UltrasonicManager {
	
	private final static String LOG_TAG = UltrasonicManager.class.getSimpleName();
	
	/**
	 * Keys for the name and UUID maps that collectServices builds for each service and
	 * characteristic; those maps stay local to that method.
	 */
	private final String NAME_KEY = "NAME";
    private final String UUID_KEY = "UUID";
    
    /**
     * lastIndex, pendingIndex, lastRate, angleIndex and currentValue are read and written only
     * through the static accessors below; no other code in this class uses them.
     */
    private int lastIndex;
    private int pendingIndex;
    private int lastRate;
    
    private int angleIndex;
    
    private Context context;
    
    private String deviceAddress;
    
    /**
     * Created by the constructor with the no-argument Handler, so the constructing thread needs a
     * Looper; the auto-connect and notification tasks run on that thread after their delays.
     */
    private Handler handler;
    
    private BluetoothLeService bluetoothLeService;
    
    /**
     * Set by subscribeCharacteristic to the characteristic it subscribed; other classes read it
     * through getNotifyCharacteristic.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    
    /**
     * True only between bindService in the constructor and doUnbindService, so unbindService is
     * not called for a connection that was never bound.
     */
    private boolean serviceBound = false;
    
    private boolean receiverRegistered = false;
    
    /**
     * Rebuilt by collectServices with one inner list per GATT service, in the order the services
     * were given, each holding that service's characteristics.
     */
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristicLists =
            new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    
    /**
     * Gate for sendToCharacteristic: while false, every write returns false without reaching the
     * device, so no apply method stores a preference. Changed only through setReady.
     */
    private boolean ready = false;
    
    private SharedPreferences preferences;
    /**
     * A single editor shared by every apply method; each put is followed by a synchronous commit.
     */
    private SharedPreferences.Editor preferencesEditor;
    
    private double currentValue;
	
    /* Accessors used by the connection, receiver and task classes. */

    public static double setCurrentValue(UltrasonicManager manager, double value) {
        // Each setter stores the value and returns it, so a caller can use the assignment as an
        // expression.
        manager.currentValue = value;
        return value;
    }

    public static BluetoothLeService getBluetoothLeService(UltrasonicManager manager) {
        return manager.bluetoothLeService;
    }

    public static BluetoothLeService setBluetoothLeService(UltrasonicManager manager, BluetoothLeService service) {
        manager.bluetoothLeService = service;
        return service;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    public static void setDataRefreshRate(UltrasonicManager manager, int rate) {
        // This helper and the other forwarding helpers call the private apply methods. Those
        // methods return early while no service is set and only write when ready is true.
        manager.applyDataRefreshRate(rate);
    }

    public static void collectGattServices(UltrasonicManager manager, List<BluetoothGattService> services) {
        manager.collectServices(services);
    }

    public static void subscribeToCharacteristic(UltrasonicManager manager, List<BluetoothGattService> services,
            String serviceUUID, String characteristicUUID) {
        manager.subscribeCharacteristic(services, serviceUUID, characteristicUUID);
    }

    public static boolean setReady(UltrasonicManager manager, boolean ready) {
        // This flag decides whether sendToCharacteristic writes anything at all.
        manager.ready = ready;
        return ready;
    }

    public static String getDeviceAddress(UltrasonicManager manager) {
        return manager.deviceAddress;
    }

    public static void setWindDirectionOffset(UltrasonicManager manager, int seat) {
        manager.applyWindDirectionOffset(seat);
    }

    public static void setCompassEnabled(UltrasonicManager manager, boolean enable) {
        manager.applyCompassEnabled(enable);
    }

    public static int setLastIndex(UltrasonicManager manager, int value) {
        manager.lastIndex = value;
        return value;
    }

    public static SharedPreferences getPreferences(UltrasonicManager manager) {
        return manager.preferences;
    }

    public static int setAngleIndex(UltrasonicManager manager, int value) {
        manager.angleIndex = value;
        return value;
    }

    public static Handler getHandler(UltrasonicManager manager) {
        return manager.handler;
    }

    public static int setLastRate(UltrasonicManager manager, int value) {
        manager.lastRate = value;
        return value;
    }

    public static boolean isGattConnected(UltrasonicManager manager) {
        // Reads a field that this class initialises to false and never changes itself.
        return manager.isGattConnected;
    }

    public static double getCurrentValue(UltrasonicManager manager) {
        return manager.currentValue;
    }

    public static int setPendingIndex(UltrasonicManager manager, int value) {
        manager.pendingIndex = value;
        return value;
    }

    public static int getLastIndex(UltrasonicManager manager) {
        return manager.lastIndex;
    }

    public static int getLastRate(UltrasonicManager manager) {
        return manager.lastRate;
    }

    public static int getPendingIndex(UltrasonicManager manager) {
        return manager.pendingIndex;
    }

    public static int getAngleIndex(UltrasonicManager manager) {
        return manager.angleIndex;
    }

    public static BluetoothGattCharacteristic getNotifyCharacteristic(UltrasonicManager manager) {
        return manager.notifyCharacteristic;
    }
	
	public UltrasonicManager() {
        
        // Instance field initialisers, including serviceConnection and gattUpdateReceiver declared
        // further down, have already run at this point, so both are non-null when they are bound
        // and registered below.
        context = SailGribApp.getAppContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();
        // An empty string stands for no configured device; checkBluetoothAddress rejects it, so
        // the constructor then only logs and registers the receiver.
        deviceAddress = preferences.getString("mDeviceAddress","");
		handler = new Handler();
		boolean result;
		if (bluetoothLeService != null) {
			result = bluetoothLeService.connect(deviceAddress);
            Log.d(LOG_TAG, "Connect request result=" + result);
        }
		else if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
	        if (bluetoothLeService == null) {
		        Intent gattServiceIntent = new Intent(context, BluetoothLeService.class);
		        // BIND_AUTO_CREATE starts the service if needed. The service object arrives
		        // asynchronously through serviceConnection, and the auto-connect task is posted
		        // 600 ms later on handler.
		        context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		        serviceBound = true;
		        handler.postDelayed(new UltrasonicAutoConnectTask(this), 600);
	        }
		}
		else {
			Log.d(LOG_TAG,"Settup the Ultrasonic Device");
		}
        // Registered on every path, whether or not the stored address is valid.
        context.registerReceiver(gattUpdateReceiver, createGattIntentFilter());
        receiverRegistered = true;

        if (bluetoothLeService != null) {
            result = bluetoothLeService.connect(deviceAddress);
            Log.d(LOG_TAG, "Connect request result=" + result);
        }
		
	}
	
    /**
     * Enables or disables the compass on the connected ultrasonic instrument.
     * @param enable <code>true</code> to enable the compass; <code>false</code>
     *  to disable it.
     */
    private void applyCompassEnabled(boolean enable) {
        // Returns silently until a service is set. Otherwise it writes one byte, 1 to enable or 0
        // to disable, to characteristic a003 of service 180d.
        if (bluetoothLeService == null) return;
        if (enable) {
            byte[] value = { 0x1 };
            boolean written = sendToCharacteristic(bluetoothLeService
                    .getSupportedGattServices(), "0000180d-0000-1000-8000-00805f9b34fb", 
                    "0000a003-0000-1000-8000-00805f9b34fb",
                    value);
            // On success the preference records the requested state; on failure it records the
            // opposite, so a failed enable stores false.
            if (written) {
            	preferencesEditor.putBoolean("enableCompass", true);
                preferencesEditor.commit();
                Log.d(LOG_TAG, "Compass enabled");
            }
            else {
            	preferencesEditor.putBoolean("enableCompass", false);
            	preferencesEditor.commit();
                Log.d(LOG_TAG, "Could not enable compass");
            }
        }
        else {
            byte[] value = { 0x0 };
            boolean written = sendToCharacteristic(bluetoothLeService
                    .getSupportedGattServices(), "0000180d-0000-1000-8000-00805f9b34fb", 
                    "0000a003-0000-1000-8000-00805f9b34fb",
                    value);
            if (written) {
            	preferencesEditor.putBoolean("enableCompass", false);
            	preferencesEditor.commit();
                Log.d(LOG_TAG, "Compass disabled");
            }
            else {
            	preferencesEditor.putBoolean("enableCompass", true);
            	preferencesEditor.commit();
                Log.d(LOG_TAG, "Could not disable compass");
            }
        }
    }
	
	
	private boolean isGattConnected = false;
    /*
	 * Code to manage Service lifecycle.
	 */
    private final ServiceConnection serviceConnection = new UltrasonicServiceConnection(this);
    
	/**
	 * Creates an intent filter with the actions needed to receive gatt updates.
	 * 
	 * @return intent filter that can be used for broadcasts
	 */
	private static IntentFilter createGattIntentFilter() {
		// Only these four actions reach gattUpdateReceiver; a broadcast with any other action name
		// is not delivered to it.
		final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
	}
	
	/**
	 * Broadcast listener to receive updates from the GATT service.
	 */
	private final BroadcastReceiver gattUpdateReceiver = new UltrasonicBroadcastReceiver(this);
	
	private void collectServices(List<BluetoothGattService> services) {
        // With a null list, characteristicLists keeps whatever the previous call built.
        if (services == null) {
            return;
        }
        String unknownServiceString = context.getResources().getString(
                R.string.ultrasonic_unknown_service);
        String unknownCharaString = context.getResources()
                .getString(R.string.ultrasonic_unknown_characteristic);
        ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
        ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData 
                = new ArrayList<ArrayList<HashMap<String, String>>>();
        // Replaced with a fresh list on each call, so characteristics from an earlier discovery do
        // not remain.
        characteristicLists
                = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
        // Loops through available GATT Services.
        for (BluetoothGattService gattService : services) {
            HashMap<String, String> currentServiceData = new HashMap<String, String>();
            String uuid = gattService.getUuid().toString();
            currentServiceData.put(
                    NAME_KEY, UltrasonicGattAttributes.lookup(uuid, unknownServiceString));
            currentServiceData.put(UUID_KEY, uuid);
            gattServiceData.add(currentServiceData);
            ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
            Log.d(LOG_TAG, "Bluetooth Gatt Service: " + uuid + " " + UltrasonicGattAttributes.lookup(uuid, unknownServiceString));
            // Loops through available Characteristics.
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                charas.add(gattCharacteristic);
                HashMap<String, String> currentCharaData = new HashMap<String, String>();
                uuid = gattCharacteristic.getUuid().toString();
                currentCharaData.put(NAME_KEY, UltrasonicGattAttributes.lookup(uuid, unknownCharaString));
                currentCharaData.put(UUID_KEY, uuid);
                gattCharacteristicGroupData.add(currentCharaData);
                Log.d(LOG_TAG, "Bluetooth Gatt Characteristic: " + uuid + " " + UltrasonicGattAttributes.lookup(uuid, unknownCharaString));
            }
            // Added once for each service, even one with no characteristics, so index n of
            // characteristicLists matches the nth service of the given list.
            characteristicLists.add(charas);
            gattCharacteristicData.add(gattCharacteristicGroupData);
        }
    }
	
	/**
     * Enables the notify characteristic for the specified service
     * and characteristic UUIDs.
     * @param serviceUUID
     * @param characteristicUUID
     */
    private void subscribeCharacteristic(List<BluetoothGattService> services,
            String serviceUUID, String characteristicUUID) {
        if (services == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = null;
        // The inner break leaves only the characteristic loop while the service loop goes on. If
        // two services share the UUID, the match in the later one wins.
        for (BluetoothGattService gattService : services) {
            if (gattService.getUuid().toString().equals(serviceUUID)) {
                List<BluetoothGattCharacteristic> gattCharacteristics
                        = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic c : gattCharacteristics) {
                    if (c.getUuid().toString().equals(characteristicUUID)) {
                        characteristic = c;
                        break;
                    }
                }
            }
        }
        // When nothing matches, notifyCharacteristic keeps its previous value and nothing is
        // scheduled.
        if (characteristic != null) {
            final int charaProp = characteristic.getProperties();
            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                notifyCharacteristic = characteristic;
                // bluetoothLeService is used without a null check, so it must be set before this
                // runs. Notification is switched on here, and the NotificationEnabler task follows
                // 500 ms later on handler.
                bluetoothLeService.setCharacteristicNotification(characteristic, true);
                handler.postDelayed(new NotificationEnabler(this), 500);
            }
        }
    }
    
    /**
     * Writes the given value to the characteristic specified by the given
     * service UUID and characteristic UUID.
     * @param serviceUUID
     * @param characteristicUUID
     * @param value
     */
    private boolean sendToCharacteristic(List<BluetoothGattService> services,
            String serviceUUID, String characteristicUUID, byte[] value) {
        // Returns false in four cases: not ready, a null service list, no matching characteristic,
        // or a failed write. Callers treat false as the setting not being applied.
        if (!ready) {
            return false;
        }
        if (services == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = null;
        boolean found = false;
        // As in subscribeCharacteristic, a later service with the same UUID overrides an earlier
        // match. found is set only when a characteristic actually matched.
        for (BluetoothGattService gattService : services) {
            if (gattService.getUuid().toString().equals(serviceUUID)) {
                List<BluetoothGattCharacteristic> gattCharacteristics
                        = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic c : gattCharacteristics) {
                    if (c.getUuid().toString().equals(characteristicUUID)) {
                        characteristic = c;
                        found = true;
                        break;
                    }
                }
            }
        }
        if (found) {
            final int charaProp = characteristic.getProperties();
            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                Log.d(LOG_TAG, "Sending message: " + value);
                // The value is stored on the characteristic object first, and writeCharacteristic
                // then sends that stored value.
                characteristic.setValue(value);
                boolean success =
                        bluetoothLeService.writeCharacteristic(characteristic);
                if (success) {
                    Log.d(LOG_TAG, "Wrote: " + value);
                    return true;
                }
                else {
                    Log.e(LOG_TAG, "Failed to write data");
                }
            }
        }
        return false;
    }
    
    /**
     * Sets the measurement frequency: position 0 = 1 Hz, 1 = 4 Hz, 2 = 8 Hz,
     * anything else = 4 Hz.
     * @param rate
     */
    private void applyDataRefreshRate(int rate) {
    	if (bluetoothLeService == null) return;
        // Starts at 4 because the default branch does not assign it, so an unknown position logs 4
        // Hz.
        int dataRate = 0x4; // 4 Hz standard.
        byte[] value = { 0x1 };
        // Example: position 2 sends byte 0x08 to characteristic a002, while position 7 falls to
        // default and sends 0x04.
        switch(rate) {
            case 0: // 1 Hz
                dataRate = 0x1;
                value[0] = 0x1;
                break;
            case 1: // 4 Hz
                dataRate = 0x4;
                value[0] = 0x4;
                break;
            case 2: // 8 Hz
                dataRate = 0x8;
                value[0] = 0x8;
                break;
            default:
                value[0] = 0x4;
        }
        boolean written = sendToCharacteristic(bluetoothLeService
                .getSupportedGattServices(), "0000180d-0000-1000-8000-00805f9b34fb", 
                "0000a002-0000-1000-8000-00805f9b34fb",
                value);
        if (written) {
            // The position is saved as given, so an out-of-range position such as 7 is stored even
            // though 4 Hz was sent.
            preferencesEditor.putInt("dataRefreshRatePos", rate);
            preferencesEditor.commit();
            Log.d(LOG_TAG, "Data refresh rate set to " + dataRate + "Hz");
        }
    }
    
    /**
     * Sets the apparent wind angle offset; the position is shifted by 19
     * and wrapped into 0..359 before it is sent.
     * @param seat
     */
    private void applyWindDirectionOffset(int seat) {
    	
        if (bluetoothLeService == null) return;
        
        // Position 19 maps to offset 0. Example: seat 0 gives -19, which wraps to 341 and is sent
        // as bytes 0x55, 0x01; seat 25 gives 6, sent as 0x06, 0x00. The single +360 covers seats
        // down to -341, and seats above 378 are not reduced.
        int offset = seat - 19;
        byte[] value = intToBytes(offset < 0 ? offset + 360 : offset);
        
        boolean written = sendToCharacteristic(bluetoothLeService
                .getSupportedGattServices(), 
                "0000180d-0000-1000-8000-00805f9b34fb", 
                "0000a007-0000-1000-8000-00805f9b34fb",
                value);
        if (written) {
        	final String[] windDirDegrees = context.getResources().getStringArray(
                    R.array.wind_direction_offset_degrees);
            // seat must be a valid index into this array; the lookup happens only after the write
            // has succeeded.
            String degrees = windDirDegrees[seat];
            preferencesEditor.putInt("apparentWindAngleOffsetPos", seat);
            preferencesEditor.commit();
            Log.d(LOG_TAG, "Wind direction offset was set to " + degrees + "\u00B0");
        }
    }
	
	public static byte[] intToBytes(int i) {
        // Little-endian with a fixed length of two bytes: 341 becomes 0x55, 0x01, and 0 leaves
        // both bytes zero. Only 0..65535 fit. A larger value, or any negative one (the unsigned
        // shift needs four passes), runs past index 1 and throws ArrayIndexOutOfBoundsException.
        byte[] result = new byte[2];
        int index = 0;
        while (i != 0) {
            result[index++] = (byte) (i & 0xFF);
            i = i >>> 8;
        }
        return result;
    }
	
	public void doUnbindService() {
        // Removes the receiver and the binding but does not close the GATT link. doCloseService
        // closes the link and leaves the binding in place.
        unregisterGattReceiver();
        if (serviceBound) {
	        // Detach our existing connection.
	        context.unbindService(serviceConnection);
	        serviceBound = false;
        }
    }
	
	public void doCloseService() {
		unregisterGattReceiver();
		if (bluetoothLeService != null) {
			// This method does not clear bluetoothLeService, so the field still refers to the
			// closed service afterwards.
			bluetoothLeService.close();
			Log.d(LOG_TAG, "mBluetoothLeService closed");
		}
    }

	// Close and unbind both call this; the flag keeps the receiver from being unregistered twice.
	private void unregisterGattReceiver() {
		if (receiverRegistered) {
			context.unregisterReceiver(gattUpdateReceiver);
			receiverRegistered = false;
		}
	}
	
}
