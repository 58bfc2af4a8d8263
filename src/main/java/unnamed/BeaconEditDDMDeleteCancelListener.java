/*
 * Negative-button handler of the delete confirmation dialog: it deletes nothing and finishes the
 * activity held by its host listener.
 */
package unnamed;

import android.content.DialogInterface;

class BeaconEditDDMDeleteCancelListener implements DialogInterface.OnClickListener {
    private final BeaconEditDDDeleteClickListener host;

    BeaconEditDDMDeleteCancelListener(BeaconEditDDDeleteClickListener host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.activity.finish();
    }
}
