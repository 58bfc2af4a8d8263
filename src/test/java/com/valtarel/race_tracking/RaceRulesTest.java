/*
 * Robolectric tests that drive DB_race_tracking and the race editing screens through file imports,
 * rankings and button clicks, then read the stored results back. Each test writes its input files
 * under the external storage directory with write(), imports them, sets preferences that the
 * importers and screens read, and checks the boats, positions or races the database then returns.
 * setUp resets static database fields and makes a new DB_race_tracking, so every test starts with
 * a fresh database object. Screen tests open activities with a race id and boat id as extras,
 * click their buttons, and run the main looper so that dialog callbacks finish before the
 * assertions.
 */
package com.valtarel.race_tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * Rules of race tracking: the position file formats, the race file formats, the ranking of
 * retired and silent boats, a course without the ranking mark, and boat renumbering.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceRulesTest {

    /**
     * Root under which write() places every race, route and position file.
     */
    private File sdcard;
    /**
     * Default shared preferences of the app context; tests set the position date format and active
     * race id here before the code that reads them runs.
     */
    private SharedPreferences prefs;
    /**
     * Database made in setUp; every import and lookup in these tests goes through it.
     */
    private DB_race_tracking db;

    /**
     * Runs before each test so that each one starts with a fresh DB_race_tracking.
     */
    @Before
    public void setUp() throws Exception {
        // Sets three static fields to null, the OpenHelper instance and the class's dbHelper and
        // database, so nothing opened by an earlier test is carried into this one; setAccessible
        // lets the test write them whatever their declared access.
        for (String[] f : new String[][]{{"DB_race_tracking$OpenHelper", "instance"}, {"DB_race_tracking", "dbHelper"}, {"DB_race_tracking", "database"}}) {
            Field field = Class.forName("com.valtarel.race_tracking." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        sdcard = Environment.getExternalStorageDirectory();
        prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        db = new DB_race_tracking();
    }

    /**
     * Creates any missing parent folders, then writes the text as UTF-8, overwriting a file
     * already at that path, and returns the file so callers can pass its path to an importer.
     */
    private File write(String path, String text) throws Exception {
        File f = new File(sdcard, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Writes an Expedition race file of "id,name" lines, asserts that the import succeeded, and
     * returns the race id found by the race's name.
     */
    private int expeditionRace(String name, String boats) throws Exception {
        assertTrue(db.importExpeditionRace(write("sailgrib/race/" + name + ".csv", boats).getPath(), name));
        return db.getRaceId(name);
    }

    @Test
    public void positionFormatsAreReadAsTheirHeaderAndDateSettingSay() throws Exception {
        // Boats 1 and 2 must exist in the race so that position lines naming ids 1 and 2 have
        // boats to attach to.
        int raceId = expeditionRace("Formats", "1,One\n2,Two\n");

        // ';' file: packed degrees.minutes + hemisphere, day-first dates, with and without seconds
        prefs.edit().putInt("race_tracking_selected_position_date_format", 0).commit();
        // Fields are boat name, id, latitude, longitude and time, separated by ';'; the header
        // line contains "POS" as the importer requires.
        String semi = write("sailgrib/race/p1.txt", "POSITIONS\n"
                + "One;1;47.125N;3.500W;02/03/25 10:15:30\n"
                + "Two;2;12.300S;150.045E;02/03/25 10:20\n").getPath();
        assertTrue(db.importSailGribPositions(raceId, semi));
        BoatPosition one = db.getBoatPositions(raceId, 1).get(0);
        // Packed degrees.minutes: 47.125 means 47 degrees and 12.5 minutes, so 47 + 12.5 / 60, and
        // an S or W hemisphere makes the value negative.
        assertEquals(47 + 12.5 / 60, one.getLatitude(), 1e-4);
        assertEquals(-(3 + 50 / 60.0), one.getLongitude(), 1e-4);
        assertEquals(1740910530000L, one.getPosition_time()); // 2025-03-02 10:15:30 UTC, day first
        BoatPosition two = db.getBoatPositions(raceId, 2).get(0);
        assertEquals(-(12 + 30 / 60.0), two.getLatitude(), 1e-3);
        assertEquals(150 + 4.5 / 60, two.getLongitude(), 1e-3);
        assertEquals(1740910800000L, two.getPosition_time());

        // the same file read again replaces its positions instead of adding them
        assertTrue(db.importSailGribPositions(raceId, semi));
        // Two lines were imported twice, and the count is still 2 because the second import
        // replaced the first.
        assertEquals(2, db.getPositionsCount(raceId));

        // month-first setting reads 02/03 as 3 February
        prefs.edit().putInt("race_tracking_selected_position_date_format", 1).commit();
        assertTrue(db.importSailGribPositions(raceId, write("sailgrib/race/p2.txt", "POS\nOne;1;47.000N;3.000W;02/03/25 10:15\n").getPath()));
        boolean february = false;
        // Boat 1 now has several positions, so the test scans all of them for 3 February 2025
        // 10:15 UTC instead of relying on the list order.
        for (BoatPosition p : db.getBoatPositions(raceId, 1)) february |= p.getPosition_time() == 1738577700000L;
        assertTrue(february);

        // a file whose header has no "POS" is refused and adds nothing
        int before = db.getPositionsCount(raceId);
        // The first line holds "BOAT;ID" and no "POS", so the file is refused even though its data
        // line is valid.
        assertFalse(db.importSailGribPositions(raceId, write("sailgrib/race/p3.txt", "BOAT;ID\nOne;1;47.000N;3.000W;02/03/25 10:15\n").getPath()));
        assertEquals(before, db.getPositionsCount(raceId));

        // CSV: decimal degrees and yyMMddHHmm
        assertTrue(db.importCsvPositions(raceId, write("sailgrib/race/p4.csv", "2,-33.5,151.25,2503021200\n").getPath()));
        ArrayList<BoatPosition> twos = db.getBoatPositions(raceId, 2);
        // The CSV position is taken as the last of boat 2's positions.
        BoatPosition csv = twos.get(twos.size() - 1);
        assertEquals(-33.5, csv.getLatitude(), 1e-9);
        assertEquals(151.25, csv.getLongitude(), 1e-9);
        // yyMMddHHmm 2503021200 reads as 2025-03-02 12:00 UTC, four hours after 08:00 UTC
        // (1740902400000): 1740902400000 + 4 × 3600000 = 1740916800000.
        assertEquals(1740916800000L, csv.getPosition_time());
    }

    @Test
    public void positionFileWithABadLineKeepsThePositionsItWouldReplace() throws Exception {
        // Date format 1 is month first, so 03/02/25 is 2 March 2025.
        int raceId = expeditionRace("Keep", "1,One\n2,Two\n");
        prefs.edit().putInt("race_tracking_selected_position_date_format", 1).commit();
        assertTrue(db.importSailGribPositions(raceId, write("sailgrib/race/k1.txt", "POS\n"
                + "One;1;47.000N;3.000W;03/02/25 10:15\n"
                + "Two;2;46.000N;3.000W;03/02/25 10:15\n").getPath()));
        // the second line's latitude is not a number: the import fails and changes nothing
        assertFalse(db.importSailGribPositions(raceId, write("sailgrib/race/k2.txt", "POS\n"
                + "One;1;48.000N;3.000W;03/02/25 10:15\n"
                + "Two;2;4x.000N;3.000W;03/02/25 10:15\n").getPath()));
        // The failed import changed nothing: both positions from k1 remain, and boat 1 keeps
        // latitude 47, not 48 from k2's valid first line.
        assertEquals(2, db.getPositionsCount(raceId));
        assertEquals(47.0, db.getBoatPositions(raceId, 1).get(0).getLatitude(), 1e-9);
    }

    @Test
    public void raceFilesOfTheThreeFormats() throws Exception {
        // Adrena: name from the header, boats of 14 fields; a short boat line stops the import
        assertTrue(db.importRace(write("sailgrib/race/a.txt", "S;2025;RACE;Bay Race;Reg;POS\n"
                + "Zed;C1;2;10.5;3.2;255;z.pol;7;x;0.95;N;Zoe;x;x\n").getPath()));
        // Adrena files give the race its name from the fourth header field, "Bay Race".
        int bay = db.getRaceId("Bay Race");
        // The boat is looked up as 7, the eighth field of its line; the tenth field gives the
        // rating 0.95 and the eleventh, N, the display flag.
        RaceBoat zed = db.getBoat(bay, 7);
        assertEquals("Zed", zed.getName());
        assertEquals(0.95, zed.getRating(), 1e-9);
        assertFalse("display N hides the boat", zed.isDisplay());
        // A boat line with two fields instead of fourteen makes the whole import return false.
        assertFalse(db.importRace(write("sailgrib/race/b.txt", "S;2025;RACE;Bad Race;Reg;POS\nShort;C1\n").getPath()));

        // Maxsea: first line skipped, "id name"
        assertTrue(db.importMaxseaRace(write("sailgrib/race/m.txt", "header\n12 Big Boat\n13 Small\n").getPath(), "Max"));
        // Maxsea lines split at the first space, so "12 Big Boat" gives id 12 and the name "Big
        // Boat" with its inner space.
        int max = db.getRaceId("Max");
        assertEquals("Big Boat", db.getBoat(max, 12).getName());
        assertEquals(2, db.getBoatCount(max));

        // importing a race again replaces it
        assertTrue(db.importMaxseaRace(write("sailgrib/race/m2.txt", "header\n14 Other\n").getPath(), "Max"));
        // The second import under the name "Max" leaves one boat, not three, so the earlier race
        // was replaced.
        assertEquals(1, db.getBoatCount(db.getRaceId("Max")));
    }

    @Test
    public void raceFileThatDoesNotExistIsRefusedWithoutARace() throws Exception {
        String missing = new File(sdcard, "sailgrib/race/missing.txt").getPath();
        assertFalse(db.importExpeditionRace(missing, "Ghost"));
        assertFalse(db.importMaxseaRace(missing, "Ghost"));
        // getRaceId returns -1 when no race has the name, which shows that neither failed import
        // created "Ghost".
        assertEquals(-1, db.getRaceId("Ghost"));
    }

    /**
     * Writes a three-placemark KML course to sailgrib/route/bay.kml with the middle mark given the
     * supplied name; KML coordinates are longitude,latitude, so the mark sits at 47N 2W.
     */
    private void course(String markName) throws Exception {
        write("sailgrib/route/bay.kml", "<kml><Document>"
                + "<Placemark><name>Start</name><Point><coordinates>-3.0,46.0</coordinates></Point></Placemark>"
                + "<Placemark><name>" + markName + "</name><Point><coordinates>-2.0,47.0</coordinates></Point></Placemark>"
                + "<Placemark><name>Finish</name><Point><coordinates>-2.0,48.0</coordinates></Point></Placemark>"
                + "</Document></kml>");
    }

    @Test
    public void retiredBoatsRankLastAndSilentBoatsShareTheNotStartedRank() throws Exception {
        int raceId = expeditionRace("Rules", "1,Near\n2,Far\n3,Silent\n4,Quiet\n5,Out\n");
        course("Mark");
        // The race course is named by file name only, and the ranking mark by placemark name, so
        // later rewriting bay.kml changes what the race sees.
        db.updateRacecourse(raceId, "bay.kml");
        db.updateRankingWaypoint(raceId, "Mark");
        db.updateRaceStartTime(raceId, 1740902400000L); // 2025-03-02 08:00 UTC
        RaceBoat out = db.getBoat(raceId, 5);
        out.setRetired(true);
        db.updateBoat(raceId, out);
        // 3 and 4 reported two hours before the latest report: not started
        prefs.edit().putInt("race_tracking_selected_position_date_format", 1).commit();
        // Date format 1 reads 03/02/25 as 2 March 2025; boats 1 and 2 report at 12:00, boat 3 at
        // 10:00 and boat 4 at 09:00, and boat 5 reports nothing.
        assertTrue(db.importSailGribPositions(raceId, write("sailgrib/race/r.txt", "POS\n"
                + "a;1;46.500N;2.100W;03/02/25 12:00:00\n"
                + "b;2;46.200N;2.400W;03/02/25 12:00:00\n"
                + "c;3;46.600N;2.000W;03/02/25 10:00:00\n"
                + "d;4;46.600N;2.000W;03/02/25 09:00:00\n").getPath()));

        // no reference boat set: the comparison board is still written
        assertTrue(new Ranking(db.getRace(raceId)).calcRanking());
        // Near at 46.5N 2.1W is closer to the 47N 2W mark than Far at 46.2N 2.4W, so it ranks
        // ahead.
        assertEquals(1, RaceTest.boat(db, raceId, 1).getRanking_gross());
        assertEquals(2, RaceTest.boat(db, raceId, 2).getRanking_gross());
        assertEquals(3, RaceTest.boat(db, raceId, 3).getRanking_gross());
        // Boats 3 and 4 share rank 3 even though boat 4 reported an hour earlier than boat 3.
        assertEquals(3, RaceTest.boat(db, raceId, 4).getRanking_gross());
        // With two boats on rank 3, rank 4 is skipped and the retired boat takes 5, the last of
        // five.
        assertEquals(5, RaceTest.boat(db, raceId, 5).getRanking_gross());

        // a course without the ranking mark gives no ranking (and no crash)
        course("Elsewhere");
        // bay.kml is rewritten with the mark named "Elsewhere", so the race's ranking waypoint
        // "Mark" no longer exists in its course.
        assertFalse(new Ranking(db.getRace(raceId)).calcRanking());
    }

    @Test
    public void arrivalSetWithTheDateAndSecondsPickersRanksTheBoatFirst() throws Exception {
        int raceId = expeditionRace("Arrival", "1,Home\n2,Sea\n");
        course("Mark");
        db.updateRacecourse(raceId, "bay.kml");
        db.updateRankingWaypoint(raceId, "Mark");
        db.updateRaceStartTime(raceId, 1740902400000L); // 2025-03-02 08:00 UTC
        prefs.edit().putInt("race_tracking_selected_position_date_format", 1).commit();
        assertTrue(db.importSailGribPositions(raceId, write("sailgrib/race/a.txt", "POS\n"
                + "h;1;47.900N;2.000W;03/02/25 11:00:00\n"
                + "s;2;46.900N;2.000W;03/02/25 12:00:00\n").getPath()));

        // The activity finds the boat from the RACE_ID and BOAT_ID_IN_RACE extras.
        Intent intent = new Intent(SailGribApp.getAppContext(), EditRaceBoatActivity.class);
        intent.putExtra("RACE_ID", raceId);
        intent.putExtra("BOAT_ID_IN_RACE", 1);
        // setup() takes the activity through creation to resumed, so its views and click handlers
        // are ready.
        EditRaceBoatActivity a = Robolectric.buildActivity(EditRaceBoatActivity.class, intent).setup().get();
        ((android.widget.CheckBox) a.findViewById(R.id.arrivedCheckBox)).setChecked(true);
        a.findViewById(R.id.setArrivalDate).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 2 is March: 2 March 2025.
        date.updateDate(2025, 2, 2);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted to the main looper so the date callback has taken effect before
        // the time picker opens.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        a.findViewById(R.id.setArrivalTime).performClick();
        com.valtarel.util.TimePickerWithSecondsDialog time = (com.valtarel.util.TimePickerWithSecondsDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        time.getTimePicker().setCurrentHour(11);
        time.getTimePicker().setCurrentMinute(30);
        time.getTimePicker().setCurrentSecond(15);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The field shows the picked time with seconds in UTC, which checks that the time picker's
        // seconds were kept.
        assertEquals("11:30:15 UTC", ((EditText) a.findViewById(R.id.arrivalTime)).getText().toString());
        ((Button) a.findViewById(R.id.save)).performClick();
        RaceBoat home = db.getBoat(raceId, 1);
        assertTrue(home.isArrived());
        // 1740915015000 − 1740902400000 = 12615000 ms = 3 h 30 min 15 s after the 08:00 start.
        assertEquals(1740915015000L, home.getArrival_datetime()); // 2025-03-02 11:30:15 UTC

        // Home arrived, so it ranks first although its position was reported an hour before Sea's.
        assertTrue(new Ranking(db.getRace(raceId)).calcRanking());
        assertEquals(1, RaceTest.boat(db, raceId, 1).getRanking_gross());
        assertEquals(2, RaceTest.boat(db, raceId, 2).getRanking_gross());
    }

    /** Dismissed arrival date and time pickers leave the boat's arrival as it was on Save. */
    @Test
    public void dismissedArrivalPickersKeepTheStoredArrival() throws Exception {
        int raceId = expeditionRace("Dismissed", "1,Home\n2,Sea\n");
        RaceBoat home = db.getBoat(raceId, 1);
        home.setArrived(true);
        home.setArrival_datetime(1740915015000L); // 2025-03-02 11:30:15 UTC
        db.updateBoat(raceId, home);

        Intent intent = new Intent(SailGribApp.getAppContext(), EditRaceBoatActivity.class);
        intent.putExtra("RACE_ID", raceId);
        intent.putExtra("BOAT_ID_IN_RACE", 1);
        EditRaceBoatActivity a = Robolectric.buildActivity(EditRaceBoatActivity.class, intent).setup().get();
        a.findViewById(R.id.setArrivalDate).performClick();
        // Canceling dismisses each picker without its positive button, so no new date or time is
        // chosen.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        a.findViewById(R.id.setArrivalTime).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Button) a.findViewById(R.id.save)).performClick();
        // Save still stores the arrival set before the screen opened.
        assertEquals(1740915015000L, db.getBoat(raceId, 1).getArrival_datetime());
    }

    @Test
    public void boatSavedWithAnEmptyIdStaysOpenAndUnchanged() throws Exception {
        int raceId = expeditionRace("NoId", "1,First\n");
        Intent intent = new Intent(SailGribApp.getAppContext(), EditRaceBoatActivity.class);
        intent.putExtra("RACE_ID", raceId);
        intent.putExtra("BOAT_ID_IN_RACE", 1);
        EditRaceBoatActivity a = Robolectric.buildActivity(EditRaceBoatActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.idInRace)).setText("");
        ((EditText) a.findViewById(R.id.name)).setText("Renamed");
        ((Button) a.findViewById(R.id.save)).performClick();
        // An empty id keeps the screen open, and the boat's name stays "First" although the name
        // field was changed, so nothing was saved.
        assertFalse(a.isFinishing());
        assertEquals("First", db.getBoat(raceId, 1).getName());
    }

    @Test
    public void manageScreenFiltersHidesAndDeletesTheRace() throws Exception {
        int raceId = expeditionRace("Manage", "1,Alpha\n2,Bravo\n3,Alpine\n");
        // With -1 as the active race, opening the manage screen makes this race the active one.
        prefs.edit().putInt("track_race_active_race_id", -1).commit();
        EditRaceActivity a = Robolectric.buildActivity(EditRaceActivity.class).setup().get();
        assertEquals(raceId, prefs.getInt("track_race_active_race_id", 0));
        ((EditText) a.findViewById(R.id.editTextRaceSearch)).setText("Alp");
        // The search "Alp" leaves two boats in the list, Alpha and Alpine, and drops Bravo.
        assertEquals(2, a.getListView().getAdapter().getCount());
        // hide all acts on the filtered boats only
        a.findViewById(R.id.buttonHideAll).performClick();
        assertFalse(db.getBoat(raceId, 1).isDisplay());
        assertFalse(db.getBoat(raceId, 3).isDisplay());
        assertTrue(db.getBoat(raceId, 2).isDisplay());

        // Delete asks for confirmation first; the positive button performs the delete, and the
        // looper run lets its callback finish.
        a.findViewById(R.id.deleteButton).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(-1, db.getRaceId("Manage"));
        // No boats remain under the deleted race's id.
        assertEquals(0, db.getBoatCount(raceId));
        // The active race preference returns to -1 after its race was deleted.
        assertEquals(-1, prefs.getInt("track_race_active_race_id", 0));
    }

    @Test
    public void boatIsRenumberedToAFreeIdButNotToATakenOne() throws Exception {
        int raceId = expeditionRace("Ids", "1,First\n2,Second\n");
        Intent intent = new Intent(SailGribApp.getAppContext(), EditRaceBoatActivity.class);
        intent.putExtra("RACE_ID", raceId);
        intent.putExtra("BOAT_ID_IN_RACE", 2);
        EditRaceBoatActivity a = Robolectric.buildActivity(EditRaceBoatActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.idInRace)).setText("1");
        ((Button) a.findViewById(R.id.save)).performClick();
        // Id 1 already belongs to First, so the save is refused and Second stays under id 2.
        assertFalse("taken id: not saved", a.isFinishing());
        assertEquals("Second", db.getBoat(raceId, 2).getName());

        ((EditText) a.findViewById(R.id.idInRace)).setText("9");
        ((Button) a.findViewById(R.id.save)).performClick();
        assertTrue(a.isFinishing());
        // Id 9 is free, so Second is saved under it and the screen closes.
        assertEquals("Second", db.getBoat(raceId, 9).getName());
        // The count stays 2, so the boat was moved to id 9, not copied.
        assertEquals(2, db.getBoatCount(raceId));
            }
}
