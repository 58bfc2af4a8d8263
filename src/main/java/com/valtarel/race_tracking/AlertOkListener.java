/*
 * Ok button handler for the missing-polar alert in the boat editor; it does nothing, so the dialog
 * just closes.
 */
package com.valtarel.race_tracking;

import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener {
    final EditRaceBoatActivity activity;

    AlertOkListener(EditRaceBoatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // just close
    }
}
