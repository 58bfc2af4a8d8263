/*
 * Preference click handler that passes its fragment to the static refreshTidesSettings of the
 * tides and currents fragment and reports the click as handled.
 */
package unnamed;

import android.preference.Preference;

import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$TidesCurrentsPreferenceFragment;

public class TidesCurrentsClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$TidesCurrentsPreferenceFragment fragment;

    public TidesCurrentsClick(SettingsActivity$TidesCurrentsPreferenceFragment fragment){
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        // The helper is static and takes the fragment as an argument, which is why this listener
        // keeps a reference to it.
        SettingsActivity$TidesCurrentsPreferenceFragment.refreshTidesSettings(fragment);
        return true;
    }
}
