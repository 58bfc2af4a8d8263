/*
 * Handles Cancel in the restore confirmation dialog by doing nothing, so no restore starts and the
 * dialog simply closes.
 */
package unnamed;

import android.content.DialogInterface;

class RestoreDialogCancelListener implements DialogInterface.OnClickListener{

    final BrinotorBackupSizeClickListener parent;

    RestoreDialogCancelListener (BrinotorBackupSizeClickListener parent) {
	this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

	// do nothing
    }
    
    
}
