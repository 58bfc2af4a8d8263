package unnamed;

import android.preference.Preference;

import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$NoGoZonePreferenceFragment;

public class NoGoZoneChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity$NoGoZonePreferenceFragment fragment;

    public NoGoZoneChangeListener(SettingsActivity$NoGoZonePreferenceFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SettingsActivity$NoGoZonePreferenceFragment.refreshSummary(fragment);
        // Request that the no-go zones be reloaded
        SettingsActivity.getEditor().putBoolean("request_to_load_nogo_zones", true);
        SettingsActivity.getEditor().commit();
        // Returning false means the framework does not store newValue. Only the reload flag
        // written above is saved.
        return false;
    }
}
