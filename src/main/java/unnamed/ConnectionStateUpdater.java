/*
 * Runnable that shows a connection state on the settings screen. Connected shows the connected
 * status and disables the connect button; disconnected shows the disconnected status, restores the
 * button's label and enables it again.
 */
package unnamed;

import com.valtarel.nmea.UltrasonicSettingsActivity;
import com.valtarel.paid.R;

public class ConnectionStateUpdater implements Runnable {
    final UltrasonicSettingsActivity activity;
    final boolean connected;

    public ConnectionStateUpdater(UltrasonicSettingsActivity ultrasonicSettingsActivity, boolean bound) {
        activity = ultrasonicSettingsActivity;
        // The second constructor argument is stored as the connected flag and decides which branch
        // run takes.
        connected = bound;
    }

    @Override
    public void run() {
        if (connected) {
            UltrasonicSettingsActivity.getStatusView(activity).setText(activity.getString(R.string.connected));
            UltrasonicSettingsActivity.getConnectButton(activity).setEnabled(false);

        } else {
            UltrasonicSettingsActivity.getStatusView(activity).setText(activity.getString(R.string.disconnected));
            UltrasonicSettingsActivity.getConnectButton(activity).setText(activity.getString(R.string.connect));
            UltrasonicSettingsActivity.getConnectButton(activity).setEnabled(true);
        }
    }
}
