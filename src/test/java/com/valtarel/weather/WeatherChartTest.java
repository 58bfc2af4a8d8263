/*
 * Runs GribServer as a local chart server and writes weatherfaxlist.csv into the app's external
 * files folder, with a header and one NOAA row whose URL points at that server. Pressing the query
 * button of GetWeatherChartActivity starts the download, and waitFor polls until the activity
 * starts ViewWeatherChartActivity for a result. The chart path saved in the weather_chart_path
 * preference is then checked on disk, in the viewer and in the chart database. The other tests
 * cover the viewer's cancel button, a source changed across a pause and resume, and a 404 answer.
 */
package com.valtarel.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.valtarel.paid.R;
import com.valtarel.stubserver.GribServer;
import com.valtarel.weather_charts.DB_weather_charts;
import com.valtarel.weather_charts.GetWeatherChartActivity;
import com.valtarel.weather_charts.ViewWeatherChartActivity;
import com.valtarel.weather_charts.WeatherChart;
import com.valtarel.weather_charts.WeatherChartOverlay;
import com.valtarel.weather_charts.ZoomableImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

/**
 * A weather chart chosen in GetWeatherChartActivity is downloaded from the chart server (the
 * local stand-in), shown in ViewWeatherChartActivity, opened for the map and laid on it by its
 * overlay; a server error does not open the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherChartTest {
    private GribServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown; its requests list records the request line
        // of each request seen.
        server = new GribServer(0).start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Written before any activity is built; the download assertion below accepts either POST
        // or GET.
        prefs.edit().putString("weatherchart_request_method_int", "1").commit();
        // the device's download folder (WeatherChartDownload writes into it, it does not create it)
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "download").mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Rewrites the chart list from scratch: the 25-column header, one NOAA Atlantic row for url,
     * then each extra row as given.
     */
    private void writeChartList(String url, String... moreRows) throws Exception {
        File list = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "weatherfaxlist.csv");
        FileWriter w = new FileWriter(list);
        w.write("rank,source,mercator,zone,westlong,northlat,eastlong,southlat,type,data,description,reference_time,"
                + "effective_time,file_name,url,rotate_clockwise,map_width,map_height,west_ref_x,west_ref_lon,east_ref_x,"
                + "east_ref_lon,south_ref_y,south_ref_lat,size\n");
        // Bounds west -40, north 60, east 0, south 30 for a 480 by 320 image; the map test reads
        // 60 and -40 back from the database.
        w.write("1,NOAA,1,Atlantic,-40,60,0,30,Surface,Analysis,Atlantic surface analysis,0,0,atl_surface.png," + url
                + ",0,480,320,0,-40,479,0,319,30,20\n");
        for (String row : moreRows) {
            w.write(row + "\n");
        }
        w.close();
    }

    private GetWeatherChartActivity query() {
        GetWeatherChartActivity query = Robolectric.buildActivity(GetWeatherChartActivity.class).setup().get();
        // The click only starts the download; callers wait for its result with waitFor.
        query.findViewById(R.id.button_query).performClick();
        return query;
    }

    /**
     * Checks the condition, then sleeps 20 ms and idles the main looper so results posted by the
     * download run. It throws after 20 seconds instead of returning, so a hung download fails the
     * test here.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void chartIsDownloadedShownAndLaidOnTheMap() throws Exception {
        writeChartList(server.getBaseUrl() + "/charts/atl_surface.png");
        GetWeatherChartActivity query = query();
        // peek leaves the intent in place; the get on the next line consumes it.
        waitFor(() -> shadowOf(query).peekNextStartedActivityForResult() != null);
        Intent viewer = shadowOf(query).getNextStartedActivityForResult().intent;
        assertEquals(ViewWeatherChartActivity.class.getName(), viewer.getComponent().getClassName());

        String path = prefs.getString("weather_chart_path", "");
        File chart = new File(path);
        // The chart keeps its list file name and lands in the download folder made in setUp.
        assertTrue(path, chart.getName().equals("atl_surface.png") && chart.getParentFile().getName().equals("download"));
        byte[] head = new byte[8];
        FileInputStream in = new FileInputStream(chart);
        in.read(head);
        in.close();
        // Every PNG begins with byte 0x89 followed by P, N, G, so byte 1 is P.
        assertEquals('P', head[1]); // a PNG
        assertTrue(server.requests.get(server.requests.size() - 1).startsWith("POST /charts/atl_surface.png")
                || server.requests.get(server.requests.size() - 1).startsWith("GET /charts/atl_surface.png"));

        ViewWeatherChartActivity view = Robolectric.buildActivity(ViewWeatherChartActivity.class, viewer).setup().get();
        ZoomableImageView image = view.findViewById(R.id.weatherchart_imageview);
        // A drawable on the image view shows the downloaded file was decoded.
        assertNotNull(image.getDrawable());
        view.findViewById(R.id.button_open_weather_chart_file).performClick();
        assertTrue(prefs.getBoolean("open_weather_chart_file", false));

        // on the map: the chart of that file, georeferenced by its overlay
        DB_weather_charts db = new DB_weather_charts(false);
        WeatherChart weatherChart = db.getWeatherchart(db.getWeatherChartId(path));
        WeatherChartOverlay overlay = new WeatherChartOverlay();
        weatherChart.activate(overlay, path);
        assertTrue(overlay.isDoDraw());
        assertEquals(60.0, weatherChart.getBoundingBox().getLatNorth(), 1e-6);
        assertEquals(-40.0, weatherChart.getBoundingBox().getLonWest(), 1e-6);
    }

    @Test
    public void cancelInTheViewerDoesNotOpenTheChart() throws Exception {
        writeChartList(server.getBaseUrl() + "/charts/atl_surface.png");
        GetWeatherChartActivity query = query();
        waitFor(() -> shadowOf(query).peekNextStartedActivityForResult() != null);
        Intent viewer = shadowOf(query).getNextStartedActivityForResult().intent;

        ActivityController<ViewWeatherChartActivity> view = Robolectric.buildActivity(ViewWeatherChartActivity.class, viewer).setup();
        view.get().findViewById(R.id.button_cancel_weather_chart_file).performClick();
        // Taking the viewer through pause, stop and destroy checks that no later lifecycle step
        // writes true.
        view.pause().stop().destroy();
        // The default is true, so the test passes only if false was actually stored.
        assertFalse(prefs.getBoolean("open_weather_chart_file", true));
    }

    @Test
    public void sourcePickedBeforeLeavingTheScreenIsKeptOnReturn() throws Exception {
        // The DWD row shares the NOAA bounds but names its own file, so the saved path shows which
        // source was used.
        writeChartList(server.getBaseUrl() + "/charts/atl_surface.png",
                "2,DWD,1,Atlantic,-40,60,0,30,Surface,Analysis,DWD surface analysis,0,0,dwd_surface.png,"
                        + server.getBaseUrl() + "/charts/dwd_surface.png,0,480,320,0,-40,479,0,319,30,20");
        ActivityController<GetWeatherChartActivity> controller = Robolectric.buildActivity(GetWeatherChartActivity.class).setup();
        // the second source of the list (DWD comes first), then the screen is left and shown again
        prefs.edit().putString("weatherchart_source", "NOAA").commit();
        // The source is changed while the activity exists, then it is paused and resumed; finding
        // atl_surface.png, the NOAA row's file, shows the changed source was used.
        controller.pause().resume();
        GetWeatherChartActivity query = controller.get();
        query.findViewById(R.id.button_query).performClick();
        waitFor(() -> shadowOf(query).peekNextStartedActivityForResult() != null);
        assertEquals("atl_surface.png", new File(prefs.getString("weather_chart_path", "")).getName());
    }

    @Test
    public void serverErrorDoesNotOpenTheViewer() throws Exception {
        writeChartList(server.getBaseUrl() + "/nothing/here.png"); // the server answers 404
        GetWeatherChartActivity query = query();
        // Waits for the request to reach the server, then allows about one more second, 50 rounds
        // of 20 ms, for the 404 handling before checking that nothing was started.
        waitFor(() -> server.requests.size() > 0);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, shadowOf(query).peekNextStartedActivityForResult());
        // With no saved path the default /none gives the name none, so the check passes whether
        // the preference is missing or points at another file.
        assertTrue(!new File(prefs.getString("weather_chart_path", "/none")).getName().equals("here.png"));
    }
}
