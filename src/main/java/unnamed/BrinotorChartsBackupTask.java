/*
 * Copies the Brinotor charts folder from the app's external data area to the backup folder in the
 * background and reports the outcome. onPreExecute shows a progress dialog on the UI thread, then
 * backupCharts runs off it and returns a code: 1 for success, -1 for a copy error, -2 for not
 * enough space, -3 for a folder that is not writable. showBackupResult runs back on the UI thread,
 * dismisses the dialog and turns that code into a toast or, for -3, a dialog offering the default
 * folder.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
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

public class BrinotorChartsBackupTask extends AsyncTask {

	private ProgressDialog progressDialog;	
	final SettingsActivity$ChartsPreferenceFragment fragment;

	/**
	 * Fixed at construction, so changing the preference while the task runs alters neither the
	 * backup path nor the messages.
	 */
	private String backupDirectory;

	BrinotorChartsBackupTask(SettingsActivity$ChartsPreferenceFragment fragment) {

		this.fragment = fragment;
		final SharedPreferences mPrefs = SettingsActivity.getPrefs();	
		backupDirectory = mPrefs.getString("backup_brinotor_charts_directory", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/brinotor_backup");
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast holds because BrinotorBackupStartListener passes a Void array.
		return backupCharts((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showBackupResult((Integer) result);
	}

	@Override
	protected void onProgressUpdate(Object[] progress) {
		onBackupProgress((Integer[]) progress);
	}

	@Override
	protected void onPreExecute() {

		// start progressDialog
		progressDialog = new ProgressDialog(this.fragment.getActivity());
		progressDialog.setMessage(this.fragment.getString(R.string.backup_brinotor_progressdialog_message));
		progressDialog.show();
	}

	protected Integer backupCharts(Void ...nothing) {

		String package_name = SailGribApp.getAppContext().getPackageName();
		// The package name appears twice in the path. For example, package p gives
		// .../android/data/p/files/p/brinotor/charts.
		String brinotorChartsDirectory = Environment.getExternalStorageDirectory() +"/android/data/" + package_name + "/files/" + package_name + "/brinotor/charts";

		// calculate the size we need to backup
		Long nChartsSize = mFileUtils.folderSize( new File(brinotorChartsDirectory));

		// calculate the available size on card for backup
		float availableSpace = StorageUtils.bytesAvailable(Environment.getExternalStorageDirectory());

		// test backupDirectory exists & is writable or call mkdirs to create
		boolean canwrite = false;
		// If the folder is missing, the mkdirs result sets canwrite; an existing folder counts as
		// writable until the test file check below.
		File backupDirFile = new File(backupDirectory);
		if (!backupDirFile.exists()) {
			canwrite = backupDirFile.mkdirs();
		} else {
			canwrite = true;
		}
		// Both the test file check and canwrite must pass, otherwise -3 is returned before the
		// space comparison.
		if (mFileUtils.isFileWritable(new File(backupDirectory+"/test.txt")) && (canwrite)) {
			// there is space
			if (availableSpace > nChartsSize) {

				// Reached only when free space is strictly greater than the whole source size, so
				// 300 MB of charts needs more than 300 MB free.
				int backupResult = 1;
				Log.d(SettingsActivity.getTag(), "Starting to backup Brinotor charts");
				try {
					// Commons IO copies the tree into the destination, merging with what is
					// already there, and the true argument keeps file dates.
					FileUtils.copyDirectory(new File(brinotorChartsDirectory), new File(backupDirectory), true);
					Log.d(SettingsActivity.getTag(), "Finished backing up Brinotor charts");

				} catch (IOException e) {
					Log.e(SettingsActivity.getTag(), "Error backing up Brinotor charts: " + e.getMessage());
					backupResult = -1;
				}

				return backupResult;

			} else {
				Log.d(SettingsActivity.getTag(), "Not enough space to backup Brinotor charts");
				// Equal sizes also land here, since the comparison is strict.
				return -2;
			}

		} else {
			Log.d(SettingsActivity.getTag(), "Cannot back up Brinotor charts, the destination directory is not writable: " + backupDirectory);
			return -3;
		}
	}

	/**
	 * Relies on onPreExecute having created progressDialog, which AsyncTask runs before the
	 * background work.
	 */
	protected void showBackupResult(Integer result) {


		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (result == 1) {

			String backupSuccessText = fragment.getString(R.string.backup_brinotor_success).replace("$1", backupDirectory);

			Toast.makeText(fragment.getActivity(), backupSuccessText, Toast.LENGTH_LONG).show();

		} else if (result == -1) {

			// error : inform user
			String backupErrorText = fragment.getString(R.string.backup_brinotor_error).replace("$1", backupDirectory);

			Toast.makeText(fragment.getActivity(), backupErrorText, Toast.LENGTH_LONG).show();

		} else if (result == -2) {

			String backupNoSpaceText = fragment.getString(R.string.backup_brinotor_no_space_error).replace("$1", backupDirectory);
			Toast.makeText(fragment.getActivity(), backupNoSpaceText, Toast.LENGTH_LONG).show();

		} else if (result == -3) {

			String backupFolderText = fragment.getString(R.string.backup_brinotor_cannot_write_to_folder).replace("$1", backupDirectory);
			// The positive button hands this default path to SetChartsDirectoryListener, whichever
			// folder failed.
			String defaultFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/brinotor_backup";

			new AlertDialog.Builder(fragment.getActivity())
			.setTitle(fragment.getString(R.string.backup_brinotor_cannot_write_to_folder_title))
			.setMessage(backupFolderText)
			.setPositiveButton(fragment.getString(R.string.PreferenceOK), new SetChartsDirectoryListener(this, defaultFolder))
			.setNegativeButton(fragment.getString(R.string.PreferenceCancel), new ChartsDismissListener(this))
			.show();		                           


		}

	}

	protected void onBackupProgress(Integer ...progress) {
	}
}
