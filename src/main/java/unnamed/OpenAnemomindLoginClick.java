/*
 * Preference click handler that starts AnemomindLoginActivity from the fragment, with no extras
 * and no result expected, and reports the click as handled.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.valtarel.anemomind.AnemomindLoginActivity;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$GpsNmeaAisPreferenceFragment;

public class OpenAnemomindLoginClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$GpsNmeaAisPreferenceFragment fragment;

    public OpenAnemomindLoginClick(SettingsActivity$GpsNmeaAisPreferenceFragment fragment){
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        // The fragment's activity is the Intent's context, so the fragment must be attached when
        // the preference is clicked.
        Intent intent = new Intent(fragment.getActivity(), AnemomindLoginActivity.class);
        fragment.startActivity(intent);
        return true;
    }
}
