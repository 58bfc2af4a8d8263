/*
 * Preference click handler that opens the NMEA settings screen, unless the app is in input mode 0
 * with external input disabled. In that case it shows an information dialog instead, and the
 * dialog's OK button, NoOpDialogListener3, does nothing. The click is reported as handled in both
 * cases.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import com.valtarel.nmea.NMEASettingsActivity;
import com.valtarel.paid.R;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$GpsNmeaAisPreferenceFragment;

public class OpenNmeaSettingsClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity$GpsNmeaAisPreferenceFragment fragment;

    public OpenNmeaSettingsClick(SettingsActivity$GpsNmeaAisPreferenceFragment fragment){
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        // Both conditions must hold to block the screen; any other input mode, or enabled external
        // input, opens NMEASettingsActivity.
        if(SettingsActivity.getInputMode() == 0 && !SettingsActivity.isExternalInputEnabled()){
            AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
            // The title string is resolved through SettingsActivity's context, while the message
            // and button use resource IDs directly.
            dialog.setTitle(SettingsActivity.getContext().getString(R.string.nmea_settings_dialog_title))
                    .setMessage(R.string.nmea_settings_dialog_message)
                    .setPositiveButton(R.string.nmea_settings_dialog_ok, new NoOpDialogListener3(this));
            dialog.show();
        }
        else{
            // Start NMEASettingsActivity
            Intent intent = new Intent(fragment.getActivity(), NMEASettingsActivity.class);
            fragment.startActivity(intent);
        }
        return true;
    }
}
