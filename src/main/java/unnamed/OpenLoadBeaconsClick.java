/*
 * Preference click handler in the marks settings that starts LoadBeaconsActivity with no extras
 * and reports the click as handled.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.valtarel.beacon.LoadBeaconsActivity;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$MarksPreferenceFragment;

public class OpenLoadBeaconsClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$MarksPreferenceFragment fragment;

    public OpenLoadBeaconsClick(SettingsActivity$MarksPreferenceFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Start LoadBeaconsActivity
        Intent intent = new Intent(fragment.getActivity(), LoadBeaconsActivity.class);
        // The activity is started without a request code, so nothing is returned to these settings
        // when the beacon loader closes.
        fragment.startActivity(intent);
        return true;
    }
}
