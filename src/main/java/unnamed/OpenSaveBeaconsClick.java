/*
 * Preference click handler in the marks settings that starts SaveBeaconsCSVActivity with no extras
 * and reports the click as handled.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.valtarel.beacon.SaveBeaconsCSVActivity;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$MarksPreferenceFragment;

public class OpenSaveBeaconsClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$MarksPreferenceFragment fragment;

    public OpenSaveBeaconsClick(SettingsActivity$MarksPreferenceFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Start SaveBeaconsCSVActivity
        Intent intent = new Intent(fragment.getActivity(), SaveBeaconsCSVActivity.class);
        // The activity is started without a request code, so these settings get nothing back when
        // the beacon export screen closes.
        fragment.startActivity(intent);
        return true;
    }
}
