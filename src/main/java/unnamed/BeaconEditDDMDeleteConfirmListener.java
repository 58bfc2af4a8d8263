/*
 * Positive-button handler of the delete confirmation dialog. It reads the activity's current
 * beacon id, passes it to deleteLocation on the activity's database, then finishes that activity,
 * reaching both through the host listener's activity field.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.beacon.BeaconEditActivityDDM;

class BeaconEditDDMDeleteConfirmListener implements DialogInterface.OnClickListener {
    private final BeaconEditDDDeleteClickListener host;

    BeaconEditDDMDeleteConfirmListener(BeaconEditDDDeleteClickListener host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //delete the beacon and go back to previous activity
        BeaconEditActivityDDM.getDb(host.activity).deleteLocation(BeaconEditActivityDDM.getBeaconId(host.activity));
        host.activity.finish();
    }
}
