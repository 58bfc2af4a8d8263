/*
 * Runs one speedometer calibration end to end. NmeaStubServer streams demo sentences over TCP with
 * speed through water forced to 5.0 kn, and NmeaTestSupport starts the service and collects its
 * messages. CalibrationActivity is then driven through its start button, which is clicked twice.
 * The test waits for the service to report STW, then for the run to become ready, starts it, waits
 * for a coefficient to show and stops it. The result is checked in three places: the run's own
 * readings, the saved preferences and the result label.
 */
package com.valtarel.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtarel.calibration.CalibrationActivity;
import com.valtarel.paid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.NmeaStubServer;

/**
 * A one-run speedometer calibration computes the coefficient SOG / STW from the
 * instrument service's readings (6.0 kn over ground for 5.0 kn through water) and saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

    private NmeaStubServer server;
    private final NmeaTestSupport support = new NmeaTestSupport();

    /**
     * The server is null-checked because the test itself creates it, so a failure before that line
     * leaves it unset.
     */
    @After
    public void tearDown() {
        support.stop();
        if (server != null) server.stop();
    }

    /**
     * Polls every 50 ms until the deadline and idles the main looper before each check, so posted
     * UI updates land. It returns false on timeout, so the caller's assertTrue reports the named
     * failure instead of hanging.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier c, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            NmeaTestSupport.idle();
            if (c.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void runComputesCoefficient() throws Exception {
        server = NmeaStubServer.demo();
        server.stw = 5.0;
        server.setPeriodMs(150);
        int port = server.startTcp(0);
        // One calibration run is configured, and the first run row, ll_calibration_0, is the one
        // used below.
        NmeaTestSupport.sourcePrefs("TCP", port).putInt("calibration_runs_count", 1).commit();
        support.start();
        // The activity is opened only once the service has reported STW, so the run has speed data
        // from the start.
        support.awaitWhat(6, "STW", 15000);

        ActivityController<CalibrationActivity> c = Robolectric.buildActivity(CalibrationActivity.class).setup();
        CalibrationActivity a = c.get();
        ((Spinner) a.findViewById(R.id.run_count)).setSelection(0);
        NmeaTestSupport.idle();
        View run = a.findViewById(R.id.ll_calibration_0);
        Button button = run.findViewById(R.id.start_calibration_btn);

        // the run gets ready once the speed through water is steady
        assertTrue("run not ready", waitFor(() -> CalibrationActivity.getRuns(a)[0].isReady(), 20000));
        button.performClick();
        assertTrue(CalibrationActivity.getRuns(a)[0].isInProgress());
        TextView coef = run.findViewById(R.id.reading_coef);
        // The coefficient text must be one digit, a point and two digits, for example 1.20.
        assertTrue("no coefficient", waitFor(() -> coef.getText().toString().matches("\\d\\.\\d\\d"), 20000));
        button.performClick();
        assertEquals("6.0", ((TextView) run.findViewById(R.id.reading_sog)).getText().toString());
        assertEquals("5.0", ((TextView) run.findViewById(R.id.reading_stw)).getText().toString());

        // Expected 6.0 / 5.0 = 1.2, within 0.02. The saved time defaults to 0, so any positive
        // value shows that it was written.
        assertEquals(1.2f, NmeaTestSupport.prefs().getFloat("prev_calibration", 0), 0.02f);
        assertTrue(NmeaTestSupport.prefs().getLong("prev_calibration_datetimemilli", 0) > 0);
        assertEquals("1.20", ((TextView) a.findViewById(R.id.calibration_result)).getText().toString());
        c.pause().stop().destroy();
    }
}
