/*
 * onCreate restores the race type saved in preferences, attaches a listener that saves each new
 * choice and hides the name field for Adrena, then builds the file list. updateFileList fills two
 * parallel lists, paths and row texts, whose indexes match the list rows, so onListItemClick maps
 * a tapped row back to its file. A tap checks the name, moves a Download file into the race
 * folder, runs the reader for the chosen type and rebuilds the list. The screen closes only when
 * the import reports success.
 */
package com.valtarel.race_tracking;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.LocaleHelper;
import com.valtarel.util.mFileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists race (boat list) files from the race folder and the Download folder and imports the tapped
 * file as a race. The race type spinner chooses the reader: 0 Adrena (';' file carrying the race
 * name), 1 Expedition ("id,name" lines) and 2 Maxsea ("id name" lines after a header line); the
 * last two take the race name typed in the name field. Files picked from Download are moved to the
 * race folder first, as LoadPositionsActivity does with position files.
 */
public class LoadRaceActivity extends ListActivity {
    private static final String logTag = LoadRaceActivity.class.getSimpleName();
    /**
     * Both folder paths are fixed once, when the class is loaded.
     */
    private static final String downloadDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
    private static final String raceDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SailGribApp.getRacePath();

    Spinner raceTypeSpinner;
    EditText raceNameText;

    DB_race_tracking db = new DB_race_tracking();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());

    /**
     * Entry i of filePaths and of fileDescriptions describe the same file; updateFileList clears
     * and refills both together.
     */
    private final List<String> filePaths = new ArrayList<>();
    private final List<String> fileDescriptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_race_load_race);
        setTitle(getString(R.string.race_manage));

        raceTypeSpinner = findViewById(R.id.race_type_spinner);
        raceNameText = findViewById(R.id.race_name_edit);
        raceTypeSpinner.setSelection(preferences.getInt("race_tracking_selected_race_type", 0));
        raceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                preferences.edit().putInt("race_tracking_selected_race_type", position).commit();
                // Adrena files carry their own race name.
                raceNameText.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Also set here for the restored selection, so the name field matches the type before any
        // change.
        raceNameText.setVisibility(raceTypeSpinner.getSelectedItemPosition() == 0 ? View.GONE : View.VISIBLE);
        refreshFileList();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    public void refreshFileList() {
        updateFileList();
        // A new adapter over fileDescriptions is set on each refresh, so the rows follow the
        // rebuilt lists.
        setListAdapter(new ArrayAdapter<String>(this, R.layout.widget_spinner_style, fileDescriptions));
    }

    private void updateFileList() {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String lower = name.toLowerCase();
                // Case-insensitive: "Race.CSV" is listed, while "rank_race.csv" is left out
                // because it contains "rank_".
                return (lower.endsWith(".txt") || lower.endsWith(".csv")) && !lower.contains("rank_");
            }
        };
        List<File> fileList = new ArrayList<>();
        for (String dir : new String[]{raceDirPath, downloadDirPath}) {
            File[] files = new File(dir).listFiles(filter);
            // A missing folder gives null and adds nothing; race folder files come first, then
            // Download, each in listFiles order with no sorting.
            if (files != null) fileList.addAll(Arrays.asList(files));
        }
        filePaths.clear();
        fileDescriptions.clear();
        // Dates use the device locale and time zone; sizes are whole kilobytes, so 1,500 bytes
        // shows as 1 kb.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM HH:mm");
        for (File file : fileList) {
            filePaths.add(file.getAbsolutePath());
            fileDescriptions.add(getString(R.string.fileinfo1) + file.getParent() + "/" + getString(R.string.fileinfo2) + file.getName()
                    + getString(R.string.fileinfo3) + (int) (file.length() / 1024) + " kb" + getString(R.string.fileinfo4) + formatter.format(file.lastModified()));
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String selectedFilePath = filePaths.get(position);
        int raceType = raceTypeSpinner.getSelectedItemPosition();
        String raceName = raceNameText.getText().toString().trim();
        // Checked before any move, so a missing name leaves a Download file in place.
        if (raceType != 0 && raceName.length() == 0) {
            Toast.makeText(this, getString(R.string.load_race_no_name), Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(selectedFilePath);
        // files picked from the download folder are moved to the race folder first
        if (file.getParentFile() != null && file.getParentFile().getAbsolutePath().equalsIgnoreCase(downloadDirPath)) {
            File destFile = new File(raceDirPath + "/" + file.getName());
            boolean copied = false;
            try {
                copied = mFileUtils.copyFileUsingStream(file, destFile);
            } catch (IOException e) {
                Log.e(logTag, "" + e.getMessage());
            }
            // The original is deleted and the copy used only when the copy succeeded; if it failed
            // or threw, the import reads the file still in Download.
            if (copied) {
                Toast.makeText(this, getString(R.string.toast_loadrace_file_moved).replace("$1", file.getName()).replace("$2", raceDirPath), Toast.LENGTH_SHORT).show();
                file.delete();
                selectedFilePath = destFile.getAbsolutePath();
            }
        }

        boolean imported;
        // Any position other than 1 or 2, including 0, uses the Adrena reader.
        if (raceType == 1) {
            imported = db.importExpeditionRace(selectedFilePath, raceName);
        } else if (raceType == 2) {
            imported = db.importMaxseaRace(selectedFilePath, raceName);
        } else {
            imported = db.importRace(selectedFilePath);
        }
        Log.i(logTag, "Race file " + selectedFilePath + " imported: " + imported);
        // The list is rebuilt even on failure, since a moved file now sits in the race folder.
        refreshFileList();
        if (imported) {
            finish();
        }
    }
}
