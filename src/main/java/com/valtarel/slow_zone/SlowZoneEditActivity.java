/*
 * Lets the user view and edit one slow zone from the KML files listed in the loaded_slowzone_files
 * preference. onCreate keeps only names that point to a non-directory file over 10 bytes in the
 * slow-zone directory on external storage. It fills the file spinner with them and parses each
 * into zones. loadZone, reached from onResume and through the static loadZoneAt, rereads the
 * chosen file and shows its first polygon's points along with the zone name and efficiency. The
 * save, delete, cancel, spinner and point-click listeners each receive this activity.
 */
package com.valtarel.slow_zone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.valtarel.paid.BaseActivity;
import com.valtarel.paid.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import unnamed.CancelEditClickListener;
import unnamed.DeleteFileClickListener;
import unnamed.SlowZonePointItemClickListener;
import unnamed.SaveEditClickListener;
import unnamed.SlowZonePoint;
import unnamed.SpinnerSelectionListener;

public class SlowZoneEditActivity extends BaseActivity {
    private static final String logTag = SlowZoneEditActivity.class.getSimpleName();

    public static String getTag() {
        return logTag;
    }

    public SharedPreferences prefs;
    public Context context;
    public String kmlDir;
    public String coordFormat;
    public EditText nameEdit;
    public EditText efficiencyEdit;
    public SlowZone currentZone;
    public Spinner fileSpinner;
    public ArrayAdapter<CharSequence> spinnerAdapter;
    public ArrayList<SlowZone> zones;
    public String loadedFiles;
    public String[] loadedFileNames;
    public String[] kmlFileNames;
    public String zoneFileName;
    public ArrayList<String> validFiles;
    private org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(SlowZoneEditActivity.class);

    /**
     * These static accessors let classes outside this one reach the private logger and the private
     * loadZone.
     */
    public static Logger getLogger(SlowZoneEditActivity activity) {
        return activity.logger;
    }

    public static void loadZoneAt(SlowZoneEditActivity activity, int selectedItemPosition) {
        activity.loadZone(selectedItemPosition);
    }

    SlowZoneEditActivity$PointArrayAdapter pointAdapter;
    ListView pointList;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_slowzone);

        kmlDir = getString(R.string.slowzone_dir);

        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Coordinate format read by the point adapter; defaults to ddm.
        coordFormat = prefs.getString("unit_coordinates", "ddm");

        // Keeps the soft keyboard hidden when the screen opens, even though it holds text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        nameEdit = (EditText) findViewById(R.id.slowzone_edit_name);
        efficiencyEdit = (EditText) findViewById(R.id.slowzone_edit_efficiency);
        fileSpinner = (Spinner) findViewById(R.id.slowzone_edit_spinner);

        loadedFiles = prefs.getString("loaded_slowzone_files", "");
        loadedFileNames = loadedFiles.split(",");

        //delete invalid files from list
        validFiles = new ArrayList<String>();
        for (int i = 0; i < loadedFileNames.length; i++) {
            // Names of 3 characters or fewer, directories and files of 10 bytes or less are
            // dropped from validFiles. The preference itself is not rewritten here.
            if (loadedFileNames[i].length() > 3) {
                File zoneFile = new File(Environment.getExternalStorageDirectory() + "/" + kmlDir + "/" + loadedFileNames[i]);
                //delete bad files from list
                if (!zoneFile.isDirectory() && zoneFile.length() > 10) {
                    validFiles.add(loadedFileNames[i]);
                }
            }
        }
        // finish() only schedules closing, so onCreate still runs on with an empty array, an empty
        // spinner and no zones.
        if (validFiles.size() == 0)//no valid file in the list
            finish();

        kmlFileNames = new String[validFiles.size()];
        validFiles.toArray(kmlFileNames);

        spinnerAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, kmlFileNames);
        fileSpinner.setAdapter(spinnerAdapter);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        zones = new ArrayList<SlowZone>();
        // Applies the same length and size checks a second time before parsing each file into
        // zones.
        for (int i = 0; i < kmlFileNames.length; i++) {
            if (kmlFileNames[i].length() > 3) {
                File zoneFile = new File(Environment.getExternalStorageDirectory() + "/" + kmlDir + "/" + kmlFileNames[i]);
                if (!zoneFile.isDirectory() && zoneFile.length() > 10) {
                    currentZone = new SlowZoneKmlFileReader().getSlowZone(zoneFile);

                    zones.add(currentZone);
                }
            }
        }

        fileSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));

        Button saveButton = (Button) findViewById(R.id.slowzone_list_save);
        Button deleteButton = (Button) findViewById(R.id.slowzone_list_delete);
        Button cancelButton = (Button) findViewById(R.id.slowzone_list_cancel);

        saveButton.setOnClickListener(new SaveEditClickListener(this));
        deleteButton.setOnClickListener(new DeleteFileClickListener(this));
        cancelButton.setOnClickListener(new CancelEditClickListener(this));
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        //setup spinner default file
        try {
            // Skips loading when no valid file reached the spinner; any failure while loading is
            // logged, not thrown.
            if (fileSpinner.getAdapter().getCount() > 0) {
                loadZone(fileSpinner.getSelectedItemPosition());
            }
        } catch (Exception e) {
            Log.e(logTag, String.valueOf(e.getMessage()));
            logger.error(logTag + " " + e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {

        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {

        super.onStop();
    }

    private void loadZone(int selectedItemPosition) {
        // Parses the selected file afresh on each call rather than taking the entry already in
        // zones.
        File zoneFile = new File(Environment.getExternalStorageDirectory() + "/" + kmlDir + "/" + kmlFileNames[selectedItemPosition]);
        currentZone = new SlowZoneKmlFileReader().getSlowZone(zoneFile);
        // A failed parse or a zone without polygons returns early. currentZone keeps whatever the
        // reader returned, and the previous point list and text fields stay on screen.
        if (currentZone == null)
            return;

        if (currentZone.getPolygons().size() == 0)
            return;

        pointList = ((ListView) findViewById(R.id.slowzone_edit_point_list));
        // Only the first polygon's points are listed here, and the adapter and the click listener
        // share this same list.
        ArrayList<SlowZonePoint> points = currentZone.getPolygons().get(0).getPoints();
        pointAdapter = new SlowZoneEditActivity$PointArrayAdapter(this, this, 2131427468, points);

        pointList.setAdapter(pointAdapter);
        pointList.setOnItemClickListener(new SlowZonePointItemClickListener(this, points));

        nameEdit.setText(currentZone.getZoneName());
        // Efficiency is shown in its integer form from getPolarEfficiencyInt.
        efficiencyEdit.setText(Integer.toString(currentZone.getPolarEfficiencyInt()));
    }
}
