/*
 * Lets the user edit one point of a no-go zone in degrees and decimal minutes. onCreate reads the
 * point index and the KML file name from the intent extras. It loads the zone from that file under
 * external storage and fills six number pickers and two hemisphere radio groups from the chosen
 * point of the zone's first polygon. Saving, finishing and cancelling are handed to listener
 * objects that receive this activity; the save listener also gets the radio groups and pickers.
 * The loaded zone, point index and file name stay in public fields.
 */
package com.valtarel.paid;

import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;

import org.apache.log4j.Logger;

import unnamed.DdmCancelClickListener;
import unnamed.DdmFinishPolygonListener;
import unnamed.DdmSavePointClickListener;
import unnamed.ZonePoint;

/**
 * Allow to modify a no-go zone point position
 */
public class NoGoZonePointEditActivityDDM extends com.valtarel.paid.BaseActivity {
    private static final String TAG = NoGoZonePointEditActivityDDM.class.getSimpleName();
    private Logger logger = Logger.getLogger(NoGoZonePointEditActivityDDM.class);
    /**
     * Used as an index into the point list of the first polygon of the loaded zone, so it must be
     * below that list's size.
     */
    public int pointId;
    public String kmlFileName;
    public String folderName;
    public NoGoZone noGoZone;
    String coordinateUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//Always call the superclass first
        setContentView(R.layout.activity_nogozone_edit_point_ddm);

        //Retrieve point and path filename
        pointId = getIntent().getExtras().getInt("pointId");
        // The launching intent must carry extras: without any, getExtras() returns null and these
        // calls throw a NullPointerException, while a missing pointId reads as 0, the first point.
        kmlFileName = this.getIntent().getExtras().getString("kmlFileName");
        folderName = getString(R.string.nogodir);
        // Falls back to "ddm" when the coordinate unit preference has never been set.
        coordinateUnit = PreferenceManager.getDefaultSharedPreferences(this).getString("unit_coordinates", "ddm");

        // The soft keyboard stays hidden when the window gets focus; values are entered through
        // the pickers.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Latitude pickers take whole degrees 0 to 90, minutes 0 to 59 and a three-digit fraction
        // of a minute 0 to 999. All minimums are 0, so the sign is held only by the N/S radio
        // group.
        final NumberPicker npDegLat = (NumberPicker) findViewById(R.id.SelectNumberPickerDegLat);
        npDegLat.setMaxValue(90);
        npDegLat.setMinValue(0);
        final NumberPicker npMinLat = (NumberPicker) findViewById(R.id.SelectNumberPickerMinLat);
        npMinLat.setMaxValue(59);
        npDegLat.setMinValue(0);
        final NumberPicker npDecMinLat = (NumberPicker) findViewById(R.id.SelectNumberPickerDecLat);;
        npDecMinLat.setMaxValue(999);
        npDecMinLat.setMinValue(0);

        // Longitude uses the same three-picker layout with degrees up to 180; its sign is held by
        // the E/W group.
        final NumberPicker npDegLon = (NumberPicker) findViewById(R.id.SelectNumberPickerDegLong);
        npDegLon.setMaxValue(180);
        npDegLon.setMinValue(0);
        final NumberPicker npMinLon = (NumberPicker) findViewById(R.id.SelectNumberPickerMinLong);
        npMinLon.setMaxValue(59);
        npDegLon.setMinValue(0);
        final NumberPicker npDecMinLon = (NumberPicker) findViewById(R.id.SelectNumberPickerDecLong);
        npDecMinLon.setMaxValue(999);
        npDecMinLon.setMinValue(0);

        final RadioGroup rgNS = (RadioGroup) findViewById(R.id.SelectRadioGroupLatNS);
        final RadioButton rbNorth = (RadioButton) findViewById(R.id.SelectRadioButtonLatN);
        final RadioButton rbSouth = (RadioButton) findViewById(R.id.SelectRadioButtonLatS);
        final RadioGroup rgEW = (RadioGroup) findViewById(R.id.SelectRadioGroupLongEW);
        final RadioButton rbEast = (RadioButton) findViewById(R.id.SelectRadioButtonLongE);
        final RadioButton rbWest = (RadioButton) findViewById(R.id.SelectRadioButtonLongW);

        final Button btSave = (Button) findViewById(R.id.ButtonSavePoint);
        final Button btFinish = (Button) findViewById(R.id.ButtonFinish);
        final Button btCancel = (Button) findViewById(R.id.ButtonCancel);
        File sdcard = Environment.getExternalStorageDirectory();
        // The path is built by string concatenation: external storage root, then the folder name
        // from resources, then the file name from the intent.
        File file = new File(sdcard + "/" + folderName + "/" + kmlFileName);

        noGoZone = new NoGoZoneKmlFileReader().getNoGoZone(file);
        // Only the first polygon of the zone is read; a pointId outside its point list makes
        // ArrayList.get throw IndexOutOfBoundsException.
        ZonePoint zonePoint = noGoZone.getPolygons().get(0).getPoints().get(pointId);
        //populate DDM UI components
        npDegLat.setValue(GeoMath.getCoordDecDeg(zonePoint.getLatitude()));
        npMinLat.setValue(GeoMath.getCoordDecMin(zonePoint.getLatitude()));
        npDecMinLat.setValue(GeoMath.getCoordDecMinDec(zonePoint.getLatitude()));
        // The hemisphere comes from the sign: a positive latitude checks North, and zero or a
        // negative value checks South, so 0.0 shows as South.
        if (zonePoint.getLatitude() > 0)
            rbNorth.setChecked(true);
        else
            rbSouth.setChecked(true);

        npDegLon.setValue(GeoMath.getCoordDecDeg(zonePoint.getLongitude()));
        npMinLon.setValue(GeoMath.getCoordDecMin(zonePoint.getLongitude()));
        npDecMinLon.setValue(GeoMath.getCoordDecMinDec(zonePoint.getLongitude()));
        // Same sign rule for longitude: only a positive value selects East, and zero selects West.
        if (zonePoint.getLongitude() > 0)
            rbEast.setChecked(true);
        else
            rbWest.setChecked(true);

        // Actions
        btSave.setOnClickListener(new DdmSavePointClickListener(this, rgNS, rgEW, npDegLat, npMinLat, npDecMinLat, npDegLon, npMinLon, npDecMinLon));
        btFinish.setOnClickListener(new DdmFinishPolygonListener(this));
        btCancel.setOnClickListener(new DdmCancelClickListener(this));
    }

    /**
     * Static accessor that returns the instance's private log4j logger to code outside this class
     * that holds the activity.
     */
    public static Logger getLogger(NoGoZonePointEditActivityDDM noGoZonePointEditActivityDDM) {
        return noGoZonePointEditActivityDDM.logger;
    }

    /**
     * Returns the simple class name, fixed when the class is loaded.
     */
    public static String getTag() {
        return TAG;
    }
}
