package com.valtarel.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.SetWeatherRoutingActivity;
import com.valtarel.weather_routing.Isochrone;
import com.valtarel.weather_routing.RoutingRun;
import com.valtarel.weather_routing.WaypointRouting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import server.MiscStubServer;

/**
 * J34 Virtual Regatta: the race list and its polars, the boat's position file and the VRTools
 * output, the race set on the routing screen, against the VR stand-in (MiscStubServer).
 */
@RunWith(RobolectricTestRunner.class)
public class VrTest {

    private HttpServer server;
    private SharedPreferences prefs;
    private File sdcard;

    @Before
    public void setUp() throws Exception {
        server = MiscStubServer.startHttp(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        prefs.edit().putString("vr_races_server_url", base + "/vr/races")
                .putString("vr_polar_server_url", base + "/vr/polar")
                .putString("vr_position_server_url", base + "/vr/position").commit();
        sdcard = Environment.getExternalStorageDirectory();
        new File(sdcard, "sailgrib").mkdirs();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void raceListBringsThePolarsOfEachBoat() throws Exception {
        assertTrue(new Race("boat").getRaceFile());
        final File folder = new File(sdcard, "sailgrib/polar_vr/imoca_60");
        idleUntil(() -> prefs.getBoolean("vr_polar_files_updated", false) && folder.list() != null && folder.list().length == 8
                && !new File(folder, "light_gennaker.pol.part").exists() && new File(folder, "imoca_60.pol").exists());
        assertTrue(prefs.getBoolean("vr_polar_files_updated", false));
        for (String sail : new String[]{"jib", "spinnaker", "genoa", "solent", "code_0", "heavy_gennaker", "light_gennaker", "imoca_60"}) {
            assertTrue(sail, new File(folder, sail + ".pol").exists());
        }
        // each sail's polar is asked by its sail id
        assertNotEquals(new String(Files.readAllBytes(new File(folder, "jib.pol").toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new File(folder, "spinnaker.pol").toPath()), StandardCharsets.UTF_8));
        // the race list is removed once read
        assertFalse(new File(sdcard, "sailgrib/vrtools/race_v3.txt").exists());
    }

    @Test
    public void raceSetOnTheRoutingScreenGivesTheSignedPosition() throws Exception {
        prefs.edit().putString("vr_boat_name", "Skipper").commit();
        SetWeatherRoutingActivity screen = Robolectric.buildActivity(SetWeatherRoutingActivity.class).setup().get();
        ((EditTextPreference) screen.findPreference("vr_regatta_list")).setText("race-42");
        final PositionFileDownloadV2 download = new PositionFileDownloadV2(SailGribApp.getAppContext());
        assertTrue(download.downloadPositionFile());
        idleUntil(() -> download.getPositionFile() != null);
        PositionFile pf = download.getPositionFile();
        assertNotNull(pf);
        assertTrue(prefs.getBoolean("positionFileDownloaded", false));
        assertEquals("Skipper", pf.getPseudo());
        assertEquals(12, pf.getClassement());
        assertEquals("spinnaker", pf.getPosition().getSailName());
        assertEquals(2, pf.getPathPoints().size());
        assertEquals(pf.getPosition().getLatitude(), pf.getPathPoints().get(1).getLat(), 1e-9);

        // the VRTools file holds the best route under the boat's name
        WaypointRouting p = new WaypointRouting();
        p.setLatitude(46.5);
        p.setLongitude(-5.25);
        p.setTimenr(1762693542000L);
        p.setSpeedOverGround(12.3);
        p.setSail_name("spinnaker");
        ArrayList<WaypointRouting> best = new ArrayList<>();
        best.add(p);
        Isochrone iso = new Isochrone(0, 0);
        iso.setBestRoutePointsWithTackGybe(best);
        ArrayList<Isochrone> isos = new ArrayList<>();
        isos.add(iso);
        new VRTools(new RoutingRun(isos), pf).writeVRToolsFile("out.txt");
        String[] lines = new String(Files.readAllBytes(new File(sdcard, "sailgrib/vrtools/out.txt").toPath()), StandardCharsets.UTF_8).split("\n");
        assertEquals("Track\tSailGrib_Skipper", lines[0]);
        assertEquals("Lat\tLon\tText", lines[1]);
        assertTrue(lines[2], lines[2].startsWith("46.5000000000\t-5.2500000000\t") && lines[2].contains("sail=spinnaker"));
    }

    @Test
    public void positionRequestTheServerCannotMatchToItsSignatureIsRefused() throws Exception {
        // the request does not encode the boat name: the server reads the boat "Skip"
        prefs.edit().putString("vr_regatta_list", "race-42").putString("vr_boat_name", "Skip&Co").commit();
        final PositionFileDownloadV2 download = new PositionFileDownloadV2(SailGribApp.getAppContext());
        assertTrue(download.downloadPositionFile());
        idleUntil(() -> "401".equals(PositionFileDownloadV2.getFileNameOf(download)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("401", PositionFileDownloadV2.getFileNameOf(download));
        assertNull(download.getPositionFile());
        assertFalse(prefs.getBoolean("positionFileDownloaded", false));

        // no boat name: nothing is asked
        prefs.edit().putString("vr_boat_name", "").commit();
        assertFalse(new PositionFileDownloadV2(SailGribApp.getAppContext()).downloadPositionFile());
    }
}
