package unnamed;

import android.content.DialogInterface;

/**
 * OK button of the "charts restored" dialog; the dialog closes itself.
 */
class RestoreFinishedListener implements DialogInterface.OnClickListener {
    final BrinotorRestoreTask task;

    RestoreFinishedListener(BrinotorRestoreTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // No Op
    }
}
