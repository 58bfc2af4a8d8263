/*
 * Preference click handler that asks for confirmation before app data is cleared. It shows an
 * alert dialog with a warning icon. The Yes button hands off to ClearAppDataListener, which does
 * the clearing. No has a null listener, so it only closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;

import com.valtarel.paid.R;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$GeneralPreferenceFragment;

public class ConfirmClearAppDataClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$GeneralPreferenceFragment fragment;

    public ConfirmClearAppDataClick(SettingsActivity$GeneralPreferenceFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(fragment.getString(R.string.title_clear_app_data))
                .setMessage(fragment.getString(R.string.message_clear_app_data))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new ClearAppDataListener(this))
                .setNegativeButton(android.R.string.no, null).show();
        // Returning true marks the click as handled by this listener.
        return true;
    }

}
