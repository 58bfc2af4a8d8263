/*
 * OK-button handler for the AIS settings notice; it does nothing, so a tap only closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpDialogListener4 implements DialogInterface.OnClickListener {
    final OpenAisSettingsClick owner;

    NoOpDialogListener4(OpenAisSettingsClick click){
        owner = click;
    }

    public void onClick(DialogInterface dialog, int id){
    // No Op
    }
}
