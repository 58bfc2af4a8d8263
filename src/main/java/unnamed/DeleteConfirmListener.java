/*
 * Runs after the delete is confirmed. Each checked file in the chooser is moved into a back
 * subdirectory of the KML directory rather than erased, and a toast per file says whether the move
 * worked. The loaded_slowzone_files preference is then emptied, and the chooser list is rebuilt
 * from the directory in alphabetical order, so files that were moved drop out of it.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.valtarel.paid.KmlFileList;
import com.valtarel.paid.R;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final DeleteClickListener parent;
	
	DeleteConfirmListener(DeleteClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SparseBooleanArray selected = parent.activity.getListView().getCheckedItemPositions();
		// getCheckedItemPositions can keep entries whose value is false for rows that were checked
		// and then unchecked, so valueAt is tested and keyAt gives the list position.
		for (int p=0; p< selected.size(); p++) {
			if (selected.valueAt(p))  {
				String filename = (String) parent.activity.getListView().getItemAtPosition(selected.keyAt(p));
				File root = Environment.getExternalStorageDirectory();
				File srcFile = new File(root + "/" + parent.activity.kmlDir + "/" ,filename);
				File destDir = new File(root + "/" + parent.activity.kmlDir + "/" +"back");
				// Create a back sub directory if required
				if ( !destDir.exists() )
					destDir.mkdir(); 
				File destFile = new File(root + "/" + parent.activity.kmlDir + "/" + "back",filename);
				// rename or move source to target
		        if (srcFile.renameTo(destFile)){
		            Toast toast = Toast.makeText(parent.activity.getApplicationContext(), parent.activity.getString(R.string.file_deleted),
		                    Toast.LENGTH_SHORT);
		            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
		            toast.show();
		        } else{
		            Toast toast = Toast.makeText(parent.activity.getApplicationContext(), parent.activity.getString(R.string.file_not_deleted),
		                    Toast.LENGTH_SHORT);
		            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
		            toast.show();
		        }


            }
		}

		// The preference is cleared even when some moves failed, so no zone file stays marked as
		// loaded.
		SharedPreferences.Editor e = parent.activity.prefs.edit();
		e.putString("loaded_slowzone_files", ""); // We reset the loaded files set
		e.commit();
		// And refresh the list of files on the chooser panel
		parent.activity.kmlFiles = KmlFileList.getKmlList(parent.activity.kmlDir, "alphabetical");
		parent.activity.adapter = new ArrayAdapter<String>(parent.activity.context,
				R.layout.slow_zone_chooser_item_1, parent.activity.kmlFiles);
		parent.activity.setListAdapter(parent.activity.adapter);
	}

}
