/*
 * Confirm-button handler that saves the chosen folder as backup_brinotor_charts_directory, commits
 * it and shows the folder as the chooser preference's summary.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.SettingsActivity;

class SetChartsDirectoryListener implements DialogInterface.OnClickListener {
    final BrinotorChartsBackupTask owner;
    final String directory;

    SetChartsDirectoryListener(BrinotorChartsBackupTask task, String backupDirectory){
        owner = task;
        directory = backupDirectory;
    }
    public void onClick(DialogInterface dialog, int id){
        // Save the result
        SettingsActivity.getEditor()
                .putString("backup_brinotor_charts_directory", directory);
        SettingsActivity.getEditor().commit();
        // Looking up the preference by key returns null if no preference has that key, and the
        // setSummary call would then fail.
        owner.fragment.getPreferenceScreen()
                .findPreference("backup_brinotor_charts_directory_chooser")
                .setSummary(directory);
    }
}
