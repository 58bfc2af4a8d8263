/*
 * Drives a GRIB load end to end: each test has the GribServer build a bzip2-compressed GRIB file
 * in the external download folder and sets the sailgrib_free_paid preference. It then runs
 * Grib.LoadGrib and idles the main looper, and reads the result back through a new DB_wind(false).
 * Record indices from DB_wind are checked against the same file opened directly with GribFile. The
 * preference is committed before each load because the load reads it to decide how many forecast
 * hours to keep, so changing it and loading again gives a different result.
 */
package com.valtarel.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.valtarel.stubserver.GribServer;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribRecord;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * A GRIB file (written by the stand-in server) is loaded by Grib.LoadGrib into DB_wind, whose
 * records are indexed by parameter and time, and the dates reach the date spinner; the free
 * version keeps 48 hours of forecast.
 */
@RunWith(RobolectricTestRunner.class)
public class GribTest {
    /**
     * Source of the GRIB bytes and of the reference time that every expected timestamp is offset
     * from.
     */
    private GribServer server;
    /**
     * Only created, not started; Grib and the Spinner need an Activity context.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so each test's reference time and records come from its own
        // instance.
        server = new GribServer(0);
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so no server outlives its test.
        server.stop();
    }

    /**
     * Writes a compressed GRIB file and returns its absolute path; forecast steps run 0, stepDt,
     * ... stepTo hours, so (24, 6) gives 5 time steps and (96, 12) gives 9, and params chooses the
     * variables each step carries.
     */
    private String writeGrib(String name, int stepTo, int stepDt, Integer... params) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        // The result is ignored because the folder may already exist from an earlier test.
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        // The server's raw GRIB is bzip2-compressed here, matching the .bz2 file names the tests
        // pass in.
        out.write(GribServer.bzip2(server.grib(49, -6, 45, -1, 0.5, 0, stepTo, stepDt, Arrays.asList(params))));
        // Closing flushes the bytes before Grib opens the path.
        out.close();
        return f.getAbsolutePath();
    }

    private Grib load(String path) {
        // The Handler is bound to the main looper, so whatever Grib posts back runs when that
        // looper is idled below.
        Grib grib = new Grib(path, RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), activity);
        grib.LoadGrib(null);
        // Runs the tasks queued during the load; without it, posted updates would still be pending
        // when the assertions read the data.
        ShadowLooper.idleMainLooper();
        return grib;
    }

    @Test
    public void loadGribIndexesRecordsByParameterAndTimeAndFillsTheDates() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sailgrib_free_paid", "1").commit();
        String path = writeGrib("gfs_050_sg_20240101_000000.grb.bz2", 24, 6,
                GribServer.UGRD, GribServer.VGRD, GribServer.PRMSL, GribServer.APCP);
        load(path);

        // A new DB_wind reads back what LoadGrib stored; it is never handed the Grib object.
        DB_wind db = new DB_wind(false);
        ArrayList<DateTime> dates = db.getDateTimes();
        assertEquals(5, dates.size()); // 0, 6, 12, 18, 24 h
        assertTrue(db.getParameters().containsAll(Arrays.asList("ugrd", "vgrd", "prmsl", "apcp")));

        // the record found for (type, time) is the file's record of that type and time
        GribFile file = new GribFile(path);
        long t12 = server.getReferenceTime() + 12 * 3600000L;
        // A query at 13 h falls between the 12 h and 18 h steps, so prev must be the 12 h record
        // and next the 18 h one; the returned ints are record indices that GribFile.getRecord
        // accepts.
        int prevU = db.getPrevRecordForType(t12 + 3600000L, "ugrd");
        int nextU = db.getNextRecordForType(t12 + 3600000L, "ugrd");
        GribRecord p = file.getRecord(prevU);
        GribRecord n = file.getRecord(nextU);
        assertEquals("ugrd", p.getType());
        assertEquals(t12, p.getTime().getTimeInMillis());
        assertEquals("ugrd", n.getType());
        assertEquals(t12 + 6 * 3600000L, n.getTime().getTimeInMillis());

        // precipitation of a SailGrib file is divided by its accumulation hours
        int apcp = db.getPrevRecordForType(t12, "apcp");
        assertEquals("apcp", file.getRecord(apcp).getType());
        // Six hours is the step between forecasts in this file.
        assertEquals(6.0, db.getAPCPDuration(apcp), 1e-9);

        Spinner spinner = new Spinner(activity);
        DateSpinner.populateDatesSpinner(spinner, db, server.getReferenceTime());
        assertEquals(5, spinner.getCount());
        // The first item must parse back to the reference time, so the spinner's text format and
        // convertDateInStringToLong agree.
        assertEquals(server.getReferenceTime(), DateSpinner.convertDateInStringToLong(spinner.getItemAtPosition(0).toString()));
    }

    @Test
    public void gfsPrecipitationIsDividedBySixAtSynopticHoursOutsideUtc() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sailgrib_free_paid", "1").commit();
        // Only the 0, 6 and 12 h steps are written.
        String path = writeGrib("GFS_rain.grb.bz2", 12, 6, GribServer.UGRD, GribServer.VGRD, GribServer.APCP);
        // Both the Java and the Joda default zones are saved, since the load could read either.
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        try {
            // With a non-UTC default zone, an hour read in local time would not be 12, so the
            // divisor would only come out as 6 if the hour is taken in UTC.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
            load(path);
        } finally {
            // Restored in finally so a failing load cannot leave the zone changed for later tests.
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }

        // 12 UTC: six hours of rain
        DB_wind db = new DB_wind(false);
        int apcp = db.getPrevRecordForType(server.getReferenceTime() + 12 * 3600000L, "apcp");
        assertEquals("apcp", new GribFile(path).getRecord(apcp).getType());
        assertEquals(6.0, db.getAPCPDuration(apcp), 1e-9);
    }

    @Test
    public void freeVersionKeepsOnlyTheFirst48HoursUnlessPaid() throws Exception {
        // 96 hours at 12-hour steps gives 9 steps, 0 through 96.
        String path = writeGrib("gfs_050_sg_free.grb.bz2", 96, 12, GribServer.UGRD, GribServer.VGRD);
        // Free mode with isPremium false and a beta_out_date_milli value; together they produce
        // the trimmed result asserted below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sailgrib_free_paid", "0").putBoolean("isPremium", false)
                .putString("beta_out_date_milli", "1357430400000").commit();
        load(path);
        ArrayList<DateTime> free = new DB_wind(false).getDateTimes();
        assertEquals(5, free.size()); // 0 .. 48 h inclusive
        // The last kept step is exactly 48 h, so the cut is inclusive: 0, 12, 24, 36 and 48 h.
        assertEquals(server.getReferenceTime() + 48 * 3600000L, free.get(free.size() - 1).getMillis());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sailgrib_free_paid", "1").commit();
        // Loading the same file again after switching to paid replaces the stored data, and all 9
        // steps are kept.
        load(path);
        assertEquals(9, new DB_wind(false).getDateTimes().size());
    }
}
