package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.valtarel.beacon.BeaconEditActivityDDM;

/**
 * Shows the same confirmation prompt for this editor. Confirming deletes the beacon, declining
 * closes the editor, and both leave the editor.
 */
public class BeaconEditDDDeleteClickListener  implements View.OnClickListener {
    final BeaconEditActivityDDM activity;

    public BeaconEditDDDeleteClickListener(BeaconEditActivityDDM activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Title, message and button labels all come from string resources.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(2131689780))
                .setMessage(activity.getString(2131689777))
                .setNegativeButton(activity.getString(2131689778), new BeaconEditDDMDeleteCancelListener(this))
                .setPositiveButton(activity.getString(2131689779), new BeaconEditDDMDeleteConfirmListener(this)).show();
    }
}
