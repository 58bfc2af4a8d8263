/*
 * Asks for confirmation before erasing stored track data. Clicking the preference shows a yes/no
 * alert, and only the yes button, through DeleteTracksConfirmListener, deletes the data. The no
 * button has no listener and simply closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;

import com.valtarel.paid.R;
import com.valtarel.paid.SetTrackActivity;

public class DeleteTracksClickListener implements Preference.OnPreferenceClickListener
{
    final SetTrackActivity activity;

    public DeleteTracksClickListener(final SetTrackActivity setTrackActivity)
    {
        this.activity = setTrackActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(SetTrackActivity.getActivity(this.activity)).setTitle(this.activity.getString(R.string.display_parameters_title_track_reset)).setMessage(this.activity.getString(R.string.display_parameters_message_track_reset)).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DeleteTracksConfirmListener(this)).setNegativeButton(android.R.string.no, null).show();
        // Returning true marks the click as handled by this listener.
        return true;
    }
}
