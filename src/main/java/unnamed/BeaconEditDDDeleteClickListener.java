/*
 * On a click, shows a confirmation dialog whose texts come from string resources. The negative
 * button gets a BeaconEditDDMDeleteCancelListener and the positive one a
 * BeaconEditDDMDeleteConfirmListener, both handed this object so they can reach its activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.valtarel.beacon.BeaconEditActivityDDM;
import com.valtarel.paid.R;

public class BeaconEditDDDeleteClickListener  implements View.OnClickListener {
    /**
     * Package-visible so the two dialog listeners can read it through their host reference.
     */
    final BeaconEditActivityDDM activity;

    public BeaconEditDDDeleteClickListener(BeaconEditActivityDDM activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.title_confirm_delete_beacon))
                .setMessage(activity.getString(R.string.message_confirm_delete_beacon))
                .setNegativeButton(activity.getString(R.string.cancel), new BeaconEditDDMDeleteCancelListener(this))
                .setPositiveButton(activity.getString(R.string.action_delete_beacon_yes), new BeaconEditDDMDeleteConfirmListener(this)).show();
    }
}
