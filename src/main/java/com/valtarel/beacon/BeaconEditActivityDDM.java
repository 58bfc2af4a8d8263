/*
 * Shows the screen for creating or editing a map mark, with each coordinate split into whole
 * degrees, whole minutes and a three-digit minute fraction, plus a hemisphere radio group.
 * onCreate uses the launching intent to decide whether the mark is new at given coordinates, new
 * at the user's position with a UTC time-based name and the blue boat image, or an existing record
 * loaded from DB_Beacons. It then fills the name, comment and light fields, the image spinner and
 * six pickers, and wires the save, delete and cancel listeners. The listeners reach the id, mark
 * and database through the static getters at the end.
 */
package com.valtarel.beacon;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.valtarel.paid.BaseActivity;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;
import com.valtarel.util.SpinnerBeaconAdapter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import unnamed.BeaconEditDDCancelListener;
import unnamed.BeaconEditDDDeleteClickListener;
import unnamed.BeaconEditDDSaveListener;

public class BeaconEditActivityDDM extends BaseActivity {
	private double latitude;
	private double longitude;
	private Beacon beacon;
	private String imageBaseName;
	private String imageFilename;
	private int beaconId;
	private DB_Beacons db;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beacon_edit_ddm);
		// The activity is being created.
		// **************************************
		// 1) Read intent bundle for beaconId and latitude & longitude
		// Get the beacon ID from the extra of the intent used to start
		// the activity
		// beaconId is -1 if we are not editing an existing beacon
		Bundle bundle = this.getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so only an explicit -1 takes the new-mark
		// path; any other value is treated as a database id.
		beaconId = bundle.getInt("beaconId");
		// Create a database helper
		db = new DB_Beacons(this);
		// if at my location (from my location button): atMyLocation will be
		// true, beaconId will be -1
		boolean atMyLocation = this.getIntent().getExtras()
				.getBoolean("atMyLocation", false);
		if (beaconId == -1) {
			// Populate the screen with the intent values passed through
			if (!atMyLocation) {
				latitude = this.getIntent().getExtras().getDouble("latitude");
				longitude = this.getIntent().getExtras().getDouble("longitude");
				// Only the coordinates are set, so name, comment and light show empty and the
				// spinner falls back to index 0.
				beacon = new Beacon(latitude, longitude);
			} else { // Mark my boat position
				// Generate item name
				SimpleDateFormat sdf = new SimpleDateFormat("MMdd_HHmmss");
				// Formatting in UTC keeps the name independent of the device time zone. Because
				// the name has one-second resolution, marks made in the same second share a name.
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Marker name
				String beaconName = "position_"
						+ sdf.format(Calendar.getInstance().getTime());
				latitude = this.getIntent().getExtras().getDouble("latitude");
				longitude = this.getIntent().getExtras().getDouble("longitude");
				beacon = new Beacon(beaconName, latitude, longitude,
						"beacon_other_boat_blue.png");
				// imageBaseName is the file name without its extension, for example
				// "beacon_other_boat_blue", which is the form stored in imageList.
				imageFilename = beacon.getImage_filename();
				imageBaseName = imageFilename.substring(0,
						beacon.getImage_filename().lastIndexOf('.'));
			}
		} else {
			// read beacon from the database
			beacon = db.getBeacon(beaconId);
			latitude = beacon.getLatitude();
			longitude = beacon.getLongitude();
			imageFilename = beacon.getImage_filename();
			// The stored file name must contain a dot. Otherwise lastIndexOf returns -1 and
			// substring throws.
			imageBaseName = imageFilename.substring(0,
					beacon.getImage_filename().lastIndexOf('.'));
		}
		// **************************************
		// 2) Populate EditText
		// Hide the keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    final EditText editName = (EditText) findViewById(R.id.editName);
		editName.setText(beacon.getName());

		final EditText editComment = (EditText) findViewById(R.id.editComment);
		editComment.setText(beacon.getComment());

		final EditText editLight = (EditText) findViewById(R.id.editLight);
		editLight.setText(beacon.getLight());

		// **********************************
		// 3) Populate the Image spinner
		final String[] imageList = { "beacon_cardinal_east",
				"beacon_cardinal_north", "beacon_cardinal_south",
				"beacon_cardinal_west", "beacon_lighthouse_1",
				"beacon_lighthouse_2",
				"beacon_lighthouse_3", "beacon_mark_channel_port",
				"beacon_mark_channel_starboard",
				"beacon_mark_isolated_danger",
				"beacon_mark_lateral_port", "beacon_mark_lateral_starboard",
				"beacon_mark_safe_water",
				"beacon_mark_special", "beacon_other_anchor",
				"beacon_other_antenna", "beacon_other_boat_blue",
				"beacon_other_boat_green",
				"beacon_other_boat_red", "beacon_other_boat_yellow",
				"beacon_other_form_circle",
				"beacon_other_form_square", "beacon_other_form_star",
				"beacon_other_form_triangle", "beacon_other_fort",
				"beacon_other_house",
				"beacon_other_mob", "beacon_other_rock", "beacon_other_wreck",
				"beacon_regatta_cylinder_orange",
				"beacon_regatta_cylinder_red",
				"beacon_regatta_cylinder_yellow",
				"beacon_regatta_tetra_orange", "beacon_regatta_tetra_red",
				"beacon_regatta_tetra_yellow",
				"beacon_regatta_yellow_1", "beacon_regatta_yellow_2",
				"beacon_regatta_yellow_3", "beacon_target" };

		// Has the same order and length as imageList and the R.array.beacon_names_array
		// descriptions, since the spinner position is the shared index. Adding an image means
		// adding it at the same place in all three.
		Integer[] imageIds = { R.drawable.beacon_cardinal_east,
				R.drawable.beacon_cardinal_north,
				R.drawable.beacon_cardinal_south,
				R.drawable.beacon_cardinal_west,
				R.drawable.beacon_lighthouse_1,
				R.drawable.beacon_lighthouse_2,
				R.drawable.beacon_lighthouse_3,
				R.drawable.beacon_mark_channel_port,
				R.drawable.beacon_mark_channel_starboard,
				R.drawable.beacon_mark_isolated_danger,
				R.drawable.beacon_mark_lateral_port,
				R.drawable.beacon_mark_lateral_starboard,
				R.drawable.beacon_mark_safe_water,
				R.drawable.beacon_mark_special,
				R.drawable.beacon_other_anchor,
				R.drawable.beacon_other_antenna,
				R.drawable.beacon_other_boat_blue,
				R.drawable.beacon_other_boat_green,
				R.drawable.beacon_other_boat_red,
				R.drawable.beacon_other_boat_yellow,
				R.drawable.beacon_other_form_circle,
				R.drawable.beacon_other_form_square,
				R.drawable.beacon_other_form_star,
				R.drawable.beacon_other_form_triangle,
				R.drawable.beacon_other_fort,
				R.drawable.beacon_other_house,
				R.drawable.beacon_other_mob,
				R.drawable.beacon_other_rock,
				R.drawable.beacon_other_wreck,
				R.drawable.beacon_regatta_cylinder_orange,
				R.drawable.beacon_regatta_cylinder_red,
				R.drawable.beacon_regatta_cylinder_yellow,
				R.drawable.beacon_regatta_tetra_orange,
				R.drawable.beacon_regatta_tetra_red,
				R.drawable.beacon_regatta_tetra_yellow,
				R.drawable.beacon_regatta_yellow_1,
				R.drawable.beacon_regatta_yellow_2,
				R.drawable.beacon_regatta_yellow_3, R.drawable.beacon_target };
		String[] imageDescs = getResources().getStringArray(
				R.array.beacon_names_array);

		final Spinner spinnerImage = (Spinner) findViewById(R.id.spinnerImage);
		SpinnerBeaconAdapter adapter = new SpinnerBeaconAdapter(this,
				R.layout.spinner_beacon_row, imageDescs, imageIds);
		spinnerImage.setAdapter(adapter);
		if (beaconId == -1 && !atMyLocation) // default image is 0 when creating a
										// new marker
			spinnerImage.setSelection(0);
		else //boat markers, or existing ones
			spinnerImage.setSelection(Arrays.asList(imageList).indexOf(imageBaseName));
		// *********************************
		// 4) Set up the coordinate pickers
		final NumberPicker npLatDeg = (NumberPicker) findViewById(R.id.numpickLatDeg2);
		npLatDeg.setMaxValue(90); // Latitude values can only go from 0 to +/-90, Longitude from 0 to +/-180
		npLatDeg.setMinValue(0);
		
		final NumberPicker npLatMin = (NumberPicker) findViewById(R.id.numpickLatMin2);
		npLatMin.setMaxValue(59); // Separate from degrees because it can only go up to 59
		npLatDeg.setMinValue(0);
		
		final NumberPicker npLatMinDec = (NumberPicker) findViewById(R.id.numpickLatMinDec2);
		npLatMinDec.setMaxValue(999);
		npLatMinDec.setMinValue(0);
		
		final NumberPicker npLonDeg = (NumberPicker) findViewById(R.id.numpickLonDeg2);
		npLonDeg.setMaxValue(180);
		npLonDeg.setMinValue(0);
		
		final NumberPicker npLonMin = (NumberPicker) findViewById(R.id.numpickLonMin2);
		npLonMin.setMaxValue(59); // Separate from degrees because it can only go up to 59
		npLonDeg.setMinValue(0);
		
		
		final NumberPicker npLonMinDec = (NumberPicker) findViewById(R.id.numpickLonMinDec2);
		npLonMinDec.setMaxValue(999);
		npLonMinDec.setMinValue(0);
		
		// Only the radio groups are passed on to the save listener, which therefore sees the
		// hemisphere as the sign. The buttons are used here to set the starting state.
		final RadioGroup rgLatDir = (RadioGroup) findViewById(R.id.radioGroupLatDir);
		final RadioButton rbLatN = (RadioButton) findViewById(R.id.radioButtonLatN);
		final RadioButton rbLatS = (RadioButton) findViewById(R.id.radioButtonLatS);
		final RadioGroup rgLonDir = (RadioGroup) findViewById(R.id.radioGroupLonDir);
		final RadioButton rbLonE = (RadioButton) findViewById(R.id.radioButtonLonE);
		final RadioButton rbLonW = (RadioButton) findViewById(R.id.radioButtonLonW);
		
		// Finally create the buttons
		final Button btnSave = (Button) findViewById(R.id.buttonSave);
		final Button btnDelete = (Button) findViewById(R.id.buttonDelete);
		final Button btnCancel = (Button) findViewById(R.id.buttonCancel);
		
		//Convert decimal degrees to DDM

		npLatDeg.setValue(GeoMath.getCoordDecDeg(latitude));
		// GeoMath splits the value into minutes and minute fraction for the 0-59 and 0-999
		// pickers. The sign is not carried by the pickers but by the radio check below.
		npLatMin.setValue(GeoMath.getCoordDecMin(latitude));
		npLatMinDec.setValue(GeoMath.getCoordDecMinDec(latitude));
		// The test is strictly greater than 0, so a latitude of exactly 0 selects S.
		if (latitude>0)
			rbLatN.setChecked(true);
		else
			rbLatS.setChecked(true);
		
		npLonDeg.setValue(GeoMath.getCoordDecDeg(longitude));
		npLonMin.setValue(GeoMath.getCoordDecMin(longitude));
		npLonMinDec.setValue(GeoMath.getCoordDecMinDec(longitude));
		
		// A longitude of exactly 0 selects W, by the same rule.
		if (longitude>0)
			rbLonE.setChecked(true);
		else
			rbLonW.setChecked(true);
		
		// The save listener gets all three pickers per axis, both radio groups, the text fields,
		// imageList and the spinner, and it reads them only when pressed. onCreate stores nothing.
		btnSave.setOnClickListener(new BeaconEditDDSaveListener(this, rgLatDir, rgLonDir, npLatDeg, npLatMin, npLatMinDec, npLonDeg, npLonMin, npLonMinDec, editName,editComment,editLight,
				imageList, spinnerImage));
		// The delete and cancel listeners receive only the activity instance.
		btnDelete.setOnClickListener(new BeaconEditDDDeleteClickListener(this));
		btnCancel.setOnClickListener(new BeaconEditDDCancelListener(this));

	}
	
	//Getters used by the Listeners
	public static int getBeaconId(BeaconEditActivityDDM activity){
		// Static accessors over private fields of the given activity. These fields are set in
		// onCreate, so they are valid only after it has run.
		return activity.beaconId;
		}
	public static Beacon getBeacon(BeaconEditActivityDDM activity){
		// Returns the mark built or loaded in onCreate. Edits in the views are not written back
		// into it here.
		return activity.beacon;
		}
	public static DB_Beacons getDb(BeaconEditActivityDDM activity){
		return activity.db;
		}
}
