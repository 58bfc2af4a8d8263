/*
 * OK-button handler for the turn-heading dialog; it only cancels the dialog and changes no run
 * state.
 */
package unnamed;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final CalibrationRunClickListener parent;

    DialogCancelListener(CalibrationRunClickListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
