/*
 * Opens the system Wi-Fi settings screen when the dialog button is clicked.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.valtarel.nmea.NMEASettingsActivity;

public class WifiSettingsClickListener implements DialogInterface.OnClickListener {
    final NMEASettingsActivity activity;

    public WifiSettingsClickListener(NMEASettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Request code 1 is the value the activity's onActivityResult receives when the user
        // returns from the settings screen.
        activity.startActivityForResult(
                new Intent(Settings.ACTION_WIFI_SETTINGS),
                1);
    }
}
