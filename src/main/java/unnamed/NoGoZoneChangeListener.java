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
        // The new value is stored first, so the summary shows it.
        SettingsActivity.getEditor().putInt(preference.getKey(), (Integer) newValue);
        // Request that the no-go zones be reloaded
        SettingsActivity.getEditor().putBoolean("request_to_load_nogo_zones", true);
        SettingsActivity.getEditor().commit();
        SettingsActivity$NoGoZonePreferenceFragment.refreshSummary(fragment);
        // Returning true lets the preference keep newValue.
        return true;
    }
}
