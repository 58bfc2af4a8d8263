/*
 * Preference click handler that passes its fragment to the static refreshRaceSettings of the race
 * tracking fragment and reports the click as handled.
 */
package unnamed;

import android.preference.Preference;

import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$RaceTrackingPreferenceFragment;

public class RaceTrackingLoadClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$RaceTrackingPreferenceFragment fragment;

    public RaceTrackingLoadClick(SettingsActivity$RaceTrackingPreferenceFragment fragment){
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        // The helper is static and takes the fragment as an argument, which is why this listener
        // keeps a reference to it.
        SettingsActivity$RaceTrackingPreferenceFragment.refreshRaceSettings(fragment);
        return true;
    }
}
