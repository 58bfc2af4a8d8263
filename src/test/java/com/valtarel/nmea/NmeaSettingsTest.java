/*
 * Drives the settings screens through Robolectric and checks their effect on shared preferences,
 * on whether other preferences are enabled and, in one test, on the running service. The first two
 * tests work on preferences alone. The GPS-source test also starts NmeaStubServer and
 * NmeaTestSupport, to see which positions and messages the service produces and which sentences
 * reach the server. The ultrasonic tests share oneUltrasonicSensorFound, which binds a
 * BluetoothLeService to the screen and feeds one scanned device to the shadow Bluetooth adapter's
 * scan callbacks.
 */
package com.valtarel.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import server.NmeaStubServer;

/**
 * The NMEA settings screen applies a source preset (address, port and protocol of the
 * device) and refuses an invalid server address; NMEA, the GPS source and the NKE and Tacktick
 * outputs are switched on in their screens, and the one ultrasonic sensor found connects.
 */
@RunWith(RobolectricTestRunner.class)
public class NmeaSettingsTest {

    @Test
    @SuppressWarnings("deprecation")
    public void presetAndAddressValidation() {
        SharedPreferences prefs = NmeaTestSupport.prefs();
        // Starts from a TCP_IP source with protocol UDP, so the preset's switch to TCP is visible.
        prefs.edit().putString("nmea_source", "TCP_IP").putString("protocol", "UDP").commit();
        ActivityController<NMEASettingsActivity> c = Robolectric.buildActivity(NMEASettingsActivity.class).setup();
        NMEASettingsActivity a = c.get();

        // choosing the MiniPlex multiplexer fills in its address, port and protocol
        ((ListPreference) a.findPreference("nmea_source")).setValue("MiniPlex");
        NmeaTestSupport.idle();
        // The expected address and port come from the app's string resources, and the port is
        // stored as a string.
        assertEquals(a.getString(com.valtarel.paid.R.string.miniplex_server_ip_address), prefs.getString("server_ip_address", ""));
        assertEquals(a.getString(com.valtarel.paid.R.string.miniplex_server_port), prefs.getString("port", ""));
        assertEquals("TCP", prefs.getString("protocol", ""));
        // The preset also locks the protocol choice.
        assertFalse(a.findPreference("protocol").isEnabled());

        // coming back to the screen shows the same preset
        c.pause().resume();
        // After pause and resume the protocol list still shows TCP.
        assertEquals("TCP", ((ListPreference) a.findPreference("protocol")).getValue());

        // an address that is not an IPv4 address is replaced by the default
        ((ListPreference) a.findPreference("nmea_source")).setValue("TCP_IP");
        NmeaTestSupport.idle();
        ((EditTextPreference) a.findPreference("server_ip_address")).setText("300.1.2.3");
        NmeaTestSupport.idle();
        assertEquals(a.getString(com.valtarel.paid.R.string.server_ip_address_default), prefs.getString("server_ip_address", ""));
        c.pause().stop().destroy();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void nkeOutputSlotShowsItsValue() {
        ActivityController<NKESettingsActivity> c = Robolectric.buildActivity(NKESettingsActivity.class).setup();
        ListPreference slot3 = (ListPreference) c.get().findPreference("nke_dynamic_3");
        // Value "10" must be shown with the summary at index 10 of the summaries array, so the
        // value doubles as the index.
        slot3.setValue("10");
        NmeaTestSupport.idle();
        String[] summaries = c.get().getResources().getStringArray(com.valtarel.paid.R.array.nke_dynamic_values_summary);
        assertEquals(summaries[10], String.valueOf(slot3.getSummary()));
        c.pause().stop().destroy();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void nmeaGpsSourceAndOutputsSwitchedOnInTheirScreens() throws Exception {
        NmeaStubServer server = NmeaStubServer.demo();
        server.setPeriodMs(200);
        NmeaTestSupport support = new NmeaTestSupport();
        try {
            // The server's port is typed into the port preference below, so the service connects
            // to it when started.
            int port = server.startTcp(0);
            ActivityController<NMEASettingsActivity> c = Robolectric.buildActivity(NMEASettingsActivity.class).setup();
            NMEASettingsActivity a = c.get();
            // a fresh install: NMEA is off and its settings greyed until it is switched on
            assertFalse(a.findPreference("nmea_source").isEnabled());
            ((CheckBoxPreference) a.findPreference("nmea_enabled")).setChecked(true);
            NmeaTestSupport.idle();
            // Checking nmea_enabled enables the source choice.
            assertTrue(a.findPreference("nmea_source").isEnabled());
            ((EditTextPreference) a.findPreference("port")).setText(String.valueOf(port));
            ((ListPreference) a.findPreference("gps_source")).setValue("1");
            // The settings screen is closed before the two output screens are built, and those are
            // left open.
            c.pause().stop().destroy();
            ((CheckBoxPreference) Robolectric.buildActivity(NKESettingsActivity.class).setup().get()
                    .findPreference("nke_multigraphic_dynamic_data")).setChecked(true);
            ((CheckBoxPreference) Robolectric.buildActivity(TacktickSettingsActivity.class).setup().get()
                    .findPreference("tacktick_dynamic_data")).setChecked(true);
            NmeaTestSupport.prefs().edit().putBoolean("in_navigation", true).commit();

            support.start();
            // the GPS source NMEA takes the boat's position from the RMC; the internal GPS ignores it
            assertNotNull("no NMEA position", support.await(r -> r.what == ExternalDataService.MSG_GRAPH && r.data.getFloat("LAT") > 48, 15000));
            // gps_source "0" is written directly to the preferences. The old messages are cleared
            // so the checks below see only what arrives afterwards.
            NmeaTestSupport.prefs().edit().putString("gps_source", "0").commit();
            NmeaTestSupport.idle();
            support.messages.clear();
            // Waits until more than eight messages with code 101 arrive after the switch. This
            // gives the service time to send a graph message if it still took the NMEA position.
            assertNotNull("AIS reports stopped", support.await(r -> support.messages.stream().filter(m -> m.what == 101).count() > 8, 15000));
            assertFalse("NMEA position taken", support.messages.stream().anyMatch(m -> m.what == ExternalDataService.MSG_GRAPH));
            // Both output prefixes must appear in what the server has received, so both outputs
            // switched on in their screens send over the same TCP connection.
            assertNotNull(support.await(r -> server.received.indexOf("$PNKEA") >= 0 && server.received.indexOf("$PTAK,FFD") >= 0, 15000));
        } finally {
            support.stop();
            server.stop();
        }
    }

    @Test
    public void backFromTheUltrasonicScreenWithoutASensorStaysInTheSettings() {
        // With source Ultrasonic and no sensor saved, opening the settings screen starts the
        // ultrasonic screen.
        NmeaTestSupport.prefs().edit().putString("nmea_source", "Ultrasonic").commit();
        ActivityController<NMEASettingsActivity> c = Robolectric.buildActivity(NMEASettingsActivity.class).setup();
        // no sensor chosen yet: its screen opens
        assertEquals(UltrasonicSettingsActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // the user goes back without choosing one and can change the source
        c.pause().stop().restart().start().resume();
        // The earlier intent was consumed, so null here means the restart and resume did not start
        // the ultrasonic screen again.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.pause().stop().destroy();
    }

    /** The ultrasonic settings screen after a scan that found the one sensor (its service bound). */
    private static ActivityController<UltrasonicSettingsActivity> oneUltrasonicSensorFound() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The binder from onBind(null) is registered for the BluetoothLeService component, so the
        // screen's bindService receives it.
        android.os.IBinder binder = Robolectric.buildService(BluetoothLeService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, BluetoothLeService.class), binder);
        ActivityController<UltrasonicSettingsActivity> c = Robolectric.buildActivity(UltrasonicSettingsActivity.class).setup();
        UltrasonicSettingsActivity a = c.get();
        a.findViewById(com.valtarel.paid.R.id.ultrasonic_scan_button).performClick();
        BluetoothDevice sensor = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
        shadowOf(sensor).setName("ULTRASONIC");
        // The device is reported to every LE scan callback registered with the shadow adapter,
        // with RSSI -60 and an empty scan record.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(UltrasonicSettingsActivity.getBluetoothAdapter(a)).getLeScanCallbacks()) {
            cb.onLeScan(sensor, -60, new byte[0]);
        }
        // Advances the main looper 11 s, so tasks the scan posted with a delay up to that time
        // run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        return c;
    }

