/*
 * Carries out a route deletion confirmed in the dialog built by DeleteRouteListener. Instead of
 * erasing the selected route file, it moves the file into a "back" folder inside the route
 * directory. It then shows a toast naming the route for success or failure and closes the route
 * editor with result code 2.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.valtarel.paid.R;

import java.io.File;

class BackupRouteListener implements DialogInterface.OnClickListener {
	final DeleteRouteListener owner;
	
    BackupRouteListener(DeleteRouteListener s) {
    	owner = s;
    }
	
	public void onClick(DialogInterface dialog, int whichButton) {
		File f = Environment.getExternalStorageDirectory();
		final String routeName = (String)owner.activity.routeNames[owner.activity.routeSpinner.getSelectedItemPosition()];							
		File routeFile = new File(f + owner.activity.routeDirectory + "/", routeName);
		
		// Create back directory
		String backPath = f + owner.activity.routeDirectory + "/back";
		File backDirectory = new File(backPath);
		if (!backDirectory.exists()) {
			// mkdir creates only this last folder, so the route directory itself must already
			// exist for the move to work.
			backDirectory.mkdir();
		}
		// Move the route file into the back directory
		File backFile = new File(backPath, routeName);			
		// renameTo reports failure by returning false rather than throwing, for example when the
		// source file is missing, and that selects the error toast.
		if (routeFile.renameTo(backFile)) {
			// Success
			Toast toast = Toast.makeText(owner.activity.getApplicationContext(), owner.activity.getString(R.string.route_deleted_part1) + routeName + owner.activity.getString(R.string.route_deleted_part2), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else {
			// Failed
			Toast toast = Toast.makeText(owner.activity.getApplicationContext(), owner.activity.getString(R.string.error_route_deleted_part1) + routeName + owner.activity.getString(R.string.error_route_deleted_part2), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
		
		Intent result = new Intent();
    	// Both branches reach this point, so result code 2 is sent even when the move failed.
    	owner.activity.setResult(2, result); 
		owner.activity.finish();		
	}
}
