/*
 * Screen for editing one vertex of a slow zone in degrees, minutes and decimal minutes. onCreate
 * takes the vertex index and KML file name from the launching Intent, parses that file from the
 * slow zones folder on external storage, and fills three pickers per axis, plus a hemisphere radio
 * pair, from the chosen point of the first polygon. Saving, deleting and cancelling go to
 * listeners that receive this activity, so its public fields give them the point index, file name,
 * folder and parsed zone.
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

import unnamed.DdmCancelListener;
import unnamed.DdmDeletePointListener;
import unnamed.DdmPointSaveListener;
import unnamed.SlowZonePoint;

public class SlowZonePointEditActivityDDM extends BaseActivity  {
	/*
	 * Logging stuff.
	 */
	private static final String TAG = SlowZonePointEditActivityDDM.class.getSimpleName();


	private Logger logger = Logger.getLogger(SlowZonePointEditActivityDDM.class);

	public int pointId;
	public String kmlFileName;
	public String folderName;
	String unitCoordinates;
	public SlowZone slowZone;

	public static String getTag() {
		return TAG;
	}

	public Logger getLogger() {
		return logger;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slow_zone_point_edit_ddm);

		// The Intent must carry extras; pointId is a zero-based index into the first polygon's
		// points.
		pointId = getIntent().getExtras().getInt("pointId");
		kmlFileName = getIntent().getExtras().getString("kmlFileName");
		folderName = getString(R.string.rm_folder_slow_zones);


		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		unitCoordinates = sharedPreferences.getString("unit_coordinates", "ddm");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 

		//declare Widgets
		NumberPicker lat_dd_picker = (NumberPicker) findViewById(R.id.lat_dd_picker);
		// Pickers hold magnitudes only: degrees 0 to 90 for latitude and 0 to 180 for longitude,
		// minutes up to 59, decimal minutes up to 999; the sign comes from the radio groups.
		lat_dd_picker.setMaxValue(90);                
		lat_dd_picker.setMinValue(0);

		NumberPicker lat_mm_picker = (NumberPicker) findViewById(R.id.lat_mm_picker);
		lat_mm_picker.setMaxValue(59);                
		lat_dd_picker.setMinValue(0);

		NumberPicker lat_dec_picker = (NumberPicker) findViewById(R.id.lat_dec_picker);
		lat_dec_picker.setMaxValue(999);                
		lat_dec_picker.setMinValue(0);

		NumberPicker lng_dd_picker = (NumberPicker) findViewById(R.id.lng_dd_picker);

		lng_dd_picker.setMaxValue(180);                
		lng_dd_picker.setMinValue(0);

		NumberPicker lng_mm_picker = (NumberPicker) findViewById(R.id.lng_mm_picker);

		lng_mm_picker.setMaxValue(59);                
		lng_dd_picker.setMinValue(0);

		NumberPicker lng_dec_picker = (NumberPicker) findViewById(R.id.lng_dec_picker);
		lng_dec_picker.setMaxValue(999);                
		lng_dec_picker.setMinValue(0);


		RadioGroup latRG = (RadioGroup)findViewById(R.id.latRG);                
		RadioButton latPositiveRB = (RadioButton)findViewById(R.id.latPositiveRB);
		RadioButton latNegativeRB = (RadioButton)findViewById(R.id.latNegativeRB);

		RadioGroup lngRG = (RadioGroup)findViewById(R.id.lngRG);                
		RadioButton lngPositiveRB = (RadioButton)findViewById(R.id.lngPositiveRB);
		RadioButton lngNegativeRB = (RadioButton)findViewById(R.id.lngNegativeRB);

		Button savePointButton = (Button) findViewById(R.id.slow_zone_point_save_button);
		Button deletePointButton = (Button)findViewById(R.id.slow_zone_point_delete_button);
		Button cancelButton = (Button)findViewById(R.id.slow_zone_point_cancel_button);

		// Path is external storage, then the slow zones folder named by a string resource, then
		// the file name from the Intent.
		File extractedKmlFile = new File(Environment.getExternalStorageDirectory() + "/" + folderName +"/"+ kmlFileName);
		//parse kml file
		slowZone = new SlowZoneKmlFileReader().getSlowZone(extractedKmlFile);

		// The reader returns null when parsing fails, so the file must parse and its first polygon
		// must hold index pointId for this line to work.
		SlowZonePoint point = slowZone.getPolygons().get(0).getPoints().get(pointId);

		lat_dd_picker.setValue(GeoMath.getCoordDecDeg(point.getLatitude()));

		lat_mm_picker.setValue(GeoMath.getCoordDecMin(point.getLatitude()));

		lat_dec_picker.setValue(GeoMath.getCoordDecMinDec(point.getLatitude()));               
		// Only values strictly above zero select the positive button, so a coordinate of exactly 0
		// shows as negative.
		if(point.getLatitude() > 0)
			latPositiveRB.setChecked(true);
		else
			latNegativeRB.setChecked(true);          

		lng_dd_picker.setValue(GeoMath.getCoordDecDeg(point.getLongitude()));
		lng_mm_picker.setValue(GeoMath.getCoordDecMin(point.getLongitude()));
		lng_dec_picker.setValue(GeoMath.getCoordDecMinDec(point.getLongitude()));

		if(point.getLongitude() > 0)
			lngPositiveRB.setChecked(true);
		else
			lngNegativeRB.setChecked(true); 

		// The save listener gets both radio groups and all six pickers, latitude first, each axis
		// in degree, minute, decimal order.
		savePointButton.setOnClickListener(new DdmPointSaveListener (this,latRG,lngRG,lat_dd_picker,lat_mm_picker,lat_dec_picker,lng_dd_picker,lng_mm_picker,lng_dec_picker));
		deletePointButton.setOnClickListener(new DdmDeletePointListener (this));
		cancelButton.setOnClickListener(new DdmCancelListener (this));

	}
}
