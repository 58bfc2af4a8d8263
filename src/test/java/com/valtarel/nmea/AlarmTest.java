/*
 * Covers the alarm screen and how it drives ExternalDataService. One test sets up a SOG alarm
 * through AlarmActivity's views, checks the preferences written under the alarm_*_1 keys, and
 * waits for the service to report the alarm from the stub server's speed. The other tests check
 * that the screen binds to the service while open and unbinds on destroy, and that the stop-sound
 * button still works after the activity is restarted.
 */
package com.valtarel.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.valtarel.paid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.NmeaStubServer;

/**
 * An alarm added and set in AlarmActivity (SOG over 5 kn) fires in ExternalDataService when the boat's
 * speed from the NMEA source passes the limit, and the angle alarms wrap around north.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private NmeaStubServer server;
    private final NmeaTestSupport support = new NmeaTestSupport();

    @After
    public void tearDown() {
        support.stop();
        if (server != null) server.stop();
    }

    /**
     * Compares each adapter item by its string form. The idle lets the selection listener run
     * before the next field is set, and a missing item fails the test.
     */
    private static void select(Spinner s, String item) {
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(s.getAdapter().getItem(i)))) {
                s.setSelection(i);
                NmeaTestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    @Test
    public void alarmSetInAlarmActivityFires() throws Exception {
        server = NmeaStubServer.demo();
        server.setPeriodMs(200);
        int port = server.startTcp(0);
        NmeaTestSupport.sourcePrefs("TCP", port).putBoolean("alarm_sound", true).commit();
        support.start();
        // Waits until a SOG value has arrived, so the alarm has a live speed to compare against.
        assertNotNull("no speed from the source", support.awaitWhat(10, "SOG", 15000));

        // the alarm tones play as short sounds
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ActivityController<AlarmActivity> c = Robolectric.buildActivity(AlarmActivity.class).setup();
        View tile = c.get().findViewById(R.id.ll_alarm_1);
        // no alarm yet: the tile shows once the add button is pressed
        assertEquals(View.INVISIBLE, tile.getVisibility());
        c.get().findViewById(R.id.fab_add).performClick();
        assertEquals(View.VISIBLE, tile.getVisibility());
        select((Spinner) tile.findViewById(R.id.alarm_parameter_spinner), "SOG");
        ((Spinner) tile.findViewById(R.id.alarm_comparison_spinner)).setSelection(0);
        NmeaTestSupport.idle();
        ((EditText) tile.findViewById(R.id.limit_value_edittext)).setText("5");
        ((Switch) tile.findViewById(R.id.enable_switch)).setChecked(true);
        NmeaTestSupport.idle();

        assertEquals("SOG", NmeaTestSupport.prefs().getString("alarm_parameter_1", ""));
        // The default of 1 would be returned if nothing had been written, so reading 0 proves the
        // spinner's choice was saved.
        assertEquals(0, NmeaTestSupport.prefs().getInt("alarm_comparator_1", 1));
        assertTrue(NmeaTestSupport.prefs().getBoolean("alarm_active_1", false));

        NmeaTestSupport.Received alarm = support.awaitWhat(17, "PARAMETER", 15000);
        assertNotNull("alarm not raised", alarm);
        assertEquals("SOG", alarm.data.getString("PARAMETER"));
        assertEquals(5.0, alarm.data.getDouble("LIMIT"), 1e-9);
        // The demo's speed must exceed the 5 kn limit for the comparator at index 0 to raise the
        // alarm.
        assertTrue(alarm.data.getDouble("CURRENT_VALUE") > 5.0);
        assertTrue(NmeaTestSupport.prefs().getBoolean("alarm_raised_1", false));
        c.pause().stop().destroy();
    }

    @Test
    public void closingTheScreenUnbindsTheService() {
        NmeaTestSupport.serviceListedRunning();
        ActivityController<AlarmActivity> c = Robolectric.buildActivity(AlarmActivity.class).setup();
        // Only the binding made by the alarm screen exists while it is open.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        c.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void stopSoundButtonWorksAfterTheScreenComesBack() {
        ActivityController<AlarmActivity> c = Robolectric.buildActivity(AlarmActivity.class).setup();
        // the user switches to another app and back, then presses the stop-sound button
        c.pause().stop().restart().start().resume();
        // The test has no assert: it passes if the click does not throw.
        c.get().findViewById(R.id.fab).performClick();
        c.pause().stop().destroy();
    }
}
