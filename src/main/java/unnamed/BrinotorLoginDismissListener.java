/*
 * Handles OK in the unavailable-feature dialog from BrinotorLoginPreferenceClickListener by doing
 * nothing, so the dialog simply closes.
 */
package unnamed;

import android.content.DialogInterface;

class BrinotorLoginDismissListener implements DialogInterface.OnClickListener{

    final BrinotorLoginPreferenceClickListener parent;

    BrinotorLoginDismissListener (BrinotorLoginPreferenceClickListener parent) {
	this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

	// do nothing
    }
    
    
}
