/*
 * Runnable that turns on notifications for the activity's notify characteristic on its Bluetooth
 * LE service, which must already be bound when it runs.
 */
package unnamed;

import com.valtarel.nmea.UltrasonicSettingsActivity;

public class CharacteristicNotifier implements Runnable {
    final UltrasonicSettingsActivity activity;

    public CharacteristicNotifier(UltrasonicSettingsActivity ultrasonicSettingsActivity) {
        activity = ultrasonicSettingsActivity;
    }

    @Override
    public void run() {
        UltrasonicSettingsActivity.getBluetoothLeService(activity).setCharacteristicNotification(UltrasonicSettingsActivity.getNotifyCharacteristic(activity), true);

    }
}
