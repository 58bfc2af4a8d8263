package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;

import com.valtarel.paid.R;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$ChartsPreferenceFragment;

/**
 * Handles the backup preference. It refuses when the feature is neither purchased nor unlocked;
 * otherwise it asks the user to confirm.
 */
public class BrinotorBackupClickListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity$ChartsPreferenceFragment fragment;

	public BrinotorBackupClickListener (SettingsActivity$ChartsPreferenceFragment fragment) {

		this.fragment= fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		if ((SettingsActivity.getBrinotorPurchased() == 0) && (!SettingsActivity.isUnlocked())) {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity())
			.setTitle(fragment.getString(R.string.charts_pref_brinotor_title_functionality_unavailable))
			.setMessage(fragment.getString(R.string.charts_pref_brinotor_functionality_unavailable))
			.setNeutralButton(fragment.getString(R.string.OK), new LoginRequiredCancelListener(this));		                           
			dialogBuilder.show();
		} else {

			final SharedPreferences prefs = SettingsActivity.getPrefs();
			// Same key and default as BrinotorChartsBackupTask uses, so the path shown to the
			// user is the one the task writes to. It replaces $1 in the message.
			String backupDirectory = prefs.getString("backup_brinotor_charts_directory", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/brinotor_backup");

			// ask the user to confirm the backup
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity())
			.setTitle(fragment.getString(R.string.backup_brinotor_dialog_title))
			.setMessage(fragment.getString(R.string.backup_brinotor_dialog_message).replace("$1", backupDirectory))
			.setPositiveButton(fragment.getString(R.string.PreferenceOK), new BrinotorBackupStartListener(this))
			.setNegativeButton(fragment.getString(R.string.PreferenceCancel), new BackupDialogCancelListener(this));	                   
			// Nothing is copied until the positive button starts BrinotorChartsBackupTask.
			dialogBuilder.show();

		}
		return true;


	}
	}
