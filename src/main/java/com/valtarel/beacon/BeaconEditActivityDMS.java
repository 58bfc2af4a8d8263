/*
 * Edits an existing beacon, or creates a new one, with degree, minute and second pickers. onCreate
 * reads the intent extras. A beaconId of -1 starts a new beacon, either at the passed coordinates
 * or, with atMyLocation, named from the current UTC time and given the blue boat image. Any other
 * id loads the beacon from DB_Beacons. It then fills the text fields, the image spinner, six
 * NumberPickers and two hemisphere radio groups, and hands these views to the save, delete and
 * cancel listener classes. Those listeners read beaconId, beacon and db back through the static
 * getters, so the getters only return loaded values once onCreate has run.
 */
package com.valtarel.beacon;

import android.content.Intent;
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

import unnamed.BeaconEditDMSCancelListener;
import unnamed.BeaconEditDMSDeleteClickListener;
import unnamed.BeaconEditDMSSaveListener;

public class BeaconEditActivityDMS extends BaseActivity {

	/**
	 * -1 marks a beacon that is not yet stored; any other value is the database id passed to
	 * db.getBeacon.
	 */
	private int beaconId;

	private DB_Beacons db;

	private Beacon beacon;

	/**
	 * Image file name with its extension, for example beacon_other_boat_blue.png; imageName below
	 * is the same name without the extension. Both stay null for a new beacon at a chosen point,
	 * because that path never reads an image.
	 */
	private String imageFilename;
	private String imageName;
	
	/**
	 * Signed decimal degrees, used only to seed the pickers and the hemisphere buttons.
	 */
	private double latitude;
	private double longitude;
	
	/**
	 * Static accessors through which the listener classes reach this activity's state.
	 */
	public static int getBeaconId(BeaconEditActivityDMS activity) {
		return activity.beaconId;
	}

	public static Beacon getBeacon(BeaconEditActivityDMS activity) {
		return activity.beacon;
	}

	public static DB_Beacons getDb(BeaconEditActivityDMS activity) {
		return activity.db;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_beacon_edit);

		String[] beaconImageFilenames;

		Intent intent = getIntent();
		// Bundle.getInt returns 0 when the key is absent, and 0 is not -1, so a missing beaconId
		// takes the edit branch.
		beaconId = intent.getExtras().getInt("beaconId");
		db = new DB_Beacons(this);
		boolean atMyLocation = getIntent().getExtras().getBoolean(
				"atMyLocation", false);

		if (beaconId == -1) {
			// Adding new beacon
			if (!atMyLocation) {
				latitude = getIntent().getExtras().getDouble("latitude");
				longitude = getIntent().getExtras().getDouble("longitude");
				beacon = new Beacon(latitude, longitude);
			} else {
				// The name takes the form position_MMdd_HHmmss in UTC, so beacons created at your
				// location in different seconds get different names.
				SimpleDateFormat sdf = new SimpleDateFormat("MMdd_HHmmss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				String currentDateandTime = sdf.format(Calendar.getInstance()
						.getTime());
				String name = "position_" + currentDateandTime;
				latitude = getIntent().getExtras().getDouble("latitude");
				longitude = getIntent().getExtras().getDouble("longitude");
				beacon = new Beacon(name, latitude, longitude,
						"beacon_other_boat_blue.png");
				imageFilename = beacon.getImage_filename();
				// Cutting at the last dot turns beacon_other_boat_blue.png into
				// beacon_other_boat_blue. A file name with no dot gives -1 here, and substring
				// then throws.
				imageName = imageFilename.substring(0, beacon.getImage_filename().lastIndexOf('.'));
			}
		} else {
			// Editing existing beacon
			beacon = db.getBeacon(beaconId);
			latitude = beacon.getLatitude();
			longitude = beacon.getLongitude();
			imageFilename = beacon.getImage_filename();
			imageName = imageFilename.substring(0, beacon.getImage_filename().lastIndexOf('.'));
		}

		// Keeps the soft keyboard closed when the window opens, even though text fields are part
		// of the layout.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//// Title EditText
		final EditText editTitle = (EditText) findViewById(R.id.titleEditText);
		editTitle.setText(beacon.getName());

		//// Comment Edittext
		final EditText editComment = (EditText) findViewById(R.id.commentEditText);
		editComment.setText(beacon.getComment());
		
