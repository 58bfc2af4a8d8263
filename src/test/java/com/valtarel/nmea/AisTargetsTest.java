/*
 * Runs the AIS path end to end under Robolectric. NmeaStubServer sends demo targets over TCP, over
 * its internet AIS endpoint, or through a shadowed dAISy USB connection, and NmeaTestSupport runs
 * the service and collects the messages it sends out. The tests then read the targets back from
 * DB_AIS_Target, AISTargetListActivity and AISItemizedOverlay. Each test that starts a server
 * keeps it in the server field, so that tearDown stops it after the service is stopped.
 */
package com.valtarel.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.NetworkCapabilities;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.SeekBarPreference;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import server.NmeaStubServer;

/**
 * AIS: !AIVDM reports from the NMEA source become AIS targets with their names, a target on a
 * collision course raises the CPA alarm, and the target list shows them by distance; a dAISy
 * receiver on USB reaches the service through DaisyManager.
 */
@RunWith(RobolectricTestRunner.class)
public class AisTargetsTest {

    private NmeaStubServer server;
    private final NmeaTestSupport support = new NmeaTestSupport();

    @After
    public void tearDown() {
        // The service is stopped before the stub server, so it does not go on reading from a
        // socket that has closed.
        support.stop();
        // server stays null in the tests that need no stub server.
        if (server != null) server.stop();
    }

    /**
     * Linear search that returns the first ship with the given MMSI, or null when the list has
     * none.
     */
    private static ActiveShip find(ArrayList<ActiveShip> ships, int mmsi) {
        for (ActiveShip s : ships) if (s.getMmsi() == mmsi) return s;
        return null;
    }

    @Test
    public void targetsAlarmAndList() throws Exception {
        server = NmeaStubServer.demo();
        server.setPeriodMs(200);
        // Port 0 lets the server pick a free port, and the returned port is then written into the
        // source preferences.
        int port = server.startTcp(0);
        NmeaTestSupport.sourcePrefs("TCP", port)
                .putInt("ais_max_dist_cpa_alarm", 10)      // 1.0 nm
                .putInt("ais_max_minutes_cpa_alarm", 15)
                .putInt("ais_max_dist_cpa_calculation", 20)
                .putBoolean("ais_alarm_sound", false)
                .commit();
        support.start();

        // The timeout is in milliseconds. The report codes 101 and 118 tell the class A report
        // from the class B report.
        NmeaTestSupport.Received classA = support.await(r -> r.what == 101 && r.data.getInt("mmsi") == 227000001, 20000);
        assertNotNull("no class A report", classA);
        NmeaTestSupport.Received classB = support.await(r -> r.what == 118 && r.data.getInt("mmsi") == 227000002, 10000);
        assertNotNull("no class B report", classB);

        DB_AIS_Target db = new DB_AIS_Target();
        ActiveShip one = null;
        long end = System.currentTimeMillis() + 10000;
        // The name can be stored after the position, so the loop polls for up to 10 s until the
        // stored name matches, not just until the ship exists.
        while (System.currentTimeMillis() < end) {
            NmeaTestSupport.idle();
            one = find(db.getClosestActiveShips(48.30, -4.60, 90, 6, 10, 20, 10, 0), 227000001);
            // trim() allows for padding around the stored ship name.
            if (one != null && "TARGET ONE".equals(one.getShipname().trim())) break;
            Thread.sleep(100);
        }
        assertNotNull(one);
        assertEquals("TARGET ONE", one.getShipname().trim());
        assertEquals(2.0, one.getDistance(), 0.1);
        // meeting head on: CPA near 0 in about 10 minutes
        assertEquals(0.0, one.getCpa(), 0.05);
        // TCPA is in hours: 10 minutes is 10.0 / 60 ≈ 0.167, and the 0.02 tolerance is about 1.2
        // minutes.
        assertEquals(10.0 / 60, one.getTcpa(), 0.02);
        // Target one meets the 1.0 nm and 15 minute limits set above, so it is flagged with status
        // 1.
        assertEquals("CPA alarm raised", 1, db.getAlarmStatus(227000001).getAlarm_status());
        assertEquals("no alarm for the class B target", 0, db.getAlarmStatus(227000002).getAlarm_status());

        // the target list, opened from the map with the own position
        Intent intent = new Intent(SailGribApp.getAppContext(), AISTargetListActivity.class)
                .putExtra("mLatitude", server.lat).putExtra("mLongitude", server.lon)
                .putExtra("mCOG", 90.0).putExtra("mSOG", 6.0);
        ActivityController<AISTargetListActivity> c = Robolectric.buildActivity(AISTargetListActivity.class, intent).setup();
        // names in the left column, the other fields in the table
        TableLayout names = c.get().findViewById(R.id.AISTargetListHeader);
        TableLayout table = c.get().findViewById(R.id.AISTargetListTable);
        // Names come from the header table and the other fields from the data table, so the check
        // for the order of targets works on both tables joined together.
        String text = allText(names) + allText(table);
        assertTrue(text, text.contains("TARGET ONE"));
        assertTrue(text, text.contains("SAILOR B"));
        // "TARGET ONE" appears before "SAILOR B" in the joined text only if the list is sorted by
        // distance.
        assertTrue("closest first", text.indexOf("TARGET ONE") < text.indexOf("SAILOR B"));
        c.pause().stop().destroy();
    }

