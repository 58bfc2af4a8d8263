/*
 * Handles OK in the backup confirmation dialog by running a new BrinotorChartsBackupTask on the
 * same settings fragment as the parent listener.
 */
package unnamed;

import android.content.DialogInterface;

class BrinotorBackupStartListener implements DialogInterface.OnClickListener{

    final BrinotorBackupClickListener parent;

    BrinotorBackupStartListener (BrinotorBackupClickListener parent) {
	this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	
	// launch backup background task
	new BrinotorChartsBackupTask(parent.fragment).execute(new Void[0]);
    }
    
    
}
