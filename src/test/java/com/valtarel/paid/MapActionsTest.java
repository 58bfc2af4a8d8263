/*
 * Robolectric tests start the main map activity in setUp through CoreTestSupport (permissions
 * granted, offline, not first run), then press its buttons, drawer items, menu items and long
 * presses. They check the map view, its overlays, preferences and started intents. Time-dependent
 * behaviour is driven by CoreTestSupport.advance and idle. GPS input comes either through the
 * shadowed LocationManager or by calling the boat overlay's onLocationChanged directly. Many tests
 * read package-visible fields and static helpers of MainActivity and MyLocationOverlay. The
 * shadows listed on the class replace the location manager, toast and zoom controller in every
 * test.
 */
package com.valtarel.paid;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map's action buttons and menus act on the map through their listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocationManagerTarget29.class, ShadowToastTarget29.class, com.valtarel.chart.ShadowZoomButtonsController.class})
public class MapActionsTest {

    // A new activity is built for each test in setUp, so state from one test does not reach the
    // next.
    private MainActivity main;

    @Before
    public void setUp() {
        // Order matters: permissions and preferences must be in place before the activity starts
        // and reads them.
        CoreTestSupport.grantPermissionsAndGoOffline();
        CoreTestSupport.markNotFirstRun();
        main = CoreTestSupport.startMain().get();
    }

    @Test
    public void zoomButtonsChangeTheZoomLevelByOne() {
        // Each click is followed by one second of clock time so the zoom settles; one zoom-in and
        // two zoom-outs end at the starting level minus one.
        int zoom = main.mapView.getZoomLevel();
        main.findViewById(R.id.zoom_in).performClick();
        CoreTestSupport.advance(1000);
        assertEquals(zoom + 1, main.mapView.getZoomLevel());
        main.findViewById(R.id.zoom_out).performClick();
        CoreTestSupport.advance(1000);
        main.findViewById(R.id.zoom_out).performClick();
        CoreTestSupport.advance(1000);
        assertEquals(zoom - 1, main.mapView.getZoomLevel());
    }

