/*
 * Builds a small GRIB with GribServer, writes it bzip2-compressed to the external download folder,
 * loads it through Grib and opens MeteogramActivity on the grid point 47.0 N, 3.5 W. Each test
 * then walks every cell of the R.id.data table and picks cells by their text: pressure cells end
 * in hPa, temperature cells in degrees C, and wind cells contain kts. The first test compares
 * those cells with GribServer's own values for each of the five times and follows the menu to the
 * parameters screen. The second sets the wind units and checks the wind text format.
 */
package com.valtarel.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtarel.meteogram.MeteogramActivity;
import com.valtarel.meteogram.SetMeteogramParametersActivity;
import com.valtarel.paid.Grib;
import com.valtarel.paid.R;
import com.valtarel.stubserver.GribServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The meteogram of a point of the loaded GRIB lists, for every GRIB time, the forecast of the
 * file at that point; its menu opens the meteogram parameters screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MeteogramTest {

    @Test
    public void meteogramListsThePointForecastOfEveryGribTime() throws Exception {
        // The server object only produces GRIB bytes and is stopped once they are written; its
        // reference time is still read afterwards.
        GribServer server = new GribServer(0);
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        dir.mkdirs();
        File f = new File(dir, "gfs_050_sg_meteogram.grb.bz2");
        FileOutputStream out = new FileOutputStream(f);
        // Times 0 to 24 hours every 6 give five forecast times, the five rows asserted below.
        out.write(GribServer.bzip2(server.grib(49, -6, 45, -1, 0.5, 0, 24, 6,
                Arrays.asList(GribServer.UGRD, GribServer.VGRD, GribServer.PRMSL, GribServer.TMP))));
        out.close();
        server.stop();
        // The activity reads these when it is built below; with both show flags off the test
        // expects exactly one row per GRIB time.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sailgrib_free_paid", "1").putBoolean("show_now", false)
                .putBoolean("show_every_hour_first_day", false).commit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Grib is given a main-looper handler; idling the looper next runs what it posted before
        // the meteogram is opened.
        new Grib(f.getPath(), RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), host).LoadGrib(null);
        shadowOf(Looper.getMainLooper()).idle();

        double lat = 47.0, lon = -3.5; // a grid point
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeteogramActivity.class)
                .putExtra("mGribFileName", f.getPath()).putExtra("mLatitude", lat).putExtra("mLongitude", lon);
        MeteogramActivity meteogram = Robolectric.buildActivity(MeteogramActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // one data row per GRIB time, with the file's pressure and temperature at the point
        TableLayout data = meteogram.findViewById(R.id.data);
        List<String> pressures = new ArrayList<>(), temperatures = new ArrayList<>();
        // Rows are read in order, so the k-th pressure and temperature belong to the k-th GRIB
        // time.
        for (int r = 0; r < data.getChildCount(); r++) {
            TableRow row = (TableRow) data.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                if (cell instanceof TextView && ((TextView) cell).getText().toString().endsWith("hPa")) {
                    pressures.add(((TextView) cell).getText().toString());
                }
                if (cell instanceof TextView && ((TextView) cell).getText().toString().endsWith("\u00B0C")) {
                    temperatures.add(((TextView) cell).getText().toString());
                }
            }
        }
        assertEquals(5, pressures.size());
        for (int k = 0; k < 5; k++) {
            // Time of row k: for k = 2, the reference time plus 43,200,000 ms, that is 12 hours.
            long t = server.getReferenceTime() + k * 6 * 3600000L;
            // PRMSL is in pascals; dividing by 100 and casting truncates, so 101,325 Pa gives 1013
            // hPa.
            int hPa = (int) (GribServer.value(GribServer.PRMSL, lat, lon, t) / 100);
            // Right-aligned in four characters with the unit on a second line, e.g. 1013, a line
            // break, then hPa.
            String expected = String.format(Locale.getDefault(), "%4d", hPa) + "\nhPa";
            // whole hours of 6: -3.95, -0.95 or -6.95 degrees C, rounded
            assertEquals(String.format("%3d", Math.round(GribServer.value(GribServer.TMP, lat, lon, t) - 273.15)) + "\n\u00B0C", temperatures.get(k));
            String shown = pressures.get(k);
            // One hPa either way is accepted, so an expected 1013 passes with 1012, 1013 or 1014.
            assertTrue(shown + " vs " + expected, shown.equals(expected)
                    || shown.equals(String.format(Locale.getDefault(), "%4d", hPa - 1) + "\nhPa")
                    || shown.equals(String.format(Locale.getDefault(), "%4d", hPa + 1) + "\nhPa"));
        }

        // the parameters screen from the menu
        meteogram.onOptionsItemSelected(new RoboMenuItem(R.id.action_set_parameters));
        Intent started = shadowOf(meteogram).getNextStartedActivity();
        assertEquals(SetMeteogramParametersActivity.class.getName(), started.getComponent().getClassName());
        SetMeteogramParametersActivity params = Robolectric.buildActivity(SetMeteogramParametersActivity.class, started).setup().get();
        // Finding unit_wind_speed shows the parameters screen loaded its preferences.
        assertTrue(params.findPreference("unit_wind_speed") != null);
    }

    @Test
    public void cardinalWindDirectionShowsSpeedAndPoint() throws Exception {
        // the meteogram's own wind direction setting: 2 is "Cardinal"
        GribServer server = new GribServer(0);
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        dir.mkdirs();
        File f = new File(dir, "gfs_050_sg_meteogram_wind.grb.bz2");
        FileOutputStream out = new FileOutputStream(f);
        // No TMP record here; only wind and pressure are needed.
        out.write(GribServer.bzip2(server.grib(49, -6, 45, -1, 0.5, 0, 24, 6,
                Arrays.asList(GribServer.UGRD, GribServer.VGRD, GribServer.PRMSL))));
        out.close();
        server.stop();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sailgrib_free_paid", "1").putBoolean("show_now", false)
                .putBoolean("show_every_hour_first_day", false)
                .putString("unit_wind_speed", "1").putString("unit_wind_direction", "2").commit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Grib(f.getPath(), RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), host).LoadGrib(null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeteogramActivity.class)
                .putExtra("mGribFileName", f.getPath()).putExtra("mLatitude", 47.0).putExtra("mLongitude", -3.5);
        MeteogramActivity meteogram = Robolectric.buildActivity(MeteogramActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TableLayout data = meteogram.findViewById(R.id.data);
        int windCells = 0;
        for (int r = 0; r < data.getChildCount(); r++) {
            TableRow row = (TableRow) data.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                if (cell instanceof TextView && ((TextView) cell).getText().toString().contains(" kts ")) {
                    String wind = ((TextView) cell).getText().toString();
                    // Padding spaces, a whole number, then kts between spaces, a line break and
                    // one of the sixteen compass points, e.g. 12 kts with WSW on the next line.
                    assertTrue(wind, wind.matches(" *\\d+ kts \n(N|NNE|NE|ENE|E|ESE|SE|SSE|S|SSW|SW|WSW|W|WNW|NW|NNW)"));
                    windCells++;
                }
            }
        }
        // One wind cell per GRIB time, five in all.
        assertEquals(5, windCells);
    }
}
