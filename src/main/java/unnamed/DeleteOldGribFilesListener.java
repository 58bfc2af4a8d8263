/*
 * Dialog click handler that goes through a file array given at construction and deletes each .grb
 * or .bz2 file last modified before the cutoff time in milliseconds. For each file it tries, it
 * shows a toast naming the file and saying whether the delete succeeded. The dialog and the button
 * pressed are ignored, so any button wired to this listener starts the deletion.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.File;

public final class DeleteOldGribFilesListener implements DialogInterface.OnClickListener {

	final File [] files;
	final long cutoffTime;
	final Context context;
	
	public DeleteOldGribFilesListener(File [] files, long cutoffTime, Context context) {
		this.files=files;
		this.cutoffTime=cutoffTime;
		this.context=context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Toast deleteGribFileMsg = new Toast(SailGribApp.getAppContext());
		// check each file in the list to see if its last modification is < time
    	for (File afile : files) {
    		// lastModified returns 0 for a file that no longer exists, so for any positive cutoff
    		// such an entry passes this test and then gets the not-deleted toast.
    		if (afile.lastModified() < cutoffTime) {
    			if ((afile.getName().endsWith(".grb") || afile.getName().endsWith(".bz2"))) {
    				// delete it
    				if (afile.delete()) {
    					// Cancelling the previous toast first keeps only the latest file's message
    					// on screen instead of queuing one toast per file.
    					if (deleteGribFileMsg != null) deleteGribFileMsg.cancel();
    					deleteGribFileMsg = Toast.makeText(context, context.getString(R.string.file_deleted_toast) + afile.getName(), Toast.LENGTH_SHORT);
    					deleteGribFileMsg.show();
    				}
    				else {
    					if (deleteGribFileMsg != null) deleteGribFileMsg.cancel();
    	    			deleteGribFileMsg = Toast.makeText(context, context.getString(R.string.file_not_deleted_toast) + afile.getName(), Toast.LENGTH_SHORT);
    	    			deleteGribFileMsg.show();
    				}
    			}
    		}
    	}
	}
}
