/*
 * Preference click handler in the race tracking settings that starts ShowRaceRankingsActivity with
 * no extras and reports the click as handled.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$RaceTrackingPreferenceFragment;
import com.valtarel.race_tracking.ShowRaceRankingsActivity;

public class OpenShowRaceRankingsClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$RaceTrackingPreferenceFragment fragment;

    public OpenShowRaceRankingsClick(SettingsActivity$RaceTrackingPreferenceFragment fragment){
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        // The fragment's activity is the Intent's context, so the fragment must be attached; no
        // result is requested back.
        Intent intent = new Intent(fragment.getActivity(), ShowRaceRankingsActivity.class);
        fragment.startActivity(intent);
        return true;
    }
}
