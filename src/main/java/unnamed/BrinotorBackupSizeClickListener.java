/*
 * Handles a click on the Brinotor restore preference. Users with no purchase and no unlock get an
 * unavailable-feature notice. Everyone else gets a confirmation dialog naming the backup folder
 * and its current size. Its OK button starts BrinotorRestoreTask through
 * BrinotorRestoreStartListener, and its Cancel button does nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;

import com.valtarel.paid.R;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$ChartsPreferenceFragment;
import com.valtarel.util.mFileUtils;

import java.io.File;

public class BrinotorBackupSizeClickListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity$ChartsPreferenceFragment fragment;

	public BrinotorBackupSizeClickListener (SettingsActivity$ChartsPreferenceFragment fragment) {

		this.fragment= fragment;
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {	

		// Blocks only when the purchase value is exactly 0 and the app is not unlocked; any other
		// purchase value passes.
		if ((SettingsActivity.getBrinotorPurchased() == 0) && (!SettingsActivity.isUnlocked())) {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity())
			.setTitle(fragment.getString(R.string.charts_pref_brinotor_title_functionality_unavailable))
			.setMessage(fragment.getString(R.string.charts_pref_brinotor_functionality_unavailable))
			.setNeutralButton(fragment.getString(R.string.OK), new RestoreLoginCancelListener(this));		                           
			dialogBuilder.show();
		} else {

			final SharedPreferences prefs = SettingsActivity.getPrefs();
			// Same key and default as BrinotorChartsBackupTask, so the size shown is that of the
			// folder the backup writes to.
			String backupDirectory = prefs.getString("backup_brinotor_charts_directory", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/brinotor_backup");
			Long backupSizeL = mFileUtils.folderSize(new File(backupDirectory));
			// Converts bytes to mebibytes, so 5,242,880 bytes gives 5.0. The format then rounds to
			// one decimal in the default locale, giving "5.0Mo".
			double backupSizeD = backupSizeL / 1024.0 / 1024.0;
			String backupSizeDecimal = String.format("%.1fMo", backupSizeD);

			// ask the user to confirm the restore, showing the backup size
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity())
			.setTitle(fragment.getString(R.string.restore_brinotor_dialog_title))
			.setMessage(fragment.getString(R.string.restore_brinotor_dialog_message).replace("$1", backupDirectory).replace("$2", backupSizeDecimal))
			.setPositiveButton(fragment.getString(R.string.PreferenceOK), new BrinotorRestoreStartListener(this))
			.setNegativeButton(fragment.getString(R.string.PreferenceCancel), new RestoreDialogCancelListener(this));	                   
			dialogBuilder.show();

		}
		return true;
	}
}