		//// Light Edittext
		final EditText editLight = (EditText) findViewById(R.id.lightEditText);
		editLight.setText(beacon.getLight());
		
		// Beacon image names, in the same order as the drawables below
		beaconImageFilenames = new String[] { "beacon_cardinal_east",
				"beacon_cardinal_north", "beacon_cardinal_south",
				"beacon_cardinal_west", "beacon_lighthouse_1",
				"beacon_lighthouse_2", "beacon_lighthouse_3",
				"beacon_mark_channel_port", "beacon_mark_channel_starboard",
				"beacon_mark_isolated_danger", "beacon_mark_lateral_port",
				"beacon_mark_lateral_starboard", "beacon_mark_safe_water",
				"beacon_mark_special", "beacon_other_anchor",
				"beacon_other_antenna", "beacon_other_boat_blue",
				"beacon_other_boat_green", "beacon_other_boat_red",
				"beacon_other_boat_yellow", "beacon_other_form_circle",
				"beacon_other_form_square", "beacon_other_form_star",
				"beacon_other_form_triangle", "beacon_other_fort",
				"beacon_other_house", "beacon_other_mob", "beacon_other_rock",
				"beacon_other_wreck", "beacon_regatta_cylinder_orange",
				"beacon_regatta_cylinder_red", "beacon_regatta_cylinder_yellow",
				"beacon_regatta_tetra_orange", "beacon_regatta_tetra_red",
				"beacon_regatta_tetra_yellow", "beacon_regatta_yellow_1",
				"beacon_regatta_yellow_2", "beacon_regatta_yellow_3",
				"beacon_target" };

		// The spinner position indexes this array, beaconImageFilenames and R.array.beacon_images.
		// All three must keep the same order and length, or a saved position maps to the wrong
		// file.
		Integer[] beaconImages = { R.drawable.beacon_cardinal_east,
				R.drawable.beacon_cardinal_north,
				R.drawable.beacon_cardinal_south,
				R.drawable.beacon_cardinal_west, R.drawable.beacon_lighthouse_1,
				R.drawable.beacon_lighthouse_2, R.drawable.beacon_lighthouse_3,
				R.drawable.beacon_mark_channel_port,
				R.drawable.beacon_mark_channel_starboard,
				R.drawable.beacon_mark_isolated_danger,
				R.drawable.beacon_mark_lateral_port,
				R.drawable.beacon_mark_lateral_starboard,
				R.drawable.beacon_mark_safe_water,
				R.drawable.beacon_mark_special, R.drawable.beacon_other_anchor,
				R.drawable.beacon_other_antenna,
				R.drawable.beacon_other_boat_blue,
				R.drawable.beacon_other_boat_green,
				R.drawable.beacon_other_boat_red,
				R.drawable.beacon_other_boat_yellow,
				R.drawable.beacon_other_form_circle,
				R.drawable.beacon_other_form_square,
				R.drawable.beacon_other_form_star,
				R.drawable.beacon_other_form_triangle,
				R.drawable.beacon_other_fort, R.drawable.beacon_other_house,
				R.drawable.beacon_other_mob, R.drawable.beacon_other_rock,
				R.drawable.beacon_other_wreck,
				R.drawable.beacon_regatta_cylinder_orange,
				R.drawable.beacon_regatta_cylinder_red,
				R.drawable.beacon_regatta_cylinder_yellow,
				R.drawable.beacon_regatta_tetra_orange,
				R.drawable.beacon_regatta_tetra_red,
				R.drawable.beacon_regatta_tetra_yellow,
				R.drawable.beacon_regatta_yellow_1,
				R.drawable.beacon_regatta_yellow_2,
				R.drawable.beacon_regatta_yellow_3,
				R.drawable.beacon_target		   
		};

		// Display labels shown by the adapter next to each drawable.
		String[] beaconImageNames = getResources().getStringArray(
				R.array.beacon_images);

		Spinner spinnerBeaconImage = (Spinner) this
				.findViewById(R.id.SpinnerBeaconImage);
		SpinnerBeaconAdapter spinnerBeaconAdapter = new SpinnerBeaconAdapter(
				this, R.layout.spinner_row, beaconImageNames,
				beaconImages);
		spinnerBeaconImage.setAdapter(spinnerBeaconAdapter);

