/*
 * Preference click handler that opens the current atlas chooser centred on the position held by
 * SettingsActivity. It passes centerLat and centerLon as extras and starts the chooser for a
 * result with request code 124, so the reply comes back to the fragment under that code.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.valtarel.current_atlas.CurrentAtlasChooserActivity;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$TidesCurrentsPreferenceFragment;

public class OpenCurrentAtlasChooserClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$TidesCurrentsPreferenceFragment fragment;

    public OpenCurrentAtlasChooserClick(SettingsActivity$TidesCurrentsPreferenceFragment fragment){
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        // Start CurrentAtlasChooserActivity
        Intent intent = new Intent(fragment.getActivity(), CurrentAtlasChooserActivity.class);
        intent.putExtra("centerLat", SettingsActivity.getCenterLat());
        intent.putExtra("centerLon", SettingsActivity.getCenterLon());
        // The other choosers here use 126 and 127; keeping the codes distinct lets a shared result
        // handler tell the replies apart.
        fragment.startActivityForResult(intent, 124);
        return true;
    }
}
