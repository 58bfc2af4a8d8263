/*
 * Bind callback for the BLE service. On connect it stores the service on the manager, initializes
 * it and connects to the manager's device address. On disconnect it clears the stored service,
 * which makes UltrasonicAutoConnectTask skip connecting.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.valtarel.nmea.BluetoothLeService;
import com.valtarel.nmea.UltrasonicManager;

public class UltrasonicServiceConnection implements ServiceConnection {
    final UltrasonicManager manager;

    public UltrasonicServiceConnection(UltrasonicManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a BluetoothLeService.LocalBinder, which means an in-process bind; any
        // other binder makes this cast throw.
        UltrasonicManager.setBluetoothLeService(manager, ((BluetoothLeService.LocalBinder) service).getService());
        if (!UltrasonicManager.getBluetoothLeService(manager).initialize()) {
            Log.e(UltrasonicManager.getLogTag(), "Unable to initialize Bluetooth");
            // When initialize fails, the service stays stored on the manager but no connection is
            // attempted.
            return;
        }
        // Automatically connects to the device upon successful start-up initialization.
        UltrasonicManager.getBluetoothLeService(manager).connect(UltrasonicManager.getDeviceAddress(manager));
        Log.d(UltrasonicManager.getLogTag(), "Connecting to Ultrasonic");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        UltrasonicManager.setBluetoothLeService(manager, null);
    }
}