		// A new beacon at a chosen point starts on entry 0, the east cardinal image. Every other
		// case selects the stored image by name.
		if (beaconId == -1 && !atMyLocation) {
			//// adding new beacon
			spinnerBeaconImage.setSelection(0);
		} else {
			// For example, beacon_other_boat_blue is at index 16 in beaconImageFilenames, so the
			// spinner opens on the blue boat. An unknown name gives -1.
			spinnerBeaconImage.setSelection(Arrays.asList(beaconImageFilenames).indexOf(imageName));
		}

		/// Latitude and Longitude number pickers
		NumberPicker latDeg = (NumberPicker) this.findViewById(R.id.latDeg);
		// The pickers hold magnitudes only: latitude degrees 0-90, longitude degrees 0-180. The
		// sign comes from the hemisphere radio groups.
		latDeg.setMaxValue(90); 
		latDeg.setMinValue(0);
		// Minutes and seconds pickers span 0-59.
		NumberPicker latMin = (NumberPicker) this.findViewById(R.id.latMin);
		latMin.setMaxValue(59); 
		latDeg.setMinValue(0);
		NumberPicker latSec = (NumberPicker) this.findViewById(R.id.latSec);
		latSec.setMaxValue(59); 
		latSec.setMinValue(0);

		NumberPicker lonDeg = (NumberPicker) this.findViewById(R.id.lonDeg);
		lonDeg.setMaxValue(180); 
		lonDeg.setMinValue(0);
		NumberPicker lonMin = (NumberPicker) this.findViewById(R.id.lonMin);
		lonMin.setMaxValue(59); 
		lonDeg.setMinValue(0);
		NumberPicker lonSec = (NumberPicker) this.findViewById(R.id.lonSec);
		lonSec.setMaxValue(59); 
		lonSec.setMinValue(0);
		
		//// RadioGroups for Hemispheres
		RadioGroup radioGroupLat = (RadioGroup) this.findViewById(R.id.latHemi); 
		RadioButton radioLatN = (RadioButton) this.findViewById(R.id.latN);
		RadioButton radioLatS = (RadioButton) this.findViewById(R.id.latS);
		RadioGroup radioGroupLon = (RadioGroup) this.findViewById(R.id.lonHemi); 
		RadioButton radioLonE = (RadioButton) this.findViewById(R.id.lonE);
		RadioButton radioLonW = (RadioButton) this.findViewById(R.id.lonW);
		
		//// Save, Delete and Cancel buttons
		Button saveButton = (Button) this.findViewById(R.id.saveButton);
		Button deleteButton = (Button) this.findViewById(R.id.deleteButton);
		Button cancelButton = (Button) this.findViewById(R.id.cancelButton);
		
		//// Initialize number pickers
		
		latDeg.setValue(GeoMath.getCoordDecDeg(latitude));
		// The GeoMath helpers supply the degree, minute and second parts shown in the pickers, and
		// each part must fit the ranges set above.
		latMin.setValue(GeoMath.getCoordDecMin(latitude));
		latSec.setValue(GeoMath.getCoordDecSec(latitude));
		// Exactly 0 latitude checks S, and exactly 0 longitude below checks W, because only
		// strictly positive values select N or E.
		if (latitude > 0) {
			radioLatN.setChecked(true);
		}
		else {
			radioLatS.setChecked(true);			
		}
		
		lonDeg.setValue(GeoMath.getCoordDecDeg(longitude));
		lonMin.setValue(GeoMath.getCoordDecMin(longitude));
		lonSec.setValue(GeoMath.getCoordDecSec(longitude));
		if (longitude > 0) {
			radioLonE.setChecked(true);
		}
		else {
			radioLonW.setChecked(true);
		}


		
		// The save listener gets every input view and the filename array, so on click it can read
		// the pickers and hemispheres and map the spinner position back to an image file name.
		saveButton.setOnClickListener(new BeaconEditDMSSaveListener(this, radioGroupLat, radioGroupLon, latDeg, latMin, latSec, lonDeg, lonMin, lonSec, editTitle, editComment, editLight, beaconImageFilenames, spinnerBeaconImage));

		// The delete and cancel listeners get only the activity and reach the beacon and database
		// through the static getters.
		deleteButton.setOnClickListener(new BeaconEditDMSDeleteClickListener(
				this));

		cancelButton.setOnClickListener(new BeaconEditDMSCancelListener(this));
	}
}
