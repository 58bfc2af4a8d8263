/*
 * Handles OK in the unavailable-feature dialog from BrinotorBackupClickListener by doing nothing,
 * so the dialog simply closes.
 */
package unnamed;

import android.content.DialogInterface;

class LoginRequiredCancelListener implements DialogInterface.OnClickListener{

    final BrinotorBackupClickListener parent;

    LoginRequiredCancelListener (BrinotorBackupClickListener parent) {
	this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

	// do nothing
    }
    
    
}
