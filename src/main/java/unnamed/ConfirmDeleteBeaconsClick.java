package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;

import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$MarksPreferenceFragment;

public class ConfirmDeleteBeaconsClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$MarksPreferenceFragment fragment;

    public ConfirmDeleteBeaconsClick(SettingsActivity$MarksPreferenceFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Deletion runs only from the positive button. The negative button does nothing, and
        // dismissing the dialog deletes nothing.
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(fragment.getString(2131689782))
                .setMessage(fragment.getString(2131689781))
                .setNegativeButton(
                        fragment.getString(2131689778),
                        new CancelDeleteBeaconsListener(this))
                .setPositiveButton(fragment.getString(2131689779),
                        new DeleteBeaconsListener(this)).show();
        return true;
    }

}
