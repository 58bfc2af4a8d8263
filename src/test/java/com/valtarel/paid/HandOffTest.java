/*
 * Checks the map screen's hand-off preferences. Each test writes keys to the shared preferences
 * returned by CoreTestSupport.prefs(), then either idles while MainActivity stays in front or
 * cycles it through pause, stop, restart, start and resume. It then asserts both the effect and
 * that the flag has been reset. The effects checked are a service started or stopped, the
 * requested orientation, a cleared track, a chart overlay and the log panel. setUp grants
 * permissions, goes offline and marks the app as already run before starting MainActivity. The
 * classes in @Config replace the framework's location, toast and zoom-button behaviour.
 */
package com.valtarel.paid;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.valtarel.nmea.ExternalDataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map screen reads on resume (and, for those written while it is in front, at once) the one-shot
 * preferences its child screens leave for it, acts on each once and clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocationManagerTarget29.class, ShadowToastTarget29.class, com.valtarel.chart.ShadowZoomButtonsController.class})
public class HandOffTest {

    // Kept so each test can drive the activity's lifecycle itself.
    private ActivityController<MainActivity> controller;
    // The same instance across every cycle, since restart re-enters it rather than creating a new
    // activity.
    private MainActivity main;

    @Before
    public void setUp() {
        // Done before startMain, so MainActivity already sees these settings when it is created.
        CoreTestSupport.grantPermissionsAndGoOffline();
        CoreTestSupport.markNotFirstRun();
        controller = CoreTestSupport.startMain();
        main = controller.get();
    }

    /** The user leaves the map for a child screen, which writes prefs, and comes back. */
    private void backFromChildScreen() {
        // Pause and stop first, as when a child screen covers the map.
        controller.pause().stop();
        // restart, start and resume bring the same activity back, and the flags are read on
        // resume.
        controller.restart().start().resume();
        // Lets work posted during resume run before the assertions.
        CoreTestSupport.idle();
    }

    @Test
    public void startNmeaServiceStartsTheExternalDataServiceOnce() {
        // Clears earlier intents so getNextStartedService reports only what this test causes.
        shadowOf(RuntimeEnvironmentHolder.app()).clearStartedServices();
        // the service answers the binding with its messenger
        shadowOf(RuntimeEnvironmentHolder.app()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironmentHolder.app(), ExternalDataService.class),
                new android.os.Messenger(new android.os.Handler(android.os.Looper.getMainLooper())).getBinder());
        // written while the map is in front (the replay's play button)
        CoreTestSupport.prefs().edit().putBoolean("start_nmea_service", true).commit();
        // No lifecycle step here: the write alone, once idled, must trigger the start, which shows
        // the screen reacts to a change while it is in front.
        CoreTestSupport.idle();

        // The default is true, so false proves the key was written false rather than removed.
        assertFalse("the request is consumed", CoreTestSupport.prefs().getBoolean("start_nmea_service", true));
        assertTrue(CoreTestSupport.prefs().getBoolean("nmea_service_started", false));
        Intent started = shadowOf(RuntimeEnvironmentHolder.app()).getNextStartedService();
        assertNotNull(started);
        assertEquals(ExternalDataService.class.getName(), started.getComponent().getClassName());
        // the instruments panel then starts listening to the same service
        while (shadowOf(RuntimeEnvironmentHolder.app()).getNextStartedService() != null) {
        }

