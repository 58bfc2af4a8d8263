/*
 * Drives MainActivity under Robolectric the way a user would, then checks the results in the
 * activity's fields, its map overlays, saved preferences and the KML files written to external
 * storage. setUp only grants permissions, goes offline and marks the first run done, and each test
 * starts the activity itself. That order lets the zone test write files and preferences before the
 * activity reads them at creation. Results from editor activities are handed back to MainActivity
 * with receiveResult, so its result-handling path runs as on a device. The logger test takes the
 * GPS logging service from the started-service queue and feeds it two location fixes.
 */
package com.valtarel.paid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.valtarel.loggers.GPSLoggerService;
import com.valtarel.slow_zone.SlowZoneEditActivity;
import com.valtarel.slow_zone.SlowZoneKmlFileWriter;
import com.valtarel.slow_zone.SlowZoneOverlay;
import com.valtarel.slow_zone.SlowZoneTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Routes, no-go and slow zones and the track from the map screen, as the user reaches them: a route made by long presses,
 * zones edited from the long-press menu, and the GPS track recorded by the logger MainActivity starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocationManagerTarget29.class, ShadowToastTarget29.class, com.valtarel.chart.ShadowZoomButtonsController.class})
public class RouteFromMapTest {

    // Assigned inside each test rather than in setUp, so a test can prepare storage and
    // preferences before the activity is created.
    private MainActivity main;

    @Before
    public void setUp() {
        // Set before any activity is built, so every spinner in the editors created later runs
        // under this Robolectric setting.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        CoreTestSupport.grantPermissionsAndGoOffline();
        CoreTestSupport.markNotFirstRun();
    }

    // Simulates a long press followed by a choice from the context menu: longPressHelper receives
    // the pressed point, and the chosen item then acts on that point. Idling afterwards lets the
    // dialogs and posted work the item causes appear before the test looks for them.
    private void longPressMenu(double lat, double lon, int item) {
        main.longPressHelper(new GeoPoint(lat, lon));
        main.onContextItemSelected(new RoboMenuItem(item));
        CoreTestSupport.idle();
    }

    // Builds a fresh context menu through MainActivity's own onCreateContextMenu, so a test sees
    // which items the current mode offers; findItem returns null for any item that is left out.
    private android.view.ContextMenu longPressMenuItems() {
        android.view.ContextMenu menu = new com.android.internal.view.menu.ContextMenuBuilder(main);
        main.onCreateContextMenu(menu, main.mapView, null);
        return menu;
    }

    // Counts route legs drawn: one GreatCircleLineOverlay per leg, so three waypoints give 2.
    private int routeLinesDrawn() {
        java.util.List<org.osmdroid.views.overlay.Overlay> overlays = main.mapView.getOverlays();
        int lines = 0;
        // Only overlays after the static block, from getStaticOverlaysLastIndex() + 1 to the end,
        // are scanned, so fixed layers are never counted as legs.
        for (org.osmdroid.views.overlay.Overlay o : overlays.subList(SailGribApp.getStaticOverlaysLastIndex() + 1, overlays.size())) {
            if (o instanceof GreatCircleLineOverlay) lines++;
        }
        return lines;
    }

