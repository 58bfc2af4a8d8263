/*
 * Lists position files from the race folder and the Download folder, then imports the one the user
 * taps into the active race's database and starts the ranking calculation. onCreate restores the
 * active race id and both spinner choices from the default shared preferences, attaches the helper
 * listeners and fills the list. refreshFileList and updateFileList rebuild filePaths and
 * fileDescriptions as index-aligned lists. onListItemClick uses the tapped position to pick a
 * path, moves a Download file into the race folder, imports it according to the format index and
 * launches CalcRanking. The helper classes reach the package-private fields directly.
 */
package com.valtarel.race_tracking;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.LocaleHelper;
import com.valtarel.util.mFileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadPositionsActivity extends ListActivity {
    private static final String logTag = LoadPositionsActivity.class.getSimpleName();
    /**
     * Both folder paths are built once, when the class loads, from the external storage root.
     */
    private static final String downloadDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
    private static final String racePositionsDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SailGribApp.getRacePath();
    private ListView listView;
    /**
     * Package-private so the listener and task classes can toggle these views and read the
     * selection.
     */
    Spinner formatSpinner;
    Spinner dateFormatSpinner;
    TextView dateFormatLabel;
    ProgressBar progressBar;

    DB_race_tracking db = new DB_race_tracking();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());

    private String selectedFilePath = "";
    /**
     * filePaths and fileDescriptions share indexes: the entry at list position n describes the
     * path at n.
     */
    private List<String> filePaths = new ArrayList<>();
    private List<String> fileDescriptions = new ArrayList<>();

    /**
     * Stays -1 when preferences hold no active race.
     */
    int activeRaceId = -1;
    private boolean positionsLoaded = false;

    /**
     * Lets the helper classes log under this activity's tag.
     */
    static String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_race_position);
        applyTitle();

        activeRaceId = preferences.getInt("track_race_active_race_id", -1);
        String raceName = db.getRaceName(activeRaceId);
        TextView raceNameTextView = findViewById(R.id.raceName);
        raceNameTextView.setText(raceName);

        dateFormatLabel = findViewById(R.id.date_format_label);
        formatSpinner = findViewById(R.id.format_spinner);
        dateFormatSpinner = findViewById(R.id.date_format_spinner);
        formatSpinner.setSelection(preferences.getInt("race_tracking_selected_format", 0));
        formatSpinner.setOnItemSelectedListener(new LoadPositionsActivity$FormatSelectedListener(this));
        dateFormatSpinner.setSelection(preferences.getInt("race_tracking_selected_position_date_format", 1));
        dateFormatSpinner.setOnItemSelectedListener(new LoadPositionsActivity$DateFormatSelectedListener(this));
        // Index 1 is treated as the format without a date format choice, matching
        // FormatSelectedListener's "Expedition" check.
        if (preferences.getInt("race_tracking_selected_format", 0) == 1) {
            dateFormatSpinner.setVisibility(View.GONE);
            dateFormatLabel.setVisibility(View.GONE);
        } else {
            dateFormatSpinner.setVisibility(View.VISIBLE);
            dateFormatLabel.setVisibility(View.VISIBLE);
        }

        listView = findViewById(android.R.id.list);
        progressBar = findViewById(R.id.loadrace_progressbar);

        // Must run after formatSpinner is assigned, because updateFileList reads its selected
        // item.
        selectedFilePath = "";
        refreshFileList();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    public void refreshFileList() {
        // The adapter wraps fileDescriptions itself, so clear empties that list and updateFileList
        // refills the same object.
        ArrayAdapter<String> fileAdapterLoadRace = new ArrayAdapter<String>(this, R.layout.widget_spinner_style, fileDescriptions);
        fileAdapterLoadRace.clear();
        updateFileList();
        fileAdapterLoadRace.notifyDataSetChanged();
        setListAdapter(fileAdapterLoadRace);
    }

    @SuppressLint("SimpleDateFormat")
    public void updateFileList() {

        LoadPositionsActivity$PositionFileFilter filter;
        // Either branch builds a filter for the "txt" suffix.
        if (formatSpinner.getSelectedItem().toString().equalsIgnoreCase("Adrena")) {
            filter = new LoadPositionsActivity$PositionFileFilter(this, "txt");
        } else {
            filter = new LoadPositionsActivity$PositionFileFilter(this, "txt");
        }
        // listFiles returns null when a folder is missing or unreadable, hence the null checks
        // before copying into fileList.
        File[] files = new File(LoadPositionsActivity.racePositionsDirPath).listFiles(filter);
        File[] files2 = new File(LoadPositionsActivity.downloadDirPath).listFiles(filter);
        List<File> fileList = new ArrayList<File>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                fileList.add(files[i]);
            }
        }
        if (files2 != null) {
            for (int i = 0; i < files2.length; i++) {
                fileList.add(files2[i]);
            }
        }

        File[] allFiles = fileList.toArray(new File[0]);
        if (allFiles == null) return;

        if (allFiles.length > 0) {
            // Sorting the merged array interleaves both folders purely by name, descending.
            Arrays.sort(allFiles, new LoadPositionsActivity$FileNameDescendingComparator(this));
            filePaths.clear();
            fileDescriptions.clear();
            String filePath;
            for (int j = 0; j < allFiles.length; j++) {
                File file = allFiles[j];
                filePath = file.getAbsolutePath();
                filePaths.add(filePath);
                // Formats lastModified as day, short month, hour and minute in the default locale.
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM HH:mm");
                // The folder part is the absolute path with the name removed. The size is whole
                // kilobytes by integer division, so 2047 bytes shows as 1 kb.
                fileDescriptions.add(getString(R.string.fileinfo1) + file.getAbsolutePath().replace(file.getName(), "") + getString(R.string.fileinfo2) + file.getName() + getString(R.string.fileinfo3)
                        + (int) (file.length() / 1024) + " kb" + getString(R.string.fileinfo4) + formatter.format(file.lastModified()));
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Valid because position indexes filePaths in the same order as the displayed
        // descriptions.
        selectedFilePath = filePaths.get(position);

        // The race is checked before any file is moved, so a missing race leaves the Download
        // folder untouched.
        Race2Track race2Track = db.getRace(activeRaceId);
        if (race2Track == null) {
            Log.w(logTag, "race2Track is null, not loading positions file");
            Toast.makeText(this, getString(R.string.toast_loadrace_race_database_isnull), Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(selectedFilePath);
        // files picked from the download folder are moved to the race folder first
        if (file.getAbsolutePath().replace(file.getName(), "")
                .equalsIgnoreCase(downloadDirPath + "/")) {
            File destFile = new File(racePositionsDirPath + "/"
                    + file.getName());
            boolean error = false;
            try {
                // A true return counts as a completed copy below. On an IOException the flag stays
                // false, the source is kept and the import reads it from Download.
                error = mFileUtils.copyFileUsingStream(file, destFile);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (error) {
                Toast.makeText(
                        this,
                        getString(R.string.toast_loadraceposition_file_moved)
                                .replace("$1", file.getName())
                                .replace("$2", racePositionsDirPath),
                        Toast.LENGTH_SHORT).show();
            }
            // The source is deleted only after the copy reported true.
            if (error && file.exists())
                file.delete();
            // After a successful copy the import below reads the copy in the race folder, not the Download path.
            if (error)
                selectedFilePath = destFile.getAbsolutePath();
        }
        // Runs on every click so the list shows a moved file in its new folder.
        refreshFileList();

        // Indexes 0 and 2 both use the SailGrib import and index 1 the CSV import. Any other index
        // keeps positionsLoaded from the previous click.
        if (formatSpinner.getSelectedItemPosition() == 0) {
            positionsLoaded = db.importSailGribPositions(activeRaceId, selectedFilePath);
        } else if (formatSpinner.getSelectedItemPosition() == 1) {
            positionsLoaded = db.importCsvPositions(activeRaceId, selectedFilePath);
        } else if (formatSpinner.getSelectedItemPosition() == 2) {
            positionsLoaded = db.importSailGribPositions(activeRaceId, selectedFilePath);
        }

        // Ranking starts only after an import returned true. CalcRanking.onPostExecute hides the
        // progress bar shown here.
        if (positionsLoaded) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                final Context c = SailGribApp.getAppContext();
                Toast.makeText(c, c.getString(R.string.toast_rankings_computing), Toast.LENGTH_LONG).show();
                // The string argument is ignored by CalcRanking.doInBackground.
                new LoadPositionsActivity$CalcRanking(this).execute("");
            }
            catch (NullPointerException e) {
                Log.e(logTag, ""+e.getMessage());
            }
        }
    }

    private void applyTitle() {

        // The preference is stored as a string, then parsed and reprinted, so "00" compares as "0"
        // and a non-numeric value throws NumberFormatException.
        String sailgrib_free_paid_pref = Integer.toString(Integer.parseInt(preferences.getString("sailgrib_free_paid", "0")));
        Boolean isPremium_SailGrib_Free = preferences.getBoolean("isPremium", false);

        setTitle(getString(R.string.app_name_paid));
        // The pro title replaces the paid one only when the preference is 0 and isPremium is true.
        if (sailgrib_free_paid_pref.equals("0") && isPremium_SailGrib_Free) {
            setTitle(getString(R.string.app_name_pro));
        }
    }
}
