/*
 * Drives the Anemomind login screen and sync code under Robolectric against a local HTTP server
 * from MiscStubServer, which each test reaches through the anemomind_server_url preference set in
 * setUp. setUp also puts the application context into NetworkConnectivity by reflection and gives
 * the shadow ConnectivityManager an internet-capable, validated network. Each test seeds
 * SharedPreferences or files under AnemomindUtil's to-send folder, then starts the activity, the
 * service or syncDataWithAnemomind. It then polls with idleUntil, which advances the main looper
 * and sleeps, so both posted work and background threads get time to finish. tearDown stops the
 * server after every test.
 */
package com.valtarel.anemomind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import com.sun.net.httpserver.HttpServer;
import com.valtarel.nmea.ExternalDataService;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.NetworkConnectivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.MiscStubServer;
import server.NmeaStubServer;

/**
 * Anemomind, against its stand-in (MiscStubServer): the saved account logs in by itself, the
 * boats of the account fill the spinner with the saved boat chosen, and with the datalog switch on
 * the datalog written from NMEA input is sent at the chosen sync frequency and moved to sent/.
 */
@RunWith(RobolectricTestRunner.class)
public class AnemomindTest {

    /**
     * Started on port 0 so a free port is picked; the real port is read back from getAddress when
     * the server URL is built.
     */
    private HttpServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = MiscStubServer.startHttp(0);
        Context context = SailGribApp.getAppContext();
        // NetworkConnectivity keeps its context in a private static field, so reflection is the
        // only way shown to give it one before the code under test checks connectivity.
        Field f = NetworkConnectivity.class.getDeclaredField("appContext");
        f.setAccessible(true);
        f.set(null, context);
        // a validated internet connection
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both INTERNET and VALIDATED are added, and the capabilities are attached to the active
        // network, so a check of the active network's capabilities sees a working connection.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit rather than apply, so the URL is written before any test code reads it.
        prefs.edit().putString("anemomind_server_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for exchanges still running.
        server.stop(0);
    }

