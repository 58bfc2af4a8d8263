/*
 * Click handler that starts a Bluetooth LE device scan by calling the activity's scanLeDevice with
 * true.
 */
package unnamed;

import android.view.View;

import com.valtarel.nmea.UltrasonicSettingsActivity;

public class ScanClickListener implements View.OnClickListener {
    final UltrasonicSettingsActivity activity;

    public ScanClickListener(UltrasonicSettingsActivity ultrasonicSettingsActivity) {
        activity = ultrasonicSettingsActivity;
    }

    @Override
    public void onClick(View view) {
        UltrasonicSettingsActivity.scanLeDevice(activity, true);

    }
}
