/*
 * Runs once deletion is confirmed: each checked file in the chooser list is moved into a "back"
 * subfolder of the KML directory on external storage rather than erased, with one toast per file
 * for success or failure. Afterwards the saved list of loaded zone files is cleared and the list
 * view is rebuilt from the directory.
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

class DeleteFilesListener implements DialogInterface.OnClickListener {
    final DeleteFilesConfirmListener owner;

    DeleteFilesListener(DeleteFilesConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String selection;
        SparseBooleanArray checkedItemPositions = owner.activity.getListView().getCheckedItemPositions();

        // The sparse array can hold rows whose value is false (checked, then unchecked), so each
        // value is tested before its key is used as a row position.
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            if (checkedItemPositions.valueAt(i) == true) {

                selection = (String) owner.activity.getListView().getItemAtPosition(checkedItemPositions.keyAt(i));
                File root = Environment.getExternalStorageDirectory();
                String folderpath = root + "/" + owner.activity.kmlDirectory + "/";

                File f = new File(folderpath, selection);

                String backFolderPath = root + "/" + owner.activity.kmlDirectory + "/back";
                File backFolder = new File(backFolderPath);
                // The back folder is made on demand; if mkdir fails, the rename below fails and
                // the failure toast shows.
                if (!backFolder.exists())
                    backFolder.mkdir();

                File dest = new File(backFolderPath, selection);

                // Moving keeps a copy, e.g. <dir>/a.kml becomes <dir>/back/a.kml; false means the
                // file stayed where it was.
                boolean success = f.renameTo(dest);
                if (success) {
                    Toast toast;

                    toast = Toast.makeText(owner.activity.getApplicationContext(), owner.activity.getString(R.string.delete_success), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();

                } else {

                    Toast toast;
                    toast = Toast.makeText(owner.activity.getApplicationContext(), owner.activity.getString(R.string.delete_failed), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();

                }

            }
        }

        // The loaded-files preference is emptied after every confirmed delete, whatever the
        // per-file outcome, so no zone stays marked as loaded.
        SharedPreferences.Editor ed = owner.activity.prefs.edit();
        ed.putString("loaded_nogozone_files", "");
        ed.commit();

        // Re-listing the directory in alphabetical order and setting a fresh adapter drops the
        // moved files from view.
        owner.activity.kmlFiles = KmlFileList.getKmlList(owner.activity.kmlDirectory, "alphabetical");
        owner.activity.fileListAdapter = new ArrayAdapter<>(owner.activity.context, R.layout.nogozone_file, owner.activity.kmlFiles);
        owner.activity.setListAdapter(owner.activity.fileListAdapter);
    }
}
