/*
 * Drives the app's start path under Robolectric with the LocationManager, Toast and zoom-controls
 * shadows named in @Config: splash to help to map on a first run, straight to the map on later
 * runs, and no further than the splash when storage permission is refused. Robolectric only
 * records the activities an activity starts, so each test reads those intents from the shadow,
 * builds the next activity from them and hands results back with receiveResult. Further tests
 * check that files in the download folder are moved into the sailgrib folders and that the map
 * screen fetches the GRIB lists from a local stub server once online. assertStaticOverlaySlots is
 * package-visible and checks the overlay order on a built map.
 */
package com.valtarel.paid;

import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.widget.Button;

import com.valtarel.current_atlas.CurrentsOverlay;
import com.valtarel.slow_zone.SlowZoneOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start path as a user takes it (splash, its start button, the help screen on first run,
 * then the map screen with its fixed overlays).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocationManagerTarget29.class, ShadowToastTarget29.class, com.valtarel.chart.ShadowZoomButtonsController.class})
public class StartTest {

    // Runs before each test, so every test starts with permissions granted and no network; the
    // server test below turns the network back on itself.
    @Before
    public void setUp() {
        CoreTestSupport.grantPermissionsAndGoOffline();
    }

    @Test
    public void firstRunGoesFromSplashThroughHelpToTheMap() {
        // setup() takes the splash through create, start and resume, so its button is laid out and
        // the paid flag is already written.
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = splashController.get();
        // the splash records the paid build
        assertEquals("1", CoreTestSupport.prefs().getString("sailgrib_free_paid", ""));

        FloatingActionButton start = splash.findViewById(R.id.new_layout_splash_Floating_Action);
        start.performClick();
        // nothing happens before the 1 s delay
        assertNull(shadowOf(splash).peekNextStartedActivityForResult());
        // Moving the clock by exactly the delay lets the posted start run; the null check above
        // proves it had not run earlier.
        CoreTestSupport.advance(1000);

        // This pops the recorded intent, so a second call would not return it again.
        ShadowActivity.IntentForResult help = shadowOf(splash).getNextStartedActivityForResult();
        assertNotNull("first run opens the help screen", help);
        assertEquals(ShowHelpTopLevelActivity.class.getName(), help.intent.getComponent().getClassName());
        assertEquals(99, help.requestCode);

        // the help screen is closed with its close button
        ActivityController<ShowHelpTopLevelActivity> helpController =
                Robolectric.buildActivity(ShowHelpTopLevelActivity.class, help.intent).setup();
        Button close = helpController.get().findViewById(R.id.buttonClose);
        close.performClick();
        assertTrue(helpController.get().isFinishing());
        assertFalse("help marks the first run done", CoreTestSupport.prefs().getBoolean("splash_first_run", true));
        // The result goes back with the same intent, and so the same request code 99, which the
        // splash answers by starting the map.
        shadowOf(splash).receiveResult(help.intent, android.app.Activity.RESULT_OK, null);

        Intent mainIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // Runs the tasks the map posted during setup before its overlays and services are checked.
        CoreTestSupport.idle();
        assertNotNull(main.mapView);
        assertTrue(main.findViewById(R.id.mapView) instanceof MapView);
        assertStaticOverlaySlots(main.mapView.getOverlays());
        boolean trackLogger = false;
        // Each started service is OR-ed in, so the order and any other services do not matter; the
        // null check skips intents with no component.
        for (Intent started : shadowOf(main).getAllStartedServices()) {
            trackLogger |= started.getComponent() != null
                    && started.getComponent().getClassName().equals(com.valtarel.loggers.GPSLoggerService.class.getName());
        }
        assertTrue("the track logger runs with the map", trackLogger);
    }

