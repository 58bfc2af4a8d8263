/*
 * Drives MainActivity with NMEA data from NmeaStubServer. ShadowServiceStart extends the
 * startService step, so that clicking the drawer's NMEA switch builds ExternalDataService through
 * Robolectric, lists it as running and makes it bindable. The built controller is kept in the
 * static field service, which tearDown destroys and clears. Each test writes the source
 * preferences, opens the map, switches NMEA on, then polls with await while idling the main looper
 * until the expected views and overlays fill. The TCP test also checks the toolbar's speed and
 * course and an SOG alarm dialog; the UDP test checks the position, and the AIS test the overlay
 * and the target list.
 */
package com.valtarel.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valtarel.paid.CoreTestSupport;
import com.valtarel.paid.MainActivity;
import com.valtarel.paid.MyLocationOverlay;
import com.valtarel.paid.R;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

import server.NmeaStubServer;

/**
 * NMEA input and AIS from the map screen: the drawer's NMEA switch starts ExternalDataService on the
 * stand-in NMEA server, and the sentences reach the boat on the map, the NavPanel, the NMEAPanel,
 * the AIS overlay and the AIS target list opened from the drawer; a raised alarm shows its dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {com.valtarel.paid.ShadowLocationManagerTarget29.class, com.valtarel.paid.ShadowToastTarget29.class, com.valtarel.chart.ShadowZoomButtonsController.class,
        InstrumentsFromMapTest.ShadowServiceStart.class})
public class InstrumentsFromMapTest {

    // Static because the static shadow class writes it. It must be reset to null after each test,
    // or the next test's switch would not build a new service.
    static ServiceController<ExternalDataService> service;
    private NmeaStubServer server;
    private MainActivity main;

    /** The system's part of startService: the service is created, listed as running and bindable. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class ShadowServiceStart extends ShadowContextImpl {
        /**
         * Lets the normal startService run first. It then builds the service only for an intent
         * aimed at ExternalDataService, and only while service is null; any later start just gets
         * the plain result.
         */
        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            ComponentName name = super.startService(intent);
            if (service == null && ExternalDataService.class.getName().equals(intent.getComponent().getClassName())) {
                // startCommand(0, 1) delivers the intent with no flags and start id 1.
                service = Robolectric.buildService(ExternalDataService.class, intent).create().startCommand(0, 1);
                Application app = RuntimeEnvironment.getApplication();
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = intent.getComponent();
                // A single running-service entry is registered, so code that asks the
                // ActivityManager for running services finds ExternalDataService.
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
                // Later bindService calls for this component receive the binder returned by the
                // built service's onBind.
                shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.get().onBind(intent));
            }
            return name;
        }
    }

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.grantPermissionsAndGoOffline();
        CoreTestSupport.markNotFirstRun();
        NmeaTestSupport.writePolar();
        server = NmeaStubServer.demo();
        // The server is built here, but each test starts it on its own transport; 200 ms is its
        // sending period.
        server.setPeriodMs(200);
    }

    @After
    public void tearDown() {
        // Destroys the service the switch created, if any, and clears the static field so the next
        // test starts fresh.
        if (service != null) service.destroy();
        service = null;
        server.stop();
    }

    /** Opens the map with the NMEA settings given and turns the drawer's NMEA switch on. */
    private void startMapAndSwitchNmeaOn(String protocol, int port) {
        // The protocol, port and panel slots are written before the map opens, so MainActivity
        // reads them at start.
        NmeaTestSupport.sourcePrefs(protocol, port).putBoolean("in_navigation", false)
                // NMEA panel slots: SOG, DEPTH, TWS, AWS
                .putInt("nmea_dynamic_data1", 0).putInt("nmea_dynamic_data2", 5)
                .putInt("nmea_dynamic_data3", 6).putInt("nmea_dynamic_data4", 9).commit();
        main = CoreTestSupport.startMain().get();
        NavigationView nav = main.findViewById(R.id.navigation_view);
        CompoundButton nmeaSwitch = (CompoundButton) nav.getMenu().findItem(R.id.menu_nmea_service).getActionView();
        // The click must reach the shadowed startService; the assert below fails if the switch did
        // not start the service.
        nmeaSwitch.performClick();
        CoreTestSupport.idle();
        assertNotNull("the switch starts ExternalDataService", service);
    }

    // Polls every 50 ms for up to 20 s and returns silently on timeout, so the asserts that follow
    // report what is missing.
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            NmeaTestSupport.idle();
            Thread.sleep(50);
        }
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void nmeaSwitchOverTcpShowsTheBoatOnTheMapAndPanels() throws Exception {
        startMapAndSwitchNmeaOn("TCP", server.startTcp(0));
        // the navigation panel, from its button
        main.findViewById(R.id.panel_button).performClick();
        // A 480 × 800 ARGB bitmap serves as the off-screen target for drawing the map and the boat
        // overlay.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        await(() -> {
            main.mapView.draw(canvas);
            // Waits until SOG shows 6.0 and the three other NMEA panel slots show any text,
            // drawing the map on each poll.
            return text(R.id.labelSog).contains("6.0") && !text(R.id.text_view_dynamic_3).isEmpty()
                    && !text(R.id.text_view_dynamic_5).isEmpty() && !text(R.id.text_view_dynamic_7).isEmpty();
        });
        android.location.Location boat = MyLocationOverlay.getLastLocation(main.myLocationOverlay);
        assertNotNull("no position on the map", boat);
        // Expected position is 48.30 N, 4.60 W within 0.01 degree, with course 90 within 2
        // degrees.
        assertEquals(48.30, boat.getLatitude(), 0.01);
        assertEquals(-4.60, boat.getLongitude(), 0.01);
        assertEquals(90.0, boat.getBearing(), 2.0);
        assertTrue(text(R.id.labelSog), text(R.id.labelSog).contains("6.0"));
        assertTrue(text(R.id.labelLat), text(R.id.labelLat).startsWith("48"));
        // The odd-numbered text views 1, 3, 5 and 7 follow the four slots set in
        // startMapAndSwitchNmeaOn. The first two must read exactly 6.0 and 12.5; the last two are
        // parsed as numbers and must be 15 and 9 within 1.
        assertEquals("6.0", text(R.id.text_view_dynamic_1));
        assertEquals("12.5", text(R.id.text_view_dynamic_3));
        assertEquals(15.0, Double.parseDouble(text(R.id.text_view_dynamic_5)), 1.0);
        assertEquals(9.0, Double.parseDouble(text(R.id.text_view_dynamic_7)), 1.0);
        // with no panel shown (the button goes on to the NMEA panel, then none), the boat's draw writes speed and course in the toolbar
        main.findViewById(R.id.panel_button).performClick();
        main.findViewById(R.id.panel_button).performClick();
        main.myLocationOverlay.draw(canvas, main.mapView, false);
        android.view.MenuItem info = ((android.support.v7.widget.Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.info);
        assertTrue("info item shown", info.isVisible());
        // The title must read exactly the speed, "kt", a slash and the course with a degree sign,
        // here for 6.0 kn and 90 degrees.
        assertEquals("6.0kt / 90°", String.valueOf(info.getTitle()));
        // an alarm set on SOG over 5 kn (its tone a short sound): the map's dialog says SOG is over its limit
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        // The limit is stored as the string "5" and is written while the map is already running;
        // the await below gives up to 20 s for the dialog to appear.
        NmeaTestSupport.prefs().edit().putString("alarm_parameter_1", "SOG").putInt("alarm_comparator_1", 0)
                .putString("alarm_limit_1", "5").putBoolean("alarm_active_1", true).commit();
        // The expected wording comes from the app's own string resource, so the check follows
        // whatever text that resource holds.
        String over = main.getString(R.string.principal_activity_alarm_clock_dialog_text_above);
        await(() -> alarmMessage().contains(over));
        assertTrue(alarmMessage(), alarmMessage().contains("SOG") && alarmMessage().contains(over));
    }

    // Joins the messages of every shown AlertDialog with '|', so the text is found in any of them.
    // With no dialog shown it returns an empty string.
    private static String alarmMessage() {
        StringBuilder b = new StringBuilder();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog) b.append(shadowOf((android.app.AlertDialog) d).getMessage()).append('|');
        }
        return b.toString();
    }

    @Test
    public void nmeaSwitchOverUdpShowsTheBoat() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system. The socket is closed before the app
        // uses the port, so the app's listener can bind it.
        try (java.net.DatagramSocket probe = new java.net.DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        startMapAndSwitchNmeaOn("UDP", port);
        // The server starts sending only after the switch is on, because UDP datagrams sent to a
        // port nobody has bound are dropped.
        server.startUdp("127.0.0.1", port);
        await(() -> MyLocationOverlay.getLastLocation(main.myLocationOverlay) != null && !text(R.id.text_view_dynamic_1).isEmpty());
        assertNotNull("no position on the map", MyLocationOverlay.getLastLocation(main.myLocationOverlay));
        assertEquals(48.30, MyLocationOverlay.getLastLocation(main.myLocationOverlay).getLatitude(), 0.01);
        assertEquals("6.0", text(R.id.text_view_dynamic_1));
    }

    @Test
    public void aisTargetsReachTheOverlayAndTheListFromTheDrawer() throws Exception {
        // AIS display is turned on before the map opens.
        NmeaTestSupport.prefs().edit().putBoolean("nav_display_ais", true).commit();
        // boats lying still, so the distance does not depend on how long the run takes
        server.sog = 0;
        for (NmeaStubServer.Target t : server.targets) t.sog = 0;
        startMapAndSwitchNmeaOn("TCP", server.startTcp(0));
        AISItemizedOverlay ais = MainActivity.getInfoMarker(main);
        // the user opens the list once the targets and the boat show on the map
        await(() -> ais.size() >= 2 && MyLocationOverlay.getLastLocation(main.myLocationOverlay) != null);
        assertTrue("targets on the AIS overlay: " + ais.size(), ais.size() >= 2);

        NavigationView nav = main.findViewById(R.id.navigation_view);
        // Selecting the drawer item starts the list activity through an intent, which the shadow
        // records instead of launching. That intent is passed to buildActivity, so the list gets
        // the same extras.
        nav.getMenu().performIdentifierAction(R.id.nav_ais, 0);
        Intent list = shadowOf(main).getNextStartedActivity();
        ActivityController<AISTargetListActivity> c = Robolectric.buildActivity(AISTargetListActivity.class, list).setup();
        TableLayout names = c.get().findViewById(R.id.AISTargetListHeader);
        TableLayout table = c.get().findViewById(R.id.AISTargetListTable);
        // Header and table text are joined, so the order check compares positions across both.
        String text = AisTargetsTest.allText(names) + AisTargetsTest.allText(table);
        assertTrue(text, text.contains("TARGET ONE"));
        assertTrue(text, text.contains("SAILOR B"));
        // TARGET ONE's first occurrence must come before SAILOR B's.
        assertTrue("closest first", text.indexOf("TARGET ONE") < text.indexOf("SAILOR B"));
        // distance from the boat: TARGET ONE is 2.0 nm ahead
        assertTrue(text, text.contains("2.0"));
        c.pause().stop().destroy();
    }
}
