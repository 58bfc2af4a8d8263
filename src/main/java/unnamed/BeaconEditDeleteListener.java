/*
 * Positive-button handler that passes the host activity's beacon id to deleteLocation on its
 * database, using BeaconEditActivityDD's static accessors, and then finishes that activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.beacon.BeaconEditActivityDD;

class BeaconEditDeleteListener implements DialogInterface.OnClickListener {
    final BeaconDeleteClickListener host;

    BeaconEditDeleteListener(BeaconDeleteClickListener host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BeaconEditActivityDD.getDb(host.activity).deleteLocation(BeaconEditActivityDD.getBeaconId(host.activity));
        host.activity.finish();
    }
}
