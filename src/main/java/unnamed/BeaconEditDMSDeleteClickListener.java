package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.valtarel.beacon.BeaconEditActivityDMS;

/**
 * Shows the delete confirmation for this editor. Confirming deletes the beacon, declining closes
 * the editor, and both leave the editor.
 */
public class BeaconEditDMSDeleteClickListener  implements View.OnClickListener {
    final BeaconEditActivityDMS activity;

    public BeaconEditDMSDeleteClickListener(BeaconEditActivityDMS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Title, message and button labels all come from string resources.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(2131689780))
                .setMessage(activity.getString(2131689777))
                .setNegativeButton(activity.getString(2131689778), new BeaconEditDMSDeleteCancelListener(this))
                .setPositiveButton(activity.getString(2131689779), new BeaconEditDMSDeleteConfirmListener(this)).show();
    }
}
