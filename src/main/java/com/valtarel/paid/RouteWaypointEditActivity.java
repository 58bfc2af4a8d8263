/*
 * Edits one waypoint of a saved route, identified by the route file name and a waypoint index from
 * the launching Intent. The file is read with RouteKmlFileReader and rebuilt into a Route, and the
 * chosen waypoint's name and position fill the form. Before Honeycomb the position is typed into
 * text fields watched by text watchers. From Honeycomb on it is set with number pickers for
 * degrees, minutes and a 0–999 decimal-minutes part, plus hemisphere radio buttons. In both cases
 * save, delete and cancel go to listener objects that receive this activity.
 */
package com.valtarel.paid;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

import unnamed.SaveWaypointListener;
import unnamed.DeleteWaypointListener;
import unnamed.CancelWaypointListener;
import unnamed.SaveWaypointCoordinatesListener;
import unnamed.DeleteWaypointButtonListener;
import unnamed.CancelWaypointButtonListener;
import unnamed.LatitudeTextWatcher;
import unnamed.LongitudeTextWatcher;

public class RouteWaypointEditActivity extends BaseActivity {

    /**
     * Used as an index into route.getWaypoints(); it must lie within that list for the lookups in
     * onCreate to succeed.
     */
    public int waypointId;
    public String kmlFileName;
    public Route route;
    String coordinateFormat;
    private Logger logger;

    public RouteWaypointEditActivity() {
        super();
        logger = Logger.getLogger(RouteWaypointEditActivity.class);
    }

    // accessor for the listeners
    public static Logger getLogger(RouteWaypointEditActivity activity) {
        return activity.logger;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_edit_waypoint);


        // receive waypoint to edit Id
        waypointId = getIntent().getExtras().getInt("myWaypointId");
        // Both extras are required: getExtras() returns null when the Intent carries none, and a
        // missing int key reads as 0, the first waypoint.
        kmlFileName = getIntent().getExtras().getString("myKmlFileName");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only exactly "dd" or "dms" change the text format; any other value shows degrees and
        // minutes.
        coordinateFormat = prefs.getString("unit_coordinates", "ddm");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // NumberPicker needs Honeycomb, so older devices get plain text inputs and their own
        // listener classes instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            EditText name = (EditText) findViewById(R.id.name);
            EditText lat = (EditText) findViewById(R.id.latitude);
            EditText lng = (EditText) findViewById(R.id.longitude);

            Button saveButton = (Button) findViewById(R.id.okWpButton);
            Button deleteButton = (Button) findViewById(R.id.deleteWpButton);
            Button cancelButton = (Button) findViewById(R.id.cancelWpButton);

            // Filters and watchers are attached before the text is set below, so the watchers also
            // see the initial coordinate text.
            setupLatitudeInput(lat);
            setupLongitudeInput(lng);

            // read route waypoints
            File file = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/" + kmlFileName);
            RouteKmlFileReader rfr = new RouteKmlFileReader();
            List<Waypoint> waypoints = rfr.getWaypoints(file);
            // Same naming rule as RouteEditActivity: the text before the first dot of the file
            // name.
            String routeName = kmlFileName.split("\\.")[0];
            route = new Route(routeName);
            for (int i = 0; i < waypoints.size(); i++) {
                route.addWaypoint(waypoints.get(i).getId(), waypoints.get(i).getLatitude(), waypoints.get(i).getLongitude(), waypoints.get(i).getAltitude(), waypoints.get(i).getName());
            }
            // waypointId is used directly as a list index here and in every lookup that follows.
            name.setText(route.getWaypoints().get(waypointId).getName());
            String dmmString = GeoMath.convertLatitudeDectoDegMin(route.getWaypoints().get(waypointId).getLatitude());
            if (coordinateFormat.equals("dd")) {
                dmmString = GeoMath.convertLatitudeDectoDec(route.getWaypoints().get(waypointId).getLatitude());
            } else if (coordinateFormat.equals("dms")) {
                dmmString = GeoMath.convertLatitudeDectoDegMinSec(route.getWaypoints().get(waypointId).getLatitude());
            }
            lat.setText(dmmString);
            dmmString = GeoMath.convertLongitudeDectoDegMin(route.getWaypoints().get(waypointId).getLongitude());
            if (coordinateFormat.equals("dd")) {
                dmmString = GeoMath.convertLongitudeDectoDec(route.getWaypoints().get(waypointId).getLongitude());
            } else if (coordinateFormat.equals("dms")) {
                dmmString = GeoMath.convertLongitudeDectoDegMinSec(route.getWaypoints().get(waypointId).getLongitude());
            }
            lng.setText(dmmString);

