/*
 * Restores chart files by copying a backup folder into the app's chart folder on a background
 * thread, with a progress dialog shown meanwhile. onPreExecute shows the dialog on the UI thread.
 * doInBackground delegates to restoreCharts, which returns a status code: 1 for success, -1 for a
 * copy failure and -2 for too little free space. onPostExecute passes that code to
 * onRestoreFinished, which dismisses the dialog and shows an alert or a toast. The backup folder
 * is read from preferences once, at construction, and is used for the copy and in every result
 * message.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$ChartsPreferenceFragment;
import com.valtarel.util.StorageUtils;
import com.valtarel.util.mFileUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class BrinotorRestoreTask extends AsyncTask<Void, Integer, Integer> {

    private String backupDirectory;
    private ProgressDialog progressDialog;
    final SettingsActivity$ChartsPreferenceFragment fragment;

    BrinotorRestoreTask(SettingsActivity$ChartsPreferenceFragment chartsFragment){
        // Falls back to sailgrib/brinotor_backup under external storage when the preference is
        // unset; because it is read here, a later change to the preference does not affect a task
        // already built.
        backupDirectory = SettingsActivity.getPrefs().getString("backup_brinotor_charts_directory", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/brinotor_backup");
        fragment = chartsFragment;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return restoreCharts(params);
    }

    protected Integer restoreCharts(Void... params){
        String ret = SailGribApp.getAppContext().getPackageName();
        // The package name appears twice in the path: once as the app's data folder and once as a
        // subfolder inside its files folder.
        String chartsDirectoryPath = Environment.getExternalStorageDirectory() + "/android/data/" + ret + "/files/" + ret + "/brinotor/charts";

        // Check if there is enough storage
        Long backupSize = mFileUtils.folderSize(new File(backupDirectory));

        // Free space must strictly exceed the backup's total size; equal space counts as too
        // little and yields -2.
        if(StorageUtils.bytesAvailable(Environment.getExternalStorageDirectory()) > (float)backupSize){
            // Restore charts
            Log.d(SettingsActivity.getTag(), "Starting to restore Brinotor charts");
            try {
                // The final true asks Commons IO to keep the source files' last-modified dates on
                // the copies.
                FileUtils.copyDirectory(
                        new File(backupDirectory), new File(chartsDirectoryPath), true);
                Log.d(SettingsActivity.getTag(), "Finished restoring Brinotor charts");
            } catch (IOException e) {
                Log.e(SettingsActivity.getTag(), "Error restoring Brinotor charts: " + e.getMessage());
                // Any IOException ends the task with -1; nothing here removes files copied before
                // the failure, so they stay in the chart folder.
                return -1;
            }
            return 1;
        }
        else{
            Log.d(SettingsActivity.getTag(), "Not enough space to restore Brinotor charts");
            return -2;
        }
    }

    protected void reportProgress(Integer... values) {

    }

    @Override
    protected void onPostExecute(Integer success) {
        onRestoreFinished(success);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is built from the fragment's activity, so the fragment must be attached when
        // the task is executed.
        progressDialog = new ProgressDialog(fragment.getActivity());
        progressDialog.setMessage(fragment.getString(R.string.brinotor_restore_in_progress));
        progressDialog.show();
    }

    protected void onRestoreFinished(Integer success){
        // The isShowing check skips dismissing a dialog that is no longer on screen.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The Integer is unboxed and compared by value against each literal; a code other than 1,
        // -1 or -2 shows nothing.
        if(success == 1){
            // The literal text "$1" in the string resource is replaced with the backup folder
            // path, for example ".../brinotor_backup".
            String dialogMessage = fragment.getString(R.string.brinotor_restore_done).replace("$1", backupDirectory);

            AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
            dialog.setTitle(fragment.getString(R.string.brinotor_restore_title)).setMessage(dialogMessage).setPositiveButton(fragment.getString(R.string.brinotor_restore_ok), new RestoreFinishedListener(this));
            dialog.show();
        }
        else if(success == -1){
            String dialogMessage = fragment.getString(R.string.brinotor_restore_failed).replace("$1", backupDirectory);
            Toast.makeText(SailGribApp.getAppContext(), dialogMessage, Toast.LENGTH_LONG).show();
        }
        else if(success == -2){
            String dialogMessage = fragment.getString(R.string.brinotor_restore_no_backup).replace("$1", backupDirectory);
            Toast.makeText(SailGribApp.getAppContext(), dialogMessage, Toast.LENGTH_LONG).show();
        }
    }
}
