/*
 * Dialog click handler that goes through the file array it was built with and deletes every .csv,
 * .txt, .csv.bz2 or .txt.bz2 file last modified before the cutoff time in milliseconds. For each
 * file it tries, it shows one toast naming the file and saying whether the delete succeeded. The
 * dialog and which arguments are not used.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.File;

public final class DeleteOldTextFilesListener implements DialogInterface.OnClickListener {

	final File [] files;
	
	final long cutoffTime;
	
	final Context context;

	public DeleteOldTextFilesListener(File [] files, long cutoffTime, Context context) {
		this.files=files;
		this.cutoffTime=cutoffTime;
		this.context=context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// check each file in the list to see if its last modification is < time
		Toast deleteTextFileMsg = new Toast(SailGribApp.getAppContext());
    	for (File afile : files) {
    		if (afile.lastModified() < cutoffTime) {
    			// Matching is on the full ending and is case-sensitive, so report.csv.bz2 is
    			// deleted but weather.grb.bz2 and NOTES.TXT are not.
    			if ((afile.getName().endsWith(".csv") ||
    					afile.getName().endsWith(".csv.bz2") ||
    					afile.getName().endsWith(".txt") ||
    					afile.getName().endsWith(".txt.bz2"))) {	
    				// delete it
    				
    				if (afile.delete()) {
    					// The toast from the previous file is cancelled before each new one, so
    					// only the newest message stays visible.
    					if (deleteTextFileMsg != null) deleteTextFileMsg.cancel();
    					deleteTextFileMsg = Toast.makeText(context, context.getString(R.string.file_deleted_toast) + afile.getName(), Toast.LENGTH_SHORT);
    					deleteTextFileMsg.show();
    				}
    				else {
    					if (deleteTextFileMsg != null) deleteTextFileMsg.cancel();
    	    			deleteTextFileMsg = Toast.makeText(context, context.getString(R.string.file_not_deleted_toast) + afile.getName(), Toast.LENGTH_SHORT);
    	    			deleteTextFileMsg.show();
    				}
    			}
    		}
    	}
	}

}
