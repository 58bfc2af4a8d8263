/*
 * Preference click handler in the GPS, NMEA and AIS settings that starts SetTrackActivity with no
 * extras and reports the click as handled.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.valtarel.paid.SetTrackActivity;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$GpsNmeaAisPreferenceFragment;

public class OpenSetTrackClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$GpsNmeaAisPreferenceFragment fragment;

    public OpenSetTrackClick(SettingsActivity$GpsNmeaAisPreferenceFragment fragment){
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        // The fragment's activity is the Intent's context, so the fragment must be attached; no
        // result is requested.
        Intent intent = new Intent(fragment.getActivity(), SetTrackActivity.class);
        fragment.startActivity(intent);
        return true;
    }
}
