/*
 * Handles the button of the offline login error dialog from BrinotorLoginPreferenceClickListener
 * by doing nothing, leaving the dialog to close.
 */
package unnamed;

import android.content.DialogInterface;

class BrinotorErrorDismissListener implements DialogInterface.OnClickListener{

    final BrinotorLoginPreferenceClickListener parent;

    BrinotorErrorDismissListener (BrinotorLoginPreferenceClickListener parent) {
	this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

	// do nothing
    }
    
    
}