        // a second return does not start it again
        backFromChildScreen();
        // The queue was drained above, so null shows the second return started nothing.
        assertNull(shadowOf(RuntimeEnvironmentHolder.app()).getNextStartedService());
    }

    @Test
    public void stopNmeaServiceStopsItAndLeavesNavigation() {
        // The stop request is set together with the two state flags it must clear.
        CoreTestSupport.prefs().edit().putBoolean("in_navigation", true).putBoolean("nmea_service_started", true)
                .putBoolean("stop_nmea_service", true).commit();
        backFromChildScreen();
        // Defaults of true again make each false here mean an explicit write.
        assertFalse(CoreTestSupport.prefs().getBoolean("stop_nmea_service", true));
        assertFalse(CoreTestSupport.prefs().getBoolean("in_navigation", true));
        assertFalse(CoreTestSupport.prefs().getBoolean("nmea_service_started", true));
        // A stop intent naming ExternalDataService must have been sent.
        Intent stopped = shadowOf(RuntimeEnvironmentHolder.app()).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(ExternalDataService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void orientationLockWrittenElsewhereIsAppliedOnReturn() {
        // 2 = locked in landscape (Configuration.ORIENTATION_LANDSCAPE)
        CoreTestSupport.prefs().edit().putString("screen_orientation_lock", "2").commit();
        backFromChildScreen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

        CoreTestSupport.prefs().edit().putString("screen_orientation_lock", "0").commit();
        backFromChildScreen();
        // "0" returns to unspecified, so the lock is read again on each return and can be released
        // as well as set.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
    }

    @Test
    public void resetPathOverlayClearsTheTrack() {
        // Two points are added first so that clearing is observable.
        MyPathOverlay track = MainActivity.getTrackOverlay(main);
        track.addPoint(new org.osmdroid.util.GeoPoint(47.0, -3.0));
        track.addPoint(new org.osmdroid.util.GeoPoint(47.1, -3.1));
        assertEquals(2, track.getNumberOfPoints());
        CoreTestSupport.prefs().edit().putBoolean("reset_path_overlay", true).commit();
        backFromChildScreen();
        assertEquals(0, track.getNumberOfPoints());
        assertFalse(CoreTestSupport.prefs().getBoolean("reset_path_overlay", true));
    }

    @Test
    public void openWeatherChartFileLaysTheViewedChartOnTheMap() throws Exception {
        // a chart of the chart list, downloaded to /download (as GetWeatherChartActivity leaves it)
        java.io.FileWriter w = new java.io.FileWriter(new java.io.File(RuntimeEnvironmentHolder.app().getExternalFilesDir(null), "weatherfaxlist.csv"));
        // The single row's northlat of 60 is the bounding-box value asserted later, and its map
        // size of 48 by 32 matches the image written below.
        w.write("rank,source,mercator,zone,westlong,northlat,eastlong,southlat,type,data,description,reference_time,"
                + "effective_time,file_name,url,rotate_clockwise,map_width,map_height,west_ref_x,west_ref_lon,east_ref_x,"
                + "east_ref_lon,south_ref_y,south_ref_lat,size\n"
                + "1,NOAA,1,Atlantic,-40,60,0,30,Surface,Analysis,Atlantic,0,0,atl_surface.png,http://127.0.0.1/a.png,0,48,32,0,-40,47,0,31,30,20\n");
        w.close();
        // The chart database is constructed after the CSV exists.
        new com.valtarel.weather_charts.DB_weather_charts(true);
        java.io.File chart = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "download/atl_surface.png");
        chart.getParentFile().mkdirs();
        // A blank 48 by 32 PNG, the size the row declares.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(48, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", chart);

        // The path and the flag are set together; the flag alone names no chart.
        CoreTestSupport.prefs().edit().putString("weather_chart_path", chart.getAbsolutePath())
                .putBoolean("open_weather_chart_file", true).commit();
        backFromChildScreen();
        assertFalse(CoreTestSupport.prefs().getBoolean("open_weather_chart_file", true));
        // getWindSettings returns the chart currently on display.
        com.valtarel.weather_charts.WeatherChart shown = MainActivity.getWindSettings(main);
        assertNotNull(shown);
        assertEquals(60.0, shown.getBoundingBox().getLatNorth(), 1e-6);
        // The chart counts as laid on the map only if its overlay is in the map view's overlay
        // list.
        assertTrue(main.mapView.getOverlays().contains(shown.getWeatherChartOverlay()));
    }

    @Test
    public void logReaderModeFromTheNmeaSettingsShowsTheReplayPanel() {
        // The panel starts hidden, so a later VISIBLE is caused by the preferences.
        assertEquals(android.view.View.GONE, main.findViewById(R.id.logPanel).getVisibility());
        CoreTestSupport.prefs().edit().putBoolean("nmea_log_reader_mode", true).putString("log_file", "race.nmea").commit();
        backFromChildScreen();
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.logPanel).getVisibility());
        assertEquals("race.nmea", ((android.widget.TextView) main.findViewById(R.id.nmea_filename)).getText().toString());
        // The NMEA panel is hidden while the replay panel shows.
        assertEquals(android.view.View.GONE, main.findViewById(R.id.nmeaPanel).getVisibility());
    }

    // Shortens the repeated RuntimeEnvironment.getApplication() calls.
    private static final class RuntimeEnvironmentHolder {
        static android.app.Application app() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }
}
