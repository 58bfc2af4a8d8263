/*
 * Preference click handler that opens the slow zone chooser centred on the position held by
 * SettingsActivity. It passes centerLat and centerLon as extras and starts the chooser for a
 * result with request code 127, so the reply returns to the fragment under that code.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$SlowZonePreferenceFragment;
import com.valtarel.slow_zone.SlowZoneChooserActivity;

public class OpenSlowZoneChooserClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$SlowZonePreferenceFragment fragment;

    public OpenSlowZoneChooserClick(SettingsActivity$SlowZonePreferenceFragment fragment){
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        // Start SlowZoneChooserActivity
        Intent intent = new Intent(fragment.getActivity(), SlowZoneChooserActivity.class);
        intent.putExtra("centerLat", SettingsActivity.getCenterLat());
        intent.putExtra("centerLon", SettingsActivity.getCenterLon());
        // 127 differs from the codes 124 and 126 used by the other choosers, so a shared result
        // handler can tell the replies apart.
        fragment.startActivityForResult(intent, 127);
        return true;
    }
}