    /**
     * Walks the view tree depth first and adds each TextView's text followed by '|', so the text
     * keeps the order of the views on screen.
     */
    static String allText(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(allText(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void aisOverInternetSubscribesAndStoresTargets() throws Exception {
        server = NmeaStubServer.demo();
        // Turned off so that the target can only arrive through the internet AIS connection.
        server.aisOnInstrumentFeed = false;
        // a target heard only through the internet service
        server.targets.clear();
        server.targets.add(new NmeaStubServer.Target(227000011, "NET ONE", false, 48.31, -4.58, 180, 5.0));
        server.setPeriodMs(200);
        int port = server.startTcp(0);
        int internetPort = server.startInternetAis(0);
        // a validated internet connection
        ConnectivityManager cm = (ConnectivityManager) SailGribApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a validated internet capability on the active network, the app does not treat
        // the connection as online.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        NmeaTestSupport.sourcePrefs("TCP", port)
                .putBoolean("ais_over_internet_share", false)
                .putBoolean("ais_over_internet_share_own_data", false)
                .putBoolean("ais_alarm_sound", false)
                .commit();
        // the internet AIS server, set in the AIS settings screen
        ActivityController<AISSettingsActivity> settings = Robolectric.buildActivity(AISSettingsActivity.class).setup();
        ((CheckBoxPreference) settings.get().findPreference("ais_over_internet")).setChecked(true);
        ((EditTextPreference) settings.get().findPreference("ais_over_internet_server_ip")).setText("127.0.0.1");
        ((SeekBarPreference) settings.get().findPreference("ais_over_internet_server_port")).setProgress(internetPort);
        // with autodiscovery off the own MMSI can be typed, and an empty one becomes 0
        ((CheckBoxPreference) settings.get().findPreference("autodiscover_own_ship_mmsi")).setChecked(false);
        EditTextPreference mmsi = (EditTextPreference) settings.get().findPreference("own_ship_mmsi");
        assertTrue(mmsi.isEnabled());
        mmsi.setText("");
        assertEquals("0", mmsi.getSummary());
        // Destroying the settings screen before start() means the service reads the internet AIS
        // preferences as set above.
        settings.pause().stop().destroy();
        support.start();

        NmeaTestSupport.Received classA = support.await(r -> r.what == 101 && r.data.getInt("mmsi") == 227000011, 30000);
        assertNotNull("no internet AIS report", classA);
        assertNotNull(server.lastSubscription);
        // The subscription must give the position to one decimal place and an age of 20, and the
        // regex allows any radius.
        assertTrue(server.lastSubscription, server.lastSubscription.matches("LAT 48\\.3 LON -4\\.6 RADIUS \\d+ AGE 20"));
        assertNotNull(find(new DB_AIS_Target().getClosestActiveShips(48.30, -4.60, 90, 6, 10, 20, 10, 0), 227000011));
    }

    /** The attached dAISy receiver: its bulk IN endpoint gives the targets' AIS sentences. */
    @Implements(UsbDeviceConnection.class)
    public static class ShadowDaisyConnection extends ShadowUsbDeviceConnection {
        /**
         * Built once from the demo targets' sentences, each one ending in CRLF.
         */
        static final byte[] AIS = (String.join("\r\n", NmeaStubServer.demo().aisSentences()) + "\r\n").getBytes();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // Only IN transfers are faked, and transfers in the other direction go to the normal
            // shadow.
            if (endpoint.getDirection() != UsbConstants.USB_DIR_IN) return super.bulkTransfer(endpoint, buffer, length, timeout);
            try {
                // The 200 ms pause spaces out the reads the way a real receiver would, so the
                // reader loop does not spin.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // On interrupt a failed transfer is reported, so a reader thread that is being
                // stopped gets an error and not data.
                return -1;
            }
            // The whole sentence block is copied each time, whatever the length asked for.
            System.arraycopy(AIS, 0, buffer, 0, AIS.length);
            return AIS.length;
        }
    }

    @Test
    @Config(shadows = ShadowDaisyConnection.class)
    public void daisyOnUsbReachesTheService() throws Exception {
        // The UDP source preferences give the other settings, and the source is then switched to
        // dAISy.
        NmeaTestSupport.sourcePrefs("UDP", 11122).putString("nmea_source", "dAISy").commit();
        support.start();
        // Address 0x81 has the direction bit set, so getDirection() returns USB_DIR_IN and the
        // shadow above serves the sentences.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface data = new UsbInterface(0, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[] {in});
        UsbConfiguration conf = new UsbConfiguration(1, "receiver", 0, 50);
        conf.setInterfaces(new Parcelable[] {data});
        UsbDevice daisy = new UsbDevice.Builder("/dev/bus/usb/001/002", 5840, 2819, 2, 0, 0, "maker", "dAISy", "1.0",
                new UsbConfiguration[] {conf}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // The second argument grants permission for the device, so the app can open it without a
        // permission dialog.
        shadowOf((UsbManager) SailGribApp.getAppContext().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(daisy, true);

        // the dAISy source in the NMEA settings finds the receiver and starts DaisyManager
        ActivityController<NMEASettingsActivity> c = Robolectric.buildActivity(NMEASettingsActivity.class).setup();
        // Target one's class A report shows that the bytes from the faked bulk transfer were
        // parsed by the service.
        assertNotNull("no AIS report from the dAISy", support.await(r -> r.what == 101 && r.data.getInt("mmsi") == 227000001, 20000));
        c.pause().stop().destroy();
    }

    /**
     * Builds a map in a throwaway activity at the given zoom and attaches an overlay with a plain
     * red marker.
     */
    private static AISItemizedOverlay overlayOnAMap(int zoom) {
        android.app.Activity map = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        org.osmdroid.views.MapView mapView = new org.osmdroid.views.MapView(map);
        mapView.getController().setZoom(zoom);
        return new AISItemizedOverlay(map, mapView, null, new android.graphics.drawable.ColorDrawable(android.graphics.Color.RED));
    }

    @Test
    @Config(shadows = com.valtarel.chart.ShadowZoomButtonsController.class)
    public void listeningAgainKeepsOneBinding() {
        NmeaTestSupport.serviceListedRunning();
        AISItemizedOverlay overlay = overlayOnAMap(12);
        overlay.startListeningToNmea();
        // the NMEA service switched off and on again on the map
        overlay.startListeningToNmea();
        assertEquals(1, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    /** The map closed after the cleanup of old positions ran once: the cleanup runs no more. */
    @Test
    @Config(shadows = com.valtarel.chart.ShadowZoomButtonsController.class)
    public void oldPositionsAreNoLongerClearedOnceTheMapIsClosed() {
        AISItemizedOverlay overlay = overlayOnAMap(12);
        DB_AIS_Target db = AISItemizedOverlay.getDatabase(overlay);
        // the first cleanup, 10 minutes on
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MINUTES);
        overlay.onDetach(AISItemizedOverlay.getMapView(overlay));
        // The report is two hours old, so a cleanup that was still running would find it.
        db.insertPositionReport(new PositionReport(0, 1, 227000031, "", 5.0, true, -4.6, 48.3, 90.0, 90, 0, "",
                System.currentTimeMillis() - 2 * 3600 * 1000L));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MINUTES);
        // The report is still counted after 20 more minutes, so no cleanup ran after onDetach.
        assertEquals(1, db.getOldPositionReports(60));
    }

    @Test
    @Config(shadows = com.valtarel.chart.ShadowZoomButtonsController.class)
    public void navAidDrawnWithNoShipAround() {
        AISItemizedOverlay overlay = overlayOnAMap(12);
        overlay.setEnabled(true);
        AISItemizedOverlay.getNavAids(overlay).add(new NavAid(992271001, "Light", "BUOY", true, -4.6, 48.3, false, false,
                System.currentTimeMillis(), null));
        // A one-element array serves as a counter that the anonymous Canvas can change.
        int[] icons = {0};
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(android.graphics.Bitmap b, android.graphics.Matrix m, android.graphics.Paint p) {
                icons[0]++;
            }
        };
        overlay.draw(canvas, AISItemizedOverlay.getMapView(overlay), false);
        assertEquals(1, icons[0]);
    }

    @Test
    public void overlayShowsTargetsAndCpaAlarmDialog() throws Exception {
        server = NmeaStubServer.demo();
        NmeaStubServer.Target t = server.targets.get(0);
        // Only the MMSI is changed, so this target is kept apart from target one stored by other
        // tests.
        server.targets.set(0, new NmeaStubServer.Target(227000021, t.name, false, t.lat, t.lon, t.cog, t.sog));
        server.setPeriodMs(200);
        int port = server.startTcp(0);
        NmeaTestSupport.sourcePrefs("TCP", port)
                .putInt("ais_max_dist_cpa_alarm", 10)
                .putInt("ais_max_minutes_cpa_alarm", 15)
                .putBoolean("nav_display_ais", true)
                .putBoolean("ais_alarm", true)
                .commit();
        support.start();

        android.app.Activity map = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        org.osmdroid.views.MapView mapView = new org.osmdroid.views.MapView(map);
        AISItemizedOverlay overlay = new AISItemizedOverlay(map, mapView, null,
                new android.graphics.drawable.ColorDrawable(android.graphics.Color.RED));
        overlay.startListeningToNmea();

        long end = System.currentTimeMillis() + 20000;
        String titles = "";
        while (System.currentTimeMillis() < end) {
            NmeaTestSupport.idle();
            StringBuilder b = new StringBuilder();
            // The items are copied first, because the service can change the overlay's list while
            // it is being read.
            for (org.osmdroid.views.overlay.OverlayItem i : new ArrayList<>(AISItemizedOverlay.getOverlayItems(overlay))) {
                b.append(i.getSnippet()).append('|');
            }
            titles = b.toString();
            if (titles.contains("TARGET ONE") && titles.contains("SAILOR B")) break;
            Thread.sleep(100);
        }
        assertTrue(titles, titles.contains("TARGET ONE"));
        assertTrue(titles, titles.contains("SAILOR B"));

        // the target on a collision course raises the CPA alarm dialog
        android.app.AlertDialog dialog = null;
        end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, giving the service time to raise the alarm and the main looper
        // time to show the dialog.
        while (dialog == null && System.currentTimeMillis() < end) {
            NmeaTestSupport.idle();
            dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(100);
        }
        assertNotNull("no CPA alarm dialog", dialog);
        assertTrue(String.valueOf(shadowOf(dialog).getTitle()), String.valueOf(shadowOf(dialog).getTitle()).contains("TARGET ONE"));
        // The negative button is the one that is expected to mark the alarm as acknowledged.
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        NmeaTestSupport.idle();
        // (an earlier test of this run may have left its TARGET ONE, mmsi 227000001, in the store)
        DB_AIS_Target db = new DB_AIS_Target();
        assertTrue("alarm not acknowledged", db.getAlarmStatus(227000021).getAlarm_acknowledged() > 0
                || db.getAlarmStatus(227000001).getAlarm_acknowledged() > 0);
        // Unbinding here leaves no service connection open for later tests.
        overlay.unbindExternalDataService();
    }
}
