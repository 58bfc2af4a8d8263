/*
 * Checks the route workflow end to end under Robolectric. setUp writes a three-waypoint route
 * named Bay to Bay.kml before each test, and Route reads it back. RouteEditActivity and the three
 * waypoint editor activities are driven by clicking and setting their views, and the tests then
 * re-read the file to see what was saved. The preferences "route" and "unit_coordinates" link the
 * editor to the file and choose which waypoint editor opens. The last two tests pin the GeoMath
 * conversions and distances that the editors and the route length use.
 */
package com.valtarel.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Routes: the route KML round trip, the route editor (reverse, save) and the waypoint editors
 * in DD, DDM and DMS, plus the coordinate rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    /**
     * Folder that the KML writer and Route both use, so a file written here can be opened by name
     * alone.
     */
    private File routeDir;
    /**
     * The app's default preferences, where the route editor stores the selected route and the
     * editors read the coordinate unit.
     */
    private SharedPreferences prefs;

    /**
     * Bay.kml is rewritten before each test, with ids 0, 1 and 2 in list order; the editor tests
     * rely on Mark being id 1.
     */
    @Before
    public void setUp() throws Exception {
        // spinner selections are reported after layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The app context gives the same preferences file the activities use, so values set here
        // reach them.
        prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        routeDir = new File(Environment.getExternalStorageDirectory(), "sailgrib/route");
        // mkdirs returns false when the folder already exists; only its presence matters, so the
        // result is not checked.
        routeDir.mkdirs();
        List<Waypoint> wpts = new ArrayList<Waypoint>();
        wpts.add(new Waypoint(0, "Start", 46.10, -1.30));
        wpts.add(new Waypoint(1, "Mark", 46.50, -2.00));
        wpts.add(new Waypoint(2, "Finish", 47.00, -2.50));
        // Route name Bay and file Bay.kml are separate: the name is what the editor shows in its
        // name field.
        RouteKmlFileWriter.writeKmlRouteFile("Bay", wpts, new File(routeDir, "Bay.kml"));
    }

    @Test
    public void routeKmlRoundTripKeepsNamesOrderAndPositions() {
        Route route = new Route("Bay.kml", true);
        assertEquals(3, route.getWaypointsCount());
        assertEquals("Start", route.getWaypoints().get(0).getName());
        assertEquals("Finish", route.getWaypoints().get(2).getName());
        assertEquals(46.50, route.getWaypoints().get(1).getLatitude(), 1e-5);
        assertEquals(-2.00, route.getWaypoints().get(1).getLongitude(), 1e-5);
        // Route length is the sum of the two legs, Start to Mark plus Mark to Finish, each a
        // GeoMath.distance. The 0.05 tolerance leaves room for small differences in the positions
        // read back.
        double expected = GeoMath.distance(46.10, -1.30, 46.50, -2.00) + GeoMath.distance(46.50, -2.00, 47.00, -2.50);
        assertEquals(expected, route.getLength(), 0.05);
    }

    @Test
    public void routeKmlWithAnAmpersandInANameIsReadBack() throws Exception {
        List<Waypoint> wpts = new ArrayList<Waypoint>();
        // &, < and > are markup characters in KML's XML. Reading these names back unchanged means
        // the writer escapes what the reader unescapes.
        wpts.add(new Waypoint(0, "Quay & pier", 46.10, -1.30));
        wpts.add(new Waypoint(1, "<Buoy>", 46.50, -2.00));
        RouteKmlFileWriter.writeKmlRouteFile("Harbour & bay", wpts, new File(routeDir, "Harbour.kml"));
        Route route = new Route("Harbour.kml", true);
        assertEquals(2, route.getWaypointsCount());
        assertEquals("Quay & pier", route.getWaypoints().get(0).getName());
        assertEquals("<Buoy>", route.getWaypoints().get(1).getName());
    }

    /**
     * Reverse flips the order and appends copy_text to the name, so the save creates a new file
     * and leaves Bay.kml as it was.
     */
    @Test
    public void reverseThenSaveWritesTheReversedRouteAndSelectsIt() {
        RouteEditActivity activity = Robolectric.buildActivity(RouteEditActivity.class).setup().get();
        assertEquals("Bay", ((EditText) activity.findViewById(R.id.routeName)).getText().toString());
        activity.findViewById(R.id.reverseRouteButton).performClick();
        String reversedName = ((EditText) activity.findViewById(R.id.routeName)).getText().toString();
        assertEquals("Bay" + activity.getString(R.string.copy_text), reversedName);
        ListView list = (ListView) activity.findViewById(R.id.waypointListView);
        // After the reverse, Finish (formerly last) is the first list item.
        assertEquals("Finish", ((Waypoint) list.getAdapter().getItem(0)).getName());

        activity.findViewById(R.id.saveRouteButton).performClick();
        // On save, the file name with ".kml" goes into "route", which makes the copy the selected
        // route.
        assertEquals(reversedName + ".kml", prefs.getString("route", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Route saved = new Route(reversedName, true);
        assertEquals(3, saved.getWaypointsCount());
        assertEquals("Finish", saved.getWaypoints().get(0).getName());
        // The third saved waypoint is Start at 46.10, which confirms the order was written
        // reversed and not only displayed.
        assertEquals(46.10, saved.getWaypoints().get(2).getLatitude(), 1e-5);
    }

    @Test
    public void routeSaveThatCannotBeWrittenKeepsTheSelectedRoute() {
        // Bay.kml is selected first so the test can show that a failed save leaves the selection
        // alone.
        prefs.edit().putString("route", "Bay.kml").commit();
        RouteEditActivity activity = Robolectric.buildActivity(RouteEditActivity.class).setup().get();
        // a folder of the route's file name: the KML file cannot be written
        new File(routeDir, "Gone.kml").mkdirs();
        ((EditText) activity.findViewById(R.id.routeName)).setText("Gone");
        // The target routeDir/Gone.kml is a directory, so the write fails.
        activity.findViewById(R.id.saveRouteButton).performClick();
        assertEquals("Bay.kml", prefs.getString("route", ""));
        // On failure the editor neither reports RESULT_OK nor finishes, so the user can retry.
        assertFalse(shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        assertFalse(activity.isFinishing());
    }

    /** Clicks waypoint 1 in the route editor and returns the editor it opens for the unit. */
    private Activity openWaypointEditor(String unit, Class<?> expected) {
        // Must be committed before the activity is built, because the unit decides which editor
        // class the click starts.
        prefs.edit().putString("unit_coordinates", unit).commit();
        RouteEditActivity activity = Robolectric.buildActivity(RouteEditActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.waypointListView);
        // Makes the ListView create its item views; without this, performItemClick has no row at
        // position 1.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        // getNextStartedActivity removes the intent it returns, so a later call sees only newer
        // starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertEquals("Bay.kml", intent.getStringExtra("myKmlFileName"));
        // The file name and waypoint id are the only extras checked; with them the editor loads
        // Mark from Bay.kml.
        assertEquals(1, intent.getIntExtra("myWaypointId", -1));
        // The editor is built with the captured intent, as Android would start it.
        return (Activity) Robolectric.buildActivity((Class<Activity>) expected, intent).setup().get();
    }

    /**
     * NumberPicker.setValue does not call the value-change listener, so these tests pass only if
     * save reads the pickers themselves.
     */
    private static void pick(Activity a, int id, int value) {
        ((NumberPicker) a.findViewById(id)).setValue(value);
    }

    /**
     * All three editors edit the same waypoint 1. Each save rewrites Bay.kml, and each next editor
     * reopens it, so every check sees only the latest edit.
     */
    @Test
    public void waypointEditorsSaveDdDdmAndDmsCoordinates() {
        // DD: 47.250 S, 3.500 W
        Activity dd = openWaypointEditor("dd", RouteWaypointEditActivityDD.class);
        // The DD editor opens at 46 degrees, taken from Mark's 46.50.
        assertEquals(46, ((NumberPicker) dd.findViewById(R.id.abc_custom_waypoint_lat_degrees)).getValue());
        pick(dd, R.id.abc_custom_waypoint_lat_degrees, 47);
        // The decimals picker holds thousandths of a degree: 47 and 250 give 47.250, and South
        // makes it -47.25.
        pick(dd, R.id.abc_custom_waypoint_lat_decimals, 250);
        pick(dd, R.id.abc_custom_waypoint_lon_degrees, 3);
        pick(dd, R.id.abc_custom_waypoint_lon_decimals, 500);
        ((RadioButton) dd.findViewById(R.id.rb_latitude_south)).setChecked(true);
        ((RadioButton) dd.findViewById(R.id.rb_longitude_west)).setChecked(true);
        ((EditText) dd.findViewById(R.id.widget_custom_waypoint_name)).setText("Buoy");
        dd.findViewById(R.id.bt_save).performClick();
        Route route = new Route("Bay", true);
        assertEquals("Buoy", route.getWaypoints().get(1).getName());
        assertEquals(-47.25, route.getWaypoints().get(1).getLatitude(), 1e-5);
        assertEquals(-3.5, route.getWaypoints().get(1).getLongitude(), 1e-5);

        // DDM: 45°30.600'N 004°15.300'E
        Activity ddm = openWaypointEditor("ddm", RouteWaypointEditActivityDDM.class);
        pick(ddm, R.id.abc_custom_waypoint_lat_degrees, 45);
        pick(ddm, R.id.abc_custom_waypoint_lat_minutes, 30);
        // The minute-decimals picker holds thousandths of a minute: 30 and 600 give 30.600', so 45
        // + 30.6/60 = 45.51.
        pick(ddm, R.id.abc_custom_waypoint_lat_minutes_decimals, 600);
        pick(ddm, R.id.abc_custom_waypoint_lon_degrees, 4);
        pick(ddm, R.id.abc_custom_waypoint_lon_minutes, 15);
        pick(ddm, R.id.abc_custom_waypoint_lon_minutes_decimals, 300);
        ((RadioButton) ddm.findViewById(R.id.rb_latitude_north)).setChecked(true);
        ((RadioButton) ddm.findViewById(R.id.rb_longitude_east)).setChecked(true);
        ddm.findViewById(R.id.bt_save).performClick();
        route = new Route("Bay", true);
        assertEquals(45 + 30.6 / 60, route.getWaypoints().get(1).getLatitude(), 1e-5);
        assertEquals(4 + 15.3 / 60, route.getWaypoints().get(1).getLongitude(), 1e-5);

        // DMS: 44°52'51"N 001°10'30"W
        Activity dms = openWaypointEditor("dms", RouteWaypointEditActivityDMS.class);
        pick(dms, R.id.abc_custom_waypoint_lat_degrees, 44);
        pick(dms, R.id.abc_custom_waypoint_lat_minutes, 52);
        // 44 + 52/60 + 51/3600 = 44.880833.
        pick(dms, R.id.abc_custom_waypoint_lat_seconds, 51);
        pick(dms, R.id.abc_custom_waypoint_lon_degrees, 1);
        pick(dms, R.id.abc_custom_waypoint_lon_minutes, 10);
        pick(dms, R.id.abc_custom_waypoint_lon_seconds, 30);
        ((RadioButton) dms.findViewById(R.id.rb_latitude_north)).setChecked(true);
        ((RadioButton) dms.findViewById(R.id.rb_longitude_west)).setChecked(true);
        dms.findViewById(R.id.bt_save).performClick();
        route = new Route("Bay", true);
        assertEquals(44 + 52 / 60.0 + 51 / 3600.0, route.getWaypoints().get(1).getLatitude(), 1e-5);
        // West negates the whole value: -(1 + 10/60 + 30/3600) = -1.175.
        assertEquals(-(1 + 10 / 60.0 + 30 / 3600.0), route.getWaypoints().get(1).getLongitude(), 1e-5);
        // the other waypoints are untouched
        assertEquals(3, route.getWaypointsCount());
        // Finish still reads 47.0, so saving one waypoint rewrites the file without moving the
        // others.
        assertEquals(47.0, route.getWaypoints().get(2).getLatitude(), 1e-5);
    }

    @Test
    public void waypointEditorStaysOpenWhenTheRouteFileCannotBeWritten() {
        Activity dms = openWaypointEditor("dms", RouteWaypointEditActivityDMS.class);
        // the route file is replaced by a folder of its name: the KML file cannot be written
        new File(routeDir, "Bay.kml").delete();
        // The file is swapped for a folder after the editor has already loaded waypoint 1, so only
        // the save fails.
        new File(routeDir, "Bay.kml").mkdirs();
        pick(dms, R.id.abc_custom_waypoint_lat_degrees, 44);
        dms.findViewById(R.id.bt_save).performClick();
        assertFalse(dms.isFinishing());
        // The failure is reported by a toast and the editor stays open, keeping the user's input.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Route could not be saved"));
    }

    @Test
    public void coordinateFormatsConvertBothWays() {
        double lat = -47.2512;
        // DD pickers: degrees and thousandths of degree
        assertEquals(47, GeoMath.getCoordDecDeg(lat));
        // -47.2512 gives 47 degrees with the sign dropped, and decimals kept to three places. With
        // "S" it comes back as -47.251.
        assertEquals(-47.251, GeoMath.convertLatitudeDegDecimalToDecimal(GeoMath.getCoordDecDeg(lat), GeoMath.getCoordDecDec(lat), "S"), 1e-9);
        // DDM pickers: degrees, minutes, thousandths of minute
        double ddm = GeoMath.convertLatitudeDegMinToDecimal(GeoMath.getCoordDecDeg(lat), GeoMath.getCoordDecMin(lat), GeoMath.getCoordDecMinDec(lat), "S");
        // 0.2512 × 60 = 15.072 minutes, split into 15 and 072. The round trip keeps the value
        // within one thousandth of a minute, 1/60000 degree.
        assertEquals(lat, ddm, 1.0 / 60000 + 1e-9);
        // DDM text as stored and shown
        assertEquals(89 + 9.123 / 60, GeoMath.convertLatitudeDegMinToDecimal("89°09.123'N"), 1e-9);
        // Longitude text has three-digit degrees ("002"), and W negates: -(2 + 30.5/60) =
        // -2.508333.
        assertEquals(-(2 + 30.5 / 60), GeoMath.convertLongitudeDegMinToDecimal("002°30.500'W"), 1e-9);
        // a malformed text is refused with the marker value, not parsed
        assertEquals(0.0001, GeoMath.convertLatitudeDegMinToDecimal("91°00.000'N"), 0);
        // DMS: seconds are sixtieths of a minute
        assertEquals(14.880833, GeoMath.convertLatitudeDegMinSecToDecimal(14, 52, 51, "N"), 1e-6);
        // A lowercase "w" counts as west as well as uppercase.
        assertEquals(-14.880833, GeoMath.convertLongitudeDegMinSecToDecimal(14, 52, 51, "w"), 1e-6);
    }

    @Test
    public void greatCircleDistanceAndBearing() {
        // one minute of latitude is one nautical mile
        assertEquals(60.0, GeoMath.distance(45, -3, 46, -3), 0.1);
        // Bearing due north is reported as 360, not 0, within 0.5 degree.
        assertEquals(360.0, GeoMath.bearing(45, -3, 46, -3), 0.5);
    }
}
