package com.valtarel.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.EditText;

import com.valtarel.stubserver.GribServer;
import com.valtarel.weather_routing.WaypointRouting;
import com.valtarel.weather_routing.overlay.IsochroneOverlay;
import com.valtarel.weather_routing.overlay.IsochronePivotOverlayItems;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Weather routing: the routing screen starts a routing along a route KML with a polar and
 * a wind GRIB made for the test; the map screen runs it, draws isochrones and the best route, and
 * writes the routing KML (with GPX and Excel files), which reads back with its legs and shows in the
 * routing chooser, the routing summary and the road book; a pivot re-routing starts from it. A
 * current GRIB chosen on the routing screen is used. A no-go zone on the direct line is gone around.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocationManagerTarget29.class, ShadowToastTarget29.class, com.valtarel.chart.ShadowZoomButtonsController.class})
public class WeatherRoutingTest {

    static final String POLAR = "TWA\\TWS 4 8 12 16 20 25 30\n"
            + "30 1.0 2.0 2.5 2.8 3.0 3.0 2.8\n"
            + "45 3.0 5.0 6.0 6.5 6.8 6.9 6.8\n"
            + "60 3.5 5.8 6.8 7.2 7.5 7.6 7.5\n"
            + "90 4.0 6.3 7.3 7.8 8.2 8.4 8.3\n"
            + "120 3.8 6.0 7.2 8.0 8.6 9.0 9.0\n"
            + "150 3.0 5.0 6.3 7.2 8.0 8.6 8.8\n"
            + "180 2.5 4.3 5.6 6.6 7.4 8.0 8.3\n";

    private SharedPreferences prefs;
    private long start;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.grantPermissionsAndGoOffline();
        CoreTestSupport.markNotFirstRun();
        prefs = CoreTestSupport.prefs();
        File ext = Environment.getExternalStorageDirectory();

        File polarDir = new File(ext, "sailgrib/polar");
        polarDir.mkdirs();
        FileWriter w = new FileWriter(new File(polarDir, "test.pol"));
        w.write(POLAR);
        w.close();

        File routeDir = new File(ext, "sailgrib/route");
        routeDir.mkdirs();
        List<Waypoint> wpts = new ArrayList<Waypoint>();
        wpts.add(new Waypoint(0, "Start", 46.00, -2.00));
        wpts.add(new Waypoint(1, "Finish", 46.20, -1.20));
        RouteKmlFileWriter.writeKmlRouteFile("Leg", wpts, new File(routeDir, "Leg.kml"));

        // a GRIB 1 wind file over the route, 24 h in 3 h steps, from the local GRIB writer
        long ref = 1700006400000L; // 2023-11-15 00:00 UTC
        GribServer writer = new GribServer(0, ref);
        byte[] grib = writer.grib(47, -3, 45, 0, 0.5, 0, 24, 3, Arrays.asList(GribServer.UGRD, GribServer.VGRD));
        try {
            writer.stop();
        } catch (RuntimeException notStarted) {
            // the writer was only used to make the file
        }
        File gribDir = new File(ext, "Download");
        gribDir.mkdirs();
        File gribFile = new File(gribDir, "wind.grb");
        FileOutputStream out = new FileOutputStream(gribFile);
        out.write(grib);
        out.close();