            saveButton.setOnClickListener(new SaveWaypointListener(this, name, lat, lng));
            deleteButton.setOnClickListener(new DeleteWaypointListener(this));
            cancelButton.setOnClickListener(new CancelWaypointListener(this));
        } else {
            EditText name = (EditText) findViewById(R.id.name);
            NumberPicker latDegNumberPicker = (NumberPicker) findViewById(R.id.latDegNumberPicker);
            // Degree pickers span 0–90 for latitude and 0–180 for longitude, minutes 0–59, decimal
            // minutes 0–999; the sign is not held by any picker but by the radio buttons.
            latDegNumberPicker.setMaxValue(90);
            latDegNumberPicker.setMinValue(0);
            NumberPicker latMinNumberPicker = (NumberPicker) findViewById(R.id.latMinNumberPicker);
            latMinNumberPicker.setMaxValue(59);
            latDegNumberPicker.setMinValue(0);
            NumberPicker latMinDecNumberPicker = (NumberPicker) findViewById(R.id.latDecMinNumberPicker);
            latMinDecNumberPicker.setMaxValue(999);
            latMinDecNumberPicker.setMinValue(0);
            NumberPicker lngDegNumberPicker = (NumberPicker) findViewById(R.id.lngDegNumberPicker);
            lngDegNumberPicker.setMaxValue(180);
            lngDegNumberPicker.setMinValue(0);
            NumberPicker lngMinNumberPicker = (NumberPicker) findViewById(R.id.lngMinNumberPicker);
            lngMinNumberPicker.setMaxValue(59);
            lngDegNumberPicker.setMinValue(0);
            NumberPicker lngMinDecNumberPicker = (NumberPicker) findViewById(R.id.lngDecMinNumberPicker);
            lngMinDecNumberPicker.setMaxValue(999);
            lngMinDecNumberPicker.setMinValue(0);

            RadioGroup latRadioGroup = (RadioGroup) findViewById(R.id.latRadioGroup);
            RadioButton latNorth = (RadioButton) findViewById(R.id.latNorth);
            RadioButton latSouth = (RadioButton) findViewById(R.id.latSouth);

            RadioGroup lngRadioGroup = (RadioGroup) findViewById(R.id.lngRadioGroup);
            RadioButton lngEast = (RadioButton) findViewById(R.id.lngEast);
            RadioButton lngWest = (RadioButton) findViewById(R.id.lngWest);

            Button saveButton = (Button) findViewById(R.id.okWpButton);
            Button deleteButton = (Button) findViewById(R.id.deleteWpButton);
            Button cancelButton = (Button) findViewById(R.id.cancelWpButton);

            // read route waypoints
            File file = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/" + kmlFileName);
            RouteKmlFileReader rfr = new RouteKmlFileReader();
            List<Waypoint> waypoints = rfr.getWaypoints(file);
            String routeName = kmlFileName.split("\\.")[0];
            route = new Route(routeName);
            for (int i = 0; i < waypoints.size(); i++) {
                route.addWaypoint(waypoints.get(i).getId(), waypoints.get(i).getLatitude(), waypoints.get(i).getLongitude(), waypoints.get(i).getAltitude(), waypoints.get(i).getName());
            }
            name.setText(route.getWaypoints().get(waypointId).getName());

            // GeoMath splits each coordinate into the three integers the pickers hold.
            latDegNumberPicker.setValue(GeoMath.getCoordDecDeg(route.getWaypoints().get(waypointId).getLatitude()));
            latMinNumberPicker.setValue(GeoMath.getCoordDecMin(route.getWaypoints().get(waypointId).getLatitude()));
            latMinDecNumberPicker.setValue(GeoMath.getCoordDecMinDec(route.getWaypoints().get(waypointId).getLatitude()));
            // Only a strictly positive latitude selects North, so exactly 0 shows South; longitude
            // below follows the same rule for East and West.
            if (route.getWaypoints().get(waypointId).getLatitude() > 0) {
                latNorth.setChecked(true);
            } else {
                latSouth.setChecked(true);
            }

            lngDegNumberPicker.setValue(GeoMath.getCoordDecDeg(route.getWaypoints().get(waypointId).getLongitude()));
            lngMinNumberPicker.setValue(GeoMath.getCoordDecMin(route.getWaypoints().get(waypointId).getLongitude()));
            lngMinDecNumberPicker.setValue(GeoMath.getCoordDecMinDec(route.getWaypoints().get(waypointId).getLongitude()));
            if (route.getWaypoints().get(waypointId).getLongitude() > 0) {
                lngEast.setChecked(true);
            } else {
                lngWest.setChecked(true);
            }

            // The save listener gets every picker and both radio groups so it can rebuild the
            // coordinates from the form when pressed.
            saveButton.setOnClickListener(new SaveWaypointCoordinatesListener(this, name, latRadioGroup, lngRadioGroup, latDegNumberPicker, latMinNumberPicker, latMinDecNumberPicker, lngDegNumberPicker, lngMinNumberPicker, lngMinDecNumberPicker));
            deleteButton.setOnClickListener(new DeleteWaypointButtonListener(this));
            cancelButton.setOnClickListener(new CancelWaypointButtonListener(this));
        }

    }

    /**
     * Numeric keyboard and at most 11 characters; LatitudeTextWatcher reacts to each edit of the
     * field.
     */
    private void setupLatitudeInput(EditText latInput) {
        latInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        latInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        latInput.addTextChangedListener(new LatitudeTextWatcher(this, latInput));
    }

    /**
     * Same setup as latitude but with a 12-character limit, one more than latitude allows.
     */
    private void setupLongitudeInput(EditText lngInput) {
        lngInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        lngInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        lngInput.addTextChangedListener(new LongitudeTextWatcher(this, lngInput));
    }


}
