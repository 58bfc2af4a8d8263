/*
 * Dialog button handler that finishes the activity held by its BeaconDeleteClickListener host,
 * whichever button it is attached to.
 */
package unnamed;

import android.content.DialogInterface;

class BeaconEditCancelListener implements DialogInterface.OnClickListener {
    final BeaconDeleteClickListener host;

    BeaconEditCancelListener(BeaconDeleteClickListener host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.activity.finish();
    }
}
