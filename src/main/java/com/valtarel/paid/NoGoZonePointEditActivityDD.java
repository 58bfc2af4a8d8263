/*
 * Shows one point of the first polygon of a nogozone in decimal degrees for editing. onCreate
 * takes the point index and file name from the intent extras, parses that KML file from the
 * nogozones folder on external storage, and fills four number pickers and the hemisphere radio
 * buttons from the point. Saving, finishing the polygon and cancelling are handled by listener
 * objects that receive this activity, and the save listener also gets the pickers and radio
 * groups.
 */
package com.valtarel.paid;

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

import java.io.File;

import org.apache.log4j.Logger;

import unnamed.ZonePoint;
import unnamed.DdSavePointClickListener;
import unnamed.DdFinishPolygonListener;
import unnamed.DdCancelClickListener;

/////////////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////////////

/**
 * This activity edits one point of a NoGoZone in decimal degrees
 * 
 */
public class NoGoZonePointEditActivityDD extends BaseActivity  {
	public int pointId;
	public String kmlFileName;
	public NoGoZone zone;
	public String folderName;
	String unitFormat;
	private Logger logger = Logger.getLogger(NoGoZonePointEditActivityDD.class);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nogozone_point_edit_dd);
		// Both extras must be present, because getExtras() is used without a null check.
		pointId = this.getIntent().getExtras().getInt("pointId"); 
		kmlFileName = this.getIntent().getExtras().getString("kmlFileName");
		folderName = getString(R.string.nogozones_folder_name);
		// Getting the preferences
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		unitFormat = preferences.getString("unit_coordinates", "ddm");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Show the point name
		TextView nameText = (TextView) findViewById(R.id.dd_point_name);
		// The label is one-based, matching the point list, so pointId 0 shows "_1".
		nameText.setText(getString(R.string.point) + "_" + Integer.toString(pointId+1));

		// set the number picker ranges
		NumberPicker latDegText = (NumberPicker)findViewById(R.id.lat_deg_dd);
		// The degree pickers cover 0–90 and 0–180 with no sign; the hemisphere comes from the
		// radio groups instead.
		latDegText.setMaxValue(90);
		latDegText.setMinValue(00);
		NumberPicker latMinText = (NumberPicker)findViewById(R.id.lat_min_dd);
		// These pickers accept values from 0 to 999.
		latMinText.setMaxValue(999);
		latMinText.setMinValue(0);
		NumberPicker lonDegText = (NumberPicker)findViewById(R.id.lon_deg_dd);
		lonDegText.setMaxValue(180);
		lonDegText.setMinValue(0);
		NumberPicker lonMinText = (NumberPicker)findViewById(R.id.lon_min_dd);
		lonMinText.setMaxValue(999);
		lonMinText.setMinValue(0);

		//radiobutton for North/South
		final RadioGroup latRadio = (RadioGroup)findViewById(R.id.northOrSouthRadio_dd);
		RadioButton latN = (RadioButton)findViewById(R.id.northRadio_dd);	
		RadioButton latS = (RadioButton)findViewById(R.id.southRadio_dd);

		//radiobutton for East/West
		final RadioGroup lonRadio = (RadioGroup)findViewById(R.id.eastOrWestRadio_dd);
		RadioButton lonE = (RadioButton)findViewById(R.id.eastRadio_dd);
		RadioButton lonW = (RadioButton)findViewById(R.id.westRadio_dd);

		// buttons
		Button saveButton = (Button)findViewById(R.id.save_nogozone);
		Button finishButton = (Button)findViewById(R.id.discard_nogozone);
		Button cancelButton = (Button)findViewById(R.id.cancel_edit_nogozone);

		// get the zone from the file
		File file = new File(Environment.getExternalStorageDirectory() + "/" + folderName + "/"+ kmlFileName);
		NoGoZoneKmlFileReader fileReader = new NoGoZoneKmlFileReader();
		// The zone is read from disk again here. If parsing fails, zone is null and the next
		// statement throws, which also happens when pointId is past the last point of the first
		// polygon.
		zone     = fileReader.getNoGoZone(file);

		// get the point to edit
		ZonePoint point = zone.getPolygons().get(0).getPoints().get(pointId);
		latDegText.setValue(GeoMath.getCoordDecDeg(point.getLatitude()));
		latMinText.setValue(GeoMath.getCoordDecDec(point.getLatitude()));
		// Only a strictly positive latitude selects North, so zero and negative values select
		// South; longitude below follows the same rule for East and West.
		if (point.getLatitude() >0)
			latN.setChecked(true);
		else
			latS.setChecked(true);
		lonDegText.setValue(GeoMath.getCoordDecDeg(point.getLongitude()));
		lonMinText.setValue(GeoMath.getCoordDecDec(point.getLongitude()));
		if (point.getLongitude() >0)
			lonE.setChecked(true);
		else
			lonW.setChecked(true);
		
		// button listeners
		saveButton.setOnClickListener(new DdSavePointClickListener(this, latRadio, lonRadio, latDegText, latMinText, lonDegText, lonMinText));
		finishButton.setOnClickListener(new DdFinishPolygonListener(this));
		cancelButton.setOnClickListener(new DdCancelClickListener(this));
	}

	/**
	 * Static accessor that gives code outside this class the private logger.
	 */
	public static Logger getLogger(NoGoZonePointEditActivityDD noGoZonePointEditActivityDD) {
		return noGoZonePointEditActivityDD.logger;
	}

	
}
