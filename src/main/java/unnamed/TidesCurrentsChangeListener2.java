package unnamed;

import android.preference.Preference;

import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$TidesCurrentsPreferenceFragment;

public class TidesCurrentsChangeListener2 implements Preference.OnPreferenceChangeListener {
    final SettingsActivity$TidesCurrentsPreferenceFragment fragment;

    public TidesCurrentsChangeListener2(SettingsActivity$TidesCurrentsPreferenceFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SettingsActivity$TidesCurrentsPreferenceFragment.refreshTidesSettings(fragment);
        // Returning false means the framework stores nothing. The refresh above ran while the old
        // value was still saved.
        return false;
    }
}