    /** A fix of the phone's GPS (gps_source 0), given to the LocationManager. */
    private void phoneGpsFix(double lat, double lon) {
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled first, so the simulated fix reaches listeners registered on
        // it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    @Test
    public void centreButtonMovesTheMapToTheBoat() {
        phoneGpsFix(43.2961, 5.3699);
        main.findViewById(R.id.my_location).performClick();
        // Two seconds of clock time let the move to the boat finish before the centre is read.
        CoreTestSupport.advance(2000);
        // within a pixel of the map's zoom
        assertEquals(43.2961, main.mapView.getMapCenter().getLatitude(), 1e-2);
        assertEquals(5.3699, main.mapView.getMapCenter().getLongitude(), 1e-2);
        // the centre is kept for the next start
        assertEquals(43.2961f, CoreTestSupport.prefs().getFloat("map_center_latitude", 0f), 1e-2f);
    }

    @Test
    public void compassButtonTogglesCompassAndGreatCircleLine() {
        // The preference defaults to false, so a new start has the compass off.
        assertFalse(CoreTestSupport.prefs().getBoolean("bCompass", false));
        main.findViewById(R.id.compass).performClick();
        assertTrue(CoreTestSupport.prefs().getBoolean("bCompass", false));
        // Turning the compass on must both store bCompass and put the compass overlay on the map.
        assertTrue(main.mapView.getOverlays().contains(main.compassOverlay));
        // its end handle dragged by the finger: the line ends where it is dropped
        GeoPoint moved = CoreTestSupport.drag(main, (GeoPoint) main.compassOverlay.getItem(1).getPoint(), 30, 20);
        assertEquals(moved.getLatitude(), main.compassOverlay.getItem(1).getPoint().getLatitude(), 0.05);
        assertEquals(moved.getLongitude(), main.compassOverlay.getItem(1).getPoint().getLongitude(), 0.05);
        main.findViewById(R.id.compass).performClick();
        // A second click turns the compass off and stores false again.
        assertFalse(CoreTestSupport.prefs().getBoolean("bCompass", false));
    }

    @Test
    public void draggingOneCompassEndRelabelsBothEnds() {
        main.findViewById(R.id.compass).performClick();
        CoreTestSupport.drag(main, (GeoPoint) main.compassOverlay.getItem(1).getPoint(), 30, 20);
        // the two labels end with the same new distance: "lat\nlon\nD.DNM - B°"
        java.util.List<String> distances = new java.util.ArrayList<>();
        // Collects the distance from each marker title that contains NM - ; for a title ending in
        // 12.3NM - 45° the text kept is 12.3.
        for (Overlay o : main.mapView.getOverlays()) {
            String title = o instanceof org.osmdroid.views.overlay.Marker ? ((org.osmdroid.views.overlay.Marker) o).getTitle() : null;
            if (title != null && title.contains("NM - ")) {
                distances.add(title.substring(title.lastIndexOf('\n') + 1, title.indexOf("NM")));
            }
        }
        // Exactly two such markers, one per end, with equal distances, shows that the end that was
        // not dragged was relabelled too.
        assertEquals(2, distances.size());
        assertEquals(distances.get(1), distances.get(0));
    }

    @Test
    public void mapCentresOnTheFirstFix() throws Exception {
        // With the NMEA service marked started and navigation on, the first fix is expected to
        // recentre the map without any button press.
        CoreTestSupport.prefs().edit().putBoolean("nmea_service_started", true).putBoolean("in_navigation", true).commit();
        phoneGpsFix(43.2961, 5.3699);
        // waitFor polls until the condition holds, because the recentring happens after the fix is
        // delivered.
        GribRequestTest.waitFor(() -> Math.abs(main.mapView.getMapCenter().getLatitude() - 43.2961) < 1e-2);
        assertEquals(5.3699, main.mapView.getMapCenter().getLongitude(), 1e-2);
    }

    /** In navigation with the navigation panel shown. */
    private Canvas navigateWithThePanel() {
        // stateButtonNavPanel set to 1 with navigation on makes the panel shown while the overlay
        // draws.
        CoreTestSupport.prefs().edit().putBoolean("nmea_service_started", true).putBoolean("in_navigation", true)
                .putInt("stateButtonNavPanel", 1).commit();
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // An offscreen 480×800 bitmap serves only as a drawing target for the overlay.
        return new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
    }

    /** A waypoint made active, then a phone GPS fix heading 45°. */
    private void headFor(double wpLat, double wpLon, double lat, double lon) {
        // The waypoint is set on the nav panel and the fix is passed straight to the overlay,
        // bypassing the LocationManager.
        main.getNavPanel().setActiveWaypoint(new Waypoint(1, "WP", wpLat, wpLon));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setBearing(45f);
        fix.setTime(System.currentTimeMillis());
        main.myLocationOverlay.onLocationChanged(fix);
    }

    @Test
    public void navPanelTimeTurnsRedOnceNoFixCameForTheFixTimeout() {
        Canvas canvas = navigateWithThePanel();
        phoneGpsFix(43.2961, 5.3699);
        CoreTestSupport.idle();
        android.widget.TextView utc = main.findViewById(R.id.labelUTC);
        // A draw right after a fix leaves the UTC label white.
        main.myLocationOverlay.draw(canvas, main.mapView, false);
        assertEquals(android.graphics.Color.WHITE, utc.getCurrentTextColor());
        // 61 seconds with no new fix; the next draw is expected to turn the UTC label red.
        CoreTestSupport.advance(61000);
        main.myLocationOverlay.draw(canvas, main.mapView, false);
        assertEquals(android.graphics.Color.RED, utc.getCurrentTextColor());
    }

    @Test
    public void laylinesFromTheBoatAreDrawnToASouthernWaypoint() {
        navigateWithThePanel();
        // The waypoint lies north-east of the boat, both south of the equator, so a 45° heading
        // points toward it.
        headFor(-33.80, 18.50, -33.90, 18.40);
        java.util.List<android.graphics.PointF> greenEnds = new java.util.ArrayList<>();
        // This canvas records the end point of every green line instead of drawing, so the line to
        // the layline point can be found in screen pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                if (paint.getColor() == android.graphics.Color.GREEN) greenEnds.add(new android.graphics.PointF(x1, y1));
            }
        };
        // The static setters fix the layline distance and the first layline point, so the expected
        // line end is known in advance.
        MyLocationOverlay.setLaylineDistance(main.myLocationOverlay, 10);
        MyLocationOverlay.setLayline1Lat(main.myLocationOverlay, -33.85);
        MyLocationOverlay.setLayline1Lon(main.myLocationOverlay, 18.35);
        // the first frame fetches the active waypoint, the second draws its laylines
        main.myLocationOverlay.draw(canvas, main.mapView, false);
        main.myLocationOverlay.draw(canvas, main.mapView, false);
        android.graphics.Point l1 = main.mapView.getProjection().toPixels(new GeoPoint(-33.85, 18.35), null);
        boolean toLayline1 = false;
        // Any green line that ends within one pixel of the projected layline point passes.
        for (android.graphics.PointF end : greenEnds) toLayline1 |= Math.abs(end.x - l1.x) < 1 && Math.abs(end.y - l1.y) < 1;
        assertTrue("green line from the boat to layline point 1: " + greenEnds, toLayline1);
    }

    @Test
    public void distanceToTheWaypointIsShownInMetresForTheMetresPerSecondUnit() {
        // Stored before the panel is drawn, so the distance label uses this unit on the first
        // draw.
        CoreTestSupport.prefs().edit().putString("unit_boat_speed", "4").commit();
        Canvas canvas = navigateWithThePanel();
        headFor(43.30, 5.37, 43.29, 5.36);
        main.myLocationOverlay.draw(canvas, main.mapView, false);
        String dtw = ((android.widget.TextView) main.findViewById(R.id.labelDtw)).getText().toString();
        // Digits with optional thousands commas and a trailing m, such as 1,234m; a value shown in
        // nautical miles would not match.
        assertTrue(dtw, dtw.matches("[\\d,]+m"));
    }

    @Test
    public void rateFromTheDrawerOffersTheStoreAndNeverStoresDontShowAgain() {
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_rate, 0);
        android.app.Dialog rate = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The first child of the dialog's content root holds the buttons; its third child is the
        // one clicked.
        android.view.ViewGroup buttons = (android.view.ViewGroup) rate.findViewById(android.R.id.content);
        buttons = (android.view.ViewGroup) buttons.getChildAt(0);
        assertEquals(3, buttons.getChildCount());
        buttons.getChildAt(2).performClick();
        // After that click dontshowagain is stored true and the dialog is closed.
        assertTrue(CoreTestSupport.prefs().getBoolean("dontshowagain", false));
        assertFalse(rate.isShowing());
    }

    @Test
    public void mobLongPressMarksTheBoatPositionWhenTheGpsTrackerRuns() {
        // A fix exists in both halves of the test, so only the tracker state differs between the
        // two long presses.
        phoneGpsFix(47.25, -3.5);
        // tracker not running: the long press does nothing
        main.findViewById(R.id.mob).performLongClick();
        // With no GPS logger service reported running, the long press leaves mob_active unset.
        assertFalse(CoreTestSupport.prefs().getBoolean("mob_active", false));

        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new android.content.ComponentName(main, com.valtarel.loggers.GPSLoggerService.class);
        // The shadow ActivityManager now reports GPSLoggerService as running, which the second
        // long press needs.
        shadowOf(am).setServices(Collections.singletonList(info));

        main.findViewById(R.id.mob).performLongClick();
        assertTrue(CoreTestSupport.prefs().getBoolean("mob_active", false));
        assertEquals(47.25f, CoreTestSupport.prefs().getFloat("mob_latitude", 0f), 1e-4f);
        // The MOB position becomes the route's only waypoint and the map recentres on it.
        assertEquals(1, main.route.getWaypointsCount());
        assertEquals(47.25, main.mapView.getMapCenter().getLatitude(), 1e-3);
    }

    @Test
    public void orientationLockFromTheMenuIsKeptInThePreferences() {
        shadowOf(main).clickMenuItem(R.id.action_orientation_lock);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_title_lock_screen_orientation), shadowOf(dialog).getTitle());
        assertEquals(main.getString(R.string.dialog_message_lock_screen_orientation), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        // the host screen is portrait: the lock keeps it so
        assertEquals("1", CoreTestSupport.prefs().getString("screen_orientation_lock", "0"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        shadowOf(main).clickMenuItem(R.id.action_orientation_lock);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CoreTestSupport.idle();
        // The negative button stores 0, which clears the lock.
        assertEquals("0", CoreTestSupport.prefs().getString("screen_orientation_lock", ""));
    }

    @Test
    public void clearButtonRemovesOnlyTheOverlaysAboveTheStaticOnes() {
        // Static overlays fill indexes 0 through getStaticOverlaysLastIndex, so their count is
        // that index plus one.
        int fixed = SailGribApp.getStaticOverlaysLastIndex() + 1;
        // A do-nothing overlay added after the static ones, which the clear button must remove.
        main.mapView.getOverlays().add(new Overlay(main) {
            @Override
            public void draw(android.graphics.Canvas c, org.osmdroid.views.MapView m, boolean shadow) {
            }
        });
        main.primaryOverlaysClearButton.setVisibility(View.VISIBLE);
        // The clear is expected to reset routeState from 2 to 0 and hide its own button.
        main.routeState = 2;
        main.primaryOverlaysClearButton.performClick();
        assertEquals(fixed, main.mapView.getOverlays().size());
        assertEquals(View.GONE, main.primaryOverlaysClearButton.getVisibility());
        assertEquals(0, main.routeState);
        // The StartTest helper checks that each static slot still holds its expected overlay.
        StartTest.assertStaticOverlaySlots(main.mapView.getOverlays());
        // the long-press receiver is a permanent overlay
        assertTrue(main.mapView.getOverlays().get(fixed - 1) instanceof MapEventsOverlay);
    }

    @Test
    public void exitFromTheMenuGoesHome() {
        shadowOf(main).clickMenuItem(R.id.action_exit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void drawerItemsOpenTheScreensNothingElseStarts() {
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.navigation_view);
        // Each row pairs a drawer menu id with the activity class it must start; the loop takes
        // each started intent, so an item that starts nothing fails with its resource name.
        Object[][] items = {
                {R.id.nav_ais, com.valtarel.nmea.AISTargetListActivity.class},
                {R.id.nav_nmea_debug, com.valtarel.nmea.NMEADebugActivity.class},
                {R.id.nav_tacktick, com.valtarel.nmea.TacktickSettingsActivity.class},
                {R.id.nav_graphs, com.valtarel.graph.RealtimeMultiLineChartActivity.class},
                {R.id.nav_edit_polar, PolarEditActivity.class},
                {R.id.nav_load_routing, RoutingChooserActivity.class},
                {R.id.nav_show_routing, ShowRoutingActivity.class},
                {R.id.nav_harbour_search, SearchHarborActivity.class},
                {R.id.nav_edit_nogozone, NoGoZoneEditActivity.class},
                {R.id.nav_edit_slowzone, com.valtarel.slow_zone.SlowZoneEditActivity.class},
                {R.id.nav_get_weather_chart, com.valtarel.weather_charts.GetWeatherChartActivity.class},
                {R.id.nav_display_settings, SetDisplayActivity.class},
                {R.id.nav_about, ShowAboutActivity.class},
                {R.id.nav_show_display, ShowDisplayActivity.class},
                {R.id.nav_facebook, ShowFacebookPageActivity.class},
                {R.id.nav_faq, ShowHelpFAQActivity.class},
                {R.id.nav_user_guide, ShowHelpUserGuideActivity.class},
                {R.id.nav_help, ShowHelpWebViewActivity.class},
                {R.id.nav_show_settings, ShowSettingsActivity.class},
                {R.id.nav_new_settings, SettingsActivity.class},
                {R.id.nav_alarms, com.valtarel.nmea.AlarmActivity.class},
        };
        for (Object[] item : items) {
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            CoreTestSupport.idle();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertNotNull("drawer item " + main.getResources().getResourceEntryName((Integer) item[0]), started);
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
        }
        // the settings screen gets the map centre
        nav.getMenu().performIdentifierAction(R.id.nav_new_settings, 0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(main.mapView.getMapCenter().getLatitude(), settings.getDoubleExtra("centerLat", 99), 1e-9);
        // the tide table opens at the map centre
        nav.getMenu().performIdentifierAction(R.id.nav_tide_table, 0);
        assertEquals(main.mapView.getMapCenter().getLongitude(), shadowOf(main).getNextStartedActivity().getDoubleExtra("mLongitude", 99), 1e-9);
    }

    @Test
    public void coordinateUnitSetInSettingsReachesTheCentreBoxAtOnce() {
        // The centre target overlay sits at a fixed static index given by SailGribApp.
        Overlay box = main.mapView.getOverlays().get(SailGribApp.getStaticOverlayMapcentertarget());
        // Committed after the overlay already exists, so this checks that the overlay picks up the
        // new unit without a restart.
        CoreTestSupport.prefs().edit().putString("unit_coordinates", "dd").commit();
        StringBuilder shown = new StringBuilder();
        // A 1×1 canvas that records each string drawn, one per line; positions and pixels are
        // ignored.
        box.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                shown.append(text).append('\n');
            }
        }, main.mapView, false);
        // The first drawn line must be the centre latitude in the format from
        // GeoMath.convertLatitudeDectoDec, after the label and two spaces.
        String lat = "Lat :  " + GeoMath.convertLatitudeDectoDec(main.mapView.getMapCenter().getLatitude());
        assertTrue(shown.toString(), shown.toString().startsWith(lat + "\n"));
    }

    /** In VR display the boat's position comes from the VR stand-in, for the map and the routing. */
    @Test
    public void vrDisplayFetchesTheBoatPosition() throws Exception {
        // A local HTTP server on a free port answers the position requests.
        com.sun.net.httpserver.HttpServer http = server.MiscStubServer.startHttp(0);
        try {
            // The position URL, regatta list and boat name preferences point the VR display at the
            // local server.
            CoreTestSupport.prefs().edit().putString("vr_position_server_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/vr/position")
                    .putString("vr_regatta_list", "race-7").putString("vr_boat_name", "Ondine").commit();
            ((android.support.design.widget.NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_vr_display, 0);
            // anyTimeColors stays null until the position fetch has completed, so its presence
            // marks the end of the request.
            GribRequestTest.waitFor(() -> main.anyTimeColors != null);
            assertEquals("Ondine", main.anyTimeColors.getPseudo());
            assertTrue(main.anyTimeColors.getPathPoints().size() > 0);
        } finally {
            // Stopped with no delay inside finally, so the port is freed even when an assertion
            // fails.
            http.stop(0);
        }
    }

    @Test
    public void longPressNearARouteWaypointEditsThatWaypoint() throws Exception {
        java.io.File routeDir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "sailgrib/route");
        routeDir.mkdirs();
        java.util.List<Waypoint> wpts = new java.util.ArrayList<Waypoint>();
        wpts.add(new Waypoint(0, "Start", 46.10, -1.30));
        wpts.add(new Waypoint(1, "Mark", 46.50, -2.00));
        // A two-waypoint route file is written where the route editor looks, so it can be chosen
        // by name.
        RouteKmlFileWriter.writeKmlRouteFile("Bay", wpts, new java.io.File(routeDir, "Bay.kml"));
        // the route button opens the route editor, which hands back the route chosen
        main.findViewById(R.id.fab_route).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        // receiveResult delivers the editor's answer as if it returned RESULT_OK with the route
        // name given without its extension.
        shadowOf(main).receiveResult(edit, android.app.Activity.RESULT_OK, new Intent().putExtra("routeFileName", "Bay"));
        assertEquals(2, main.route.getWaypointsCount());

        // The press is 0.01 degree off the second waypoint in each axis; the edit must still pick
        // waypoint id 1 in Bay.kml.
        main.longPressHelper(new GeoPoint(46.49, -2.01));
        main.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_edit_waypoint));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteWaypointEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Bay.kml", started.getStringExtra("myKmlFileName"));
        assertEquals(1, started.getIntExtra("myWaypointId", -1));
    }

    @Test
    public void mapMenuCreatesEditsAndDeletesTheNearestBeacon() {
        com.valtarel.beacon.DB_Beacons db = MainActivity.getBeaconDb(main);
        // The beacon table is emptied first, so only the two beacons inserted here can be nearest.
        db.deleteAll();
        db.insertBeacon(new com.valtarel.beacon.Beacon("Chauveau", "", "", 46.1325, -1.2841, "beacon_cardinal_south.png"));
        db.insertBeacon(new com.valtarel.beacon.Beacon("Lavardin", "", "", 46.1281, -1.2583, "beacon_cardinal_south.png"));
        // The press is about 0.0009 and 0.0007 degrees from Lavardin but about 0.0035 and 0.025
        // from Chauveau, so create, edit and delete all refer to Lavardin.
        main.longPressHelper(new GeoPoint(46.129, -1.259));
        main.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_create_beacon));
        // Create passes -1 as the id, meaning a beacon that does not exist yet.
        assertEquals(-1, shadowOf(main).getNextStartedActivity().getIntExtra("beaconId", 0)); // a new beacon
        main.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_edit_beacon));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(com.valtarel.beacon.BeaconEditActivityDDM.class.getName(), edit.getComponent().getClassName());
        assertEquals(db.getBeaconId("Lavardin"), edit.getIntExtra("beaconId", 0));
        main.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_delete_beacon));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        // After the confirmed delete only Chauveau remains.
        assertEquals(1, db.getBeaconCount());
        assertEquals("Chauveau", db.getBeaconList().get(0).getName());
        // in edit-beacon mode (drawer switch) the long press's move lets the finger drag the nearest mark
        ((android.widget.CompoundButton) ((android.support.design.widget.NavigationView) main.findViewById(R.id.navigation_view))
                .getMenu().findItem(R.id.nav_edit_beacon_mode).getActionView()).setChecked(true);
        // This press is close to Chauveau, the remaining beacon.
        main.longPressHelper(new GeoPoint(46.129, -1.282));
        android.view.ContextMenu items = new com.android.internal.view.menu.ContextMenuBuilder(main);
        // Building the context menu by hand checks that the move item is visible in edit-beacon
        // mode.
        main.onCreateContextMenu(items, main.mapView, null);
        assertTrue(items.findItem(R.id.menu_move_beacon).isVisible());
        main.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_move_beacon));
        // Zoom and centre are fixed before the drag, so the 60 and 40 pixel move maps to a small
        // known distance.
        main.mapView.getController().setZoom(10);
        main.mapView.getController().setCenter(new GeoPoint(46.13, -1.28));
        GeoPoint moved = CoreTestSupport.drag(main, new GeoPoint(46.1325, -1.2841), 60, 40);
        // The beacon's stored position must be within 0.005 degrees of where the finger was
        // released.
        assertEquals(moved.getLatitude(), db.getBeaconLatitude(db.getBeaconId("Chauveau")), 0.005);
        assertEquals(moved.getLongitude(), db.getBeaconLongitude(db.getBeaconId("Chauveau")), 0.005);
    }

    @Test
    public void aManOverboardMarkAnswersATapOnItsDrawnIcon() {
        com.valtarel.beacon.DB_Beacons db = MainActivity.getBeaconDb(main);
        db.deleteAll();
        db.insertBeacon(new com.valtarel.beacon.Beacon("Pierre", "", "", 46.13, -1.28, "beacon_other_mob.png"));
        main.mapView.getController().setZoom(12);
        main.mapView.getController().setCenter(new GeoPoint(46.13, -1.28));
        com.valtarel.beacon.BeaconItemizedOverlay marks = MainActivity.getBeaconOverlay(main);
        // drawBeacons is called at the current zoom so the marks exist before the tap is tested.
        marks.drawBeacons(main.mapView.getZoomLevel());
        // the MOB icon is drawn centred on its position: a tap just below the position is on it
        android.graphics.Point p = main.mapView.getProjection().toPixels(new GeoPoint(46.13, -1.28), null);
        // Projection pixels are relative to the whole map; subtracting the screen rect's origin
        // turns them into view coordinates for the MotionEvent, and +6 puts the tap just below the
        // position.
        android.graphics.Rect screen = main.mapView.getProjection().getIntrinsicScreenRect();
        long t = android.os.SystemClock.uptimeMillis();
        assertTrue(marks.onSingleTapConfirmed(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP,
                p.x - screen.left, p.y - screen.top + 6, 0), main.mapView));
        // A tap on the MOB icon shows a toast starting with the beacon's name.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("Pierre"));
    }

    @Test
    public void zoomStoredByARoutingDrawIsTheZoomTheMapOpensAt() {
        Route r = new Route();
        r.addWaypoint(0, 46.00, -2.00, "A");
        r.addWaypoint(1, 46.05, -1.95, "B");
        com.valtarel.weather_routing.overlay.RoutingDraw.zoomToRoute(main.mapView, r);
        // A second map activity is started; it must open at the zoom that zoomToRoute stored.
        assertEquals(main.mapView.getZoomLevel(), CoreTestSupport.startMain().get().mapView.getZoomLevel());
    }

    @Test
    public void aRoutingDrawShowsBothEndsOfARouteSouthAndWestOfZero() {
        Route r = new Route();
        r.addWaypoint(0, -34.90, -56.20, "Montevideo");
        r.addWaypoint(1, -34.60, -58.40, "Buenos Aires");
        // Both ends have negative latitude and longitude, so the view box must hold points south
        // of the equator and west of zero.
        com.valtarel.weather_routing.overlay.RoutingDraw.zoomToRoute(main.mapView, r);
        CoreTestSupport.advance(2000);
        org.osmdroid.util.BoundingBox view = main.mapView.getBoundingBox();
        assertTrue(view.toString(), view.contains(-34.90, -56.20) && view.contains(-34.60, -58.40));
    }

    /** A map screen closed (a rotation makes a new one): its boat overlay listens and checks no more. */
    @Test
    public void closingTheMapScreenEndsWhatItsBoatOverlayListensTo() {
        // A separate controller is used so this screen can be destroyed while the one from setUp
        // stays up.
        org.robolectric.android.controller.ActivityController<MainActivity> screen = CoreTestSupport.startMain();
        MyLocationOverlay boat = screen.get().myLocationOverlay;
        LocationManager lm = (LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManagerTarget29 gps = org.robolectric.shadow.api.Shadow.extract(lm);
        android.location.LocationListener updates = boat.mLocationListener;
        android.os.Handler handler = MyLocationOverlay.getHandler(boat);
        // The watchdog runnable is a private field read by reflection, to ask the handler whether
        // it is still queued.
        Runnable watchdog = org.robolectric.util.ReflectionHelpers.getField(boat, "mHandlerTask");
        // The preference store's listener map is read directly to see whether the overlay is still
        // registered.
        java.util.Map<?, ?> prefsListeners = org.robolectric.util.ReflectionHelpers.getField(CoreTestSupport.prefs(), "mListeners");
        // Before teardown the overlay is a GPS status listener, its watchdog is queued and it
        // listens to preferences.
        assertTrue(gps.gpsStatusListeners.contains(boat) && handler.hasCallbacks(watchdog) && prefsListeners.containsKey(boat));
        // A full lifecycle teardown, after which each of these registrations and the location
        // updates listener must be gone.
        screen.pause().stop().destroy();
        assertFalse(gps.gpsStatusListeners.contains(boat));
        assertFalse(handler.hasCallbacks(watchdog));
        assertFalse(prefsListeners.containsKey(boat));
        assertFalse(gps.getLocationUpdateListeners().contains(updates));
    }

    @Test
    public void mapLongPressOpensTheContextMenuAtThePoint() {
        // longPressHelper stores the pressed point both as the touched point and as the context
        // menu's location.
        main.longPressHelper(new GeoPoint(45.0, -5.0));
        assertEquals(45.0, main.touchedPoint.getLatitude(), 1e-9);
        assertEquals(45.0, main.contextMenuLocation.getLatitude(), 1e-9);
    }
}
