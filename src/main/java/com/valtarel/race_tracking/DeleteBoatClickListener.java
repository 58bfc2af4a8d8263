/*
 * Asks for confirmation before deleting the edited boat; only the yes button, through
 * DeleteConfirmListener, deletes, while no has no listener and just closes the dialog.
 */
package com.valtarel.race_tracking;

import android.app.AlertDialog;
import android.view.View;

import com.valtarel.paid.R;

class DeleteBoatClickListener implements View.OnClickListener {
    final EditRaceBoatActivity activity;

    DeleteBoatClickListener(EditRaceBoatActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {

        AlertDialog.Builder myAlertDialogBuilder = new AlertDialog.Builder(activity);
        myAlertDialogBuilder.setTitle(activity.getString(R.string.confirm_delete));
        // $1 in the message resource is replaced with the name of the boat loaded in onResume.
        myAlertDialogBuilder.setMessage(activity.getString(R.string.confirm_delete_message).replace("$1", activity.raceBoat.getName()));

        myAlertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        myAlertDialogBuilder.setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this));
        myAlertDialogBuilder.setNegativeButton(android.R.string.no, null);

        myAlertDialogBuilder.show();

    }
}