    // Presses a button on the most recently shown alert dialog and then idles. Tests call it in
    // the exact order in which each action opens its dialogs.
    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        CoreTestSupport.idle();
    }

    @Test
    public void routeMadeByLongPressesIsSavedEditedInEachUnitAndReversed() {
        main = CoreTestSupport.startMain().get();
        longPressMenu(43.10, 5.10, R.id.menu_create_route);
        click(DialogInterface.BUTTON_POSITIVE);          // keeps the proposed name
        click(DialogInterface.BUTTON_NEGATIVE);          // first waypoint where the map was touched
        longPressMenu(43.20, 5.30, R.id.menu_add_waypoint_to_route);
        click(DialogInterface.BUTTON_POSITIVE);          // added at the end
        longPressMenu(43.40, 5.60, R.id.menu_add_waypoint_to_route);
        click(DialogInterface.BUTTON_POSITIVE);
        // the route shows its two legs, and its middle waypoint is dragged to a new place
        assertEquals(2, routeLinesDrawn());
        // Zoom and centre are fixed so the waypoint is on screen and a drag of a given pixel size
        // maps to a predictable move on the map.
        main.mapView.getController().setZoom(9);
        main.mapView.getController().setCenter(new GeoPoint(43.25, 5.35));
        // drag returns where the point was dropped; the route's second waypoint must then lie
        // within 0.01 degree of it.
        GeoPoint moved = CoreTestSupport.drag(main, new GeoPoint(43.20, 5.30), 30, 20);
        assertEquals(moved.getLatitude(), main.route.getWaypoints().get(1).getLatitude(), 0.01);
        assertEquals(moved.getLongitude(), main.route.getWaypoints().get(1).getLongitude(), 0.01);
        // Ends route mode, as the menu check below confirms: the create-zone item is offered
        // again.
        main.findViewById(R.id.route_export).performClick();
        // the route is done: the long press offers route, mark and zone creation again
        assertNotNull(longPressMenuItems().findItem(R.id.menu_create_nogozone));
        String name = main.route.getName();
        // The preference holds the route's file name, which is the route name plus ".kml".
        assertEquals(name + ".kml", CoreTestSupport.prefs().getString("route", ""));
        // Built from the name alone, so its three waypoints must come from what was saved, not
        // from the route held in memory.
        Route saved = new Route(name, true);
        assertEquals(3, saved.getWaypointsCount());
        assertEquals(43.10, saved.getWaypoints().get(0).getLatitude(), 1e-5);
        assertEquals(5.60, saved.getWaypoints().get(2).getLongitude(), 1e-5);

        // the route button opens the editor; waypoint 1 is edited in DD, DDM and DMS
        main.findViewById(R.id.fab_route).performClick();
        // The editor intent is captured once and reused for every later build of
        // RouteEditActivity, including the reverse and close steps.
        Intent editIntent = shadowOf(main).getNextStartedActivity();
        String[] units = {"dd", "ddm", "dms"};
        // Each unit is stored before the editor is built, so a waypoint click opens the matching
        // editor class (its name ends in DD, DDM or DMS). Latitude degrees are set to 40, 41 and
        // 42 in turn, and the file is reread after each save.
        for (int i = 0; i < units.length; i++) {
            CoreTestSupport.prefs().edit().putString("unit_coordinates", units[i]).commit();
            RouteEditActivity edit = Robolectric.buildActivity(RouteEditActivity.class, editIntent).setup().get();
            ListView list = (ListView) edit.findViewById(R.id.waypointListView);
            shadowOf(list).populateItems();
            shadowOf(list).performItemClick(1);
            Intent wpt = shadowOf(edit).getNextStartedActivity();
            assertTrue(wpt.getComponent().getClassName(), wpt.getComponent().getClassName().endsWith(units[i].toUpperCase()));
            // classOf turns the component name of the started intent into the class Robolectric
            // must build.
            Activity editor = Robolectric.buildActivity(classOf(wpt), wpt).setup().get();
            ((NumberPicker) editor.findViewById(R.id.abc_custom_waypoint_lat_degrees)).setValue(40 + i);
            editor.findViewById(R.id.bt_save).performClick();
            // The int cast drops the fraction, so only the degrees set on the picker are compared.
            assertEquals(40 + i, (int) new Route(name, true).getWaypoints().get(1).getLatitude());
        }

        // reversed and saved: the map takes the reversed route
        RouteEditActivity edit = Robolectric.buildActivity(RouteEditActivity.class, editIntent).setup().get();
        edit.findViewById(R.id.reverseRouteButton).performClick();
        edit.findViewById(R.id.saveRouteButton).performClick();
        // Passes the editor's result code and data back to MainActivity, which replaces its route
        // with the reversed one; the first and last latitudes swap (43.40 first, 43.10 last).
        shadowOf(main).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(3, main.route.getWaypointsCount());
        assertEquals(43.40, main.route.getWaypoints().get(0).getLatitude(), 1e-5);
        assertEquals(43.10, main.route.getWaypoints().get(2).getLatitude(), 1e-5);
        // a waypoint inserted goes between the two it lies between
        longPressMenu(43.30, 5.45, R.id.menu_add_waypoint_to_route);
        // Negative here inserts instead of appending at the end. The point at 43.30 lies between
        // the first two waypoints, so it becomes index 1 and the count goes from 3 to 4.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, main.route.getWaypointsCount());
        assertEquals(43.30, main.route.getWaypoints().get(1).getLatitude(), 1e-5);
        // closed in the route editor: its legs go off the map with it
        edit = Robolectric.buildActivity(RouteEditActivity.class, editIntent).setup().get();
        // Cancel in the editor closes the route; once the result is received, no leg overlay is
        // left after the static block.
        edit.findViewById(R.id.cancelWpButton).performClick();
        shadowOf(main).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(0, routeLinesDrawn());

        // a route started at My position takes more waypoints from the long press
        longPressMenu(43.50, 5.50, R.id.menu_create_route);
        // Keeps the proposed name.
        click(DialogInterface.BUTTON_POSITIVE);
        // Positive on the second dialog picks My position as the start, unlike the map-touch
        // choice used before. Route mode stays active, so the append item is offered.
        click(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(longPressMenuItems().findItem(R.id.menu_add_waypoint_to_route));
    }

    @Test
    public void routeFromTheActionMenuAsksAboutTheScreenCentreResetsTheButtonAndTakesTaps() {
        main = CoreTestSupport.startMain().get();
        // Opens the action fragment. Pending transactions are run so its create-route button
        // exists before it is clicked.
        main.findViewById(R.id.action_button).performClick();
        main.getFragmentManager().executePendingTransactions();
        main.findViewById(R.id.button_action_create_route).performClick();
        // the action button is reset at once, not at the next resume
        assertFalse(CoreTestSupport.prefs().getBoolean("fab_action_reset", true));
        // The newest dialog is the screen-centre question, and the route-name dialog was shown
        // before it.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_message_waypoint_at_screen_center), shadowOf(ask).getMessage());
        // Positive turns screen-centre placement on, and the flag is stored in the preferences.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(CoreTestSupport.prefs().getBoolean("waypoint_add_at_screen_center", false));
        FloatingActionButton action = (FloatingActionButton) main.findViewById(R.id.action_button);
        // The action button is back to its normal size and default tint at once.
        assertEquals(FloatingActionButton.SIZE_NORMAL, action.getSize());
        assertEquals(main.getResources().getColor(R.color.fab_tint_normal), action.getBackgroundTintList().getDefaultColor());

        // the name dialog under it, then "On the map": each tap adds the next waypoint, at the map centre
        ((AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().indexOf(ask) - 1))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        // Negative selects "On the map", so taps add waypoints.
        click(DialogInterface.BUTTON_NEGATIVE);
        main.mapView.getController().setZoom(10);
        main.mapView.getController().setCenter(new GeoPoint(43.10, 5.10));
        // Every tap is at 43.50, 5.50, yet the saved waypoints match the successive map centres.
        // This shows that the centre, not the tap point, is used.
        main.singleTapUpHelper(new GeoPoint(43.50, 5.50));
        main.mapView.getController().setCenter(new GeoPoint(43.20, 5.30));
        main.singleTapUpHelper(new GeoPoint(43.50, 5.50));
        // and so does the long-press menu's append
        main.mapView.getController().setCenter(new GeoPoint(43.40, 5.60));
        longPressMenu(43.50, 5.50, R.id.menu_add_waypoint_to_route);
        click(DialogInterface.BUTTON_POSITIVE);
        // Three waypoints: the centres 43.10/5.10, 43.20/5.30 and 43.40/5.60, each checked to
        // within 1e-3 degree.
        Route saved = new Route(main.route.getName(), true);
        assertEquals(3, saved.getWaypointsCount());
        assertEquals(43.10, saved.getWaypoints().get(0).getLatitude(), 1e-3);
        assertEquals(5.30, saved.getWaypoints().get(1).getLongitude(), 1e-3);
        assertEquals(43.40, saved.getWaypoints().get(2).getLatitude(), 1e-3);
        // closed in the route editor, it ends route mode as DONE does: the route bars go, and a tap starts no route
        main.findViewById(R.id.fab_route).performClick();
        Intent editIntent = shadowOf(main).getNextStartedActivity();
        RouteEditActivity edit = Robolectric.buildActivity(RouteEditActivity.class, editIntent).setup().get();
        edit.findViewById(R.id.cancelWpButton).performClick();
        shadowOf(main).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // After cancel the route top bar is hidden, and the tap that follows adds no waypoint, so
        // the route count stays at 0.
        assertFalse(main.findViewById(R.id.route_edit_top_bar).isShown());
        main.singleTapUpHelper(new GeoPoint(43.60, 5.60));
        assertEquals(0, main.route.getWaypointsCount());
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        // The unchecked cast is confined here. A missing class becomes an AssertionError, so
        // callers need no throws clause.
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void zonesEditedFromTheLongPressMenuShowOnTheMapAfterSaving() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Both folders are named by resources, as the activity names them, and are created before
        // the files are written.
        File nogoDir = new File(Environment.getExternalStorageDirectory(), ctx.getString(R.string.nogozones_folder_name));
        File slowDir = new File(Environment.getExternalStorageDirectory(), ctx.getString(R.string.slowzone_dir));
        nogoDir.mkdirs();
        slowDir.mkdirs();
        NoGoZoneKmlFileWriter.writeKmlNoGoZoneFile(NoGoZoneTest.square("reef.kml"), new File(nogoDir, "reef.kml"));
        SlowZoneKmlFileWriter.writeKmlSlowZoneFile(SlowZoneTest.box("pertuis", 0.8, 46.0, -1.4, 46.2, -1.2), new File(slowDir, "pertuis.kml"));
        // The comma-terminated lists name the files the activity loads as zones when it starts.
        CoreTestSupport.prefs().edit().putString("loaded_nogozone_files", "reef.kml,")
                .putString("loaded_slowzone_files", "pertuis.kml,").commit();
        main = CoreTestSupport.startMain().get();
        // The no-go overlay sits at a fixed static index, so the zone loaded from reef.kml can be
        // read there right after start.
        NoGoZoneOverlay nogo = (NoGoZoneOverlay) main.mapView.getOverlays().get(SailGribApp.getStaticOverlayNogozones());
        assertEquals("reef", nogo.noGoZone.getZoneName());

        longPressMenu(46.1, -1.3, R.id.menu_edit_nogozone);
        Intent nogoIntent = shadowOf(main).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<NoGoZoneEditActivity> nogoEditor =
                Robolectric.buildActivity(NoGoZoneEditActivity.class, nogoIntent).setup();
        NoGoZoneEditActivity nogoEdit = nogoEditor.get();
        CoreTestSupport.idle();
        // point 1 moved in the point editor (DD), then the zone saved
        CoreTestSupport.prefs().edit().putString("unit_coordinates", "dd").commit();
        ListView points = (ListView) nogoEdit.findViewById(R.id.zone_point_list);
        shadowOf(points).populateItems();
        shadowOf(points).performItemClick(1);
        NoGoZonePointEditActivityDD dd = Robolectric.buildActivity(NoGoZonePointEditActivityDD.class,
                shadowOf(nogoEdit).getNextStartedActivity()).setup().get();
        ((NumberPicker) dd.findViewById(R.id.lat_min_dd)).setValue(50);
        dd.findViewById(R.id.save_nogozone).performClick();
        nogoEditor.pause().resume();   // back in the zone editor, which reads the zone again
        CoreTestSupport.idle();
        nogoEdit.findViewById(R.id.save_nogozone).performClick();
        // Returning the zone editor's result makes the map take the saved zone. The overlay is
        // then fetched again from its index, so the check sees whatever is placed there now.
        shadowOf(main).receiveResult(nogoIntent, shadowOf(nogoEdit).getResultCode(), shadowOf(nogoEdit).getResultIntent());
        nogo = (NoGoZoneOverlay) main.mapView.getOverlays().get(SailGribApp.getStaticOverlayNogozones());
        assertEquals(46.05, nogo.noGoZone.getPolygons().get(0).getPoints().get(1).getLatitude(), 1e-6);

        longPressMenu(46.1, -1.3, R.id.menu_edit_slowzone);
        Intent slowIntent = shadowOf(main).getNextStartedActivity();
        SlowZoneEditActivity slowEdit = Robolectric.buildActivity(SlowZoneEditActivity.class, slowIntent).setup().get();
        CoreTestSupport.idle();
        ((EditText) slowEdit.findViewById(R.id.slowzone_edit_efficiency)).setText("60");
        slowEdit.findViewById(R.id.slowzone_list_save).performClick();
        shadowOf(main).receiveResult(slowIntent, shadowOf(slowEdit).getResultCode(), shadowOf(slowEdit).getResultIntent());
        // the zone is drawn with its new efficiency at its centre
        main.mapView.getController().setZoom(10);
        main.mapView.getController().setCenter(new GeoPoint(46.1, -1.3));
        CoreTestSupport.idle();
        SlowZoneOverlay slow = (SlowZoneOverlay) main.mapView.getOverlays().get(SailGribApp.getStaticOverlaySlowzones());
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        slow.draw(canvas, main.mapView, false);
        assertEquals("60%", shadowOf(canvas).getDrawnTextEvent(0).text);
    }

    @Test
    public void zonesDrawnByLongPressesAreWrittenAndShowOnTheMap() throws Exception {
        main = CoreTestSupport.startMain().get();
        // Back on a zone's name dialog acts as its Cancel: the next long press offers no "Add point"
        int[][] createThenAdd = {{R.id.menu_create_nogozone, R.id.menu_add_point_to_nogozone}, {R.id.menu_create_slowzone, R.id.menu_add_point_to_slowzone}};
        for (int[] items : createThenAdd) {
            longPressMenu(46.10, -1.30, items[0]);
            ShadowAlertDialog.getLatestDialog().onBackPressed();
            CoreTestSupport.idle();
            assertEquals(null, longPressMenuItems().findItem(items[1]));
        }
        longPressMenu(46.10, -1.30, R.id.menu_create_nogozone);
        ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.editTextNoGoZoneName)).setText("shoal");
        click(DialogInterface.BUTTON_POSITIVE);          // first point where the map was touched
        longPressMenu(46.20, -1.30, R.id.menu_add_point_to_nogozone);
        // With points still being added, mapMode is not 0; Finish below returns it to 0.
        assertEquals(2, main.mapMode);
        assertTrue(CoreTestSupport.prefs().getString("loaded_nogozone_files", "").isEmpty());   // 3 points: no zone yet
        // The third point completes the zone, so the file is written and the zone is listed as
        // loaded.
        longPressMenu(46.20, -1.10, R.id.menu_add_point_to_nogozone);
        Context ctx = RuntimeEnvironment.getApplication();
        NoGoZone nogo = new NoGoZoneKmlFileReader().getNoGoZone(new File(Environment.getExternalStorageDirectory(),
                ctx.getString(R.string.nogozones_folder_name) + "/shoal.kml"));
        assertEquals(4, nogo.getPolygons().get(0).getPoints().size());   // closed triangle
        // Index 2 is the third pressed point, and index 3 repeats the first point (46.10), which
        // closes the ring.
        assertEquals(-1.10, nogo.getPolygons().get(0).getPoints().get(2).getLongitude(), 1e-4);
        assertEquals(46.10, nogo.getPolygons().get(0).getPoints().get(3).getLatitude(), 1e-4);
        assertEquals("shoal.kml,", CoreTestSupport.prefs().getString("loaded_nogozone_files", ""));
        NoGoZoneOverlay nogoOverlay = (NoGoZoneOverlay) main.mapView.getOverlays().get(SailGribApp.getStaticOverlayNogozones());
        assertEquals("shoal", nogoOverlay.noGoZone.getZoneName());
        // a point dragged by the finger moves the zone's corner
        main.mapView.getController().setZoom(10);
        main.mapView.getController().setCenter(new GeoPoint(46.15, -1.2));
        // Zoom and centre fix the scale of the 30 by 20 pixel drag; the overlay's corner must
        // follow to within 0.01 degree.
        GeoPoint moved = CoreTestSupport.drag(main, new GeoPoint(46.20, -1.10), 30, 20);
        assertEquals(moved.getLatitude(), nogoOverlay.noGoZone.getPolygons().get(0).getPoints().get(2).getLatitude(), 0.01);
        // Finish: the mode returns to 0, and the file reread afterwards must still hold the
        // dragged corner.
        longPressMenu(46.15, -1.20, R.id.menu_none_nogozone);
        assertEquals(0, main.mapMode);
        nogo = new NoGoZoneKmlFileReader().getNoGoZone(new File(Environment.getExternalStorageDirectory(),
                ctx.getString(R.string.nogozones_folder_name) + "/shoal.kml"));
        assertEquals(moved.getLatitude(), nogo.getPolygons().get(0).getPoints().get(2).getLatitude(), 0.01);   // kept by Finish

        longPressMenu(46.10, -1.30, R.id.menu_create_slowzone);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextSlowZoneName)).setText("weed");
        ((EditText) dialog.findViewById(R.id.editTextSlowZoneEfficiency)).setText("70");
        click(DialogInterface.BUTTON_POSITIVE);
        longPressMenu(46.10, -1.10, R.id.menu_add_point_to_slowzone);
        longPressMenu(46.00, -1.20, R.id.menu_add_point_to_slowzone);
        // No new zoom is set, so the drag uses the zoom and centre set for the no-go drag above.
        GeoPoint slowMoved = CoreTestSupport.drag(main, new GeoPoint(46.10, -1.10), 30, 20);
        // Scans every slow-zone points overlay for a marker within 500 metres of where the drag
        // ended.
        boolean dropped = false;
        for (org.osmdroid.views.overlay.Overlay o : main.mapView.getOverlays()) {
            if (!(o instanceof com.valtarel.slow_zone.SlowZonePointsOverlay)) continue;
            com.valtarel.slow_zone.SlowZonePointsOverlay points = (com.valtarel.slow_zone.SlowZonePointsOverlay) o;
            for (int i = 0; i < points.size(); i++) dropped |= ((GeoPoint) points.getItem(i).getPoint()).distanceTo(slowMoved) < 500;
        }
        assertTrue("slow-zone point dropped where the finger left it", dropped);
        longPressMenu(46.15, -1.20, R.id.menu_none_slowzone);
        com.valtarel.slow_zone.SlowZone slow = new com.valtarel.slow_zone.SlowZoneKmlFileReader().getSlowZone(
                new File(Environment.getExternalStorageDirectory(), ctx.getString(R.string.slowzone_dir) + "/weed.kml"));
        // The 70 typed in the dialog is stored as the fraction 0.7.
        assertEquals(0.7, slow.getPolarEfficiency(), 1e-9);
        // Three pressed points plus the repeated first one give 4.
        assertEquals(4, slow.getPolygons().get(0).getPoints().size());
        assertEquals(slowMoved.getLatitude(), slow.getPolygons().get(0).getPoints().get(1).getLat(), 0.01);   // kept by Finish
        assertEquals("weed.kml,", CoreTestSupport.prefs().getString("loaded_slowzone_files", ""));
        main.mapView.getController().setZoom(10);
        main.mapView.getController().setCenter(new GeoPoint(46.07, -1.2));
        CoreTestSupport.idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // The slow-zone overlay at its static index draws the label from the efficiency typed in
        // the dialog, so the first text is "70%".
        main.mapView.getOverlays().get(SailGribApp.getStaticOverlaySlowzones()).draw(canvas, main.mapView, false);
        assertEquals("70%", shadowOf(canvas).getDrawnTextEvent(0).text);
    }

    @Test
    public void routeNameTheFileCannotTakeKeepsTheStoredRouteAndSaysSo() {
        main = CoreTestSupport.startMain().get();
        // Read before the attempt, so the check can show the stored route was not replaced.
        String stored = CoreTestSupport.prefs().getString("route", "");
        longPressMenu(43.10, 5.10, R.id.menu_create_route);
        // the slash names a folder that does not exist
        ((EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).setText("Leg 12/06");
        click(DialogInterface.BUTTON_POSITIVE);
        // Saving under a name the file cannot take leaves the "route" preference unchanged. The
        // toast must name the intended file, with ".kml" appended.
        assertEquals(stored, CoreTestSupport.prefs().getString("route", ""));
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast != null && toast.contains("Leg 12/06.kml"));
    }

    @Test
    public void slowZoneConfirmedWithoutEfficiencyLeavesTheZoneMode() {
        main = CoreTestSupport.startMain().get();
        longPressMenu(46.10, -1.30, R.id.menu_create_slowzone);
        ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.editTextSlowZoneName)).setText("weed");
        click(DialogInterface.BUTTON_POSITIVE);          // efficiency left empty: no zone, as with Cancel
        // mapMode is back at 0, and the add-point item is no longer offered, just as after Cancel.
        assertEquals(0, main.mapMode);
        assertEquals(null, longPressMenuItems().findItem(R.id.menu_add_point_to_slowzone));
    }

    // Builds a GPS fix with 5 metre accuracy. The elapsed-realtime nanoseconds are the same
    // instant as the time in milliseconds times 1,000,000, so both time bases agree.
    private static Location fix(double lat, double lon, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(time);
        l.setElapsedRealtimeNanos(time * 1000000L);
        return l;
    }

    @Test
    public void trackRecordedByTheLoggerShowsOnTheMapAndIsKeptAsKml() throws Exception {
        main = CoreTestSupport.startMain().get();
        // Pops started services one by one until the logger's intent is found or the queue is
        // empty. The loop stops at the first match, so services started after it stay in the
        // queue.
        Intent logger = null;
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); i != null && logger == null;
             i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (i.getComponent() != null && GPSLoggerService.class.getName().equals(i.getComponent().getClassName())) logger = i;
        }
        assertNotNull("MainActivity starts the GPS logger", logger);
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as a system start
        // would.
        GPSLoggerService service = Robolectric.buildService(GPSLoggerService.class, logger).create().startCommand(0, 1).get();
        LocationManager lm = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        // The first fix is a minute old and the second comes 30 s after it, so they form an
        // ordered track.
        long t0 = System.currentTimeMillis() - 60000;
        shadowOf(lm).simulateLocation(fix(46.15, -1.15, t0));
        shadowOf(lm).simulateLocation(fix(46.16, -1.16, t0 + 30000));
        CoreTestSupport.idle();

        // The track file is named by today's date in UTC as yyyyMMdd, for example
        // track_20240102.kml under sailgrib/track. The anonymous subclass only sets the time zone.
        String tag = "track_" + new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US) {{
            setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        }}.format(new java.util.Date());
        File kml = new File(Environment.getExternalStorageDirectory(), "sailgrib/track/" + tag + ".kml");
        String k = "";
        // The file may be written after the fixes are delivered, so it is reread every 50 ms, up
        // to 100 times (about 5 s), until the second fix's coordinates appear.
        for (int i = 0; i < 100 && !k.contains("-1.1600000 46.1600000"); i++, Thread.sleep(50)) {
            k = kml.exists() ? new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8) : "";
        }
        // Each fix is stored as longitude, latitude and altitude 0.0, with seven decimals.
        assertTrue(k, k.contains("<gx:coord>-1.1500000 46.1500000 0.0</gx:coord>"));

        // the next start draws the recorded track (display_track is on by default)
        MainActivity next = CoreTestSupport.startMain().get();
        MyPathOverlay track = MainActivity.getTrackOverlay(next);
        // Polls up to 100 times, 50 ms apart, idling the main looper each time so the loaded
        // points can reach the overlay.
        for (int i = 0; i < 100 && track.getNumberOfPoints() < 2; i++) {
            Thread.sleep(50);
            CoreTestSupport.idle();
        }
        assertEquals(2, track.getNumberOfPoints());
        // The overlay at the static path index must be this same object, not just an equal one,
        // and it must be enabled.
        assertTrue(next.mapView.getOverlays().get(SailGribApp.getStaticOverlayPath()) == track && track.isEnabled());
    }
}
