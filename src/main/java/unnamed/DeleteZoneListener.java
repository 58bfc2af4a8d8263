/*
 * Carries out a confirmed zone deletion from the editor: the open file is moved into a "back"
 * subfolder, and on success its name is dropped from the comma-separated loaded-files preference.
 * The preference is then read back, filtered to names of real files over 10 bytes, and pushed into
 * the editor's spinner and zone list before the editor finishes with RESULT_OK. If the move fails,
 * a toast reports it and the editor finishes with RESULT_CANCELED.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.valtarel.paid.NoGoZoneEditActivity;
import com.valtarel.paid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

class DeleteZoneListener implements DialogInterface.OnClickListener {
    final DeleteZoneConfirmListener owner;

    DeleteZoneListener(DeleteZoneConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Delete file by renaming it, and dereference it
        File root = Environment.getExternalStorageDirectory();
        String folderpath = root + "/" + this.owner.activity.folderName + "/";

        File f = new File(folderpath, this.owner.activity.fileName);

        String backFolderPath = Environment.getExternalStorageDirectory() + "/" + this.owner.activity.folderName + "/back";
        File backFolder = new File(backFolderPath);
        if (!backFolder.exists())
            backFolder.mkdir();

        // Deletion is a move, so the file remains under back; a failed mkdir above also shows up
        // here as success being false.
        boolean success = f.renameTo(new File(backFolderPath, this.owner.activity.fileName));
        // Both branches finish the editor, so after Yes it never stays open; only the result code
        // and toast differ.
        if (success) {

            ArrayList<String> currentNames = new ArrayList<>(Arrays.asList(this.owner.activity.fileNames));
            for (int i = 0; i < currentNames.size(); i++) {
                // Matching ignores case, so a.kml and A.KML both count as the deleted file.
                if (currentNames.get(i).equalsIgnoreCase(this.owner.activity.fileName)) {
                    currentNames.remove(i);
                }
            }

            // Rebuilds the preference as names each followed by a comma, e.g. [a.kml, b.kml] gives
            // "a.kml,b.kml,"; an empty list gives an empty string.
            this.owner.activity.loadedFileNamesPref = "";
            for (int p = 0; p < currentNames.size(); p++) {
                this.owner.activity.loadedFileNamesPref = this.owner.activity.loadedFileNamesPref + currentNames.get(p) + ",";
            }


            // Save in preferences
            SharedPreferences.Editor ed = this.owner.activity.preferences.edit();
            ed.putString("loaded_nogozone_files", this.owner.activity.loadedFileNamesPref);
            ed.commit();
            // Reading back after commit gives the stored string that the split below works on.
            this.owner.activity.loadedFileNamesPref = this.owner.activity.preferences.getString("loaded_nogozone_files", "");

            this.owner.activity.savedFileNames = this.owner.activity.loadedFileNamesPref.split(",");

            this.owner.activity.savedFileNames = this.owner.activity.loadedFileNamesPref.split(",");
            this.owner.activity.validFileNames = new ArrayList<>();

            for (int j = 0; j < this.owner.activity.savedFileNames.length; j++) {
                // Entries of three characters or fewer are skipped, which covers the single empty
                // entry that splitting an empty value yields.
                if (this.owner.activity.savedFileNames[j].length() > 3) {
                    File kmlFile = new File(
                            Environment
                                    .getExternalStorageDirectory()
                                    + "/"
                                    + this.owner.activity.folderName
                                    + "/"
                                    + this.owner.activity.savedFileNames[j]);
                    if (kmlFile.isDirectory()) {
                        continue;
                    }

                    // Files of 10 bytes or less are left out, and so are missing files, whose
                    // length reads as 0.
                    if (kmlFile.length() > 10) {
                        this.owner.activity.validFileNames.add(this.owner.activity.savedFileNames[j]);
                    }
                }

            }

            // finish does not return from this method, so the spinner is still reset and RESULT_OK
            // is still set below.
            if (this.owner.activity.validFileNames.size()==0) {
                this.owner.activity.finish();
            }

            // fileNames is replaced by the valid names, so spinner positions index this new array
            // from now on.
            this.owner.activity.fileNames = new String[this.owner.activity.validFileNames.size()];
            this.owner.activity.validFileNames.toArray(this.owner.activity.fileNames);

            this.owner.activity.spinnerAdapter = new ArrayAdapter<>(this.owner.activity.context, R.layout.nogozone_spinner_item, this.owner.activity.fileNames);
            this.owner.activity.fileSpinner.setAdapter(this.owner.activity.spinnerAdapter);

            // Removes the open zone object from the in-memory zone list.
            this.owner.activity.noGoZones.remove(this.owner.activity.currentZone);

            Toast toast = Toast.makeText(this.owner.activity.getApplicationContext(), this.owner.activity.getString(R.string.nogozone) + this.owner.activity.fileName + this.owner.activity.getString(R.string.toast_deleted), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();

            Intent resultIntent = new Intent();
            // Set result and finish this Activity. Set RESULT_OK so activity.onActivityResult is called on calling activity
            this.owner.activity.setResult(Activity.RESULT_OK, resultIntent);
            this.owner.activity.finish();
        } else {
            Toast toast = Toast.makeText(this.owner.activity.getApplicationContext(), this.owner.activity.getString(R.string.nogozone_delete_failed) + this.owner.activity.fileName + this.owner.activity.getString(R.string.toast_failed), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();

            Intent resultIntent = new Intent();
            // Set result and finish this Activity. Set RESULT_CANCELED so activity.onActivityResult is NOT called on calling activity
            this.owner.activity.setResult(Activity.RESULT_CANCELED, resultIntent);
            this.owner.activity.finish();
        }
    }
}
