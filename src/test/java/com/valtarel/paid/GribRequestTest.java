/*
 * Points the app at a GribServer on a free port through the weather_server_url preference, then
 * starts downloads through the screens or directly through GribRequest on a bare host from
 * mapHost. Completion is read from preferences the download code writes (open_gc_grib_file,
 * gc_grib_file_name) or from a progress bar going GONE, polled with waitFor. The last entry of
 * server.requests then shows the request line and body the app sent, and saved files are reopened
 * with jgrib's GribFile to check records and grid. setUp's preference set is the baseline each
 * test edits.
 */
package com.valtarel.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.valtarel.customgribregion.CustomGribRegion;
import com.valtarel.stubserver.GribServer;
import com.valtarel.util.SailGribModelListFileDownload;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribRecordGDS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.MiscStubServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

/**
 * The GRIB parameters screen's Request button, then GribRequest (as the map screen starts it)
 * sends the request for the chosen area, model, days, step and parameters to the GRIB server (the
 * local stand-in, pointed at by the weather_server_url setting) and the GRIB lands in the GRIB
 * folder; the free version asks at most 2 days.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowLocationManagerTarget29.class, ShadowToastTarget29.class, com.valtarel.chart.ShadowZoomButtonsController.class})
public class GribRequestTest {
    private GribServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; getBaseUrl carries it into the preferences.
        server = new GribServer(0).start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Baseline: "SailGrib" source, request method "1", model gfs_050, 6 h step, wind and
        // pressure only, 5000 max file size, empty my_grib_directory, and the free version ("0",
        // not premium). Tests needing other values overwrite them before acting, and commit stores
        // them synchronously.
        prefs.edit().putString("weather_server_url", server.getBaseUrl())
                .putString("source", "SailGrib").putString("request_method_int", "1")
                .putString("model", "gfs_050").putString("time_interval", "6")
                .putBoolean("wind", true).putBoolean("pressure", true)
                .putBoolean("cloud_cover", false).putBoolean("precipitation", false)
                .putString("max_filesize", "5000").putString("my_grib_directory", "")
                .putString("sailgrib_free_paid", "0").putBoolean("isPremium", false).commit();
        // the device's download folder (the fixed-file download writes into it, it does not create it)
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Same polling as the map test, with a 20 s limit; the main looper is idled after each failed
    // check.
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // A bare host in place of MainActivity, carrying an 800x600 map view, the hidden GRIB loading
    // bar, four horizontal bars and third_prog under the ids the app's layouts use, so GribRequest
    // can run on it.
    private Activity mapHost() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        MapView mapView = new MapView(host);
        mapView.setId(R.id.mapView);
        root.addView(mapView, new FrameLayout.LayoutParams(800, 600));
        ProgressBar loading = new ProgressBar(host);
        loading.setId(R.id.grib_loading_bar);
        // Starts hidden; tests that poll bar visibility use progressbar and third_prog, not this
        // one.
        loading.setVisibility(View.GONE);
        root.addView(loading);
        for (int id : new int[]{R.id.progressbar, R.id.progress_bar, R.id.progressbar_Horizontal, R.id.downloading_progressBar}) {
            ProgressBar bar = new ProgressBar(host, null, android.R.attr.progressBarStyleHorizontal);
            bar.setId(id);
            root.addView(bar);
        }
        ProgressBar third = new ProgressBar(host);
        third.setId(R.id.third_prog);
        root.addView(third);
        host.setContentView(root);
        return host;
    }

    // Clears open_gc_grib_file first so the wait sees only this request's flag. The region is
    // 48.5N 5.5W to 46N 2W; the returned file is the download folder entry named by
    // gc_grib_file_name.
    private File requestGrib(String days) throws Exception {
        prefs.edit().putString("f_days", days).putBoolean("open_gc_grib_file", false).commit();
        Activity host = mapHost();
        CustomGribRegion region = new CustomGribRegion(new GeoPoint(48.5, -5.5), new GeoPoint(46.0, -2.0));
        GribRequest.startGribRequest(host, region, null);
        waitFor(() -> prefs.getBoolean("open_gc_grib_file", false));
        return new File(Environment.getExternalStorageDirectory(), "download/" + prefs.getString("gc_grib_file_name", ""));
    }

    @Test
    public void requestFromTheParametersScreenDownloadsTheGribOfTheRegionIntoTheGribFolder() throws Exception {
        // the model list comes from the server
        new SailGribModelListFileDownload().getModelListFile();
        File models = new File(Environment.getExternalStorageDirectory(), "sailgrib/sailgrib_grib_server_models.json");
        waitFor(() -> models.length() > 10);
        assertEquals("gfs_050", new SailGrib_Models().getGribModel("gfs_050").getModelName());
        prefs.edit().putString("f_days", "1").commit();

        // map screen: GRIB button, then "GRIB parameters"
        org.robolectric.android.controller.ActivityController<MainActivity> controller = startMainOnline();
        MainActivity ma = controller.get();
        ma.mapView.getController().setZoom(7);
        ma.mapView.getController().setCenter(new GeoPoint(47.0, -4.0));
        // Shows the region rectangle, whose area MainActivity.getCustomGribRegion later reports.
        MainActivity.getRegionSelectionView(ma).showGribRegionRectangle();
        ma.findViewById(R.id.fab_grib).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ma.findViewById(R.id.button_action_grib_parameters).performClick();
        // Robolectric only records the started intent; the parameters screen is then built from
        // it.
        android.content.Intent paramsIntent = shadowOf(ma).getNextStartedActivity();
        assertEquals(SetGribParametersActivity.class.getName(), paramsIntent.getComponent().getClassName());

        // parameters screen: Request
        SetGribParametersActivity params = Robolectric.buildActivity(SetGribParametersActivity.class, paramsIntent).setup().get();
        assertNull(params.findPreference("switch_to_great_circle")); // hidden with the other internal keys
        params.findViewById(R.id.bt_request).performClick();
        // Request only sets request_grib and finishes; the download starts when the map screen
        // resumes, hence pause().resume() below.
        assertTrue(prefs.getBoolean("request_grib", false));
        assertTrue(params.isFinishing());

        // back on the map screen, the request goes out for the custom region
        CustomGribRegion region = MainActivity.getCustomGribRegion(ma);
        GeoPoint nw = region.getGeoPoint1(), se = region.getGeoPoint2();
        controller.pause().resume();
        // The name is written once the download code stores a file.
        waitFor(() -> !prefs.getString("gc_grib_file_name", "").isEmpty());
        File grib = new File(Environment.getExternalStorageDirectory(), "download/" + prefs.getString("gc_grib_file_name", ""));
        assertTrue(grib.getName(), grib.getName().startsWith("gfs_050_sg_") && grib.getName().endsWith(".grb.bz2"));
        assertTrue(grib.exists());

        String req = server.requests.get(server.requests.size() - 1);
        assertTrue(req, req.startsWith("POST /cgi-bin/get_grib_gfs.pl"));
        // f_days "1" with a 6 h step gives step_to=24; the wave flag follows whatever the screen
        // left in the preferences.
        assertTrue(req, req.contains("model=gfs_050&step_from=0&step_to=24&step_dt=6&wind=on&pressure=on&clouds=off&rain=off&wave=" + (prefs.getBoolean("wave", false) ? "on" : "off")));
        // Locale.US and two decimals match the request's number format whatever the device locale.
        assertTrue(req, req.contains(String.format(java.util.Locale.US, "toplat=%.2f&leftlon=%.2f&bottomlat=%.2f&rightlon=%.2f",
                nw.getLatitude(), nw.getLongitude(), se.getLatitude(), se.getLongitude())));

        GribFile file = new GribFile(grib.getPath());
        // wind and pressure asked; waves too when the model offers them (the screen turns them on)
        java.util.List<String> types = Arrays.asList(file.getTypeNames());
        assertTrue(types.toString(), types.containsAll(Arrays.asList("ugrd", "vgrd", "prmsl")));
        assertEquals(prefs.getBoolean("wave", false), types.contains("htsgw"));
        // Five times (0, 6, 12, 18, 24 h) per stored type.
        assertEquals(5 * types.size(), file.getRecordCount()); // 0..24 h every 6 h
        GribRecordGDS gds = file.getRecord(1).getGDS();
        // The grid must be at least the region: north edge at or above its top, south edge at or
        // below its bottom, and likewise outward in longitude.
        assertTrue(gds.getGridLat1() >= nw.getLatitude() && gds.getGridLat2() <= se.getLatitude());
        assertTrue(gds.getGridLon1() <= nw.getLongitude() && gds.getGridLon2() >= se.getLongitude());
    }

    /** The map's GRIB panel sends the request for the visible map; the GRIB opens on the map. */
    @Test
    public void requestFromTheMapsGribPanelOpensTheGribOfTheVisibleMap() throws Exception {
        prefs.edit().putString("f_days", "1").commit();
        MainActivity ma = startMainOnline().get();
        ma.findViewById(R.id.fab_grib).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The north-west corner of the visible map, which the panel request must use as its
        // top-left.
        GeoPoint nw = (GeoPoint) ma.mapView.getProjection().fromPixels(0, 0);
        ma.findViewById(R.id.button_get_grib).performClick();
        // The request is only read once the GRIB has opened, so it is known to be the panel's.
        waitFor(() -> MainActivity.getGrib(ma) != null);
        String req = server.requests.get(server.requests.size() - 1);
        assertTrue(req, req.startsWith("POST /cgi-bin/get_grib_gfs.pl") && req.contains(String.format(java.util.Locale.US, "toplat=%.2f&leftlon=%.2f", nw.getLatitude(), nw.getLongitude())));
        // SailDocs is asked by mail: the panel's request becomes the mail to its robot
        prefs.edit().putString("source", "SailDocs").commit();
        // With the mail source, the panel shows a confirmation dialog; its positive button builds
        // a chooser whose wrapped EXTRA_INTENT is the mail checked below.
        ma.findViewById(R.id.button_get_grib).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent mail = shadowOf(ma).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("query@saildocs.com", mail.getStringArrayExtra(android.content.Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(android.content.Intent.EXTRA_TEXT), mail.getStringExtra(android.content.Intent.EXTRA_TEXT).startsWith("send "));
    }

    /** The routing GRIB of a route across Greenwich covers the route's box, not the whole world. */
    @Test
    public void routingGribOfARouteAcrossGreenwichAsksTheRoutesBox() throws Exception {
        prefs.edit().putBoolean("open_gc_grib_file", false).commit();
        // The asked box is the route's box widened by 3 degrees each side: 50+3=53, 49-3=46,
        // -1-3=-4, 1+3=4.
        GribRequest.startWeatherRoutingRequest(mapHost(), 50.0, 49.0, 1.0, -1.0, null, null);
        waitFor(() -> prefs.getBoolean("open_gc_grib_file", false));
        String req = server.requests.get(server.requests.size() - 1);
        assertTrue(req, req.contains("toplat=53.00&leftlon=-4.00&bottomlat=46.00&rightlon=4.00"));
    }

    /** With the max file size setting cleared, a routing GRIB within the 5000 kb default is asked, not refused. */
    @Test
    public void routingGribWithTheMaxFileSizeClearedIsAsked() throws Exception {
        // An empty max file size on the paid version; the request must still go out.
        prefs.edit().putString("max_filesize", "").putString("sailgrib_free_paid", "1").putBoolean("open_gc_grib_file", false).commit();
        GribRequest.startWeatherRoutingRequest(mapHost(), 70.0, 60.0, -2.0, -32.0, null, null);
        waitFor(() -> prefs.getBoolean("open_gc_grib_file", false));
        String req = server.requests.get(server.requests.size() - 1);
        // Here the widening is 2 degrees each side: 70+2=72, 60-2=58, -32-2=-34, -2+2=0.
        assertTrue(req, req.contains("toplat=72.00&leftlon=-34.00&bottomlat=58.00&rightlon=0.00"));
    }

    @Test
    public void fileOfTheOtherGribFilesListIsDownloaded() throws Exception {
        // The list is fetched in the background into sailgrib/other_grib_files.json; the wait ends
        // once it has content.
        new com.valtarel.util.OtherGribFilesListDownload().getGribFilesList("get_other_grib_files.pl", "other_grib_files.json", "/sailgrib");
        File list = new File(Environment.getExternalStorageDirectory(), "sailgrib/other_grib_files.json");
        waitFor(() -> list.length() > 10);
        GribFilesList_Other files = new GribFilesList_Other();
        String url = files.getGribFixFile(0).getUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/grib/"));

        // Other is chosen on the parameters screen
        android.content.Intent params = new android.content.Intent(RuntimeEnvironment.getApplication(), SetGribParametersActivity.class).putExtra("topLeftLat", 48.5);
        ((ListPreference) Robolectric.buildActivity(SetGribParametersActivity.class, params).setup().get().findPreference("source")).setValue("Other");
        // Set after the source change on the screen, so the URL is the list's first entry.
        prefs.edit().putString("gribfile_url", url).putBoolean("open_gc_grib_file", false).commit();
        // An empty region: the saved file is named after the URL's last segment, biscay.grb.
        GribRequest.startGribRequest(mapHost(), new CustomGribRegion(), null);
        waitFor(() -> prefs.getBoolean("open_gc_grib_file", false));
        assertEquals("biscay.grb", prefs.getString("gc_grib_file_name", ""));
        File grib = new File(Environment.getExternalStorageDirectory(), "download/biscay.grb");
        assertTrue(new GribFile(grib.getPath()).getRecordCount() > 0);
        // reopened, the parameters screen still offers the source list and the file list
        SetGribParametersActivity again = Robolectric.buildActivity(SetGribParametersActivity.class, params).setup().get();
        assertNotNull(again.findPreference("source"));
        assertNotNull(again.findPreference("gribfile_url"));
    }

    @Test
    public void vrModelIsKeptWhenTheSourceIsSetBackToSailGrib() {
        // A VR model chosen while the source is "Other"; switching the source back on the screen
        // must not replace it.
        prefs.edit().putBoolean("is_vr", true).putString("source", "Other").putString("model", "gfs_vr_100").commit();
        android.content.Intent params = new android.content.Intent(RuntimeEnvironment.getApplication(), SetGribParametersActivity.class).putExtra("topLeftLat", 48.5);
        ((ListPreference) Robolectric.buildActivity(SetGribParametersActivity.class, params).setup().get().findPreference("source")).setValue("SailGrib");
        assertEquals("gfs_vr_100", prefs.getString("model", ""));
    }

    /** A file of the other GRIB files that the server answers 404 for is not flagged as downloaded (OtherGribDownloadTask). */
    @Test
    public void otherGribFileAnsweredNotFoundOpensNoFile() throws Exception {
        prefs.edit().putString("source", "Other").putString("gribfile_url", server.getBaseUrl() + "/grib/gone.grib")
                .putBoolean("open_gc_grib_file", false).commit();
        Activity host = mapHost();
        GribRequest.startGribRequest(host, new CustomGribRegion(), null);
        // Waits for either the flag or progressbar going GONE, so the test ends whether or not the
        // failed download sets anything.
        waitFor(() -> prefs.getBoolean("open_gc_grib_file", false) || host.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        // The spaces around the path match it in the request line itself.
        assertTrue(server.requests.get(server.requests.size() - 1).contains(" /grib/gone.grib "));
        assertFalse(prefs.getBoolean("open_gc_grib_file", false));
    }

    /** A file of the other GRIB files is asked by GET, with no body (OtherGribDownloadTask). */
    @Test
    public void otherGribFileIsAskedByGetWithNoBody() throws Exception {
        prefs.edit().putString("source", "Other").putString("gribfile_url", server.getBaseUrl() + "/grib/biscay.grb")
                .putBoolean("open_gc_grib_file", false).commit();
        GribRequest.startGribRequest(mapHost(), new CustomGribRegion(), null);
        waitFor(() -> prefs.getBoolean("open_gc_grib_file", false));
        // The recorded request is method, path and a space before the body, so nothing after the
        // final space means no body was sent.
        assertEquals("GET /grib/biscay.grb ", server.requests.get(server.requests.size() - 1));
    }

    /** A weatherpal file's progress toast says it is downloading, not that the file is not found (WeatherpalGribDownloadTask). */
    @Test
    public void weatherpalFileDownloadToastSaysDownloading() throws Exception {
        prefs.edit().putString("source", "Other").putString("gribfile_url", server.getBaseUrl() + "/weatherpal/biscay.grb")
                .putBoolean("open_gc_grib_file", false).commit();
        GribRequest.startGribRequest(mapHost(), new CustomGribRegion(), null);
        waitFor(() -> prefs.getBoolean("open_gc_grib_file", false));
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        // Toast text is the downloading string, the file name, then " / "; the rest is not
        // checked.
        assertTrue(toast, toast.startsWith(RuntimeEnvironment.getApplication().getString(R.string.downloading) + "biscay.grb / "));
    }

    /** A MeteoConsult download the server refuses (400) shows its toast and is not flagged as a GRIB file to open (MeteoConsultGribDownloadTask). */
    @Test
    public void meteoConsultDownloadRefusedShowsItsToastAndOpensNoFile() throws Exception {
        prefs.edit().putBoolean("open_gc_grib_file", false).commit();
        MeteoConsultActivity mc = Robolectric.buildActivity(MeteoConsultActivity.class).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) mc.findViewById(R.id.meteoconsult_web);
        // The WebView's download listener is called directly with a model the server refuses, as
        // if the page had started the download.
        shadowOf(web).getDownloadListener().onDownloadStart(server.getBaseUrl() + "/cgi-bin/mc.pl?model=unknown", "", "", "application/octet-stream", 0);
        String refused = RuntimeEnvironment.getApplication().getString(R.string.mc_downloading);
        // Ends on either the flag or the refusal toast; only the flag matters for the assertion.
        waitFor(() -> prefs.getBoolean("open_gc_grib_file", false) || refused.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.getBoolean("open_gc_grib_file", false));
    }

    /** A MeteoConsult download that fails (a GRIB folder that is missing, a page the server does not have) is not flagged as a GRIB file to open. */
    @Test
    public void meteoConsultDownloadThatFailsOpensNoFile() throws Exception {
        // Two failing cases: a missing GRIB folder with a valid URL, and the default folder with a
        // page the server lacks.
        for (String[] c : new String[][]{{"no_such_folder", "/cgi-bin/mc.pl?model=gfs_050"}, {"", "/nothing.grb2"}}) {
            prefs.edit().putString("my_grib_directory", c[0]).putBoolean("open_gc_grib_file", false).commit();
            MeteoConsultActivity mc = Robolectric.buildActivity(MeteoConsultActivity.class).setup().get();
            shadowOf((android.webkit.WebView) mc.findViewById(R.id.meteoconsult_web)).getDownloadListener()
                    .onDownloadStart(server.getBaseUrl() + c[1], "", "", "application/octet-stream", 0);
            java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
            // A failure sets no flag to wait for, so this marker, queued behind the download on
            // the same serial executor, shows the download task has run.
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true)); // runs after the download task
            waitFor(done::get);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(prefs.getString("gc_grib_file_name", ""), prefs.getBoolean("open_gc_grib_file", false));
        }
    }

    /** A file link of the Open Skiron page that the server does not have is not handed to the map to open; a found one is. */
    @Test
    public void openSkironFileThatFailsToDownloadIsNotOpened() throws Exception {
        // The page URL is the server root; only the download links below matter.
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), OpenSkironActivity.class).putExtra("url", server.getBaseUrl() + "/");
        prefs.edit().putBoolean("open_gc_grib_file", false).commit();
        OpenSkironActivity page = Robolectric.buildActivity(OpenSkironActivity.class, intent).setup().get();
        shadowOf((android.webkit.WebView) page.findViewById(R.id.SailingWebPage)).getDownloadListener()
                .onDownloadStart(server.getBaseUrl() + "/openskiron/aegean.grb2", "", "", "application/octet-stream", 0);
        // The missing .grb2 makes the page finish without setting the flag.
        waitFor(page::isFinishing);
        assertFalse(prefs.getString("gc_grib_file_name", ""), prefs.getBoolean("open_gc_grib_file", false));

        // A fresh page for the second link, since the first one finished.
        page = Robolectric.buildActivity(OpenSkironActivity.class, intent).setup().get();
        shadowOf((android.webkit.WebView) page.findViewById(R.id.SailingWebPage)).getDownloadListener()
                .onDownloadStart(server.getBaseUrl() + "/openskiron/aegean.grb", "", "", "application/octet-stream", 0);
        waitFor(() -> prefs.getBoolean("open_gc_grib_file", false));
        assertEquals("aegean.grb", prefs.getString("gc_grib_file_name", ""));
    }

    @Test
    public void freeVersionRequestsAtMostTwoDays() throws Exception {
        requestGrib("7");
        String req = server.requests.get(server.requests.size() - 1);
        // Free version: 7 days asked becomes step_to=48, two days.
        assertTrue(req, req.contains("&step_to=48&"));

        prefs.edit().putString("sailgrib_free_paid", "1").commit();
        requestGrib("7");
        req = server.requests.get(server.requests.size() - 1);
        // Paid version keeps all 7 days: 7 x 24 = 168.
        assertTrue(req, req.contains("&step_to=168&"));
    }

    @Test
    public void gmnRequestDownloadsItsGribFile() throws Exception {
        prefs.edit().putString("source", "GMN").putString("resolution", "0.5").commit();
        File grib = requestGrib("1");
        assertTrue(grib.getName(), grib.getName().contains("_gmn_"));
        // asked by GET, with no body
        String req = server.requests.get(server.requests.size() - 1);
        // %7C is the URL escape of '|', so the parameters go as GRD|PRMSL.
        assertTrue(req, req.startsWith("GET /cgi-bin/weather_fetchdev.pl?parameter=GRD%7CPRMSL&") && req.endsWith(" "));
        // the file covers the area, days and step asked: 0..24 h every 6 h, 48.5N 5.5W to 46N 2W
        GribFile file = new GribFile(grib.getPath());
        // Five times (0 to 24 h every 6 h) times three records each.
        assertEquals(5 * 3, file.getRecordCount());
        GribRecordGDS gds = file.getRecord(1).getGDS();
        assertEquals(48.5, gds.getGridLat1(), 1e-6);
        assertEquals(-5.5, gds.getGridLon1(), 1e-6);
        assertEquals(46.0, gds.getGridLat2(), 1e-6);
        assertEquals(-2.0, gds.getGridLon2(), 1e-6);
    }

    /** A GMN server that answers 404 stores no GRIB file to open (GmnGribDownloadTask). */
    @Test
    public void gmnRequestAnsweredNotFoundOpensNoFile() throws Exception {
        // The /moved prefix points the request at a path the server answers 404 for.
        prefs.edit().putString("source", "GMN").putString("resolution", "0.5").putString("f_days", "1")
                .putString("weather_server_url", server.getBaseUrl() + "/moved").putBoolean("open_gc_grib_file", false).commit();
        Activity host = mapHost();
        GribRequest.startGribRequest(host, new CustomGribRegion(new GeoPoint(48.5, -5.5), new GeoPoint(46.0, -2.0)), null);
        // third_prog going GONE ends the wait when no flag is set.
        waitFor(() -> prefs.getBoolean("open_gc_grib_file", false) || host.findViewById(R.id.third_prog).getVisibility() == View.GONE);
        assertTrue(server.requests.get(server.requests.size() - 1).contains(" /moved/cgi-bin/weather_fetchdev.pl?"));
        assertFalse(prefs.getBoolean("open_gc_grib_file", false));
    }

    @Test
    public void eMailMethodSendsTheGmnRequestByMail() throws Exception {
        // "E-mail" as the request method list offers it
        int email = Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.wx_request_method_entries)).indexOf("E-mail");
        prefs.edit().putString("source", "GMN").putString("f_days", "1")
                .putString("request_method_int", RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.wx_request_method_values)[email]).commit();
        Activity host = mapHost();
        GribRequest.startGribRequest(host, new CustomGribRegion(new GeoPoint(48.5, -5.5), new GeoPoint(46.0, -2.0)), null);
        // Confirms the mail dialog; the chooser intent wraps the mail in EXTRA_INTENT.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent mail = shadowOf(host).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("robogrib@globalmarinenet.com", mail.getStringArrayExtra(android.content.Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(android.content.Intent.EXTRA_TEXT).startsWith("begin-base64"));
        // The e-mail method sends nothing over HTTP.
        assertTrue(server.requests.isEmpty());

        // with Axcess Point on, Send mails the request to the Axcess Point SMTP port
        ServerSocket smtp = MiscStubServer.startSmtp(9025);
        try {
            prefs.edit().putBoolean("axcess_point", true).putString("axcess_point_email_address", "boat@axcess.example").commit();
            GribRequest.startGribRequest(host, new CustomGribRegion(new GeoPoint(48.5, -5.5), new GeoPoint(46.0, -2.0)), null);
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> MiscStubServer.lastMail != null);
            assertTrue(MiscStubServer.lastMail, MiscStubServer.lastMail.startsWith("MAIL FROM:<boat@axcess.example>\nRCPT TO:<robogrib@globalmarinenet.com>\n"));
            // The second body line of the mail appears in the SMTP transcript, so the same encoded
            // request was sent.
            assertTrue(MiscStubServer.lastMail, MiscStubServer.lastMail.contains(mail.getStringExtra(android.content.Intent.EXTRA_TEXT).split("\n")[1]));
        } finally {
            smtp.close();
        }
    }

    @Test
    public void greatCircleRequestGetsTheAreaAndVariablesAsked() throws Exception {
        // a subscribed account logs in: its models come from the account stand-in
        com.sun.net.httpserver.HttpServer accounts = MiscStubServer.startHttp(0);
        // Account entry: password, plan, and an expiry one day ahead in seconds.
        MiscStubServer.ACCOUNTS.put("sailor@boat.example", new String[]{"pw1", "yearly", Long.toString(System.currentTimeMillis() / 1000 + 86400)});
        prefs.edit().putString("great_circle_account_url", "http://127.0.0.1:" + accounts.getAddress().getPort() + "/app/user_account_get.php?")
                .putString("source", "Great_Circle").putString("model", "GFS").commit();
        GreatCircle_LoginActivity login = Robolectric.buildActivity(GreatCircle_LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.gribfetcher_login__edit_text_email)).setText("sailor@boat.example");
        ((android.widget.EditText) login.findViewById(R.id.gribfetcher_login_edit_text_password)).setText("pw1");
        login.findViewById(R.id.greatCircle_login_button).performClick();
        // great_circle_account_update is written once login has stored the account; the account
        // server is then no longer needed.
        waitFor(() -> prefs.contains("great_circle_account_update"));
        accounts.stop(0);
        // map screen: GRIB button, "GRIB parameters" (the GFS model's variables), Request
        prefs.edit().putString("f_days", "1").commit();
        org.robolectric.android.controller.ActivityController<MainActivity> controller = startMainOnline();
        MainActivity ma = controller.get();
        ma.findViewById(R.id.fab_grib).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ma.findViewById(R.id.button_action_grib_parameters).performClick();
        // The parameters screen is built from the intent MainActivity started and its Request
        // pressed at once.
        Robolectric.buildActivity(SetGribParametersActivity.class, shadowOf(ma).getNextStartedActivity()).setup().get().findViewById(R.id.bt_request).performClick();
        // the map the user sees at Request (opening the file then zooms the map to it)
        org.osmdroid.util.BoundingBox box = ma.mapView.getBoundingBox();
        // Resuming the map screen sends the request set by Request.
        controller.pause().resume();
        waitFor(() -> MainActivity.getGrib(ma) != null);
        GribFile file = new GribFile(new File(Environment.getExternalStorageDirectory(), "download/" + prefs.getString("gc_grib_file_name", "")).getPath());
        String req = server.requests.get(server.requests.size() - 1);
        // wind and pressure asked, and in the file: 10u, 10v, gust, prmsl
        assertTrue(req, req.startsWith("POST /app/grib_request_post.php") && java.net.URLDecoder.decode(req, "UTF-8").contains("var=\"10u,10v,gust,prmsl\""));
        assertEquals(4, file.getTypeNames().length);
        assertTrue(Arrays.asList(file.getTypeNames()).containsAll(Arrays.asList("ugrd", "vgrd", "prmsl")));
        // Four types times five times, 0 to 24 h every 6 h.
        assertEquals(5 * 4, file.getRecordCount()); // 0..24 h every 6 h
        // the file covers the visible map
        GribRecordGDS gds = file.getRecord(1).getGDS();
        // As in the SailGrib test, the grid must cover the whole box captured before the file
        // opened.
        assertTrue(gds.getGridLat1() >= box.getLatNorth() && gds.getGridLat2() <= box.getLatSouth());
        assertTrue(gds.getGridLon1() <= box.getLonWest() && gds.getGridLon2() >= box.getLonEast());
    }

    /** the map screen as the app starts it (core's test set-up), with the network on */
    static org.robolectric.android.controller.ActivityController<MainActivity> startMainOnline() {
        // Same start-up as GribMapTest.startMainOnline: compatibility, permissions and
        // not-first-run are all set before startMain.
        CoreTestSupport.applyTargetSdkCompatibility();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CoreTestSupport.PERMISSIONS);
        CoreTestSupport.markNotFirstRun();
        return CoreTestSupport.startMain();
    }
}
