/*
 * Imports beacons from a CSV file on a background thread. execute takes the file path and a log
 * tag. importCsv skips the first line, splits each later line on commas, skips rows with fewer
 * than six fields or unparsable coordinates, and inserts the rest in one transaction. Progress
 * travels as string triples to reportImportProgress on the UI thread. onImportFinished gets null
 * on success or the IOException text on failure and shows a toast in both cases.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.beacon.Beacon;
import com.valtarel.beacon.DB_Beacons;
import com.valtarel.beacon.LoadBeaconsActivity;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Imports beacons from a CSV file path in the background, then, if the file could be read, sets the
 * populated flags and closes the load screen.
 */
public class CsvImportTask extends AsyncTask<String, String, String> {

    private final LoadBeaconsActivity activity;

    public CsvImportTask(LoadBeaconsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        return importCsv(params);
    }

    @Override
    protected void onPostExecute(String error) {
        onImportFinished(error);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        reportImportProgress(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String importCsv(String... params) {
        //create new task and call this param with .execute(current_path_and_file, log_tag);
        String current_path_and_file = params[0];
        // params must hold at least two entries, the path and a log tag, or this indexing throws.
        String mLogTag = params[1];
        //create new db instance
        DB_Beacons beaconlocationdb = new DB_Beacons();
        try {
            // File.length() returns 0 for a missing file, so this logs 0 b just before the open
            // below fails.
            Log.v(mLogTag, "File: " + current_path_and_file + " / size: " + new File(current_path_and_file).length() + " b");
            BufferedReader br = null;
            String line;
            String lineSplittedArray[];
            String buffer_Name;
            String buffer_Comment;
            String buffer_Light;
            double buffer_Latitude;
            double buffer_Longitude;
            String buffer_Image_filename;
            int i = 0;
            // A missing or unreadable file throws FileNotFoundException, an IOException, so the
            // method returns its text before any transaction starts.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(current_path_and_file), "UTF-8"));
            //create beacon
            Beacon fakeBeacon = new Beacon();
            // Started only once the file is open; every insert until the commit below belongs to
            // this transaction.
            beaconlocationdb.mBeginTransaction();
            // i counts every line read, header included, and is incremented on each path through
            // the body, skipped rows too.
            while ((line = br.readLine()) != null) {
                // use comma as separator
                lineSplittedArray = line.split(",");
                //create Beacon
                if (i > 0) { //case of line0
                    //update onscreen progress
                    publishProgress("0", lineSplittedArray[0].replace(" ", "_"), mLogTag);
                    // split always returns at least one element, so the progress call above is
                    // safe before this check. String.split drops trailing empty strings, so
                    // a,b,c,1,2, yields five fields and is skipped like a three-field row.
                    if (lineSplittedArray.length < 6) {
                        i++;
                        continue;
                    }
                    // Spaces in the name become underscores, e.g. Port Buoy is stored as
                    // Port_Buoy; comment and light are stored as written.
                    buffer_Name = lineSplittedArray[0].replace(" ", "_");
                    buffer_Comment = lineSplittedArray[1];
                    buffer_Light = lineSplittedArray[2];
                    // Coordinates must be dot decimals, e.g. 46.15. A row under six fields or
                    // with a malformed number is skipped.
                    try {
                        // parseDouble trims whitespace, so " 46.15" parses. A comma decimal such
                        // as 46,15 was already split into two fields, which shifts the later
                        // columns.
                        buffer_Latitude = Double.parseDouble(lineSplittedArray[3]);
                        buffer_Longitude = Double.parseDouble(lineSplittedArray[4]);
                    } catch (NumberFormatException e) {
                        // A malformed coordinate skips only this row; i still advances.
                        i++;
                        continue;
                    }
                    buffer_Image_filename = lineSplittedArray[5];

                    //Name;  Comment;  Light;  Latitude;  Longitude;  Image_filename
                    fakeBeacon.setName(buffer_Name);
                    // One Beacon object is reused for all rows; each row sets all six fields, so
                    // no value carries over.
                    fakeBeacon.setComment(buffer_Comment);
                    fakeBeacon.setLight(buffer_Light);
                    fakeBeacon.setLatitude(buffer_Latitude);
                    fakeBeacon.setLongitude(buffer_Longitude);
                    fakeBeacon.setImage_filename(buffer_Image_filename);
                    // insert beacon
                    beaconlocationdb.insertBeacon(fakeBeacon);
                    i++;
                } else {
                    i++;
                }
            }
            //here is where you should commit
            beaconlocationdb.mCommitTransaction();
            br.close();
            // The count is lines read, not rows inserted: a header plus three rows, one malformed,
            // reports 4.
            if (i > 0) {
                publishProgress("1", Integer.toString(i), mLogTag);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any non-null return makes onImportFinished show it and leave the preferences
            // untouched.
            return e.toString();
        }
        // null means the whole file was read, even if no row was inserted.
        return null;
    }

    /**
     * Kind 0 carries a row name and kind 1 the line count; any other kind logs nothing.
     */
    protected void reportImportProgress(String... progress) {
        String progress_current = progress[0];
        String progress_value = progress[1];
        if (progress_current.equalsIgnoreCase("0")) {
            Log.v(LoadBeaconsActivity.getLogTag(), "trying to insert into beacon : " + progress_value);
        } else if (progress_current.equalsIgnoreCase("1")) {
            Log.v(LoadBeaconsActivity.getLogTag(), "tried to insert " + progress_value + " rows into beacon : ");
        }
    }

    protected void onImportFinished(String error) {
        // On failure the error is logged and toasted, the flags stay as they were, and the
        // activity is not finished.
        if (error != null) {
            Log.e(LoadBeaconsActivity.getLogTag(), "import failed: " + error);
            Toast.makeText(SailGribApp.getAppContext(), error, Toast.LENGTH_LONG).show();
            return;
        }
        Log.v(LoadBeaconsActivity.getLogTag(), "found " + LoadBeaconsActivity.getBeaconDb(activity).getBeaconCount() + " beacons in the database");
        //set shared preferences so the new database won't be populated next time
        SharedPreferences prefs = LoadBeaconsActivity.getPrefs(activity);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // Both flags go into one commit(), which writes synchronously before the toast is shown.
        prefEditor.putBoolean("beacon_populated", true);
        prefEditor.putBoolean("beacon_refresh", false);
        prefEditor.commit();
        //toast the beacon count
        Toast.makeText(SailGribApp.getAppContext(), LoadBeaconsActivity.getBeaconDb(activity).getBeaconCount() + activity.getString(R.string.beacons_loaded_toast), Toast.LENGTH_LONG).show();
        // Comes last, after the flags are stored; the toast uses the application context, so it
        // stays visible after the activity closes.
        activity.finish();
    }
}
