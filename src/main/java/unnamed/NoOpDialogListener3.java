/*
 * OK-button handler for the NMEA settings notice; it does nothing, so a tap only closes the
 * dialog.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpDialogListener3 implements DialogInterface.OnClickListener {
    final OpenNmeaSettingsClick owner;

    NoOpDialogListener3(OpenNmeaSettingsClick click){
        owner = click;
    }

    public void onClick(DialogInterface dialog, int id){
    // No Op
    }
}