    @Test
    public void filesInTheDownloadFolderAreImportedWhenTheMapStarts() throws Exception {
        java.io.File root = android.os.Environment.getExternalStorageDirectory();
        java.io.File download = new java.io.File(root, "download");
        download.mkdirs();
        // The files are empty, so only the name decides the folder: .pol goes to polar, a plain
        // .kml to route, and a wr_ .kml to routing.
        for (String name : new String[]{"boat.pol", "bay.kml", "wr_route_1.kml"}) {
            new java.io.File(download, name).createNewFile();
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(new java.io.File(root, "sailgrib/polar/boat.pol").exists());
        assertTrue(new java.io.File(root, "sailgrib/route/bay.kml").exists());
        assertTrue(new java.io.File(root, "sailgrib/routing/wr_route_1.kml").exists());
        // The source is gone, so the file was moved rather than copied.
        assertFalse(new java.io.File(download, "bay.kml").exists());
    }

    @Test
    public void laterRunsGoStraightToTheMapAndCloseTheSplash() {
        // With the first run marked done, the splash skips the help screen.
        CoreTestSupport.markNotFirstRun();
        // a beta token computed from the device id alone sets nothing
        Settings.Secure.putString(CoreTestSupport.context().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The stored token is the hash of the device id alone; reading beta_tester with a default
        // of true means the splash must have written false.
        CoreTestSupport.prefs().edit().putString("beta_authentication", SplashActivity.MD5_Hash("9774d56d682e549c")).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(CoreTestSupport.prefs().getBoolean("beta_tester", true));
        splash.findViewById(R.id.new_layout_splash_Floating_Action).performClick();
        CoreTestSupport.advance(1000);

        Intent mainIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        // The map intent was already popped above, so null here means nothing else was started,
        // help included.
        assertNull("no help screen", shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionKeepsTheUserOnTheSplash() {
        // Takes back only the storage permission that setUp granted.
        shadowOf(RuntimeEnvironmentHolder.app()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.new_layout_splash_Floating_Action).performClick();
        CoreTestSupport.advance(1000);
        // only the system's permission request is started, never the help or the map
        Intent started;
        // Drains every recorded start; the system's permission request has no component, while the
        // help or map screen would.
        while ((started = shadowOf(splash).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }
        assertFalse(splash.isFinishing());
    }

    /** The fixed overlays sit in the slots SailGribApp names, and nothing dynamic below them. */
    static void assertStaticOverlaySlots(List<Overlay> overlays) {
        // The list must be longer than the last static index so every get below stays in range,
        // e.g. a last index of 7 needs at least 8 overlays.
        assertTrue(overlays.size() > SailGribApp.getStaticOverlaysLastIndex());
        assertTrue(overlays.get(SailGribApp.getStaticOverlayPath()) instanceof MyPathOverlay);
        assertTrue(overlays.get(SailGribApp.getStaticOverlayShoreline()) instanceof ShorelineOverlay);
        assertTrue(overlays.get(SailGribApp.getStaticOverlayNogozones()) instanceof NoGoZoneOverlay);
        assertTrue(overlays.get(SailGribApp.getStaticOverlaySlowzones()) instanceof SlowZoneOverlay);
        assertTrue(overlays.get(SailGribApp.getStaticOverlayCurrentatlas()) instanceof CurrentsOverlay);
        assertTrue(overlays.get(SailGribApp.getStaticOverlayMapcentertarget()) instanceof MapCenterTargetOverlay);
        assertTrue(overlays.get(SailGribApp.getStaticOverlayMapcentervalues()) instanceof MapCenterCurrentValueOverlay);
        assertTrue(overlays.get(SailGribApp.getStaticOverlayTides()) instanceof ItemizedIconOverlay);
    }

    // Gives shadowOf the Application, whose shadow holds the permission lists.
    private static final class RuntimeEnvironmentHolder {
        static android.app.Application app() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }

    @Test
    public void mapScreenOnlineRefreshesTheGribListsFromTheWeatherServer() throws Exception {
        // Port 0 lets the system pick a free port, which getBaseUrl reports back.
        com.valtarel.stubserver.GribServer server = new com.valtarel.stubserver.GribServer(0).start();
        try {
            CoreTestSupport.prefs().edit().putString("weather_server_url", server.getBaseUrl()).commit();
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) CoreTestSupport.context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            // A connected Wi-Fi network makes the app see itself online, undoing the offline state
            // from setUp.
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                    android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
            CoreTestSupport.markNotFirstRun();
            CoreTestSupport.startMain();
            java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "sailgrib");
            // Each file must hold more than 10 bytes, so a file that is only created, or still
            // empty, does not end the wait.
            GribRequestTest.waitFor(() -> new java.io.File(dir, "sailgrib_grib_server_models.json").length() > 10
                    && new java.io.File(dir, "other_grib_files.json").length() > 10
                    && new java.io.File(dir, "arpege_europe_regions.txt").length() > 10
                    && new java.io.File(dir, "gribparamtable.txt").length() > 10);
        } finally {
            // Stopped in finally so a failed wait still frees the server's port.
            server.stop();
        }
    }
}
