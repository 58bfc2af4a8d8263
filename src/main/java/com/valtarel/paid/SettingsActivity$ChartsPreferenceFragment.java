/*
 * Builds the charts settings screen from R.xml.pref_charts, hangs a click listener on each action
 * preference, and stores the folders that chooser screens send back. onCreate first makes sure the
 * shared preferences exist, then reads the chart and backup folders to show as summaries and to
 * hand to the folder listeners. onActivityResult later writes a returned folder through
 * SettingsActivity's shared editor and refreshes the matching summaries. The up arrow starts
 * SettingsActivity anew rather than just closing this screen.
 */
package com.valtarel.paid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.MenuItem;

import java.io.File;

import unnamed.BrinotorBackupClickListener;
import unnamed.BrinotorBackupSizeClickListener;
import unnamed.BrinotorFolderChooserClickListener;
import unnamed.BrinotorLoginPreferenceClickListener;
import unnamed.ChartChooserClickListener;
import unnamed.ChartDownloadPurchaseClickListener;
import unnamed.ChartFileChooserClickListener;
import unnamed.ChartFolderChooserClickListener;
import unnamed.ChartsDownloadClickListener;

/**
 * Offline charts (chooser, folders, shop) and the chart SDK (login, download, backup and
 * restore of its charts).
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$ChartsPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_charts);
        setHasOptionsMenu(true);
        // Must run before getSharedPrefs below: when the fragment is recreated without
        // SettingsActivity.onCreate, the shared preferences are still null and both getString
        // calls would throw.
        SettingsActivity.restorePrefs();

        // The chart folder defaults to the external storage root, and the backup folder to
        // sailgrib/brinotor_backup under it.
        String chartDirectory = SettingsActivity.getSharedPrefs().getString("custom_chart_directory",
                Environment.getExternalStorageDirectory().getAbsolutePath());
        String backupDirectory = SettingsActivity.getSharedPrefs().getString("backup_brinotor_charts_directory",
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/brinotor_backup");

        findPreference("choose_offline_charts").setOnPreferenceClickListener(new ChartChooserClickListener(this));
        findPreference("chart_download_purchase").setOnPreferenceClickListener(new ChartDownloadPurchaseClickListener(this));

        Preference chartFile = findPreference("custom_chart_file_chooser");
        // Both chart preferences show the same folder, and onActivityResult updates the two
        // summaries together.
        chartFile.setSummary(chartDirectory);
        // The listener gets the folder string as read now; a later choice updates the summaries
        // but not this captured value until the screen is built again.
        chartFile.setOnPreferenceClickListener(new ChartFileChooserClickListener(this, chartDirectory));
        Preference chartFolder = findPreference("custom_chart_directory_chooser");
        chartFolder.setSummary(chartDirectory);
        chartFolder.setOnPreferenceClickListener(new ChartFolderChooserClickListener(this, chartDirectory));

        findPreference("brinotor_login").setOnPreferenceClickListener(new BrinotorLoginPreferenceClickListener(this));
        findPreference("download_brinotor_charts").setOnPreferenceClickListener(new ChartsDownloadClickListener(this));
        findPreference("backup_brinotor_charts").setOnPreferenceClickListener(new BrinotorBackupClickListener(this));
        findPreference("restore_brinotor_charts").setOnPreferenceClickListener(new BrinotorBackupSizeClickListener(this));
        Preference backupFolder = findPreference("backup_brinotor_charts_directory_chooser");
        backupFolder.setSummary(backupDirectory);
        backupFolder.setOnPreferenceClickListener(new BrinotorFolderChooserClickListener(this, backupDirectory));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action-bar up arrow; returning true stops any further handling
        // of this menu event.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 125: the offline chart chooser saved its choice, the map reloads its layers.
     * 0, 1: chart folder chosen (custom_chart_directory). 2: chart SDK backup folder chosen.
     * The folder choosers return the chosen folder as File in "output_file_object".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result writes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request 125 carries no folder, so it returns before the extras are checked and only
        // commits the refresh flag.
        if (requestCode == 125) {
            SettingsActivity.getEditor().putBoolean("refresh_mapview", true);
            SettingsActivity.getEditor().commit();
            return;
        }
        // A result without extras, or whose output_file_object is missing or not a File, is
        // dropped silently.
        if (data == null || data.getExtras() == null) {
            return;
        }
        Object chosen = data.getExtras().get("output_file_object");
        if (!(chosen instanceof File)) {
            return;
        }
        String folder = ((File) chosen).getAbsolutePath();
        Log.d(SettingsActivity.getTag(), "Folder chosen for request " + requestCode + ": " + folder);
        // Any other request code passes the checks above but stores nothing.
        if (requestCode == 0 || requestCode == 1) {
            SettingsActivity.getEditor().putString("custom_chart_directory", folder);
            SettingsActivity.getEditor().putBoolean("refresh_mapview", true);
            // commit writes synchronously before the summaries change; refresh_mapview is set for
            // chart folders only, not for the backup folder.
            SettingsActivity.getEditor().commit();
            findPreference("custom_chart_file_chooser").setSummary(folder);
            findPreference("custom_chart_directory_chooser").setSummary(folder);
        } else if (requestCode == 2) {
            SettingsActivity.getEditor().putString("backup_brinotor_charts_directory", folder);
            SettingsActivity.getEditor().commit();
            findPreference("backup_brinotor_charts_directory_chooser").setSummary(folder);
        }
    }
}
