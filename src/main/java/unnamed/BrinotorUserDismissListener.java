/*
 * Handles the button of the online login prompt by calling BrinotorMobileServices.brinotorUser()
 * and then dismissing the dialog, as BrinotorConnectDismissListener also does.
 */
package unnamed;

import android.content.DialogInterface;

import com.brinotor.android.nms.BrinotorMobileServices;

class BrinotorUserDismissListener implements DialogInterface.OnClickListener{

    final BrinotorLoginPreferenceClickListener parent;

    BrinotorUserDismissListener (BrinotorLoginPreferenceClickListener parent) {
	this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	BrinotorMobileServices.brinotorUser();
	dialog.dismiss();

    }
    
    
}
