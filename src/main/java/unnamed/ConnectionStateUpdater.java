package unnamed;

import com.valtarel.nmea.UltrasonicSettingsActivity;

/**
 * Updates the status text and connect button for one state; the flag is fixed at construction, so
 * each change needs a new instance.
 */
public class ConnectionStateUpdater implements Runnable {
    final UltrasonicSettingsActivity activity;
    final boolean connected;

    public ConnectionStateUpdater(UltrasonicSettingsActivity ultrasonicSettingsActivity, boolean bound) {
        activity = ultrasonicSettingsActivity;
        connected = bound;
    }

    @Override
    public void run() {
        if (connected) {
            UltrasonicSettingsActivity.getStatusView(activity).setText(activity.getString(2131689971));
            UltrasonicSettingsActivity.getConnectButton(activity).setEnabled(false);

        } else {
            UltrasonicSettingsActivity.getStatusView(activity).setText(activity.getString(2131690085));
            UltrasonicSettingsActivity.getConnectButton(activity).setText(activity.getString(2131689970));
            UltrasonicSettingsActivity.getConnectButton(activity).setEnabled(true);
        }
    }
}
