/*
 * Shows a confirmation dialog when a beacon's delete control is clicked; no deletion happens here,
 * because the dialog only wires its cancel and confirm buttons to BeaconEditCancelListener and
 * BeaconEditDeleteListener, each built with this listener instance.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.valtarel.beacon.BeaconEditActivityDD;
import com.valtarel.paid.R;

public class BeaconDeleteClickListener implements View.OnClickListener {
    /**
     * Gives the dialog its context and its strings; the field is not private, so other code in
     * this package can read it.
     */
    final BeaconEditActivityDD activity;

    public BeaconDeleteClickListener(BeaconEditActivityDD activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Ask user to confirm before deleting
        // Title, message and button labels all come from string resources.
        new AlertDialog.Builder(activity)
                .setTitle(this.activity.getString(R.string.title_confirm_delete_beacon))
                .setMessage(this.activity.getString(R.string.message_confirm_delete_beacon))
                .setNegativeButton(this.activity.getString(R.string.cancel), new BeaconEditCancelListener(this))
                .setPositiveButton(this.activity.getString(R.string.action_delete_beacon_yes), new BeaconEditDeleteListener(this))
                .show();
    }
}
