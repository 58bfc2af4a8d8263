/*
 * Ok button handler for the duplicate-id alert from Save; it does nothing, so the editor stays
 * open for another id.
 */
package com.valtarel.race_tracking;

import android.content.DialogInterface;

class DuplicateIdOkListener implements DialogInterface.OnClickListener {
    final SaveBoatClickListener parent;

    DuplicateIdOkListener(SaveBoatClickListener parent) {this.parent = parent;}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // just close
    }
}
