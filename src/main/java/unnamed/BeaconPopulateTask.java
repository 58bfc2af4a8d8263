package unnamed;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.beacon.Beacon;
import com.valtarel.beacon.DB_Beacons;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Fills the beacon database from the bundled marks CSV in the background, then, if the file could
 * be read to its end, records in preferences that it is populated.
 */
public class BeaconPopulateTask extends AsyncTask<Void, String, String> {

    private final DB_Beacons database;


    public BeaconPopulateTask(DB_Beacons beaconlocationxss) {
        database = beaconlocationxss;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return populateBeacons(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        onBeaconsInserted(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        reportProgress(values);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so old rows are gone before any insert.
        super.onPreExecute();
        //delete previous data
        database.deletePreviousData();
    }

    protected String populateBeacons(Void... voids) {
        //fill the database[s] with the predefined values
        AssetManager asm = DB_Beacons.getContext(database).getAssets(); //calling for assets folder
        BufferedReader brlight = null;
        boolean transactionOpen = false;
        try {
            InputStream inputStreamlight = asm.open("marks/larochelle_marks.csv");
            brlight = new BufferedReader(new InputStreamReader(inputStreamlight, "UTF-8"));
            //declare necessary
            int i = 0;
            String lineFerry;
            String[] lineFerrySplittedArray;
            String ferryName;
            String ferryComment;
            String ferryLight;
            double ferryLatitude;
            double ferryLongitude;
            String ferryImageFilename;
            //create beacon
            Beacon fakeFerry = new Beacon();
            // All inserts share one transaction, committed after the last line is read or when
            // reading stops early.
            database.mBeginTransaction();
            transactionOpen = true;
            while ((lineFerry = brlight.readLine()) != null) {
                // use comma as separator
                lineFerrySplittedArray = lineFerry.split(",");

                //split completed
                //create fake Beacon, then insert into db
                if (i > 0) { //case of line0: titles
                    //check if the db is ready to be used before inserting
                    if (database.ready) {
                        //update onscreen progress
                        publishProgress("0", lineFerrySplittedArray[1]);
                    }
                    //get attributes
                    ferryName = lineFerrySplittedArray[0].replaceAll("'", "_").replace(" ", "_");
                    // Apostrophes become spaces in comment and light. In the name, both
                    // apostrophes and spaces become underscores.
                    ferryComment = lineFerrySplittedArray[1].replaceAll("'", " ");
                    ferryLight = lineFerrySplittedArray[2].replaceAll("'", " ");
                    // Coordinates must parse as doubles with a dot, e.g. 46.15. A row with under
                    // six fields ends the loop in the catch; earlier rows are committed in finally.
                    ferryLatitude = Double.parseDouble(lineFerrySplittedArray[3].replace(",", "."));
                    ferryLongitude = Double.parseDouble(lineFerrySplittedArray[4].replace(",", "."));
                    ferryImageFilename = lineFerrySplittedArray[5];
                    //set attributes
                    fakeFerry.setName(ferryName);
                    // One Beacon object is refilled and passed to insertBeacon for every row.
                    fakeFerry.setComment(ferryComment);
                    fakeFerry.setLight(ferryLight);
                    fakeFerry.setLatitude(ferryLatitude);
                    fakeFerry.setLongitude(ferryLongitude);
                    fakeFerry.setImage_filename(ferryImageFilename);
                    //insert beacon in db
                    database.insertBeacon(fakeFerry);
                    i++;
                } else {
                    i++;
                }
            }

            transactionOpen = false;
            database.mCommitTransaction();
            brlight.close();
            //publish some info
            if (i > 0) {
                // i counts every line read, header included, so a header plus 10 rows publishes
                // 11.
                publishProgress("1", Integer.toString(i));
            }


        } catch (IOException e) {
            Log.e(DB_Beacons.getLogTag(), " " + e.getMessage());
            return e.toString();
        } catch (Exception e) {
            // catch all other exceptions
            Log.e(DB_Beacons.getLogTag(), " " + e.getMessage());
            return e.toString();
        } finally {
            if (transactionOpen) {
                database.mCommitTransaction();
            }
            IOUtils.closeQuietly(brlight);
        }
        // null on success; a failure returns its message, so the database is not marked populated.
        return null;
    }

    protected void reportProgress(String... progress) {
        String progress_current = progress[0];
        String progress_value = progress[1];
        // Code 0 carries a row's comment, and code 1 the final line count.
        if (progress_current.equalsIgnoreCase("0")) {
            Log.v(DB_Beacons.getLogTag(), "inserting into beacon : " + progress_value);
        } else if (progress_current.equalsIgnoreCase("1")) {
            Log.v(DB_Beacons.getLogTag(), "inserted " + progress_value + " rows into beacon : ");
        }
    }

    protected void onBeaconsInserted(String result) {
        if (result != null) {
            return;
        }
        //set shared preferences so the new database won't be populated next time
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DB_Beacons.getContext(database));
        SharedPreferences.Editor prefEditor = prefs.edit();
        // Both flags are written once the whole file was read, even if it held no row. commit()
        // writes synchronously on the UI thread.
        prefEditor.putBoolean("beacon_populated", true);
        prefEditor.putBoolean("beacon_refresh", false);
        prefEditor.commit();
        Log.d(DB_Beacons.getLogTag(), "beacons inserted, number of beacons in the database is " + database.getBeaconCount());

    }
}
