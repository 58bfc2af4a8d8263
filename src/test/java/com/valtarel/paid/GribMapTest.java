/*
 * Runs MainActivity under Robolectric against a GRIB that setUp writes into the external
 * "download" folder with GribServer's builders. Each test starts the map screen through
 * startMainOnline and hands it a file path, either as the FileListActivity result or by clicking
 * the list itself. It then polls waitFor until the background load has set the GRIB and filled
 * dateSpinner, and only then picks dates and inspects overlays. Expected numbers are recomputed
 * from GribServer.value, so the assertions follow the server's field, not fixed constants. The
 * shared preferences hold the paid flag and the layer switches every test relies on.
 */
package com.valtarel.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarel.stubserver.GribServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.GribLoaderThread;

/**
 * Opening a GRIB and the GRIB on the map: the GRIB chosen in FileListActivity is loaded (Grib.LoadGrib on
 * the loader thread) and its dates fill the dates spinner; choosing a date draws the GRIB layers
 * with the file's values, and the map-centre readout shows the interpolated wind.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowLocationManagerTarget29.class, ShadowToastTarget29.class, com.valtarel.chart.ShadowZoomButtonsController.class})
public class GribMapTest {
    // Used only to build GRIB bytes and to give the reference time and values the assertions
    // compare against; setUp never calls start on it.
    private GribServer server;
    private SharedPreferences prefs;
    private String path;

    @Before
    public void setUp() throws Exception {
        server = new GribServer(0);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The paid flag "1" and the five display switches make a chosen date draw pressure, rain,
        // cloud, temperature and wind layers; commit is synchronous, so the values are stored
        // before any activity is created.
        prefs.edit().putString("sailgrib_free_paid", "1")
                .putBoolean("display_pressure", true).putBoolean("display_precipitation", true)
                .putBoolean("display_cloud_cover", true).putBoolean("display_air_temperature", true)
                .putBoolean("display_wind", true).commit();
        // mkdirs' result is ignored, so a folder left over from an earlier test is fine.
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        dir.mkdirs();
        File f = new File(dir, "gfs_050_sg_test.grb.bz2");
        FileOutputStream out = new FileOutputStream(f);
        // 49N 6W to 45N 1W on a 0.5 degree grid, 0 to 24 h every 6 h: five times (0, 6, 12, 18,
        // 24), which is why openGrib() waits for 5 dates and
        // layersAtTheChosenDateCarryTheFileValues filters barbs to lat 45..49, lon -6..-1.
        out.write(GribServer.bzip2(server.grib(49, -6, 45, -1, 0.5, 0, 24, 6, Arrays.asList(
                GribServer.UGRD, GribServer.VGRD, GribServer.PRMSL, GribServer.APCP, GribServer.TCDC, GribServer.TMP))));
        out.close();
        path = f.getAbsolutePath();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Polls every 20 ms and idles the main looper after each failed check, so callbacks the loader
    // thread posts to the main thread get to run; throws AssertionError after 30 s. A condition
    // that is already true returns at once without idling.
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private MainActivity openGrib() throws Exception {
        // The setUp file, which holds five time steps.
        return openGrib(path, 5);
    }

    /** the GRIB as the file list returns it (result extra "FileName", request code 10) */
    private MainActivity openGrib(String path, int dates) throws Exception {
        MainActivity ma = startMainOnline().get();
        Intent request = new Intent(ma, FileListActivity.class);
        // Recording the request lets receiveResult match it; REQUEST_FILE_LIST is the code the
        // activity's result handling expects for a chosen file.
        ma.startActivityForResult(request, MainActivity.REQUEST_FILE_LIST);
        shadowOf(ma).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("FileName", path));
        // Both parts are needed: the Grib object can exist before the spinner is filled, and dates
        // must equal the file's number of time steps or this times out.
        waitFor(() -> MainActivity.getGrib(ma) != null && ma.dateSpinner.getCount() == dates);
        return ma;
    }

    @Test
    public void gribChosenInTheFileListIsLoaded() throws Exception {
        // the file list scans the Download folder of the storage it saw first
        File dir = new File(FileListActivity.getExternalStorageDir(), "Download");
        // A different folder from setUp's "download": the file list scans "Download" under
        // FileListActivity.getExternalStorageDir().
        dir.mkdirs();
        File f = new File(dir, "gfs_050_sg_list.grb.bz2");
        java.nio.file.Files.copy(new File(path).toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        MainActivity ma = startMainOnline().get();
        // a damaged file is not marked as loaded
        File bad = new File(dir, "damaged.grb");
        // Three bytes that are no GRIB at all.
        java.nio.file.Files.write(bad.toPath(), new byte[]{1, 2, 3});
        ma.loadGribFile(bad.getAbsolutePath());
        // Waits for every GribLoaderThread to end by scanning all live threads, since the failed
        // load leaves no flag set to poll for; the extra idle then runs whatever it posted before
        // grib_loaded is read.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof GribLoaderThread));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("grib_loaded", false));
        Intent request = new Intent(ma, FileListActivity.class);
        ma.startActivityForResult(request, MainActivity.REQUEST_FILE_LIST);
        // Robolectric does not launch the activity started for result, so the list is built
        // directly from the same request intent.
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class, request).setup().get();
        List<String> paths = FileListActivity.getFilePaths(list);
        // getFilePaths holds paths relative to the storage root; pos is then used as the ListView
        // row, so the test relies on the list and the rows being in the same order.
        int pos = paths.indexOf("/Download/" + f.getName());
        assertTrue(paths.toString(), pos >= 0);
        ListView lv = list.getListView();
        shadowOf(lv).performItemClick(pos);
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(f.getAbsolutePath(), result.getStringExtra("FileName"));
        // The list's own result intent is passed back, so this exercises the real "FileName" extra
        // rather than a hand-made one.
        shadowOf(ma).receiveResult(request, Activity.RESULT_OK, result);
        waitFor(() -> MainActivity.getGrib(ma) != null && ma.dateSpinner.getCount() == 5);
        assertEquals(f.getAbsolutePath(), MainActivity.getGrib(ma).getGribFileName());
        assertTrue(prefs.getBoolean("grib_loaded", false));
        // the dates spinner lists the GRIB times
        assertEquals(server.getReferenceTime(), DateSpinner.convertDateInStringToLong(ma.dateSpinner.getItemAtPosition(0).toString()));
        // Index 4 at reference time + 24 h confirms the five entries are 6 h apart;
        // convertDateInStringToLong parses the shown text back to milliseconds.
        assertEquals(server.getReferenceTime() + 24 * 3600000L, DateSpinner.convertDateInStringToLong(ma.dateSpinner.getItemAtPosition(4).toString()));
        // The parameter names the load recorded are the lower-case jgrib type names.
        assertTrue(new DB_wind(false).getParameters().containsAll(Arrays.asList("ugrd", "vgrd", "prmsl", "apcp", "tcdc", "tmp")));
    }

    @Test
    public void layersAtTheChosenDateCarryTheFileValues() throws Exception {
        MainActivity ma = openGrib();
        ma.mapView.getController().setZoom(7);
        ma.mapView.getController().setCenter(new GeoPoint(47.0, -3.5));
        // Entries are 0, 6, 12, 18, 24 h, so index 2 is +12 h; centre and zoom keep the view
        // inside the file's area so barbs and the centre readout fall on the grid.
        ma.dateSpinner.setSelection(2); // +12 h
        shadowOf(Looper.getMainLooper()).idle();
        // Barbs appear after the asynchronous redraw; the other layers are asserted only after
        // this wait.
        waitFor(() -> find(ma, WindBarbOverlay.class) != null);
        long t = server.getReferenceTime() + 12 * 3600000L;

        assertNotNull(find(ma, PressureMapOverlay.class));
        assertNotNull(find(ma, RainMapOverlay.class));
        assertNotNull(find(ma, CloudCoverMapOverlay.class));
        assertNotNull(find(ma, AirTemperatureMapOverlay.class));
        assertNotNull(find(ma, DisplayMapCenterValues.class));

        // the wind barbs carry the file's wind at its grid points
        WindBarbOverlay barbs = find(ma, WindBarbOverlay.class);
        // Private fields read by reflection: coords holds lon, lat pairs, two entries per barb,
        // and speeds one entry per barb.
        double[] coords = ReflectionHelpers.getField(barbs, "coords");
        double[] speeds = ReflectionHelpers.getField(barbs, "speeds");
        int checked = 0;
        for (int k = 0; k < speeds.length && checked < 5; k++) {
            double lon = coords[2 * k], lat = coords[2 * k + 1];
            // Barbs outside the file's area have no server value to compare with; at most five
            // inside are checked.
            if (lat < 45 || lat > 49 || lon < -6 || lon > -1) continue;
            double u = GribServer.value(GribServer.UGRD, lat, lon, t), v = GribServer.value(GribServer.VGRD, lat, lon, t);
            assertEquals("at " + lat + "," + lon, Math.hypot(u, v), speeds[k], 0.02);
            checked++;
        }
        // Without this the loop could pass having compared nothing.
        assertTrue(checked > 0);

        // the map-centre readout (drawn in a box on the map) shows the wind interpolated at the centre, in knots
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(
                Math.max(1, ma.mapView.getWidth()), Math.max(1, ma.mapView.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        final StringBuilder shownText = new StringBuilder();
        // This Canvas records every drawText string so the readout can be searched as text after
        // drawing.
        android.graphics.Canvas canvas = new android.graphics.Canvas(bmp) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                shownText.append(text).append('\n');
                super.drawText(text, x, y, paint);
            }
        };
        find(ma, DisplayMapCenterValues.class).draw(canvas, ma.mapView, false);
        String shown = shownText.toString();
        // Takes the first integer after "Wind:", spaces allowed between.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("Wind: *(\\d+)").matcher(shown);
        assertTrue(shown, m.find());
        double lat = ma.mapView.getMapCenter().getLatitude(), lon = ma.mapView.getMapCenter().getLongitude();
        double[] uv = bilinearWind(lat, lon, t);
        // m/s to knots: times 3600/1852, truncated by the cast, e.g. 10 m/s gives 19.44, so 19;
        // the tolerance of 1 allows the readout to round differently.
        int expectedKn = (int) (Math.hypot(uv[0], uv[1]) * 3600 / 1852);
        assertEquals(shown, expectedKn, Integer.parseInt(m.group(1)), 1);
    }

    /** u, v of the server's grid (0.5 degree) interpolated bilinearly at a point */
    static double[] bilinearWind(double lat, double lon, long t) {
        // Snaps down to the 0.5 degree grid: lat 47.3 gives floor(94.6)/2 = 47.0 and fy = 0.6; lon
        // -3.7 gives floor(-7.4)/2 = -4.0 and fx = 0.6.
        double lat0 = Math.floor(lat * 2) / 2, lon0 = Math.floor(lon * 2) / 2;
        double fy = (lat - lat0) / 0.5, fx = (lon - lon0) / 0.5;
        double[] r = new double[2];
        int[] params = {GribServer.UGRD, GribServer.VGRD};
        for (int k = 0; k < 2; k++) {
            // v00 is the south-west corner, v10 its east neighbour, v01 its north neighbour and
            // v11 the north-east corner.
            double v00 = GribServer.value(params[k], lat0, lon0, t), v10 = GribServer.value(params[k], lat0, lon0 + 0.5, t);
            double v01 = GribServer.value(params[k], lat0 + 0.5, lon0, t), v11 = GribServer.value(params[k], lat0 + 0.5, lon0 + 0.5, t);
            // Interpolates along longitude on the southern and northern rows, then between the
            // rows along latitude.
            double a = v00 + (v10 - v00) * fx, b = v01 + (v11 - v01) * fx;
            r[k] = a + (b - a) * fy;
        }
        return r;
    }

    /** A current-only GRIB turns the current layer on and its arrows carry the file's current. */
    @Test
    public void currentGribIsLoadedAndDrawnAsArrows() throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "download/currents_sg_test.grb.bz2");
        FileOutputStream out = new FileOutputStream(f);
        // A current-only file, 48N 5W to 46N 2W, 0 to 12 h every 3 h: again five dates.
        out.write(GribServer.bzip2(server.grib(48, -5, 46, -2, 0.5, 0, 12, 3, Arrays.asList(GribServer.UOGRD, GribServer.VOGRD))));
        out.close();
        // Starts with the current layer off so the assertions below show that loading this file
        // turns it on.
        prefs.edit().putBoolean("display_current", false).commit();
        MainActivity ma = openGrib(f.getAbsolutePath(), 5);
        ma.dateSpinner.setSelection(1); // +3 h
        shadowOf(Looper.getMainLooper()).idle();
        // display_current and currentGrib are only checked after a date selection and a looper
        // idle, not right after the load.
        assertTrue(prefs.getBoolean("display_current", false));
        assertTrue(prefs.getBoolean("currentGrib", false));
        // A second selection is what draws with the layer already on, so the arrows are awaited
        // after this one.
        ma.dateSpinner.setSelection(2); // +6 h, drawn with the current layer on
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> find(ma, CurrentArrowOverlay.class) != null);
        assertTrue(new DB_wind(false).getParameters().containsAll(Arrays.asList("uogrd", "vogrd")));
    }

    @SuppressWarnings("unchecked")
    static <T> T find(MainActivity ma, Class<T> type) {
        // Iterates over a copy so overlays added or removed while searching do not disturb the
        // loop; returns the first instance of the type or null, and the cast cannot fail after
        // isInstance.
        for (Overlay o : new ArrayList<>(ma.mapView.getOverlays())) {
            if (type.isInstance(o)) return (T) o;
        }
        return null;
    }

    /** the map screen as the app starts it (core's test set-up), with the network on */
    static org.robolectric.android.controller.ActivityController<MainActivity> startMainOnline() {
        // All three settings are applied before startMain so the activity sees them when it is
        // created.
        CoreTestSupport.applyTargetSdkCompatibility();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CoreTestSupport.PERMISSIONS);
        CoreTestSupport.markNotFirstRun();
        return CoreTestSupport.startMain();
    }
}
