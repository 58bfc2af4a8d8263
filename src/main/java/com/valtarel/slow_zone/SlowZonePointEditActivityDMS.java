/*
 * Loads one point of a slow zone from a KML file on external storage and shows it in degree,
 * minute and second pickers for editing. onCreate reads the point index and file name from the
 * intent extras, parses the file, takes the point at that index in the first polygon, and fills
 * the pickers and hemisphere radio buttons from its latitude and longitude. Saving the point,
 * writing the KML and closing are handed to listeners that receive this activity, whose public
 * fields carry the point index, file name, directory and parsed zone.
 */
package com.valtarel.slow_zone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valtarel.paid.BaseActivity;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;

import java.io.File;

import org.apache.log4j.Logger;

import unnamed.SlowZonePoint;
import unnamed.SlowZonePolygon;
import unnamed.DmsPointSaveListener;
import unnamed.SaveKmlClickListener;
import unnamed.CloseClickListener;

public class SlowZonePointEditActivityDMS extends BaseActivity
{
	private static final String TAG = SlowZonePointEditActivityDMS.class.getSimpleName();
	private Logger logger = Logger.getLogger(SlowZonePointEditActivityDMS.class);
	public int pointId;
	public String kmlFileName;
	public String kmlDirectory;
	public SlowZone slowZone;
	/**
	 * Filled from the "unit_coordinates" preference but not read anywhere in onCreate.
	 */
	String coordinateUnit;

	public static String getTag()
	{
		return TAG;
	}

	/**
	 * Static accessor so code that holds the activity can log through its per-class logger.
	 */
	public static Logger getLogger(SlowZonePointEditActivityDMS activity)
	{
		return activity.logger;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.slow_zone_pointedit_dms);
		
		// Both extras must be present, because getExtras() on an intent without extras yields null
		// and the call fails; a missing "pointId" key alone makes getInt return 0, selecting the
		// first point.
		pointId = this.getIntent().getExtras().getInt("pointId");
		kmlFileName = this.getIntent().getExtras().getString("kmlFileName");
		// The directory always comes from the string resource default, not from a stored
		// preference.
		kmlDirectory = this.getString(R.string.pref_kml_directory_default);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		coordinateUnit = pref.getString("unit_coordinates", "ddm");
		
		// Input happens only through pickers and radio buttons, so the soft keyboard is kept
		// hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// LAT
		NumberPicker latPickerDeg = (NumberPicker) findViewById(R.id.lat_picker_deg);
		// The pickers hold only magnitudes: latitude degrees 0-90 and longitude degrees 0-180.
		// North/south and east/west come from the radio groups.
		latPickerDeg.setMaxValue(90);
		latPickerDeg.setMinValue(0);
		NumberPicker latPickerMin = (NumberPicker) findViewById(R.id.lat_picker_min);
		latPickerMin.setMaxValue(59);
		latPickerDeg.setMinValue(0);
		NumberPicker latPickerSec = (NumberPicker) findViewById(R.id.lat_picker_sec);
		latPickerSec.setMaxValue(59);
		latPickerSec.setMinValue(0);
		
		RadioGroup latHemisphereRadioGroup = (RadioGroup) findViewById(R.id.radio_group_hemisphere_lat);
		RadioButton rbLatN = (RadioButton) findViewById(R.id.radio_n);
		RadioButton rbLatS = (RadioButton) findViewById(R.id.radio_s);
		
		// LON
		NumberPicker lonPickerDeg = (NumberPicker) findViewById(R.id.lon_picker_deg);
		lonPickerDeg.setMaxValue(180);
		lonPickerDeg.setMinValue(0);
		NumberPicker lonPickerMin = (NumberPicker) findViewById(R.id.lon_picker_min);
		lonPickerMin.setMaxValue(59);
		lonPickerDeg.setMinValue(0);
		NumberPicker lonPickerSec = (NumberPicker) findViewById(R.id.lon_picker_sec);
		lonPickerSec.setMaxValue(59);
		lonPickerSec.setMinValue(0);
		
		RadioGroup lonhemisphereRadioGroup = (RadioGroup) findViewById(R.id.radio_group_hemisphere_lon);
		RadioButton rbLonE = (RadioButton) findViewById(R.id.radio_e);
		RadioButton rbLonW = (RadioButton) findViewById(R.id.radio_w);

		Button saveButton = (Button) findViewById(R.id.save_button);
		Button saveKmlButton = (Button) findViewById(R.id.save_kml_button);
		Button closeButton = (Button) findViewById(R.id.close_button);

		// Retrieve the kml to edit
		File kmlFile = new File(Environment.getExternalStorageDirectory() + "/" + kmlDirectory + "/" + kmlFileName);
		// The file read is the external storage root plus kmlDirectory plus kmlFileName, joined
		// with "/".
		SlowZoneKmlFileReader slowZoneKmlFileReader = new SlowZoneKmlFileReader();

		// Parse this kml file
		slowZone = slowZoneKmlFileReader.getSlowZone(kmlFile);

		// Only the first polygon is edited; pointId must be a valid index into its points or get()
		// throws IndexOutOfBoundsException.
		SlowZonePolygon slowZonePolygon = slowZone.getPolygons().get(0);
		SlowZonePoint p = slowZonePolygon.getPoints().get(pointId);

		latPickerDeg.setValue(GeoMath.getCoordDecDeg(p.getLatitude()));
		latPickerMin.setValue(GeoMath.getCoordDecMin(p.getLatitude()));
		latPickerSec.setValue(GeoMath.getCoordDecSec(p.getLatitude()));
		
		// Only a strictly positive value selects north, so a latitude of exactly 0.0 is shown as
		// south; longitude below follows the same rule, so 0.0 shows as west.
		if(p.getLatitude() > 0)
			rbLatN.setChecked(true);
		else
			rbLatS.setChecked(true);
		
		lonPickerDeg.setValue(GeoMath.getCoordDecDeg(p.getLongitude()));
		lonPickerMin.setValue(GeoMath.getCoordDecMin(p.getLongitude()));
		lonPickerSec.setValue(GeoMath.getCoordDecSec(p.getLongitude()));
		
		if(p.getLongitude() > 0)
			rbLonE.setChecked(true);
		else
			rbLonW.setChecked(true);
		
		// Save button
		saveButton.setOnClickListener(new DmsPointSaveListener(this, latHemisphereRadioGroup, lonhemisphereRadioGroup, latPickerDeg, latPickerMin, latPickerSec, lonPickerDeg, lonPickerMin, lonPickerSec));

		// Writing the KML is a separate button from saving the point.
		saveKmlButton.setOnClickListener(new SaveKmlClickListener(this));

		// Close button
		closeButton.setOnClickListener(new CloseClickListener(this));

	}
}
