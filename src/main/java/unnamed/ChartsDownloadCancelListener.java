/*
 * Handles OK in the unavailable-feature dialog from ChartsDownloadClickListener by doing nothing,
 * so the dialog simply closes.
 */
package unnamed;

import android.content.DialogInterface;

class ChartsDownloadCancelListener implements DialogInterface.OnClickListener{

    final ChartsDownloadClickListener parent;

    ChartsDownloadCancelListener (ChartsDownloadClickListener parent) {
	this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

	// do nothing
    }
    
    
}
