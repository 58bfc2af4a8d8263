/*
 * Shows a form for editing one waypoint of a saved route, with coordinates entered as whole
 * degrees plus a decimal part. onCreate reads the route's KML file from external storage and
 * rebuilds a Route from the parsed waypoints. It then fills the name field, the number pickers,
 * the hemisphere radio buttons and the altitude radio buttons from the chosen waypoint. Save,
 * delete and cancel are handled by listener objects that receive this activity, and save also
 * receives the input widgets to read when it is clicked.
 */
package com.valtarel.paid;

import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

import unnamed.DdAltitudeChangeListener;
import unnamed.DdSaveClickListener;
import unnamed.DdDeleteClickListener;
import unnamed.DdWaypointCancelClickListener;

/**
 * Decimal-degrees variant of the waypoint editor; all of its setup happens in onCreate.
 */
public class RouteWaypointEditActivityDD extends BaseActivity {
	/**
	 * These fields are public, which lets the listener classes in another package, each handed
	 * this activity, reach the loaded route, the file name, the waypoint index, the starting
	 * altitude and the default altitude button.
	 */
	public RadioButton defaultRadio;
	public Route route;
	public String kmlFileName;
	public int waypointId;
	public double altitude;
	String coordinateFormat;

	private Logger logger = Logger.getLogger(RouteWaypointEditActivityDD.class);

	/**
	 * A static accessor that gives code outside this class the activity's private logger.
	 */
	public static Logger getLogger(RouteWaypointEditActivityDD activity) {
		return activity.logger;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_route_waypoint_activity_dd);
		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so an intent without this extra selects the
		// first waypoint.
		waypointId = extras.getInt("myWaypointId");
		kmlFileName = extras.getString("myKmlFileName");
		// Get coordinates format
		coordinateFormat = PreferenceManager.getDefaultSharedPreferences(this).getString("unit_coordinates", "ddm");
		// Don't display keyboard automatically
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		final EditText nameText = (EditText) findViewById(R.id.widget_custom_waypoint_name);
		final NumberPicker latDegPicker = (NumberPicker) findViewById(R.id.abc_custom_waypoint_lat_degrees);
		// Degree pickers are limited to 0–90 for latitude and 0–180 for longitude, because the
		// sign is carried by the radio buttons.
		latDegPicker.setMaxValue(90);
		latDegPicker.setMinValue(0);
		final NumberPicker latMinPicker = (NumberPicker) findViewById(R.id.abc_custom_waypoint_lat_decimals);
		// The decimal part of the degrees is entered as a whole number of up to three digits, from
		// 0 to 999.
		latMinPicker.setMaxValue(999);
		latMinPicker.setMinValue(0);
		final NumberPicker lonDegPicker = (NumberPicker) findViewById(R.id.abc_custom_waypoint_lon_degrees);
		lonDegPicker.setMaxValue(180);
		lonDegPicker.setMinValue(0);
		final NumberPicker lonMinPicker = (NumberPicker) findViewById(R.id.abc_custom_waypoint_lon_decimals);
		lonMinPicker.setMaxValue(999);
		lonMinPicker.setMinValue(0);
		
		// Extract waypoints from file and add to list
		File extDir = Environment.getExternalStorageDirectory();

