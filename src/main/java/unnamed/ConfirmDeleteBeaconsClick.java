/*
 * Preference click handler that asks for confirmation before beacons are deleted. The dialog's
 * positive button runs DeleteBeaconsListener, which calls deleteAll on the beacon database helper.
 * The cancel button runs CancelDeleteBeaconsListener, which does nothing. Both listeners receive
 * this object as their owner.
 */
package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;

import com.valtarel.paid.R;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$MarksPreferenceFragment;

public class ConfirmDeleteBeaconsClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$MarksPreferenceFragment fragment;

    public ConfirmDeleteBeaconsClick(SettingsActivity$MarksPreferenceFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(fragment.getString(R.string.title_confirm_delete_beacons))
                .setMessage(fragment.getString(R.string.message_confirm_delete_beacons))
                .setNegativeButton(
                        fragment.getString(R.string.cancel),
                        new CancelDeleteBeaconsListener(this))
                .setPositiveButton(fragment.getString(R.string.action_delete_beacon_yes),
                        new DeleteBeaconsListener(this)).show();
        // Returning true tells the preference framework the click was handled.
        return true;
    }

}
