/*
 * Points the race and polar URL preferences at a local HTTP stub on a free port, then checks the
 * Virtual Regatta downloads and the reading of the position file. The first test fetches the race
 * list and polls until every sail polar of one boat is on external storage. The other two write a
 * position XML by hand and parse it with PositionFileReader, covering an empty track and a friend
 * with an empty ranking. Each test gets its own server, stopped afterwards.
 */
package com.valtarel.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.valtarel.paid.SailGribApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import server.MiscStubServer;

/**
 * Virtual Regatta: the race list and its polars, against the VR stand-in (MiscStubServer).
 */
@RunWith(RobolectricTestRunner.class)
public class VrTest {

    private HttpServer server;
    private SharedPreferences prefs;
    private File sdcard;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the URLs below are built from the port actually
        // bound.
        server = MiscStubServer.startHttp(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        prefs.edit().putString("vr_races_server_url", base + "/vr/races")
                .putString("vr_polar_server_url", base + "/vr/polar").commit();
        sdcard = Environment.getExternalStorageDirectory();
        // The sailgrib folder on the emulated external storage exists before any download writes
        // under it.
        new File(sdcard, "sailgrib").mkdirs();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls at most 400 times, idling the main looper and sleeping 25 ms each round, about ten
     * seconds of sleep in all. It returns quietly on timeout, so the assertions that follow report
     * the failure.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void raceListBringsThePolarsOfEachBoat() throws Exception {
        // The polar files arrive after this call returns, hence the polling below.
        assertTrue(new Race("boat").getRaceFile());
        final File folder = new File(sdcard, "sailgrib/polar_vr/imoca_60");
        // Done only when the flag is set, the folder holds exactly eight entries, no
        // light_gennaker.pol.part remains and imoca_60.pol exists, so a download still writing its
        // .part file is not taken for a finished one.
        idleUntil(() -> prefs.getBoolean("vr_polar_files_updated", false) && folder.list() != null && folder.list().length == 8
                && !new File(folder, "light_gennaker.pol.part").exists() && new File(folder, "imoca_60.pol").exists());
        assertTrue(prefs.getBoolean("vr_polar_files_updated", false));
        // These eight names match the eight entries awaited above.
        for (String sail : new String[]{"jib", "spinnaker", "genoa", "solent", "code_0", "heavy_gennaker", "light_gennaker", "imoca_60"}) {
            assertTrue(sail, new File(folder, sail + ".pol").exists());
        }
        // each sail's polar is asked by its sail id
        assertNotEquals(new String(Files.readAllBytes(new File(folder, "jib.pol").toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new File(folder, "spinnaker.pol").toPath()), StandardCharsets.UTF_8));
        // the race list is removed once read
        assertFalse(new File(sdcard, "sailgrib/vrtools/race_v3.txt").exists());
    }

    /** A boat that has not sailed yet has an empty track: its position is still read. */
    @Test
    public void positionWithAnEmptyTrackStillGivesTheBoat() throws Exception {
        // The file goes where PositionFileDownloadV2 gives the path, with its parent folders made
        // first.
        File position = new File(PositionFileDownloadV2.getPositionFilePath());
        position.getParentFile().mkdirs();
        // TRAJECTOIRE is present but empty, the case under test.
        Files.write(position.toPath(), ("<?xml version=\"1.0\"?><RESULT><USER id_user=\"7\"><PSEUDO>Ondine</PSEUDO>"
                + "<POSITION dateGMT=\"2026-12-17 10:00:00\"><latitude>46.1</latitude><longitude>-1.3</longitude></POSITION>"
                + "<TRAJECTOIRE></TRAJECTOIRE><CLASSEMENT>12</CLASSEMENT><AMIS></AMIS></USER></RESULT>").getBytes(StandardCharsets.UTF_8));
        PositionFile read = new PositionFileReader().getPositionFile();
        assertNotNull(read);
        assertEquals("Ondine", read.getPseudo());
        assertEquals(0, read.getPathPoints().size());
    }

    /** A friend with no ranking yet is still read, ranked 0 as the user would be. */
    @Test
    public void friendWithNoRankingIsStillRead() throws Exception {
        File position = new File(PositionFileDownloadV2.getPositionFilePath());
        position.getParentFile().mkdirs();
        // The friend's CLASSEMENT element is empty while the user's holds 12.
        Files.write(position.toPath(), ("<?xml version=\"1.0\"?><RESULT><USER id_user=\"7\"><PSEUDO>Ondine</PSEUDO><CLASSEMENT>12</CLASSEMENT>"
                + "<AMIS><BOAT><PSEUDO>Mira</PSEUDO><latitude>46.2</latitude><longitude>-1.4</longitude><CLASSEMENT></CLASSEMENT>"
                + "<TRAJECTOIRE>-1.4!46.2</TRAJECTOIRE></BOAT></AMIS></USER></RESULT>").getBytes(StandardCharsets.UTF_8));
        PositionFile read = new PositionFileReader().getPositionFile();
        assertNotNull(read);
        assertEquals("Mira", read.getAmis().get(0).getPseudo());
        // An empty ranking is read as 0 instead of breaking the parse.
        assertEquals(0, read.getAmis().get(0).getClassement());
    }
}