		// The file name from the intent is looked up in the route directory under the external
		// storage root.
		File routeFile = new File(extDir.toString() + "/sailgrib/route/" + kmlFileName);
		// Get Waypoints from kml file
		List<Waypoint> listOfWaypoints = new RouteKmlFileReader().getWaypoints(routeFile);
		// Create Route
		String routeName = kmlFileName.split("\\.")[0];
		// The route name is the text before the first dot, so "leg.kml" gives "leg" and "a.b.kml"
		// gives "a".
		route = new Route(routeName);
		// Copies the id, latitude, longitude, altitude and name of each parsed waypoint into the
		// new route.
		for (int i = 0; i < listOfWaypoints.size(); i++) {
			route.addWaypoint(listOfWaypoints.get(i).getId(), listOfWaypoints.get(i).getLatitude(),
					listOfWaypoints.get(i).getLongitude(), listOfWaypoints.get(i).getAltitude(),
					listOfWaypoints.get(i).getName());
		}
		// waypointId is used as a position in the route's waypoint list, not compared with any
		// waypoint's getId value.
		altitude = route.getWaypoints().get(waypointId).getAltitude();
		nameText.setText(route.getWaypoints().get(waypointId).getName());
		final RadioGroup latGroup = (RadioGroup) findViewById(R.id.rb_radio);
		final RadioButton latNorth = (RadioButton) findViewById(R.id.rb_latitude_north);
		final RadioButton latSouth = (RadioButton) findViewById(R.id.rb_latitude_south);
		final RadioGroup lonGroup = (RadioGroup) findViewById(R.id.rb_longitude_radio);
		final RadioButton lonEast = (RadioButton) findViewById(R.id.rb_longitude_east);
		final RadioButton lonWest = (RadioButton) findViewById(R.id.rb_longitude_west);
		final Button saveBtn = (Button) findViewById(R.id.bt_save);
		final Button delBtn = (Button) findViewById(R.id.bt_delete);
		final Button cancelBtn = (Button) findViewById(R.id.bt_cancel);

		// Altitude radio group
		final RadioGroup altGroup = (RadioGroup) findViewById(R.id.rb_altitude_radio);
		// The listener is attached before the setChecked calls below, so RadioGroup also notifies
		// it of the selections made while the form is filled.
		altGroup.setOnCheckedChangeListener(new DdAltitudeChangeListener(this, altGroup));
		defaultRadio = (RadioButton) findViewById(R.id.rb_none);
		final RadioButton rbAltitudeAbove = (RadioButton) findViewById(R.id.rb_altitude_above);
		final RadioButton rbAltitudeBelow = (RadioButton) findViewById(R.id.rb_altitude_below);
		final ImageView colorTag = (ImageView) findViewById(R.id.color_tag);

		// Set the current values of coordinates saved for the selected waypoint
		latDegPicker.setValue(GeoMath.getCoordDecDeg(route.getWaypoints().get(waypointId).getLatitude()));
		// The sign is dropped here and shown by the radio buttons below.
		latMinPicker.setValue(GeoMath.getCoordDecDec(route.getWaypoints().get(waypointId).getLatitude()));
		// Only a strictly positive latitude checks North, so a latitude of exactly 0 shows as
		// South.
		if (route.getWaypoints().get(waypointId).getLatitude() > 0) {
			latNorth.setChecked(true);
		} else {
			latSouth.setChecked(true);
		}
		lonDegPicker.setValue(GeoMath.getCoordDecDeg(route.getWaypoints().get(waypointId).getLongitude()));
		lonMinPicker.setValue(GeoMath.getCoordDecDec(route.getWaypoints().get(waypointId).getLongitude()));
		// Likewise, only a positive longitude checks East, so 0 shows as West.
		if (route.getWaypoints().get(waypointId).getLongitude() > 0) {
			lonEast.setChecked(true);
		} else {
			lonWest.setChecked(true);
		}

		// The neutral button is checked first and then replaced by Above or Below according to the
		// altitude's sign, so an altitude of exactly 0 keeps the neutral choice.
		defaultRadio.setChecked(true);
		if (route.getWaypoints().get(waypointId).getAltitude() < 0) {
			rbAltitudeBelow.setChecked(true);
		} else if (route.getWaypoints().get(waypointId).getAltitude() > 0) {
			rbAltitudeAbove.setChecked(true);
		}

		// The save listener gets the widgets themselves rather than their current values, so it
		// reads whatever the user has set when the button is clicked.
		saveBtn.setOnClickListener(new DdSaveClickListener(this, nameText, latGroup, lonGroup, latDegPicker, latMinPicker, lonDegPicker,
				lonMinPicker, altGroup));

		// Delete and cancel receive only the activity and work through its public fields.
		delBtn.setOnClickListener(new DdDeleteClickListener(this));

		cancelBtn.setOnClickListener(new DdWaypointCancelClickListener(this));
	}
}
