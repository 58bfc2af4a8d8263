package com.valtarel.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.valtarel.paid.SailGribApp;
import com.valtarel.weather_routing.Isochrone;
import com.valtarel.weather_routing.RoutingRun;
import com.valtarel.weather_routing.WaypointRouting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * J34 Virtual Regatta: the race list and its polars, the boat's position file and the VRTools
 * output, against a local server that answers from the request.
 */
@RunWith(RobolectricTestRunner.class)
public class VrTest {

    private HttpServer server;
    private SharedPreferences prefs;
    private File sdcard;

    private static Map<String, String> form(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        Map<String, String> m = new HashMap<>();
        for (String kv : b.toString("UTF-8").split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void answer(com.sun.net.httpserver.HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
        ex.close();
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // race list: one boat (polar folder) per line for a known request
        server.createContext("/races", ex -> {
            try {
                Map<String, String> f = form(ex.getRequestBody());
                answer(ex, 200, f.containsKey("request_auth") ? "imoca\n" : "");
            } catch (Exception e) {
                answer(ex, 500, "");
            }
        });
        // polar of the asked race and sail
        server.createContext("/polar", ex -> {
            try {
                Map<String, String> f = form(ex.getRequestBody());
                answer(ex, 200, "TWA\\TWS\t10\t20\n90\t" + f.get("race") + "\t" + f.get("sail") + "\n");
            } catch (Exception e) {
                answer(ex, 500, "");
            }
        });
        // position of the asked boat, if the request is signed for that race and boat
        server.createContext("/position", ex -> {
            try {
                Map<String, String> f = form(ex.getRequestBody());
                String expected = PositionFileDownloadV2.MD5_Hash(f.get("race") + f.get("boat") + "REQUEST_AUTH_SALT");
                if (!expected.equals(f.get("request_auth"))) {
                    answer(ex, 401, "");
                    return;
                }
                answer(ex, 200, "<?xml version=\"1.0\"?><RESULT><USER id_user=\"77\"><PSEUDO>" + f.get("boat") + "</PSEUDO>"
                        + "<POSITION dateGMT=\"2025-11-09 13:05:42\"><latitude>46.5</latitude><longitude>-5.25</longitude>"
                        + "<vitesse>12.3</vitesse><voile>2</voile><wind_speed>18</wind_speed><wind_angle>140</wind_angle>"
                        + "<cap>225</cap><distancerestante>2400.5</distancerestante><distanceparcourue>120</distanceparcourue></POSITION>"
                        + "<TRAJECTOIRE>-5.0!46.0;-5.1!46.2;-5.25!46.5</TRAJECTOIRE><CLASSEMENT>17</CLASSEMENT>"
                        + "<AMIS><BOAT><PSEUDO>Friend</PSEUDO><latitude>45.0</latitude><longitude>-6.0</longitude><CLASSEMENT>3</CLASSEMENT>"
                        + "<TRAJECTOIRE>-6.5!44.5;-6.0!45.0</TRAJECTOIRE></BOAT></AMIS></USER></RESULT>");
            } catch (Exception e) {
                answer(ex, 500, "");
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        prefs.edit().putString("vr_races_server_url", base + "/races")
                .putString("vr_polar_server_url", base + "/polar")
                .putString("vr_position_server_url", base + "/position").commit();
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
        final File folder = new File(sdcard, "sailgrib/polar_vr/imoca");
        idleUntil(() -> prefs.getBoolean("vr_polar_files_updated", false) && folder.list() != null && folder.list().length == 8
                && !new File(folder, "light_gennaker.pol.part").exists() && new File(folder, "imoca.pol").exists());
        assertTrue(prefs.getBoolean("vr_polar_files_updated", false));
        for (String sail : new String[]{"jib", "spinnaker", "genoa", "solent", "code_0", "heavy_gennaker", "light_gennaker", "imoca"}) {
            File pol = new File(folder, sail + ".pol");
            assertTrue(sail, pol.exists());
            assertTrue(new String(Files.readAllBytes(pol.toPath()), StandardCharsets.UTF_8).contains("imoca\t" + sail));
        }
        // the race list is removed once read
        assertFalse(new File(sdcard, "sailgrib/vrtools/race_v3.txt").exists());
    }

    @Test
    public void positionFileIsSignedDownloadedAndRead() throws Exception {
        prefs.edit().putString("vr_regatta_list", "race-42").putString("vr_boat_name", "Skipper").commit();
        final PositionFileDownloadV2 download = new PositionFileDownloadV2(SailGribApp.getAppContext());
        assertTrue(download.downloadPositionFile());
        idleUntil(() -> download.getPositionFile() != null);
        PositionFile pf = download.getPositionFile();
        assertNotNull(pf);
        assertTrue(prefs.getBoolean("positionFileDownloaded", false));
        assertEquals("Skipper", pf.getPseudo());
        assertEquals(17, pf.getClassement());
        assertEquals(46.5, pf.getPosition().getLatitude(), 1e-9);
        assertEquals(-5.25, pf.getPosition().getLongitude(), 1e-9);
        assertEquals("spinnaker", pf.getPosition().getSailName());
        assertEquals(13, pf.getPosition().getDateTimeGMT().getHourOfDay());
        assertEquals(3, pf.getPathPoints().size());
        assertEquals(46.2, pf.getPathPoints().get(1).getLat(), 1e-9);
        assertEquals(-5.1, pf.getPathPoints().get(1).getLon(), 1e-9);
        assertEquals(1, pf.getAmis().size());
        assertEquals("Friend", pf.getAmis().get(0).getPseudo());
        assertEquals(3, pf.getAmis().get(0).getClassement());
        assertEquals(2, pf.getAmis().get(0).getPathPoints().size());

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
    public void positionRequestSignedForAnotherBoatIsRefused() throws Exception {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", PositionFileDownloadV2.MD5_Hash("a"));
        prefs.edit().putString("vr_regatta_list", "race-42").putString("vr_boat_name", "Skipper").commit();
        final PositionFileDownloadV2 download = new PositionFileDownloadV2(SailGribApp.getAppContext());
        // the server sees the boat changed after the request was signed
        server.removeContext("/position");
        server.createContext("/position", ex -> answer(ex, 401, ""));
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
