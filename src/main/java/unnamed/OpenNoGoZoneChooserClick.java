/*
 * Preference click handler that opens the no-go zone chooser centred on the position held by
 * SettingsActivity. It passes centerLat and centerLon as extras and starts the chooser for a
 * result with request code 126, so the reply returns to the fragment under that code.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.valtarel.paid.NoGoZoneChooserActivity;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$NoGoZonePreferenceFragment;

public class OpenNoGoZoneChooserClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$NoGoZonePreferenceFragment fragment;

    public OpenNoGoZoneChooserClick(SettingsActivity$NoGoZonePreferenceFragment fragment){
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        // Start NoGoZoneChooserActivity
        Intent intent = new Intent(fragment.getActivity(), NoGoZoneChooserActivity.class);
        intent.putExtra("centerLat", SettingsActivity.getCenterLat());
        intent.putExtra("centerLon", SettingsActivity.getCenterLon());
        // 126 differs from the codes the other choosers use, 124 and 127, so a shared result
        // handler can tell the replies apart.
        fragment.startActivityForResult(intent, 126);
        return true;
    }
}
