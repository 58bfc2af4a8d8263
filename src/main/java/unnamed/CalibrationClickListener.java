/*
 * Opens CalibrationActivity when the settings preference this listener is attached to is clicked.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.valtarel.calibration.CalibrationActivity;
import com.valtarel.nmea.NMEASettingsActivity;

public class CalibrationClickListener implements Preference.OnPreferenceClickListener {
    final NMEASettingsActivity activity;

    public CalibrationClickListener(NMEASettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, CalibrationActivity.class);
        activity.startActivity(intent);
        // Returning true reports the click as handled, so the preference does no further
        // processing of its own.
        return true;
    }

}
