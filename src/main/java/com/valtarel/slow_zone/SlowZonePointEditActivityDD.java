/*
 * Screen for editing one vertex of a slow zone in decimal degrees. onCreate reads the vertex index
 * and KML file name from the launching Intent, parses that file from the slow zones folder on
 * external storage, and loads the chosen point of the first polygon into degree and decimal
 * pickers plus a hemisphere radio pair for each axis. Saving, deleting and cancelling are handled
 * by listeners that are given this activity, so its public fields hand them the point index, file
 * name, folder and parsed zone.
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
import android.widget.TextView;

import com.valtarel.paid.BaseActivity;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;

import java.io.File;

import org.apache.log4j.Logger;

import unnamed.DdCancelListener;
import unnamed.DdDeletePointListener;
import unnamed.DdPointSaveListener;
import unnamed.SlowZonePoint;

/**
 * <p>
 * Activity for editing a slow zone vertex
 * </p>
 * @see SlowZonePoint
 */
public class SlowZonePointEditActivityDD  extends BaseActivity  {
	/*
	 * Logging stuff.
	 */
	private static final String TAG = SlowZonePointEditActivityDD.class.getSimpleName();

	private Logger logger = Logger.getLogger(SlowZonePointEditActivityDD.class);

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
		setContentView(R.layout.slow_zone_point_edit_dd);

		// The Intent must carry extras; pointId is zero-based, so index 0 appears as point _1 in
		// the title.
		pointId = getIntent().getExtras().getInt("pointId");
		kmlFileName = getIntent().getExtras().getString("kmlFileName");
		folderName = getString(R.string.rm_folder_slow_zones);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		unitCoordinates = sharedPreferences.getString("unit_coordinates", "ddm");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 

		TextView titleView = (TextView) findViewById(R.id.twRM_PointName);


		titleView.setText(getString(R.string.slow_zone_point)  +"_"+ Integer.toString(pointId+1));


		//declare Widgets
		NumberPicker lat_dd_picker = (NumberPicker) findViewById(R.id.lat_dd_picker);
		// The pickers hold magnitudes only: 0 to 90 degrees of latitude, 0 to 180 of longitude,
		// and 0 to 999 for each decimal part; the sign lives in the radio groups.
		lat_dd_picker.setMaxValue(90);                
		lat_dd_picker.setMinValue(0);

		NumberPicker lat_dec_picker = (NumberPicker) findViewById(R.id.lat_dec_picker);
		lat_dec_picker.setMaxValue(999);                
		lat_dec_picker.setMinValue(0);

		NumberPicker lng_dd_picker = (NumberPicker) findViewById(R.id.lng_dd_picker);

		lng_dd_picker.setMaxValue(180);                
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
		// The reader returns null when parsing fails, so the file must parse and its first polygon
		// must contain index pointId for the next line to work.
		slowZone = new SlowZoneKmlFileReader().getSlowZone(extractedKmlFile);

		SlowZonePoint point = slowZone.getPolygons().get(0).getPoints().get(pointId);
		
		lat_dd_picker.setValue(GeoMath.getCoordDecDeg(point.getLatitude()));
		lat_dec_picker.setValue(GeoMath.getCoordDecDec(point.getLatitude()));
		// Only values strictly above zero select the positive button, so a coordinate of exactly 0
		// shows as negative.
		if(point.getLatitude() > 0) 
			latPositiveRB.setChecked(true);
		else
			latNegativeRB.setChecked(true);

		lng_dd_picker.setValue(GeoMath.getCoordDecDeg(point.getLongitude()));
		lng_dec_picker.setValue(GeoMath.getCoordDecDec(point.getLongitude()));
		if(point.getLongitude() > 0) 
			lngPositiveRB.setChecked(true);
		else
			lngNegativeRB.setChecked(true);    


		// The save listener gets both radio groups and all four pickers, latitude before
		// longitude, to read the edited values back.
		savePointButton.setOnClickListener(new DdPointSaveListener (this,latRG,lngRG,lat_dd_picker,lat_dec_picker,lng_dd_picker,lng_dec_picker));
		deletePointButton.setOnClickListener(new DdDeletePointListener (this));
		cancelButton.setOnClickListener(new DdCancelListener (this));

	}
}
