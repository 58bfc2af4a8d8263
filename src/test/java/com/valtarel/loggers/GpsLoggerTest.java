/*
 * Robolectric tests follow fixes through the logging path. A GPSLoggerService is created with
 * location permissions granted, the track settings screen sets a 30 m accuracy limit, and fixes
 * pushed through the shadow LocationManager must then appear in the track database and in that
 * day's GPX, KML and text files, named by the UTC date. The file loggers write on their own
 * threads, so the tests poll the files before reading them. Other tests check that the service's
 * notification leads to an activity, and drive the GPX and NMEA RMC loggers directly.
 */
package com.valtarel.loggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.valtarel.paid.DB_track;
import com.valtarel.paid.SailGribApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Track and GPS logging: fixes given to the GPS logger service are stored in the track
 * database and appended to the day's GPX, KML and text files.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsLoggerTest {

    /**
     * Builds a GPS-provider fix with 5 m accuracy. Elapsed realtime is set from the same
     * millisecond time, times 1,000,000 for nanoseconds, so fixes built with rising times also
     * rise in elapsed order.
     */
    private static Location fix(double lat, double lon, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(time);
        l.setElapsedRealtimeNanos(time * 1000000L);
        return l;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The file loggers write on their own threads. */
    private static void awaitFile(File f, String text) throws Exception {
        // Polls at most 100 times, 50 ms apart, so about 5 seconds. On timeout it returns quietly,
        // and the reads and assertions that follow fail instead.
        for (int i = 0; i < 100 && !(f.exists() && read(f).contains(text)); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void serviceStoresFixesInTrackDbAndDailyFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GPSLoggerService service = Robolectric.buildService(GPSLoggerService.class).create().get();
        // the track settings screen hands a minimum accuracy of 30 m to the running logger
        android.preference.PreferenceActivity settings = Robolectric.setupActivity(com.valtarel.paid.SetTrackActivity.class);
        android.preference.EditTextPreference minAccuracy = (android.preference.EditTextPreference) settings.findPreference("track_min_accuracy");
        // a non-number leaves a valid value stored, which the logger reads when it next starts
        minAccuracy.setText("abc");
        // After the text "abc", the stored value must be "50", not the text, so the key always
        // holds a number.
        assertEquals("50", minAccuracy.getSharedPreferences().getString("track_min_accuracy", ""));
        minAccuracy.setText("30");
        LocationManager lm = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        long t0 = System.currentTimeMillis() - 60000;
        shadowOf(lm).simulateLocation(fix(46.15, -1.15, t0));
        Location good = fix(46.16, -1.16, t0 + 30000);
        // At 20 m this fix passes the 30 m limit; the first fix keeps the 5 m set by fix.
        good.setAccuracy(20);
        shadowOf(lm).simulateLocation(good);
        // a fix less accurate than track_min_accuracy (30 m) is not kept
        Location coarse = fix(46.5, -1.5, t0 + 45000);
        coarse.setAccuracy(40);
        shadowOf(lm).simulateLocation(coarse);
        shadowOf(Looper.getMainLooper()).idle();

        File dir = new File(Environment.getExternalStorageDirectory(), "sailgrib/track");
        // The tag comes from the current date in UTC, giving a name such as track_20240601, and
        // the expected file names are built from it.
        String tag = "track_" + new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US) {{
            setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        }}.format(new java.util.Date());
        File gpx = new File(dir, tag + ".gpx");
        File kml = new File(dir, tag + ".kml");
        File txt = new File(dir, tag + ".txt");
        // The test waits for the second fix's longitude, which means both kept fixes are written
        // before the order check below.
        awaitFile(gpx, "lon=\"-1.1600000\"");
        awaitFile(kml, "-1.1600000 46.1600000");

        String g = read(gpx);
        assertTrue(g, g.contains("<trkpt lat=\"46.1500000\" lon=\"-1.1500000\">"));
        assertTrue(g.indexOf("46.1500000") < g.indexOf("46.1600000"));
        assertTrue(g.trim().endsWith("</gpx>"));
        // The 40 m fix at 46.5 N, too coarse for the 30 m limit, must be absent.
        assertTrue(!g.contains("46.5000000"));
        String k = read(kml);
        assertTrue(k, k.contains("<gx:coord>-1.1500000 46.1500000 0.0</gx:coord>"));
        assertTrue(k.trim().endsWith("</kml>"));
        String[] lines = read(txt).split("\n");
        assertEquals("time,provider,lat,lon,elevation,accuracy,bearing,speed", lines[0]);
        // Three lines: the header, then one line for each of the two kept fixes.
        assertEquals(3, lines.length);
        assertTrue(lines[1], lines[1].contains(",gps,46.150000,-1.150000,"));

        // Track 1 holds the two accepted fixes in arrival order, so index 1 is the fix at 46.16.
        ArrayList<Location> track = DB_track.getLocations(1);
        assertEquals(2, track.size());
        assertEquals(46.16, track.get(1).getLatitude(), 1e-6);
    }

    // Tapping the running logger's notification opens a screen of the app.
    @Test
    public void loggerNotificationOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildService(GPSLoggerService.class).create();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the id given by the string resource
        // gps_logger_service_started.
        Notification n = shadowOf(nm).getNotification(com.valtarel.paid.R.string.gps_logger_service_started);
        // The intent saved in the notification's PendingIntent must resolve to an activity, or the
        // tap would open nothing.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertNotNull(app.getPackageManager().resolveActivity(tap, 0));
    }

    @Test
    public void gpxAnnotationAddsANamedWaypoint() throws Exception {
        File gpx = new File(Environment.getExternalStorageDirectory(), "sailgrib/track/test.gpx");
        Gpx10FileLogger logger = new Gpx10FileLogger(gpx, true, 0);
        logger.Write(fix(45.0, -2.0, 1700000000000L));
        awaitFile(gpx, "</gpx>");
        logger.Annotate("MOB", fix(45.1, -2.1, 1700000060000L));
        awaitFile(gpx, "MOB");
        String g = read(gpx);
        // 1700000000000 ms is 2023-11-14T22:13:20Z, so the trackpoint time is written in UTC. The
        // annotation, 60 s later, carries 22:14:20.
        assertTrue(g, g.contains("<time>2023-11-14T22:13:20Z</time>"));
        assertTrue(g, g.contains("<wpt lat=\"45.1000000\" lon=\"-2.1000000\"><time>2023-11-14T22:14:20Z</time><name>MOB</name>"));
        // The waypoint is written after the first trackpoint, yet it must end up before the trk
        // element.
        assertTrue(g.indexOf("<wpt") < g.indexOf("<trk>"));
    }

    @Test
    public void nmeaLoggerWritesAValidRmcSentencePerFix() throws Exception {
        File nmea = new File(Environment.getExternalStorageDirectory(), "sailgrib/track/test.nmea");
        nmea.getParentFile().mkdirs();
        Location l = fix(46.15, -1.15, 1700000000000L);
        // 5.144 m/s × 3600 / 1852 ≈ 9.999 kn, which is within the 0.05 kn allowed below.
        l.setSpeed(5.144f); // 10 kn
        l.setBearing(270f);
        NMEARMCTextFileLogger logger = new NMEARMCTextFileLogger(nmea);
        logger.Write(l);
        logger.Write(fix(46.16, -1.16, 1700000060000L));
        // The file is read right after the two writes, with no polling: one line for each Write.
        String[] lines = read(nmea).split("\n");
        assertEquals(2, lines.length);
        // Each line has a prefix before its first space. The rest is handed to the marineapi
        // SentenceFactory, so any line it cannot parse as RMC fails the test.
        String sentence = lines[0].substring(lines[0].indexOf(' ') + 1);
        net.sf.marineapi.nmea.sentence.RMCSentence rmc = (net.sf.marineapi.nmea.sentence.RMCSentence)
                net.sf.marineapi.nmea.parser.SentenceFactory.getInstance().createParser(sentence);
        assertEquals(46.15, rmc.getPosition().getLatitude(), 1e-4);
        assertEquals(-1.15, rmc.getPosition().getLongitude(), 1e-4);
        assertEquals(10.0, rmc.getSpeed(), 0.05);
        assertEquals(270.0, rmc.getCourse(), 0.05);
    }
}
