/*
 * Asks the user on the routing chooser screen to confirm a backup of the selected files. Only the
 * Yes button acts, through BackupSelectedFilesListener, which receives this listener and can reach
 * the activity through it.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.valtarel.paid.R;
import com.valtarel.paid.RoutingChooserActivity;

public class RoutingBackupClickListener
        implements View.OnClickListener
{
    public RoutingBackupClickListener(RoutingChooserActivity paramRoutingChooserActivity)
    {
        this.activity = paramRoutingChooserActivity;
    }

    @Override
    public void onClick(View view)
    {
        // The dialog is built on the activity's context field. No has a null listener, so it just
        // closes the dialog.
        new AlertDialog.Builder(this.activity.context)
                .setTitle(this.activity.getString(R.string.routing_chooser_confirm_backup_title))
                .setMessage(this.activity.getString(R.string.routing_chooser_confirm_backup_message))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new BackupSelectedFilesListener(this))
                .setNegativeButton(android.R.string.no, null).show();
    }

    final RoutingChooserActivity activity;
}
