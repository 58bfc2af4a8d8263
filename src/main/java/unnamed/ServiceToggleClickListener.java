/*
 * Flips the nmea_service_started preference on each click and starts or stops the NMEA service to
 * match, clearing the debug history and message count when it starts.
 */
package unnamed;

import android.preference.Preference;

import com.valtarel.nmea.NMEASettingsActivity;

public class ServiceToggleClickListener implements Preference.OnPreferenceClickListener {
    final NMEASettingsActivity activity;

    public ServiceToggleClickListener(NMEASettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Toggle "nmea_service_started" boolean preference
        activity.prefsEditor.putBoolean("nmea_service_started",
                !activity.sharedPrefs.getBoolean("nmea_service_started", false));
        // The commit must come before the read below, because the SharedPreferences read sees the
        // edited value only after commit.
        activity.prefsEditor.commit();
        if (activity.sharedPrefs.getBoolean("nmea_service_started", false)) {
            NMEASettingsActivity.requestNmeaServiceStart(activity);

            // Logging
            NMEASettingsActivity.setLastSentence(activity, "");
            // Resetting the count and history makes the stats handler's rates start again from
            // zero; the start time used in those rates is not reset here.
            NMEASettingsActivity.setUpdateCount(activity, 0);
            NMEASettingsActivity.getDebugSentencesPref(activity).setSummary("Starting the NMEA service");
        } else {
            NMEASettingsActivity.requestNmeaServiceStop(activity);
        }
        return true;
    }

}