    @Test
    public void theOneUltrasonicSensorFoundConnects() {
        ActivityController<UltrasonicSettingsActivity> c = oneUltrasonicSensorFound();
        UltrasonicSettingsActivity a = c.get();
        a.findViewById(com.valtarel.paid.R.id.ultrasonic_connect_button).performClick();
        // The reconnecting view must name the sensor's address.
        assertTrue(UltrasonicSettingsActivity.getReconnectingView(a).getText().toString().contains("00:11:22:33:AA:BB"));
        c.pause().stop().destroy();
    }

    @Test
    public void ultrasonicConnectButtonComesBackWhenTheSensorDisconnects() {
        ActivityController<UltrasonicSettingsActivity> c = oneUltrasonicSensorFound();
        UltrasonicSettingsActivity a = c.get();
        a.findViewById(com.valtarel.paid.R.id.ultrasonic_connect_button).performClick();
        android.bluetooth.BluetoothGatt gatt = BluetoothLeService.getBluetoothGatt(UltrasonicSettingsActivity.getBluetoothLeService(a));
        // After notifyConnection reports the sensor connected, the connect button must be
        // disabled.
        shadowOf(gatt).notifyConnection("00:11:22:33:AA:BB");
        NmeaTestSupport.idle();
        assertFalse(UltrasonicSettingsActivity.getConnectButton(a).isEnabled());
        // the sensor goes out of range: the user can connect again
        shadowOf(gatt).notifyDisconnection("00:11:22:33:AA:BB");
        NmeaTestSupport.idle();
        assertTrue(UltrasonicSettingsActivity.getConnectButton(a).isEnabled());
        c.pause().stop().destroy();
    }

    @Test
    public void ultrasonicConnectAfterARescanFindsNoSensorDoesNothing() {
        ActivityController<UltrasonicSettingsActivity> c = oneUltrasonicSensorFound();
        UltrasonicSettingsActivity a = c.get();
        // the sensor is switched off and a new scan finds nothing
        a.findViewById(com.valtarel.paid.R.id.ultrasonic_scan_button).performClick();
        // This scan gets no callback, so it finds nothing. After 11 s the connect click must leave
        // the reconnecting view hidden.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        a.findViewById(com.valtarel.paid.R.id.ultrasonic_connect_button).performClick();
        assertEquals(android.view.View.GONE, UltrasonicSettingsActivity.getReconnectingView(a).getVisibility());
        c.pause().stop().destroy();
    }
}
