/*
 * Preference click handler that opens the AIS settings screen, unless the app is in input mode 0
 * with external input disabled. In that case it shows an information dialog instead, and the
 * dialog's OK button, NoOpDialogListener4, does nothing. Either way the click counts as handled.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import com.valtarel.nmea.AISSettingsActivity;
import com.valtarel.paid.R;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$GpsNmeaAisPreferenceFragment;

public class OpenAisSettingsClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$GpsNmeaAisPreferenceFragment fragment;

    public OpenAisSettingsClick(SettingsActivity$GpsNmeaAisPreferenceFragment fragment){
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        // Both conditions must hold to block the screen; any other input mode, or enabled external
        // input, opens AISSettingsActivity.
        if(SettingsActivity.getInputMode() == 0 && !SettingsActivity.isExternalInputEnabled()){
            AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
            // The title string is resolved through SettingsActivity's context, while the message
            // and button take resource IDs directly.
            dialog.setTitle(
                    SettingsActivity.getContext().getString(
                            R.string.ais_settings_dialog_title))
                    .setMessage(R.string.ais_settings_dialog_message)
                    .setPositiveButton(R.string.ais_settings_dialog_ok, new NoOpDialogListener4(this));
            dialog.show();
        }
        else{
            // Start AISSettingsActivity
            Intent intent = new Intent(fragment.getActivity(), AISSettingsActivity.class);
            fragment.startActivity(intent);
        }
        return true;
    }
}
