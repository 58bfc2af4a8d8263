/*
 * Tests LogReader, which plays a log file of timestamped NMEA lines and sends them out over UDP.
 * The reader is built on three hand-made panels: the log panel inflated from its layout, a
 * weighted main panel and a third panel. Each test writes its own log in the nmea folder of
 * external storage, sets the log preferences, calls setPanelState to apply them and presses the
 * play button. The first test checks what the service makes of the replay and that the debug
 * screen lists it. The second times the datagrams on a socket of its own, and the third only
 * toggles panel visibility.
 */
package com.valtarel.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.File;
import java.io.FileWriter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.NmeaStubServer;

/**
 * A log file in the NMEA folder replays through LogReader (play button) into
 * ExternalDataService at the log's time, and the NMEA debug screen lists the sentences.
 */
@RunWith(RobolectricTestRunner.class)
public class LogReplayTest {

    private final NmeaTestSupport support = new NmeaTestSupport();

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void logFileReplaysIntoTheServiceAndDebugScreen() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "sailgrib/nmea");
        // Creates the folder if needed; the assert fails only if it neither exists nor can be
        // made.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        DateTime start = new DateTime(2024, 6, 1, 12, 0, 0, DateTimeZone.UTC);
        try (FileWriter w = new FileWriter(new File(dir, "replay_test.txt"))) {
            for (int i = 0; i < 20; i++) {
                DateTime t = start.plusMillis(200 * i);
                // The sentence's time field is the line's own HHMMSS, so sentence time and log
                // time agree. The minutes part runs from 4718.1000 to 4718.1019, moving a little
                // north on each line.
                String rmc = NmeaStubServer.nmea(String.format(java.util.Locale.US,
                        "GPRMC,%02d%02d%02d.00,A,4718.%04d,N,00230.0000,W,5.5,180.0,010624,,,A",
                        t.getHourOfDay(), t.getMinuteOfHour(), t.getSecondOfMinute(), 1000 + i));
                w.write(t.toString() + " " + rmc + "\n");
            }
        }
        // The service listens on UDP 11121 at localhost and is told to read a log. The speed
        // multiplier is 10 here, against 1 in the pace test.
        NmeaTestSupport.sourcePrefs("UDP", 11121)
                .putString("nmea_source", "Log")
                .putString("server_ip_address", "localhost")
                .putString("log_file", "replay_test.txt")
                .putInt("nmea_log_file_speed_multiplier", 10)
                .putBoolean("nmea_log_reader_mode", true)
                .commit();
        support.start();

        ActivityController<NMEADebugActivity> debug = Robolectric.buildActivity(NMEADebugActivity.class).setup();

        LayoutInflater inflater = LayoutInflater.from(SailGribApp.getAppContext());
        LinearLayout root = new LinearLayout(SailGribApp.getAppContext());
        LinearLayout logPanel = (LinearLayout) inflater.inflate(R.layout.log_panel_layout, root, false);
        LinearLayout mainPanel = new LinearLayout(SailGribApp.getAppContext());
        LinearLayout secondaryPanel = new LinearLayout(SailGribApp.getAppContext());
        root.addView(logPanel);
        // Width 0 with weight 100 lets the main panel take the space left between the other two.
        root.addView(mainPanel, new LinearLayout.LayoutParams(0, 0, 100));
        root.addView(secondaryPanel);
        LogReader reader = new LogReader(logPanel, mainPanel, secondaryPanel);
        // setPanelState reads nmea_log_reader_mode, set true above, and shows the log panel.
        reader.setPanelState();
        assertEquals(android.view.View.VISIBLE, logPanel.getVisibility());

        logPanel.findViewById(R.id.nmea_play).performClick();
        // The play click starts the reader at once, so isRunning is true without idling.
        assertTrue(reader.isRunning());

        NmeaTestSupport.Received pos = support.awaitWhat(ExternalDataService.MSG_POSITION, "LAT", 20000);
        assertNotNull("replayed position not received", pos);
        // The first line's latitude is 47° 18.1000' = 47 + 18.1 / 60 ≈ 47.3017, checked within
        // 0.01. The longitude is 2° 30.0000' W = -2.5 exactly.
        assertEquals(47 + 18.1 / 60, pos.data.getDouble("LAT"), 0.01);
        assertEquals(-(2 + 30.0 / 60), pos.data.getDouble("LON"), 1e-6);
        // the service runs on the log's clock ($IIZDA sent before each sentence)
        NmeaTestSupport.Received time = support.await(r -> r.what == ExternalDataService.MSG_POS_TIME
                && r.data.getLong("TIME_MILLI") >= start.getMillis() && r.data.getLong("TIME_MILLI") < start.plusMinutes(1).getMillis(), 10000);
        assertNotNull("log time not used", time);

        // One idle lets the debug screen's posted updates run before its text view is read.
        NmeaTestSupport.idle();
        TextView sentences = debug.get().findViewById(R.id.text_view1);
        assertTrue(sentences.getText().toString(), sentences.getText().toString().contains("GPRMC"));
        debug.pause().stop().destroy();
    }

    @Test
    public void logReplaysAtTheLogsPace() throws Exception {
        // seven sentences logged 800 ms apart, played at speed 1, go out over about 4.8 s
        File dir = new File(Environment.getExternalStorageDirectory(), "sailgrib/nmea");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        DateTime start = new DateTime(2024, 6, 1, 12, 0, 0, DateTimeZone.UTC);
        // Lines are 800 ms apart, so the first and seventh are 6 × 800 = 4800 ms apart in the log.
        try (FileWriter w = new FileWriter(new File(dir, "pace_test.txt"))) {
            for (int i = 0; i < 7; i++) {
                DateTime t = start.plusMillis(800 * i);
                w.write(t.toString() + " " + NmeaStubServer.nmea(String.format(java.util.Locale.US,
                        "GPRMC,%02d%02d%02d.00,A,4718.%04d,N,00230.0000,W,5.5,180.0,010624,,,A",
                        t.getHourOfDay(), t.getMinuteOfHour(), t.getSecondOfMinute(), 1000 + i)) + "\n");
            }
        }
        // No source settings are written here; only the log file, a multiplier of 1 and log mode
        // change.
        NmeaTestSupport.prefs().edit()
                .putString("log_file", "pace_test.txt")
                .putInt("nmea_log_file_speed_multiplier", 1)
                .putBoolean("nmea_log_reader_mode", true)
                .commit();

        // The test binds UDP 11121 itself and starts no service, so it receives what the reader
        // sends there. receive throws after 5 s with no datagram instead of blocking forever.
        try (java.net.DatagramSocket udp = new java.net.DatagramSocket(11121)) {
            udp.setSoTimeout(5000);
            LinearLayout root = new LinearLayout(SailGribApp.getAppContext());
            LinearLayout logPanel = (LinearLayout) LayoutInflater.from(SailGribApp.getAppContext())
                    .inflate(R.layout.log_panel_layout, root, false);
            LinearLayout mainPanel = new LinearLayout(SailGribApp.getAppContext());
            root.addView(logPanel);
            root.addView(mainPanel, new LinearLayout.LayoutParams(0, 0, 100));
            root.addView(new LinearLayout(SailGribApp.getAppContext()));
            LogReader reader = new LogReader(logPanel, mainPanel, (LinearLayout) root.getChildAt(2));
            reader.setPanelState();
            logPanel.findViewById(R.id.nmea_play).performClick();

            long first = 0;
            long last = 0;
            int rmc = 0;
            // The buffer holds 256 bytes per datagram, and each packet is read only as far as its
            // length.
            byte[] buf = new byte[256];
            while (rmc < 7) {
                java.net.DatagramPacket p = new java.net.DatagramPacket(buf, buf.length);
                udp.receive(p);
                // Only datagrams containing GPRMC are counted, and first records the time of the
                // first one.
                if (new String(p.getData(), 0, p.getLength()).contains("GPRMC")) {
                    last = System.currentTimeMillis();
                    if (rmc++ == 0) first = last;
                }
            }
            // 3600 ms is three quarters of the 4800 ms logged span, so a reader sending much
            // faster than the log's pace fails.
            assertTrue("played in " + (last - first) + " ms", last - first >= 3600);
        }
    }

    @Test
    public void closingTheLogPanelShowsTheNmeaPanelAgain() {
        // the NMEA panel chosen with the panel button, then the log reader opened and closed
        NmeaTestSupport.prefs().edit().putInt("stateButtonNavPanel", 2).putBoolean("nmea_log_reader_mode", true).commit();
        // Panel visibility is read from the preferences on each setPanelState call, so changing
        // the flag and calling it again switches the panels.
        LinearLayout root = new LinearLayout(SailGribApp.getAppContext());
        LinearLayout logPanel = (LinearLayout) LayoutInflater.from(SailGribApp.getAppContext())
                .inflate(R.layout.log_panel_layout, root, false);
        LinearLayout mainPanel = new LinearLayout(SailGribApp.getAppContext());
        LinearLayout nmeaPanel = new LinearLayout(SailGribApp.getAppContext());
        root.addView(logPanel);
        root.addView(mainPanel, new LinearLayout.LayoutParams(0, 0, 100));
        root.addView(nmeaPanel);
        LogReader reader = new LogReader(logPanel, mainPanel, nmeaPanel);
        reader.setPanelState();
        // While log mode is on, the third panel is hidden.
        assertEquals(android.view.View.GONE, nmeaPanel.getVisibility());
        NmeaTestSupport.prefs().edit().putBoolean("nmea_log_reader_mode", false).commit();
        reader.setPanelState();
        assertEquals(android.view.View.GONE, logPanel.getVisibility());
        assertEquals(android.view.View.VISIBLE, nmeaPanel.getVisibility());
    }
}
