/*
 * Shows a Yes/No alert that names the zone file open in the editor; Yes hands control to
 * DeleteZoneListener, No only closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.valtarel.paid.NoGoZoneEditActivity;
import com.valtarel.paid.R;

public class DeleteZoneConfirmListener implements View.OnClickListener {
   final NoGoZoneEditActivity activity;

    public DeleteZoneConfirmListener(NoGoZoneEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The message joins two string resources around activity.fileName, so it names whichever
        // file was selected when the button was pressed.
        new AlertDialog.Builder(this.activity.context)
                .setTitle(this.activity.getString(R.string.nogozone_delete_confirm))
                .setMessage(this.activity.getString(R.string.nogozone_delete_confirm_1) + this.activity.fileName + this.activity.getString(R.string.nogozone_delete_confirm_2))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DeleteZoneListener(this))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
