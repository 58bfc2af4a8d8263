/*
 * Handles the cancel button of the delete-beacons dialog by doing nothing, so the dialog just
 * closes.
 */
package unnamed;

import android.content.DialogInterface;

class CancelDeleteBeaconsListener implements DialogInterface.OnClickListener {
    final ConfirmDeleteBeaconsClick owner;

    CancelDeleteBeaconsListener(ConfirmDeleteBeaconsClick click){
        owner = click;
    }

    public void onClick(DialogInterface dialog, int id){
    // No Op
    }
}
