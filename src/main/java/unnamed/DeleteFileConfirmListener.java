package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.slow_zone.SlowZoneEditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Moves the edited zone file into the "back" subdirectory. On success it drops the file from the
 * preference, the spinner and zones, then finishes with RESULT_OK. On failure it finishes with
 * RESULT_CANCELED.
 */
class DeleteFileConfirmListener implements DialogInterface.OnClickListener {

	final DeleteFileClickListener parent;
	
	DeleteFileConfirmListener(DeleteFileClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		File root = Environment.getExternalStorageDirectory();
		// Source path is external storage, then kmlDir, then zoneFileName. The target below keeps
		// the same name inside "back".
		File srcFile = new File(root + "/" + parent.activity.kmlDir + "/" , parent.activity.zoneFileName);
		File destDir = new File(Environment.getExternalStorageDirectory() + "/" + parent.activity.kmlDir + "/" +"back");
		// Create a back sub directory if required
		if ( !destDir.exists() )
			destDir.mkdir(); 
		File destFile = new File(Environment.getExternalStorageDirectory() + "/" + parent.activity.kmlDir + "/" + "back",parent.activity.zoneFileName);
		// rename or move source to target
        if (srcFile.renameTo(destFile)){	// File deleted
    		// Removing the current zone from the KML file names' list and reset the loaded preference
    		ArrayList<String> fileNameList = new ArrayList<String>(Arrays.asList(parent.activity.kmlFileNames));
    		// Find the position of the file to be deleted
				for (int p = 0; p < fileNameList.size(); p++) {
					// Matching ignores case, so "Zone.kml" and "zone.kml" count as the same file.
					if (fileNameList.get(p).equalsIgnoreCase(parent.activity.zoneFileName))
						fileNameList.remove(p);
				}
				// The preference is rebuilt from the remaining names, each followed by a comma,
				// e.g. "a.kml,c.kml,".
				parent.activity.loadedFiles = "";
				for (int f=0; f < fileNameList.size(); f++) {
						parent.activity.loadedFiles += fileNameList.get(f)+",";
				}
				// Save the new loaded_slowzone_files with the deleted file removed from the list
				SharedPreferences.Editor e = parent.activity.prefs.edit();
				e.putString("loaded_slowzone_files", parent.activity.loadedFiles);
				e.commit();

				// Now we have modified the loaded_slowzone_files preference, re-load the whole list
				// into the valid (existing) files list again
				parent.activity.loadedFiles = parent.activity.prefs.getString("loaded_slowzone_files", "");
				// split drops trailing empty strings, so the final comma adds no empty entry.
				parent.activity.loadedFileNames = parent.activity.loadedFiles.split(",");
				parent.activity.loadedFileNames = parent.activity.loadedFiles.split(",");
				// finish() does not return, so even when no valid file is left the spinner below
				// is still refilled, with zero entries.
				parent.activity.validFiles = new ArrayList<String>();

				// Load only valid files
				for (int p=0; p < parent.activity.loadedFileNames.length; p++) {
					// Same filter as when loading: names over 3 characters, and regular files over
					// 10 bytes.
					if (parent.activity.loadedFileNames[p].length() > 3) {
						File kmlFile = new File(Environment.getExternalStorageDirectory() + "/" + parent.activity.kmlDir
								+ "/" + parent.activity.loadedFileNames[p]);
						if (!kmlFile.isDirectory() && kmlFile.length() > 10)
							parent.activity.validFiles.add(parent.activity.loadedFileNames[p]);
					}
				}

		        // If no loadable files are left, simply abort editing
				if (parent.activity.validFiles.size() == 0)
					parent.activity.finish();
				// Fill the spinner with the list of currently loaded file names
				// Convert the ArrayList into a String array to be able to create the ArrayAdapter
				parent.activity.kmlFileNames = new String[parent.activity.validFiles.size()];
				// toArray fills the presized array in the order of validFiles.
				parent.activity.validFiles.toArray(parent.activity.kmlFileNames);

				// Create the adapter that will put the data into the Spinner
				parent.activity.spinnerAdapter = new ArrayAdapter<CharSequence>(parent.activity.context,
						R.layout.spinner_item, parent.activity.kmlFileNames);
				parent.activity.fileSpinner.setAdapter(parent.activity.spinnerAdapter);

				// Only the current zone leaves zones; other zones stay.
				parent.activity.zones.remove(parent.activity.currentZone);
				
	            // The message is the file name placed between two string resources.
	            Toast toast = Toast.makeText(parent.activity.getApplicationContext(), parent.activity.getString(R.string.file_deleted2) + parent.activity.zoneFileName + parent.activity.getString(R.string.saved_in_back_subdir),
	                    Toast.LENGTH_SHORT);
	            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
	            toast.show();
	            Intent resultIntent = new Intent();
				parent.activity.setResult(Activity.RESULT_OK, resultIntent);
		        parent.activity.finish();
		} else{
            // A failed move leaves both the file and the preference unchanged.
            Toast toast = Toast.makeText(parent.activity.getApplicationContext(), parent.activity.getString(R.string.file_not_deleted2) + parent.activity.zoneFileName + parent.activity.getString(R.string.not_saved_in_back_subdir),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
            Intent resultIntent = new Intent();
			parent.activity.setResult(Activity.RESULT_CANCELED, resultIntent);
	        parent.activity.finish();
		}
	}
}
