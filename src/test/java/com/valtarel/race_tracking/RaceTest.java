/*
 * Drives the race-tracking screens in the order a user would, checking the database, preferences
 * and files after each step: a race file is imported from Download, the manage screen activates
 * it, one boat's rating is changed, and the course, ranking mark, start and reference boat are set
 * through preference listeners. A position file is then loaded, and the gross and corrected
 * rankings, the rank file and the rankings screen are checked. Steps share state only through the
 * database singleton, the external storage folders and the default preferences. The order matters,
 * because positions are ranked against the course and mark set just before.
 */
package com.valtarel.race_tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Race tracking: a race file is imported, a boat is edited, the race details are set, a
 * position file is loaded and the rankings are computed, written and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceTest {

    private File sdcard;
    private SharedPreferences prefs;

    /**
     * Clearing the three static fields makes the next DB_race_tracking or helper built in this
     * test open the database on this test's application instead of reusing one left by an earlier
     * test. The preference is written before any activity is built, so every screen reads it from
     * its first start.
     */
    @Before
    public void setUp() throws Exception {
        // the database helper and the DB's context are process-wide singletons: start each test
        // on this test's application
        resetStatic(DB_race_tracking$OpenHelper.class, "instance");
        resetStatic(DB_race_tracking.class, "dbHelper");
        resetStatic(DB_race_tracking.class, "database");
        sdcard = Environment.getExternalStorageDirectory();
        prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        prefs.edit().putString("sailgrib_free_paid", "1").commit();
    }

    /**
     * Sets a static field to null through reflection. A renamed or missing field makes
     * getDeclaredField throw, so setUp fails at once instead of leaving a stale singleton.
     */
    private static void resetStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Creates any missing parent folders first, since Files.write does not; an existing file is
     * overwritten.
     */
    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each round drains the main looper, checks the condition and sleeps 25 ms, for up to 400
     * rounds (about 10 seconds), so results posted back by background work get delivered. If the
     * condition never holds, it drains once more and returns without failing, leaving the caller's
     * assertions to report the problem.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Race file (Adrena form): header with the race name in field 3, then one boat a line. */
    private void writeRaceFile(File f) throws Exception {
        // Header fields are split on ';', and the fourth, "Test Race", is the name importRace
        // looks the race up by. Alpha, Bravo and Charlie are later addressed as boats 1, 2 and 3,
        // the same ids the position file carries.
        write(f, "Stage1;2025-06-15 08:00;RACE;Test Race;Reg.1;POS\n"
                + "Alpha;IRC1;1;12.0;4.0;255;alpha.pol;1;x;1.0;Y;Ann;x;x\n"
                + "Bravo;IRC1;1;10.0;3.5;65280;bravo.pol;2;x;1.0;Y;Bob;x;x\n"
                + "Charlie;IRC2;1;9.0;3.0;16711680;charlie.pol;3;x;1.1;Y;Cid;x;x\n");
    }

    /** Course: start 46N 3W, ranking mark 47N 2W, finish 48N 2W. */
    private void writeCourse() throws Exception {
        // KML puts longitude before latitude, so "-3.0,46.0" is 46N 3W. The three placemarks
        // become the three ranking-mark choices checked on the details screen.
        write(new File(sdcard, "sailgrib/route/course.kml"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml><Document>"
                        + "<Placemark><name>Start</name><Point><coordinates>-3.0,46.0,0</coordinates></Point></Placemark>"
                        + "<Placemark><name>Mark</name><Point><coordinates>-2.0,47.0,0</coordinates></Point></Placemark>"
                        + "<Placemark><name>Finish</name><Point><coordinates>-2.0,48.0,0</coordinates></Point></Placemark>"
                        + "</Document></kml>");
    }

    /** Imports the race through the load screen (file picked from Download) and returns its id. */
    private int importRace() throws Exception {
        // The load screen must list exactly this one file in Download; any other file left there
        // would make the count check fail.
        writeRaceFile(new File(sdcard, "Download/testrace.txt"));
        LoadRaceActivity load = Robolectric.buildActivity(LoadRaceActivity.class).setup().get();
        ListView list = load.getListView();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // Runs the work the item click posted to the main looper, so the file move and database
        // insert are done before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // the file was moved to the race folder, and the race is in the database
        assertTrue(new File(sdcard, "sailgrib/race/testrace.txt").exists());
        assertFalse(new File(sdcard, "Download/testrace.txt").exists());
        // A new DB_race_tracking shares the database the activity wrote, through the helper
        // singleton that is reset only in setUp.
        DB_race_tracking db = new DB_race_tracking();
        int raceId = db.getRaceId("Test Race");
        assertTrue(raceId > 0);
        return raceId;
    }

    /** The displayed boat with its rankings. */
    static RaceBoat boat(DB_race_tracking db, int raceId, int idInRace) {
        // Reads the rankings as stored by the last ranking run; an id with no active boat gives
        // null.
        for (RaceBoat b : db.getActiveBoats(raceId)) {
            if (b.getBoat_id_in_race() == idInRace) return b;
        }
        return null;
    }

    /**
     * Robolectric does not drive the preference dialogs, so the change listener, which writes the
     * value to the race, is called directly and must accept it. The value is then set on the
     * preference so it shows what was stored.
     */
    private void setPref(EditRaceDetailsActivity a, String key, String value) {
        Preference p = a.findPreference(key);
        assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, value));
        if (p instanceof ListPreference) ((ListPreference) p).setValue(value);
        else ((EditTextPreference) p).setText(value);
    }

    @Test
    public void raceImportedEditedDetailedLoadedRankedAndShown() throws Exception {
        int raceId = importRace();
        DB_race_tracking db = new DB_race_tracking();
        assertEquals(3, db.getBoatCount(raceId));

        // the manage screen activates the race and lists its boats
        EditRaceActivity edit = Robolectric.buildActivity(EditRaceActivity.class).setup().get();
        // Building the manage screen stores the race id as the active race. The positions and
        // rankings screens below are built with no race id extra.
        assertEquals(raceId, prefs.getInt("track_race_active_race_id", -1));
        assertEquals(3, edit.getListView().getAdapter().getCount());

        // edit Bravo: rating 0.5
        Intent boatIntent = new Intent(SailGribApp.getAppContext(), EditRaceBoatActivity.class);
        boatIntent.putExtra("RACE_ID", raceId);
        // Boat 2 is Bravo.
        boatIntent.putExtra("BOAT_ID_IN_RACE", 2);
        EditRaceBoatActivity boatEdit = Robolectric.buildActivity(EditRaceBoatActivity.class, boatIntent).setup().get();
        ((EditText) boatEdit.findViewById(R.id.rating)).setText("0.5");
        ((Button) boatEdit.findViewById(R.id.save)).performClick();
        assertTrue(boatEdit.isFinishing());
        // Read back from the database, so the save wrote through before the screen finished.
        assertEquals(0.5, db.getBoat(raceId, 2).getRating(), 1e-9);

        // race details: course, ranking mark, start, reference boat
        writeCourse();
        Intent detailsIntent = new Intent(SailGribApp.getAppContext(), EditRaceDetailsActivity.class);
        detailsIntent.putExtra("RACE_ID", raceId);
        EditRaceDetailsActivity details = Robolectric.buildActivity(EditRaceDetailsActivity.class, detailsIntent).setup().get();
        ListPreference course = (ListPreference) details.findPreference("active_race_racecourse");
        // course.kml is the only file in the route folder, so it is the first choice.
        assertEquals("course.kml", course.getEntryValues()[0].toString());
        setPref(details, "active_race_racecourse", "course.kml");
        ListPreference mark = (ListPreference) details.findPreference("active_race_ranking_waypoint");
        assertEquals(3, mark.getEntryValues().length);
        setPref(details, "active_race_ranking_waypoint", "Mark");
        setPref(details, "active_race_start_date", "2025-06-15");
        setPref(details, "active_race_start_time", "08:00:00");
        setPref(details, "active_race_reference_boat", "Alpha");
        // The listeners already wrote each value to the race, so a fresh read shows them; date and
        // time end up as one start instant in milliseconds.
        Race2Track race = db.getRace(raceId);
        assertEquals("course.kml", race.getRace_course_file_name());
        assertEquals("Mark", race.getRanking_point());
        assertEquals(1749974400000L, race.getStart_time()); // 2025-06-15 08:00:00 UTC
        // The reference boat is chosen by name, Alpha, and stored as its id in the race, 1.
        assertEquals(1, db.getReferenceBoatIdInRace(raceId));

        // positions at 12:00 UTC (month-first dates): Alpha nearest the mark, then Charlie, Bravo
        write(new File(sdcard, "sailgrib/race/positions.txt"), "BOAT;ID;LAT;LON;POS\n"
                + "Alpha;1;46.500N;2.100W;06/15/25 12:00:00\n"
                + "Bravo;2;46.300N;2.300W;06/15/25 12:00:00\n"
                + "Charlie;3;46.400N;2.200W;06/15/25 12:00:00\n");
        LoadPositionsActivity loadPos = Robolectric.buildActivity(LoadPositionsActivity.class).setup().get();
        ((Spinner) loadPos.findViewById(R.id.format_spinner)).setSelection(0);
        ((Spinner) loadPos.findViewById(R.id.date_format_spinner)).setSelection(1);
        // Lets the spinner selections be handled before the file list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView files = loadPos.getListView();
        // The folder also holds testrace.txt, so the position file is found by name. If it were
        // missing, index would stay -1 and the click would fail.
        int index = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (files.getAdapter().getItem(i).toString().contains("positions.txt")) index = i;
        }
        shadowOf(files).performItemClick(index);
        // Positions are counted right after the click, while the ranking goes on in the background
        // until the progress bar is hidden.
        assertEquals(3, db.getPositionsCount(raceId));
        final ProgressBar bar = loadPos.findViewById(R.id.loadrace_progressbar);
        idleUntil(() -> bar.getVisibility() != android.view.View.VISIBLE);

        // gross ranking by distance to go, corrected ranking by rated time
        assertEquals(1, boat(db, raceId, 1).getRanking_gross());
        assertEquals(2, boat(db, raceId, 3).getRanking_gross());
        assertEquals(3, boat(db, raceId, 2).getRanking_gross());
        assertEquals(1, boat(db, raceId, 2).getRanking_net());
        assertEquals(2, boat(db, raceId, 1).getRanking_net());
        assertEquals(3, boat(db, raceId, 3).getRanking_net());
        // Exactly one rank_ file is expected in the race folder after this single ranking run.
        File[] rankFiles = new File(sdcard, "sailgrib/race").listFiles((d, n) -> n.startsWith("rank_"));
        assertEquals(1, rankFiles.length);
        String board = new String(Files.readAllBytes(rankFiles[0].toPath()), StandardCharsets.UTF_8);
        // The race name appears upper-cased in the written board.
        assertTrue(board, board.contains("TEST RACE"));
        assertTrue("whole boat names", board.contains("Charlie") && board.contains("Bravo"));

        // the rankings screen recomputes and lists the boats in the chosen order
        prefs.edit().putString("track_race_displayed_ranking", "1").commit();
        final ShowRaceRankingsActivity show = Robolectric.buildActivity(ShowRaceRankingsActivity.class).setup().get();
        // The screen computes the rankings again on start and sets rankingCalculated when done.
        idleUntil(() -> show.rankingCalculated);
        assertTrue(show.rankingCalculated);
        String text = ((TextView) show.findViewById(R.id.ranking_text)).getText().toString();
        assertTrue(text, text.indexOf("Bravo") < text.indexOf("Alpha") && text.indexOf("Alpha") < text.indexOf("Charlie"));
        ((Spinner) show.findViewById(R.id.spinnerRanking)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        text = ((TextView) show.findViewById(R.id.ranking_text)).getText().toString();
        assertTrue(text, text.indexOf("Alpha") < text.indexOf("Charlie") && text.indexOf("Charlie") < text.indexOf("Bravo"));
        assertEquals("0", prefs.getString("track_race_displayed_ranking", ""));
    }
}
