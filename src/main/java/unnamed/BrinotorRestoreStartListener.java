/*
 * Handles OK in the restore confirmation dialog by running a new BrinotorRestoreTask on the
 * settings fragment held by BrinotorBackupSizeClickListener.
 */
package unnamed;

import android.content.DialogInterface;

class BrinotorRestoreStartListener implements DialogInterface.OnClickListener{

    final BrinotorBackupSizeClickListener parent;

    BrinotorRestoreStartListener (BrinotorBackupSizeClickListener parent) {
	this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	
	// launch restore background task
	new BrinotorRestoreTask(parent.fragment).execute(new Void[0]);

    }
    
    
}
