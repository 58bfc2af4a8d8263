/*
 * Positive-button handler for the AIS-off warning dialog. Its onClick is empty, so a click runs no
 * code of its own.
 */
package unnamed;

import android.content.DialogInterface;

class AisDialogClickListener implements DialogInterface.OnClickListener {
    final AisToggleListener owner;

    AisDialogClickListener(AisToggleListener listener) {
        owner = listener;
    }

    public void onClick(DialogInterface dialog, int i) {
    }
}
