/*
 * Lets the user edit one point of a no-go zone in degrees, minutes and seconds. onCreate reads the
 * point index and the KML file name from the intent extras. It loads the zone from that file under
 * external storage and fills six number pickers and two hemisphere radio groups from the chosen
 * point of the zone's first polygon. The save listener receives this activity plus the radio
 * groups and pickers, while finish and cancel listeners receive only the activity. The zone, index
 * and file name stay in public fields.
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

import unnamed.DmsSavePointClickListener;
import unnamed.FinishButtonListener;
import unnamed.ViewerSaveClickListener;
import unnamed.ZonePoint;

/**
 * Allow to modify a no-go zone point position
 */
public class NoGoZonePointEditActivityDMS extends com.valtarel.paid.BaseActivity {
    public int pointId;
    public String kmlFileName;
    public String folderName;
    public NoGoZone noGoZone;
    String coordinateUnit;
    /**
     * Private logger exposed through the static getLogger accessor below.
     */
    private Logger logger = Logger.getLogger(NoGoZonePointEditActivityDMS.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//Always call the superclass first
        setContentView(R.layout.activity_nogozone_edit_point_dms);

        //Retrieve point and path filename
        pointId = getIntent().getExtras().getInt("pointId");
        // getExtras() must not be null here; a missing pointId extra reads as 0, selecting the
        // first point.
        kmlFileName = this.getIntent().getExtras().getString("kmlFileName");
        folderName = getString(R.string.nogodir);
        // Defaults to "ddm" when the unit preference is unset.
        coordinateUnit = PreferenceManager.getDefaultSharedPreferences(this).getString("unit_coordinates", "ddm");

        // Keeps the soft keyboard hidden on entry; values are chosen through the pickers.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final NumberPicker npDegLat = (NumberPicker) findViewById(R.id.SelectNumberPickerDegLat);
        // Latitude pickers take degrees 0 to 89, minutes 0 to 59 and seconds 0 to 59, with no
        // fractional part. All minimums are 0, so the sign lives only in the N/S group.
        npDegLat.setMaxValue(89);
        npDegLat.setMinValue(0);
        final NumberPicker npMinLat = (NumberPicker) findViewById(R.id.SelectNumberPickerMinLat);
        npMinLat.setMaxValue(59);
        npDegLat.setMinValue(0);
        final NumberPicker npSecLat = (NumberPicker) findViewById(R.id.SelectNumberPickerSecLat);
        npSecLat.setMaxValue(59);
        npSecLat.setMinValue(0);

        final NumberPicker npDegLon = (NumberPicker) findViewById(R.id.SelectNumberPickerDegLong);
        // Longitude degrees stop at 179; its sign is carried only by the E/W group.
        npDegLon.setMaxValue(179);
        npDegLon.setMinValue(0);
        final NumberPicker npMinLon = (NumberPicker) findViewById(R.id.SelectNumberPickerMinLong);
        npMinLon.setMaxValue(59);
        npDegLon.setMinValue(0);
        final NumberPicker npSecLon = (NumberPicker) findViewById(R.id.SelectNumberPickerSecLong);
        npSecLon.setMaxValue(59);
        npSecLon.setMinValue(0);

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
        File file = new File(sdcard + "/" + folderName + "/" + kmlFileName);
        noGoZone = new NoGoZoneKmlFileReader().getNoGoZone(file);
        // Only the first polygon is read, and pointId must be a valid index into its point list or
        // ArrayList.get throws.
        ZonePoint zonePoint = noGoZone.getPolygons().get(0).getPoints().get(pointId);
        //populate DMS UI components
        npDegLat.setValue(GeoMath.getCoordDecDeg(zonePoint.getLatitude()));
        npMinLat.setValue(GeoMath.getCoordDecMin(zonePoint.getLatitude()));
        npSecLat.setValue(GeoMath.getCoordDecSec(zonePoint.getLatitude()));
        // Only a positive latitude checks North; zero and negative values check South.
        if (zonePoint.getLatitude() > 0)
            rbNorth.setChecked(true);
        else
            rbSouth.setChecked(true);

        npDegLon.setValue(GeoMath.getCoordDecDeg(zonePoint.getLongitude()));
        npMinLon.setValue(GeoMath.getCoordDecMin(zonePoint.getLongitude()));
        npSecLon.setValue(GeoMath.getCoordDecSec(zonePoint.getLongitude()));
        // Only a positive longitude checks East; zero and negative values check West.
        if (zonePoint.getLongitude() > 0)
            rbEast.setChecked(true);
        else
            rbWest.setChecked(true);

        // Actions
        btSave.setOnClickListener(new DmsSavePointClickListener(this, rgNS, rgEW, npDegLat, npMinLat, npSecLat, npDegLon, npMinLon, npSecLon));
        btFinish.setOnClickListener(new ViewerSaveClickListener(this));
        btCancel.setOnClickListener(new FinishButtonListener(this));
    }

    /**
     * Static accessor that returns the instance's private logger to code holding the activity.
     */
    public static Logger getLogger(NoGoZonePointEditActivityDMS noGoZonePointEditActivityDMS) {
        return noGoZonePointEditActivityDMS.logger;
    }
}
