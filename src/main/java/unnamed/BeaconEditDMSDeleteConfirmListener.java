/*
 * Positive-button handler of the delete confirmation dialog. It reads the activity's current
 * beacon id, passes it to deleteLocation on the activity's database, then finishes that activity,
 * reaching both through the host listener's activity field.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.beacon.BeaconEditActivityDMS;

class BeaconEditDMSDeleteConfirmListener implements DialogInterface.OnClickListener {
    private final BeaconEditDMSDeleteClickListener host;

    BeaconEditDMSDeleteConfirmListener(BeaconEditDMSDeleteClickListener host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

            //delete the beacon and go back to previous activity
            BeaconEditActivityDMS.getDb(host.activity).deleteLocation(BeaconEditActivityDMS.getBeaconId(host.activity));
            host.activity.finish();
    }
}
