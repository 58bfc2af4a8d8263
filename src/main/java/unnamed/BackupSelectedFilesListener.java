/*
 * Moves the routing files checked in the chooser's list into a "back" subfolder of the routing
 * directory, with a success or failure toast for each file. It reaches the list view, directory,
 * preferences and adapter through the activity held by the owning RoutingBackupClickListener.
 * Afterwards it clears "loaded_routing_files" and rebuilds the list from the KML directory, sorted
 * by the "lastModified" key, so moved files drop out of the display.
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

class BackupSelectedFilesListener implements DialogInterface.OnClickListener {
    final RoutingBackupClickListener chooser;

    BackupSelectedFilesListener(RoutingBackupClickListener routingInfoClickListener) {
        this.chooser = routingInfoClickListener;
    }

    @Override
    public void onClick(DialogInterface di, int whichButton) {
        // The returned array maps list positions to checked state and can hold false entries for
        // items that were unchecked, which is why valueAt is tested below.
        SparseBooleanArray checked = this.chooser.activity.getListView().getCheckedItemPositions();
        Toast mToast = new Toast(this.chooser.activity.getApplicationContext());
        // Move every checked file into the "back" subfolder of the routing directory
        for (int i = 0; i < checked.size(); ++i) {
            if (!checked.valueAt(i)) continue;
            // keyAt gives the list position, not the index within the sparse array.
            String fileselected = (String)this.chooser.activity.getListView().getItemAtPosition(checked.keyAt(i));
            File sdPath = Environment.getExternalStorageDirectory();
            // Paths are built by string concatenation, so routingDirectory must begin with a
            // separator; for example, "/routes" gives <root>/routes/.
            String chemin = sdPath + this.chooser.activity.routingDirectory + "/";
            File source = new File(chemin, fileselected);
            String cheminback = sdPath + this.chooser.activity.routingDirectory + "/back";
            File backdir = new File(cheminback);
            // mkdir creates only the last level, so routingDirectory itself must already exist.
            // Its result is ignored: if it fails, renameTo below returns false and the failure
            // toast is shown.
            if (!backdir.exists()) {
                backdir.mkdir();
            }
            // renameTo reports failure by returning false rather than throwing, and that value
            // selects which toast follows.
            boolean rename_status = source.renameTo(new File(cheminback, fileselected));
            // Cancelling the previous toast keeps only the latest file's message on screen instead
            // of queueing one toast per file.
            if (mToast != null) {
                mToast.cancel();
            }
            if (rename_status) {
                mToast = Toast.makeText(this.chooser.activity.getApplicationContext(), this.chooser.activity.getString(R.string.routing_chooser_message_file_moved), Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mToast.show();
                // continue skips the failure toast below.
                continue;
            }
            mToast = Toast.makeText(this.chooser.activity.getApplicationContext(), this.chooser.activity.getString(R.string.routing_chooser_message_file_moved_failed), Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mToast.show();
        }
        SharedPreferences.Editor editor = this.chooser.activity.preferences.edit();
        // The recorded list of loaded routing files is emptied after every backup, whether or not
        // any move succeeded.
        editor.putString("loaded_routing_files", "");
        editor.commit();
        // The list is reread from the directory named by the string resource, not from
        // routingDirectory.
        this.chooser.activity.kmlFiles = KmlFileList.getKmlList(this.chooser.activity.getString(R.string.weatherrouting_parameters_default_my_routing_kml_directory), "lastModified");
        this.chooser.activity.adapter = new ArrayAdapter<String>(this.chooser.activity.context, R.layout.simple_list_item_multiple_choice, this.chooser.activity.kmlFiles);
        this.chooser.activity.setListAdapter(this.chooser.activity.adapter);
    }
}
