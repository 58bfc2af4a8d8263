/*
 * The UltrasonicManager counterpart of CharacteristicNotifier: it turns on notifications for the
 * manager's notify characteristic on its Bluetooth LE service.
 */
package unnamed;

import com.valtarel.nmea.UltrasonicManager;

public class NotificationEnabler implements Runnable {
    final UltrasonicManager manager;

    public NotificationEnabler(UltrasonicManager ultrasonicManager) {
        manager = ultrasonicManager;
    }

    @Override
    public void run() {
        UltrasonicManager.getBluetoothLeService(manager).setCharacteristicNotification(UltrasonicManager.getNotifyCharacteristic(manager), true);

    }
}
