/*
 * Handles Cancel in the backup confirmation dialog by doing nothing, so no backup starts and the
 * dialog simply closes.
 */
package unnamed;

import android.content.DialogInterface;

class BackupDialogCancelListener implements DialogInterface.OnClickListener{

	final BrinotorBackupClickListener parent;

	BackupDialogCancelListener (BrinotorBackupClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// do nothing
	}


}