        start = ref + 3600000L;
        SimpleDateFormat d = new SimpleDateFormat("yyyy.MM.dd");
        SimpleDateFormat t = new SimpleDateFormat("HH:mm");
        d.setTimeZone(TimeZone.getTimeZone("UTC"));
        t.setTimeZone(TimeZone.getTimeZone("UTC"));
        prefs.edit()
                .putString("sailgrib_free_paid", "1")
                .putBoolean("use_gmt", true)
                .putString("route", "Leg.kml")
                .putString("polar", "test.pol")
                .putString("wind_gribfile_name", gribFile.getAbsolutePath())
                .putString("start_date", d.format(new Date(start)))
                .putString("start_time", t.format(new Date(start)))
                .putString("start_date_time_utc", d.format(new Date(start)) + " " + t.format(new Date(start)))
                .putString("isochrone_time_step", "60")
                .putBoolean("land_avoidance", false)
                .putBoolean("nogozone", false)
                .commit();
    }

    private static File routingKml() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "sailgrib/routing").listFiles();
        if (files == null) return null;
        for (File f : files) {
            if (f.getName().startsWith("wr_Leg_") && f.getName().endsWith(".kml")) return f;
        }
        return null;
    }

    /** Waits for a condition while the main looper runs. */
    private static boolean await(java.util.concurrent.Callable<Boolean> condition, int tenths) throws Exception {
        for (int i = 0; i < tenths; i++) {
            CoreTestSupport.idle();
            if (condition.call()) return true;
            Thread.sleep(100);
        }
        return condition.call();
    }

    /**
     * As a user would: the map screen opens the wind GRIB, the routing screen's route button asks
     * for a routing, and the map screen runs it when it comes back. Returns the routing KML.
     */
    private File runRouting(ActivityController<MainActivity> controller) throws Exception {
        final MainActivity main = controller.get();
        // the wind GRIB is opened on the map first: File list, then the chosen file
        Intent request = new Intent(main, FileListActivity.class);
        main.startActivityForResult(request, MainActivity.REQUEST_FILE_LIST);
        openWindGrib(main, request);
        assertTrue(await(() -> MainActivity.getGrib(main) != null && main.dateSpinner.getCount() == 9, 300));

        // the routing screen's route button asks the map screen for a routing
        SetWeatherRoutingActivity screen = askRouting();
        assertTrue(screen.isFinishing());
        controller.pause().resume();
        assertFalse(prefs.getBoolean("run_wr", true));

        // the routing runs on a background thread; its result is handled on the main thread
        await(() -> routingKml() != null, 600);
        return routingKml();
    }

    /** The file list the map started for a result: wind.grb chosen and handed back. */
    private static void openWindGrib(MainActivity main, Intent request) {
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class, request).setup().get();
        String gribPath = new File(Environment.getExternalStorageDirectory(), "Download/wind.grb").getAbsolutePath();
        int pos = FileListActivity.getFilePaths(list).indexOf(gribPath.replaceFirst(Environment.getExternalStorageDirectory().getAbsolutePath(), ""));
        assertTrue(FileListActivity.getFilePaths(list).toString(), pos >= 0);
        shadowOf(list.getListView()).performItemClick(pos);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    /** The routing screen's route button, with its GPX and Excel switches on. */
    private SetWeatherRoutingActivity askRouting() {
        SetWeatherRoutingActivity screen = Robolectric.buildActivity(SetWeatherRoutingActivity.class).setup().get();
        ((android.preference.CheckBoxPreference) screen.findPreference("create_route_gpx_file")).setChecked(true);
        ((android.preference.CheckBoxPreference) screen.findPreference("create_route_excel_file")).setChecked(true);
        screen.findViewById(R.id.routeButton).performClick();
        assertTrue(prefs.getBoolean("run_wr", false));
        return screen;
    }

    /** A routing asked with no GRIB offers download or open; the GRIB opened or downloaded loads and the routing runs. */
    @Test
    public void routingAskedWithNoGribOpensOrDownloadsOneThenRuns() throws Exception {
        ActivityController<MainActivity> controller = CoreTestSupport.startMain();
        MainActivity main = controller.get();
        // the drawer's open GRIB opens the file list and runs no routing
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_open_grib, 0);
        assertEquals(FileListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("run_wr_after_grib_download", false));

        askRouting();
        controller.pause().resume();
        CoreTestSupport.shownDialog(main.getString(R.string.weatherrouting_messages_open_download_grib_msg))
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        CoreTestSupport.idle();
        openWindGrib(main, shadowOf(main).getNextStartedActivity());
        assertTrue(await(() -> routingKml() != null, 600));
        assertFalse(prefs.getBoolean("run_wr_after_grib_download", true));

        // or download, on the map screen started again and online: the GRIB of the route's box comes from
        // the GRIB server, loads on the map, and the routing runs once, on it
        controller.pause().stop().destroy();
        assertTrue(routingKml().delete());
        GribServer server = new GribServer(0, start - 3600000L).start();
        prefs.edit().putString("weather_server_url", server.getBaseUrl()).commit();
        ConnectivityManager cm = (ConnectivityManager) CoreTestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        controller = CoreTestSupport.startMain();
        askRouting();
        controller.pause().resume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        boolean ran = await(() -> routingKml() != null, 600);
        server.stop();
        assertTrue(ran);
        assertTrue(server.requests.toString(), server.requests.get(server.requests.size() - 1).contains("toplat=48.20&leftlon=-4.00&bottomlat=44.00&rightlon=0.80"));
        assertTrue(prefs.getString("wind_gribfile_name", "").endsWith("download/" + prefs.getString("gc_grib_file_name", "")));
        assertEquals(2, prefs.getString("loaded_routing_files", "").split(",").length);
        assertFalse(prefs.getBoolean("run_wr_after_grib_download", true));
    }

    /** With constant wind, a routing asked with no GRIB open runs at once, on the constant wind. */
    @Test
    public void constantWindRoutingWithNoGribRunsAtOnce() throws Exception {
        prefs.edit().putBoolean("constant_wind", true).putString("constant_wind_direction", "180").putString("constant_wind_speed", "12").commit();
        ActivityController<MainActivity> controller = CoreTestSupport.startMain();
        askRouting();
        controller.pause().resume();
        assertTrue(await(() -> routingKml() != null, 600));
        assertEquals(12, new RoutingKmlFileReader().getRouting(routingKml()).getWaypoints().get(0).getTrueWindSpeed(), 0.5);
    }

    /** With land avoidance on and no shoreline file on storage, a Great Lakes routing runs as on open water. */
    @Test
    public void landAvoidanceWithNoShorelineFileStillRoutes() throws Exception {
        assertGreatLakesLegRoutesWithLandAvoidance();
    }

    /** With land avoidance on and a shoreline file cut off in its first record, a Great Lakes routing runs as on open water. */
    @Test
    public void landAvoidanceWithATruncatedShorelineFileStillRoutes() throws Exception {
        // a polygon shapefile's header, then a record header whose content never comes
        java.nio.ByteBuffer shp = java.nio.ByteBuffer.allocate(108);
        shp.putInt(0, 9994).putInt(24, 54).putInt(100, 1).putInt(104, 100);
        shp.order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 5);
        File shapefile = new File(Environment.getExternalStorageDirectory(), "sailgrib/shapefile/GSHHS_h_L2_USGreatLakes_clipped.shp");
        shapefile.getParentFile().mkdirs();
        java.nio.file.Files.write(shapefile.toPath(), shp.array());
        assertGreatLakesLegRoutesWithLandAvoidance();
    }

    /** A leg across Lake Michigan in constant wind, asked with land avoidance on: its routing is written. */
    private void assertGreatLakesLegRoutesWithLandAvoidance() throws Exception {
        List<Waypoint> wpts = new ArrayList<Waypoint>();
        wpts.add(new Waypoint(0, "Start", 43.00, -87.50));
        wpts.add(new Waypoint(1, "Finish", 43.20, -86.70));
        RouteKmlFileWriter.writeKmlRouteFile("Leg", wpts, new File(Environment.getExternalStorageDirectory(), "sailgrib/route/Leg.kml"));
        prefs.edit().putBoolean("land_avoidance", true).putBoolean("constant_wind", true)
                .putString("constant_wind_direction", "180").putString("constant_wind_speed", "12").commit();
        ActivityController<MainActivity> controller = CoreTestSupport.startMain();
        askRouting();
        controller.pause().resume();
        assertTrue(await(() -> routingKml() != null, 600));
    }

    /** The routing's isochrones button: Show all isochrones turns into Hide and stores the isochrones shown, and the reverse. */
    @Test
    public void showAllIsochronesButtonStoresTheIsochronesShown() throws Exception {
        prefs.edit().putBoolean("constant_wind", true).putString("constant_wind_direction", "180").putString("constant_wind_speed", "12").commit();
        ActivityController<MainActivity> controller = CoreTestSupport.startMain();
        askRouting();
        controller.pause().resume();
        assertTrue(await(() -> routingKml() != null, 600));
        android.widget.Button toggle = (android.widget.Button) controller.get().findViewById(R.id.btnShowWrToggle);
        toggle.performClick();
        assertEquals(controller.get().getString(R.string.show_all_isochrones), toggle.getText().toString());
        assertFalse(prefs.getBoolean("show_wr", true));
        toggle.performClick();
        assertEquals(controller.get().getString(R.string.hide_all_isochrones), toggle.getText().toString());
        assertTrue(prefs.getBoolean("show_wr", false));
    }

    /** A constant-wind routing that reaches the finish toasts its estimated arrival, the time of its last point. */
    @Test
    public void routingThatReachesTheFinishToastsItsEta() throws Exception {
        prefs.edit().putBoolean("constant_wind", true).putString("constant_wind_direction", "180").putString("constant_wind_speed", "12").commit();
        ActivityController<MainActivity> controller = CoreTestSupport.startMain();
        askRouting();
        controller.pause().resume();
        assertTrue(await(() -> routingKml() != null, 600));
        List<WaypointRouting> legs = new RoutingKmlFileReader().getRouting(routingKml()).getWaypoints();
        SimpleDateFormat gmt = new SimpleDateFormat("EEE dd MMM yyyy - HH:mm 'UTC'");
        gmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        String eta = CoreTestSupport.context().getString(R.string.estimated_eta) + gmt.format(legs.get(legs.size() - 1).getTimenr());
        assertTrue(eta, ShadowToast.showedToast(eta));
    }

    /** The Excel summary of a constant-wind routing gives that wind as the average along the route. */
    @Test
    public void excelSummaryOfAConstantWindRoutingAveragesThatWind() throws Exception {
        prefs.edit().putBoolean("constant_wind", true).putString("constant_wind_direction", "180").putString("constant_wind_speed", "12").commit();
        ActivityController<MainActivity> controller = CoreTestSupport.startMain();
        askRouting();
        controller.pause().resume();
        assertTrue(await(() -> routingKml() != null, 600));
        String base = routingKml().getName().substring(0, routingKml().getName().length() - 4);
        jxl.Workbook book = jxl.Workbook.getWorkbook(new File(routingKml().getParentFile(), base + ".xls"));
        jxl.Sheet summary = book.getSheet(0);
        // row 16 the true wind speed, row 17 its direction; column 3 the average
        assertEquals(12.0, ((jxl.NumberCell) summary.getCell(3, 16)).getValue(), 0.01);
        assertEquals(180.0, ((jxl.NumberCell) summary.getCell(3, 17)).getValue(), 0.5);
        book.close();
    }

    /** A VR routing started late in the hour (minute 55) ends its first step on the GRIB update minute, 50. */
    @Test
    public void vrRoutingStartedLateInTheHourStepsToTheGribUpdateMinute() throws Exception {
        File vrPolar = new File(Environment.getExternalStorageDirectory(), "sailgrib/polar_vr/boat");
        vrPolar.mkdirs();
        FileWriter w = new FileWriter(new File(vrPolar, "jib.pol"));
        w.write(POLAR);
        w.close();
        long late = start + 55 * 60000L;
        SimpleDateFormat d = new SimpleDateFormat("yyyy.MM.dd");
        SimpleDateFormat t = new SimpleDateFormat("HH:mm");
        d.setTimeZone(TimeZone.getTimeZone("UTC"));
        t.setTimeZone(TimeZone.getTimeZone("UTC"));
        prefs.edit().putBoolean("is_vr", true).putString("polar", "boat")
                .putString("start_date", d.format(new Date(late))).putString("start_time", t.format(new Date(late)))
                .putString("start_date_time_utc", d.format(new Date(late)) + " " + t.format(new Date(late))).commit();
        List<WaypointRouting> legs = new RoutingKmlFileReader().getRouting(runRouting(CoreTestSupport.startMain())).getWaypoints();
        // 01:55 to 02:50, not to 02:00
        assertEquals(late + 55 * 60000L, legs.get(1).getTimenr());
    }

    /** Off California at local midday (20:00 UTC), the night efficiency loss does not slow the boat. */
    @Test
    public void middayRoutingFarWestIsNotSlowedByTheNightLoss() throws Exception {
        List<Waypoint> wpts = new ArrayList<Waypoint>();
        wpts.add(new Waypoint(0, "Start", 34.00, -122.00));
        wpts.add(new Waypoint(1, "Finish", 34.20, -121.20));
        RouteKmlFileWriter.writeKmlRouteFile("Leg", wpts, new File(Environment.getExternalStorageDirectory(), "sailgrib/route/Leg.kml"));
        prefs.edit().putString("start_time", "20:00").putString("start_date_time_utc", prefs.getString("start_date", "") + " 20:00")
                .putString("night_efficiency_loss", "50")
                .putBoolean("constant_wind", true).putString("constant_wind_direction", "180").putString("constant_wind_speed", "12").commit();
        ActivityController<MainActivity> controller = CoreTestSupport.startMain();
        askRouting();
        controller.pause().resume();
        assertTrue(await(() -> routingKml() != null, 600));
        // the polar's 7.2 kn at about 107 degrees of 12 kn, not half of it
        assertEquals(7.2, new RoutingKmlFileReader().getRouting(routingKml()).getWaypoints().get(0).getSpeedThroughWater(), 0.1);
    }

    /** "Open" on the no-GRIB dialog, then back out of the file list: a GRIB opened later from the drawer runs no routing. */
    @Test
    public void fileListLeftWithNoFileLeavesNoRoutingForTheNextGrib() throws Exception {
        ActivityController<MainActivity> controller = CoreTestSupport.startMain();
        MainActivity main = controller.get();
        askRouting();
        controller.pause().resume();
        CoreTestSupport.shownDialog(main.getString(R.string.weatherrouting_messages_open_download_grib_msg))
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        CoreTestSupport.idle();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_open_grib, 0);
        openWindGrib(main, shadowOf(main).getNextStartedActivity());
        assertTrue(await(() -> MainActivity.getGrib(main) != null && main.dateSpinner.getCount() == 9, 300));
        assertFalse(prefs.getBoolean("runningWr", false) || routingKml() != null);
    }

    @Test
    public void routingScreenStartsARoutingThatIsDrawnAndWritten() throws Exception {
        ActivityController<MainActivity> controller = CoreTestSupport.startMain();
        MainActivity main = controller.get();
        File kml = runRouting(controller);
        assertNotNull("routing KML written", kml);
        assertTrue(prefs.getString("loaded_routing_files", "").startsWith(kml.getName()));

        Routing routing = new RoutingKmlFileReader().getRouting(kml);
        assertEquals(kml.getName(), routing.getName());
        List<WaypointRouting> legs = routing.getWaypoints();
        assertTrue(legs.size() >= 3);
        WaypointRouting first = legs.get(0);
        WaypointRouting last = legs.get(legs.size() - 1);
        assertEquals(46.00, first.getLatitude(), 1e-3);
        assertEquals(-2.00, first.getLongitude(), 1e-3);
        // the last point reaches the finish
        assertTrue(GeoMath.distance(last.getLatitude(), last.getLongitude(), 46.20, -1.20) < 2.0);
        for (int i = 1; i < legs.size(); i++) {
            assertTrue(legs.get(i).getTimenr() > legs.get(i - 1).getTimenr());
        }
        assertEquals(start, first.getTimenr());
        // each step before the arrival carries the GRIB wind and the polar's sail
        for (int i = 0; i < legs.size() - 1; i++) {
            assertTrue(legs.get(i).getTrueWindSpeed() > 5 && legs.get(i).getTrueWindSpeed() < 30);
            assertEquals("test", legs.get(i).getSail_name());
            assertTrue(legs.get(i).getSpeedOverGround() > 3 && legs.get(i).getSpeedOverGround() < 10);
        }
        assertEquals("test.pol", routing.getPolar());

        File dir = kml.getParentFile();
        String base = kml.getName().substring(0, kml.getName().length() - 4);
        assertTrue(new File(dir, base + ".gpx").exists() && new File(dir, base + ".xls").exists());

        boolean isochrones = false, bestRoute = false;
        for (Overlay o : main.mapView.getOverlays()) {
            isochrones |= o instanceof IsochroneOverlay;
            bestRoute |= o instanceof RoutingOverlay;
        }
        // the isochrones and the routing's best route are on the map
        assertTrue(isochrones);
        assertTrue(bestRoute);
            // The routing chooser lists the new routing as loaded, and OK keeps the choice
        RoutingChooserActivity chooser = Robolectric.buildActivity(RoutingChooserActivity.class).setup().get();
        int row = -1;
        for (int i = 0; i < chooser.getListView().getCount(); i++) {
            if (kml.getName().equals(chooser.getListView().getItemAtPosition(i))) row = i;
        }
        assertTrue(row >= 0);
        assertTrue(chooser.getListView().isItemChecked(row));
        chooser.findViewById(R.id.RoutingOkButton).performClick();
        assertTrue(prefs.getString("loaded_routing_files", "").contains(kml.getName()));
        assertTrue(chooser.isFinishing());

        // the routing summary lists its steps
        ShowRoutingActivity summary = Robolectric.buildActivity(ShowRoutingActivity.class).setup().get();
        CoreTestSupport.idle();
        android.widget.ListView steps = (android.widget.ListView) summary.findViewById(R.id.show_routing_waypoint_listview);
        assertEquals(legs.size(), steps.getAdapter().getCount());

        // the road book shows one row per step with time, wind and angles
        Intent roadbookIntent = new Intent(main, com.valtarel.weather_routing.roadbook.RoadBookActivity.class);
        roadbookIntent.putExtra("mRoutingFileName", kml.getName());
        com.valtarel.weather_routing.roadbook.RoadBookActivity roadbook =
                Robolectric.buildActivity(com.valtarel.weather_routing.roadbook.RoadBookActivity.class, roadbookIntent).setup().get();
        CoreTestSupport.idle();
        android.widget.TableLayout table = (android.widget.TableLayout) roadbook.findViewById(R.id.roadBookTable);
        assertTrue(table.getChildCount() >= legs.size() - 1);
        // the data columns start beside the time column, on the screen
        android.view.View times = roadbook.findViewById(R.id.roadBookTableHeader);
        int[] t = new int[2], d = new int[2];
        times.getLocationOnScreen(t);
        table.getLocationOnScreen(d);
        assertEquals(t[1], d[1]);
        assertEquals(t[0] + times.getWidth(), d[0]);

        // Pivot: re-routing from the marker at the route's end runs to its end
        prefs.edit().putFloat("pivot_point_latitude", 46.20f).putFloat("pivot_point_longitude", -1.20f)
                .putBoolean("isPivotWr", true).putBoolean("runPivotWr", true).commit();
        controller.pause().resume();
        assertTrue(await(() -> !prefs.getBoolean("runningWr", true), 600));
        assertFalse(prefs.getBoolean("isPivotWr", true));
        // the pivot is at the destination: the route and its arrival stay as they were
        List<WaypointRouting> pivoted = new RoutingKmlFileReader().getRouting(new File(dir, prefs.getString("last_calculated_routing_file", ""))).getWaypoints();
        assertEquals(legs.size(), pivoted.size());
        assertEquals(last.getTimenr(), pivoted.get(pivoted.size() - 1).getTimenr());
    }

    /** On a device outside UTC, the routing GPX names its first waypoint with the start's UTC time. */
    @Test
    public void routingGpxNamesWaypointsInUtcOnADeviceOutsideUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        org.joda.time.DateTimeZone jodaZone = org.joda.time.DateTimeZone.getDefault();
        File kml;
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
            org.joda.time.DateTimeZone.setDefault(org.joda.time.DateTimeZone.forID("Europe/Paris"));
            kml = runRouting(CoreTestSupport.startMain());
        } finally {
            TimeZone.setDefault(zone);
            org.joda.time.DateTimeZone.setDefault(jodaZone);
        }
        assertNotNull("routing KML written", kml);
        File gpx = new File(kml.getParentFile(), kml.getName().replace(".kml", ".gpx"));
        String text = new String(java.nio.file.Files.readAllBytes(gpx.toPath()), "UTF-8");
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd_HH:mm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(text, text.contains("<name>1_" + utc.format(new Date(start)) + "Z</name>"));
    }

    /** A maximum downwind angle set for the routing shows in the Excel summary's maximum column of the true wind angle row. */
    @Test
    public void routingExcelSummaryShowsTheMaximumDownwindAngle() throws Exception {
        prefs.edit().putString("max_wind_angle_limit_down", "170").commit();
        File kml = runRouting(CoreTestSupport.startMain());
        assertNotNull("routing KML written", kml);
        jxl.Workbook book = jxl.Workbook.getWorkbook(new File(kml.getParentFile(), kml.getName().replace(".kml", ".xls")));
        jxl.Sheet summary = book.getSheet("Summary");
        jxl.Cell label = summary.findCell(CoreTestSupport.context().getString(R.string.summarySheetText_true_wind_angle));
        String max = summary.getCell(2, label.getRow()).getContents();
        book.close();
        assertEquals("170", max);
    }

    /** VR: a three-hour isochrone from 21:00 to 00:00 Paris time spans the 21:35 wind shift, so its points get markers. */
    @Test
    public void vrIsochroneAcrossParisMidnightGetsWindShiftMarkers() throws Exception {
        // the routing starts at 17:00 UTC in three-hour steps: its first isochrone is at 21:00 Paris time and runs to
        // midnight
        long evening = start + 16 * 3600000L;
        // a VR boat is a folder of sail polars
        File vrBoat = new File(Environment.getExternalStorageDirectory(), "sailgrib/polar_vr/test.pol");
        vrBoat.mkdirs();
        java.nio.file.Files.write(new File(vrBoat, "jib.pol").toPath(), POLAR.getBytes("UTF-8"));
        SimpleDateFormat d = new SimpleDateFormat("yyyy.MM.dd");
        SimpleDateFormat t = new SimpleDateFormat("HH:mm");
        d.setTimeZone(TimeZone.getTimeZone("UTC"));
        t.setTimeZone(TimeZone.getTimeZone("UTC"));
        prefs.edit().putBoolean("is_vr", true).putBoolean("auto_parameters", false).putString("isochrone_time_step", "180")
                .putString("start_date", d.format(new Date(evening)))
                .putString("start_time", t.format(new Date(evening)))
                .putString("start_date_time_utc", d.format(new Date(evening)) + " " + t.format(new Date(evening)))
                .commit();
        ActivityController<MainActivity> controller = CoreTestSupport.startMain();
        assertNotNull("routing KML written", runRouting(controller));
        int markers = 0;
        for (Overlay o : controller.get().mapView.getOverlays()) {
            if (o instanceof com.valtarel.weather_routing.overlay.IsochroneVrWindShiftOverlayItems) {
                markers += ((com.valtarel.weather_routing.overlay.IsochroneVrWindShiftOverlayItems) o).size();
            }
        }
        assertTrue(String.valueOf(markers), markers > 0);
    }

    /**
     * On a route A -> B -> C drawn on the map (no DONE), a pivot at B (its marker tapped, confirmed) re-routes on
     * to C, after the pivot's time; the tap, which the map sees first, adds no waypoint to the routed route.
     */
    @Test
    public void pivotAtAMiddleWaypointRoutesOnToTheDestination() throws Exception {
        ActivityController<MainActivity> controller = CoreTestSupport.startMain();
        MainActivity main = controller.get();
        // action menu, new route named Leg, waypoints where tapped, "On the map", three taps
        main.findViewById(R.id.action_button).performClick();
        main.getFragmentManager().executePendingTransactions();
        main.findViewById(R.id.button_action_create_route).performClick();
        AlertDialog ask = CoreTestSupport.shownDialog(main.getString(R.string.dialog_message_waypoint_at_screen_center));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().indexOf(ask) - 1);
        ((EditText) shadowOf(name).getView()).setText("Leg");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        CoreTestSupport.shownDialog(main.getString(R.string.route_editor_first_waypoint_message)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CoreTestSupport.idle();
        for (double[] p : new double[][] {{46.00, -2.00}, {46.05, -1.80}, {46.10, -1.60}}) main.singleTapUpHelper(new GeoPoint(p[0], p[1]));
        assertNotNull(runRouting(controller));
        // the routing ended route mode, so the time controls that the route hid are back
        assertEquals(android.view.View.VISIBLE, MainActivity.getPlayButton(main).getVisibility());
        // the pivot marker at B is tapped (the map's tap handler first) and the pivot confirmed
        main.singleTapUpHelper(new GeoPoint(46.05, -1.80));
        assertEquals(3, new Route("Leg", true).getWaypointsCount());
        for (Overlay o : main.mapView.getOverlays()) {
            if (!(o instanceof IsochronePivotOverlayItems)) continue;
            IsochronePivotOverlayItems markers = (IsochronePivotOverlayItems) o;
            for (int i = 0; i < markers.size(); i++) {
                org.osmdroid.api.IGeoPoint p = markers.getItem(i).getPoint();
                if (GeoMath.distance(p.getLatitude(), p.getLongitude(), 46.05, -1.80) < 0.01) markers.onTap(i);
            }
        }
        CoreTestSupport.shownDialog(controller.get().getString(R.string.pivot_dialog_message))
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> !prefs.getBoolean("runningWr", true) && !prefs.getBoolean("isPivotWr", true), 600));
        List<WaypointRouting> pivoted = new RoutingKmlFileReader().getRouting(new File(Environment.getExternalStorageDirectory(),
                "sailgrib/routing/" + prefs.getString("last_calculated_routing_file", ""))).getWaypoints();
        // the re-routing reaches C, each time after the one before (B's included)
        WaypointRouting last = pivoted.get(pivoted.size() - 1);
        assertTrue(GeoMath.distance(last.getLatitude(), last.getLongitude(), 46.10, -1.60) < 0.01);
        for (int i = 1; i < pivoted.size(); i++) {
            assertTrue(pivoted.get(i).getTimenr() > pivoted.get(i - 1).getTimenr());
        }
    }

    @Test
    public void currentGribChosenOnTheRoutingScreenIsUsedByTheRouting() throws Exception {
        File current = new File(Environment.getExternalStorageDirectory(), "download/current.grb");
        current.getParentFile().mkdirs();
        GribServer writer = new GribServer(0, start - 3600000L);
        java.nio.file.Files.write(current.toPath(), writer.grib(47, -3, 45, 0, 0.5, 0, 24, 3, Arrays.asList(GribServer.UOGRD, GribServer.VOGRD)));
        try {
            writer.stop();
        } catch (RuntimeException notStarted) {
            // the writer was only used to make the file
        }
        prefs.edit().putBoolean("use_current", true).putBoolean("grib_current", true).commit();
        ActivityController<MainActivity> controller = CoreTestSupport.startMain();
        // the current GRIB is chosen on the routing screen, before the wind GRIB is opened on the map
        Robolectric.buildActivity(SetWeatherRoutingActivity.class).setup();
        prefs.edit().putString("grib_current_file", "current.grb").commit();
        assertTrue(await(() -> {
            android.database.Cursor dates = new DB_current(false).getDates();
            int count = dates.getCount();
            dates.close();
            return count == 9;
        }, 100));

        List<WaypointRouting> legs = new RoutingKmlFileReader().getRouting(runRouting(controller)).getWaypoints();
        double maxCurrent = 0;
        for (WaypointRouting l : legs) maxCurrent = Math.max(maxCurrent, l.getCurrentSpeed());
        assertTrue(String.valueOf(maxCurrent), maxCurrent > 0.1);
    }

    @Test
    public void noGoZoneOnTheDirectLineIsGoneAround() throws Exception {
        File zoneDir = new File(Environment.getExternalStorageDirectory(), CoreTestSupport.context().getString(R.string.sailgrib_directory));
        zoneDir.mkdirs();
        NoGoZone zone = new NoGoZone("block.kml");
        zone.setZoneName("block");
        unnamed.ZonePolygon polygon = new unnamed.ZonePolygon("p1");
        double[][] pts = {{46.03, -1.75}, {46.03, -1.45}, {46.20, -1.45}, {46.20, -1.75}, {46.03, -1.75}};
        for (double[] p : pts) {
            unnamed.ZonePoint zp = new unnamed.ZonePoint();
            zp.setLatitude(p[0]);
            zp.setLongitude(p[1]);
            polygon.addPoint(zp);
        }
        polygon.setPointCount(pts.length);
        zone.addPolygon(polygon);
        zone.setNumberOfPolygons(1);
        NoGoZoneKmlFileWriter.writeKmlNoGoZoneFile(zone, new File(zoneDir, "block.kml"));
        prefs.edit().putBoolean("nogozone", true).putString("loaded_nogozone_files", "block.kml,").commit();

        File kml = runRouting(CoreTestSupport.startMain());
        assertNotNull("routing KML written", kml);
        List<WaypointRouting> legs = new RoutingKmlFileReader().getRouting(kml).getWaypoints();
        WaypointRouting last = legs.get(legs.size() - 1);
        assertTrue(GeoMath.distance(last.getLatitude(), last.getLongitude(), 46.20, -1.20) < 2.0);
        // the direct line crosses the zone; the routing passes south of it
        boolean south = false;
        for (WaypointRouting l : legs) {
            boolean inside = l.getLatitude() > 46.03 && l.getLatitude() < 46.20 && l.getLongitude() > -1.75 && l.getLongitude() < -1.45;
            assertFalse(l.getLatitude() + "," + l.getLongitude(), inside);
            south |= l.getLongitude() > -1.75 && l.getLongitude() < -1.45 && l.getLatitude() <= 46.03;
        }
        assertTrue(south);
    }
}
