/*
 * Shows a screen for creating or editing one map mark, with each coordinate entered as whole
 * degrees, a three-digit picker and a hemisphere. onCreate picks the mark from the launching
 * intent: a new mark at given coordinates, a new mark at the user's position named after the
 * current UTC time, or an existing one read from DB_Beacons by id. It then fills the text fields,
 * the image spinner and the coordinate pickers, and hands those views to the save, delete and
 * cancel listeners. The static getters expose the id, mark and database once onCreate has set
 * them.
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

import unnamed.BeaconDeleteClickListener;
import unnamed.BeaconEditDDFinishListener;
import unnamed.BeaconSaveClickListener;

public class BeaconEditActivityDD extends BaseActivity {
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
		setContentView(R.layout.beacon_edit_dd);
		// The activity is being created.
		// **************************************
		// 1) Read intent bundle for beaconId and latitude & longitude
		// Get the beacon ID from the extra of the intent used to start
		// the activity
		// beaconId is -1 if we are not editing an existing beacon
		Bundle bundle = this.getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is missing, so a caller wanting a new mark must
		// pass -1 explicitly; 0 would be looked up as an existing id.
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
				// This mark has no name, comment, light or image, so the text fields start empty
				// and the spinner below falls back to index 0.
				beacon = new Beacon(latitude, longitude);
			} else { // Mark my boat position
				// Generate item name
				SimpleDateFormat sdf = new SimpleDateFormat("MMdd_HHmmss");
				// Formatting in UTC makes the name independent of the device time zone. The
				// pattern holds month, day and time to the second, so two marks made within the
				// same second get the same name.
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Marker name
				String beaconName = "position_"
						+ sdf.format(Calendar.getInstance().getTime());
				latitude = this.getIntent().getExtras().getDouble("latitude");
				longitude = this.getIntent().getExtras().getDouble("longitude");
				beacon = new Beacon(beaconName, latitude, longitude,
						"beacon_other_boat_blue.png");
				// Stripping the extension gives the key matched against imageList:
				// "beacon_other_boat_blue.png" becomes "beacon_other_boat_blue", which is index 16
				// there.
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
			// The stored image file name must contain a dot. Without one, lastIndexOf gives -1 and
			// substring(0, -1) throws.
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

		// Must keep the same order and length (39 entries) as imageList and
		// R.array.beacon_names_array, because one spinner position indexes all three.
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
		// Degrees are shown without a sign and the hemisphere is set by the radio buttons. The
		// limits here are 0-90 and 0-180.
		npLatDeg.setMaxValue(90);
		npLatDeg.setMinValue(0);
		
		final NumberPicker npLatMinDec = (NumberPicker) findViewById(R.id.numberPickerLatDec);
		// Each axis has a second picker holding three digits, 0 to 999, which is filled from
		// GeoMath.getCoordDecDec below.
		npLatMinDec.setMaxValue(999);
		npLatMinDec.setMinValue(0);
		
		final NumberPicker npLonDeg = (NumberPicker) findViewById(R.id.numpickLonDeg2);
		npLonDeg.setMaxValue(180);
		npLonDeg.setMinValue(0);
		
		final NumberPicker npLonMinDec = (NumberPicker) findViewById(R.id.numberPickerLonDec);
		npLonMinDec.setMaxValue(999);
		npLonMinDec.setMinValue(0);
		
		
		// The radio groups carry the sign and go to the save listener. The individual buttons are
		// used only here, to set the starting hemisphere.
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
		
		//Convert decimal degrees to DD

		npLatDeg.setValue(GeoMath.getCoordDecDeg(latitude));
		npLatMinDec.setValue(GeoMath.getCoordDecDec(latitude));

		// The test is strictly greater than 0, so a latitude of exactly 0 shows S.
		if (latitude>0)
			rbLatN.setChecked(true);
		else
			rbLatS.setChecked(true);
		
		npLonDeg.setValue(GeoMath.getCoordDecDeg(longitude));
		npLonMinDec.setValue(GeoMath.getCoordDecDec(longitude));

		// Uses the same rule as latitude, so a longitude of exactly 0 shows W.
		if (longitude>0)
			rbLonE.setChecked(true);
		else
			rbLonW.setChecked(true);
		
		
		// The save listener receives every input view and imageList so it can read the edited
		// values and the chosen image name when pressed. onCreate itself writes nothing to the
		// database.
		btnSave.setOnClickListener(new BeaconSaveClickListener(this, rgLatDir, rgLonDir, npLatDeg, npLatMinDec, npLonDeg, npLonMinDec,editName,editComment,editLight,
				imageList, spinnerImage));
		// The delete and cancel listeners receive only the activity instance, not the views.
		btnDelete.setOnClickListener(new BeaconDeleteClickListener(this));
		btnCancel.setOnClickListener(new BeaconEditDDFinishListener(this));

	}
	
	//Getters used by the Listeners
	public static int getBeaconId(BeaconEditActivityDD activity){
		// Static methods that read private fields of the given activity. These fields hold their
		// values only after that activity's onCreate has run.
		return activity.beaconId;
		}
	public static Beacon getBeacon(BeaconEditActivityDD activity){
		// Returns the mark built or loaded in onCreate. Edits made in the views are not copied
		// into it here.
		return activity.beacon;
		}
	public static DB_Beacons getDb(BeaconEditActivityDD activity){
		return activity.db;
		}
}
