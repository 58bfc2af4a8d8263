/*
 * Stores the changed integer under the preference's own key, commits it, and refreshes the tides
 * settings fragment. Returning true lets the change take effect.
 */
package unnamed;

import android.preference.Preference;

import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$TidesCurrentsPreferenceFragment;

public class TidesTimeStepChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity$TidesCurrentsPreferenceFragment fragment;

    public TidesTimeStepChangeListener(SettingsActivity$TidesCurrentsPreferenceFragment fragment){
        this.fragment = fragment;
    }

    /**
     * The new value must arrive as an Integer; any other type throws ClassCastException before any
     * write.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value is stored first, so the refresh shows it.
        SettingsActivity.getEditor().putInt(preference.getKey(), (Integer) newValue);
        SettingsActivity.getEditor().commit();
        // Runs only after the commit, so the refreshed settings reflect the step just chosen.
        SettingsActivity$TidesCurrentsPreferenceFragment.refreshTidesSettings(fragment);
        return true;
    }
}
