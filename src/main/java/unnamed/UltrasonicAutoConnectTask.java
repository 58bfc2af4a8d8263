/*
 * Runnable that asks the bound BLE service to connect to the manager's device address and logs
 * whether connect accepted the request.
 */
package unnamed;

import android.util.Log;

import com.valtarel.nmea.UltrasonicManager;

public class UltrasonicAutoConnectTask implements Runnable {
    final UltrasonicManager manager;

    public UltrasonicAutoConnectTask(UltrasonicManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // If no service is bound yet, the run does nothing and schedules no retry.
        if (UltrasonicManager.getBluetoothLeService(manager) != null) {
            boolean result = UltrasonicManager.getBluetoothLeService(manager).connect(UltrasonicManager.getDeviceAddress(manager));
            Log.d(UltrasonicManager.getLogTag(), "Auto-connecting to  device " + UltrasonicManager.getDeviceAddress(manager) + " : " + result);
        }
    }
}
