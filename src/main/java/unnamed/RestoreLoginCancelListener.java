/*
 * Handles OK in the unavailable-feature dialog from BrinotorBackupSizeClickListener by doing
 * nothing, so the dialog simply closes.
 */
package unnamed;

import android.content.DialogInterface;

class RestoreLoginCancelListener implements DialogInterface.OnClickListener{

    final BrinotorBackupSizeClickListener parent;

    RestoreLoginCancelListener (BrinotorBackupSizeClickListener parent) {
	this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

	// do nothing
    }
    
    
}
