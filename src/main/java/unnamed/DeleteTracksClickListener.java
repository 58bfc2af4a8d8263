package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;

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
        // Nothing is deleted here. Deletion happens only from the positive button, and the
        // negative button just closes the dialog.
        new AlertDialog.Builder(SetTrackActivity.getActivity(this.activity)).setTitle(this.activity.getString(2131690182)).setMessage(this.activity.getString(2131690094)).setIcon(17301543).setPositiveButton(17039379, new DeleteTracksConfirmListener(this)).setNegativeButton(17039369, null).show();
        // Returning true marks the click as handled.
        return true;
    }
}