    /**
     * Makes at most 400 rounds, each idling the main looper for 25 ms of virtual time and sleeping
     * 25 ms of real time, so it gives up after about 10 s. It returns without failing even if done
     * never becomes true, leaving the check to the caller's asserts.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    @Test
    public void savedAccountPicksItsBoatAndSendsTheDatalogWrittenFromNmea() throws Exception {
        // The password is stored Base64-encoded, and the saved boat name Bravo is the one the
        // spinner should select once the account's boats are loaded.
        prefs.edit().putString("anemomind_user_account", "me@boat.org")
                .putString("anemomind_user_password", Base64.encodeToString("secret1".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT))
                .putString("anemomind_boat_name", "Bravo").commit();
        final AnemomindLoginActivity a = Robolectric.buildActivity(AnemomindLoginActivity.class).setup().get();
        // Waits until the stored boat id is b2, the id the test expects for Bravo; a token must
        // have been stored by then as well.
        idleUntil(() -> "b2".equals(prefs.getString("anemomind_boat_id", "")));
        assertTrue(prefs.getString("anemomind_token", "").length() > 0);
        Spinner boats = a.findViewById(R.id.boat_spinner);
        assertEquals(2, boats.getAdapter().getCount());
        assertEquals("Bravo", boats.getSelectedItem());
        // After a successful login the sign-in button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.sign_in_button).getVisibility());

        // choosing the other boat stores it
        boats.setSelection(0);
        // Idling runs the posted spinner selection callback, which writes the chosen boat's id and
        // name.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b1", prefs.getString("anemomind_boat_id", ""));
        assertEquals("Alpha", prefs.getString("anemomind_boat_name", ""));

        // sync every 5 min; with the datalog switch on, NMEA from the instruments is written to the datalog
        ((Spinner) a.findViewById(R.id.sync_frequency_spinner)).setSelection(0);
        ((Switch) a.findViewById(R.id.data_sync)).performClick();
        NmeaStubServer nmea = NmeaStubServer.demo();
        // These preferences point ExternalDataService at the local NMEA TCP server, on the port
        // that startTcp(0) returned.
        prefs.edit().putBoolean("nmea_enabled", true).putBoolean("in_navigation", true).putString("protocol", "TCP")
                .putString("server_ip_address", "127.0.0.1").putString("port", String.valueOf(nmea.startTcp(0)))
                .putString("nmea_source", "TCP_IP").putString("gps_source", "1").putBoolean("ais_over_internet", false)
                .putBoolean("publish_to_sailcloud", false).commit();
        ServiceController<ExternalDataService> service = Robolectric.buildService(ExternalDataService.class).create();
        final File datalog = new File(AnemomindUtil.ANEMOLAB_TO_SEND_FILES_PATH, "datalog");
        // Waits until the datalog folder holds at least one file; list() returns null while the
        // folder does not exist, hence the null check.
        idleUntil(() -> datalog.list() != null && datalog.list().length > 0);
        service.destroy();
        nmea.stop();
        // The first file is taken as the datalog written from the NMEA feed, and its text must
        // contain 48.3.
        String name = datalog.list()[0];
        assertTrue(new String(Files.readAllBytes(new File(datalog, name).toPath()), StandardCharsets.UTF_8).contains("48.3"));

        // the sync runs 5 min later: the file reaches the boat's files and moves to sent/datalog/
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The path is built by string concatenation, so ANEMOLAB_SENT_FILES_PATH must end with a
        // separator for this file to be found.
        final File sent = new File(AnemomindUtil.ANEMOLAB_SENT_FILES_PATH + "datalog/" + name);
        idleUntil(sent::exists);
        assertTrue(sent.exists());
        // The copy in the to-send folder must be gone, so the file was moved rather than copied.
        assertFalse(new File(datalog, name).exists());
    }

    @Test
    public void anEmptyQueuedEventDoesNotStopTheEventsAfterIt() throws Exception {
        // e0.txt is left empty and e1.txt holds a JSON event; the test passes only if e1 is still
        // sent after e0.
        File events = new File(AnemomindUtil.ANEMOLAB_TO_SEND_FILES_PATH + "event");
        events.mkdirs();
        new File(events, "e0.txt").createNewFile();
        Files.write(new File(events, "e1.txt").toPath(), "{\"comment\":\"tack\"}".getBytes(StandardCharsets.UTF_8));
        prefs.edit().putBoolean("anemomind_activate_event", true).commit();
        new AnemomindUtil().syncDataWithAnemomind("tok-me@boat.org", false);
        final File sent = new File(AnemomindUtil.ANEMOLAB_SENT_FILES_PATH + "event/e1.txt");
        // Polls until e1.txt appears under sent/event/.
        idleUntil(sent::exists);
        assertTrue(sent.exists());
    }

    @Test
    public void aLoginTheServerNeverAnswersDoesNotCallThePasswordIncorrect() throws Exception {
        // Binding port 0 and then closing the socket gives a local port with nothing listening, so
        // the login connection is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        prefs.edit().putString("anemomind_server_url", "http://127.0.0.1:" + closed.getLocalPort())
                .putString("anemomind_user_account", "me@boat.org")
                .putString("anemomind_user_password", Base64.encodeToString("secret1".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)).commit();
        final AnemomindLoginActivity a = Robolectric.buildActivity(AnemomindLoginActivity.class).setup().get();
        // Waits until the activity's loginTask field is back to null.
        idleUntil(() -> a.loginTask == null);
        // A refused connection must not put an error on the password field, and the sign-in button
        // must stay visible.
        assertNull(a.passwordField.getError());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void aPhotoTheServerRefusesStaysQueued() throws Exception {
        File photo = new File(AnemomindUtil.ANEMOLAB_TO_SEND_FILES_PATH + "photo/p1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        // The photo sync is switched on with boat id b1, and bad-token is the token the server is
        // expected to refuse.
        prefs.edit().putBoolean("anemomind_activate_photo", true).putString("anemomind_boat_id", "b1").commit();
        new AnemomindUtil().syncDataWithAnemomind("bad-token", false);
        final File syncLog = new File(AnemomindUtil.ANEMOLAB_TO_SEND_FILES_PATH + "anemomindlog.txt");
        // Waits until anemomindlog.txt mentions p1.jpg, showing the upload was attempted. The
        // photo must still be queued with its 4 bytes.
        idleUntil(() -> syncLog.exists() && new String(Files.readAllBytes(syncLog.toPath()), StandardCharsets.UTF_8).contains("p1.jpg"));
        assertTrue(photo.exists());
        assertEquals(4, photo.length());
    }
}
