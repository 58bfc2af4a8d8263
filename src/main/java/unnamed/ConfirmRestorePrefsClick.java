/*
 * Preference click handler that asks for confirmation before settings are restored from a backup
 * file. Yes runs RestorePrefsListener, which loads the file from the Downloads folder and then
 * ends the process, or shows a toast if the file is missing. No only closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;

import com.valtarel.paid.R;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$GeneralPreferenceFragment;

public class ConfirmRestorePrefsClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$GeneralPreferenceFragment fragment;

    public ConfirmRestorePrefsClick(SettingsActivity$GeneralPreferenceFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(fragment.getString(R.string.title_restore_prefs))
                .setMessage(fragment.getString(R.string.message_restore_prefs))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new RestorePrefsListener(this))
                .setNegativeButton(android.R.string.no, null).show();
        // Returning true marks the click as handled.
        return true;
    }

}
