/*
 * Opens UltrasonicSettingsActivity when the settings preference this listener is attached to is
 * clicked.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.valtarel.nmea.NMEASettingsActivity;
import com.valtarel.nmea.UltrasonicSettingsActivity;

public class UltrasonicSettingsClickListener implements Preference.OnPreferenceClickListener {
    final NMEASettingsActivity activity;

    public UltrasonicSettingsClickListener(NMEASettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, UltrasonicSettingsActivity.class);
        activity.startActivity(intent);
        // Returning true reports the click as handled, so the preference does no further
        // processing of its own.
        return true;
    }

}
