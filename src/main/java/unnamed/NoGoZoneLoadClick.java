/*
 * Preference click handler that sets the request_to_load_nogo_zones flag in the shared settings
 * and commits it. The reload itself is left to whatever code reads that flag, and the click is
 * reported as handled.
 */
package unnamed;

import android.preference.Preference;

import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$NoGoZonePreferenceFragment;

public class NoGoZoneLoadClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$NoGoZonePreferenceFragment fragment;

    public NoGoZoneLoadClick(SettingsActivity$NoGoZonePreferenceFragment fragment){
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        SettingsActivity.getEditor().putBoolean("request_to_load_nogo_zones", true);
        SettingsActivity.getEditor().commit();
        return true;
    }
}
