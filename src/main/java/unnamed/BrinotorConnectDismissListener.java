/*
 * Handles the button of the must-connect dialog from ChartsDownloadClickListener by calling
 * BrinotorMobileServices.brinotorUser() and then dismissing the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.brinotor.android.nms.BrinotorMobileServices;

class BrinotorConnectDismissListener implements DialogInterface.OnClickListener{

    final ChartsDownloadClickListener parent;

    BrinotorConnectDismissListener (ChartsDownloadClickListener parent) {
	this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	BrinotorMobileServices.brinotorUser();
	dialog.dismiss();
	
    }
    
    
}
