/*
 * Dialog button handler that keeps a reference to its backup task and does nothing on click, so
 * the dialog only closes.
 */
package unnamed;

import android.content.DialogInterface;

class ChartsDismissListener implements DialogInterface.OnClickListener {
    final BrinotorChartsBackupTask owner;

    ChartsDismissListener(BrinotorChartsBackupTask task){
        owner = task;
    }

    public void onClick(DialogInterface dialog, int id){
    // No Op
    }
}
