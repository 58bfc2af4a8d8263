/*
 * Asks for confirmation before the chooser's checked zone files are deleted; only the Yes button
 * hands control to DeleteFilesListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.valtarel.paid.NoGoZoneChooserActivity;
import com.valtarel.paid.R;

public class DeleteFilesConfirmListener implements View.OnClickListener {
    final NoGoZoneChooserActivity activity;

    public DeleteFilesConfirmListener(NoGoZoneChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // The new DeleteFilesListener keeps this listener so it can reach the activity and its
        // list; No has a null listener and just closes the dialog.
        new AlertDialog.Builder(this.activity.context)
                .setTitle(this.activity.getString(R.string.delete_confirm))
                .setMessage(this.activity.getString(R.string.delete_confirm_message))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DeleteFilesListener(this))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
