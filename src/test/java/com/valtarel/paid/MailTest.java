/*
 * Tests the click listener that sends a GRIB request by SMTP when the xgate preference is on.
 * setUp starts the SMTP sink on a fixed port and fills GribRequest's private static activity,
 * context and resources fields by reflection, because the send path reads them there; tearDown
 * closes the socket so the next test can bind the port again. One test checks the recorded
 * envelope, subject, body and success toast; the other checks that an empty xgate address gives an
 * error toast and no mail.
 */
package com.valtarel.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import server.MiscStubServer;
import unnamed.EmailSendListener;

/**
 * Mail: with the XGate setting on, a GRIB request is sent by SMTP to the XGate port of this
 * machine (127.0.0.1:8025), where the SMTP sink of MiscStubServer keeps the envelope and the message.
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    private ServerSocket smtp;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        smtp = MiscStubServer.startSmtp(8025);
        // the GRIB request screen's context, as startGribRequest sets it
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        set("activity", activity);
        set("context", SailGribApp.getAppContext());
        set("res", SailGribApp.getAppContext().getResources());
        prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
    }

    /**
     * The field is written with a null receiver, which works only because these GribRequest fields
     * are static.
     */
    private static void set(String name, Object value) throws Exception {
        Field f = GribRequest.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @After
    public void tearDown() throws Exception {
        smtp.close();
    }

    @Test
    public void gribRequestGoesThroughTheXgateSmtpPort() throws Exception {
        prefs.edit().putBoolean("xgate", true).putString("xgate_email_address", "boat@xgate.example").commit();
        // onClick is called directly rather than from a shown dialog, so a null dialog and button
        // index 0 are passed.
        new EmailSendListener(prefs, "query@saildocs.example", "GRIB request", "send gfs:48N,40N,10W,0W|0.5,0.5|0,3..72|WIND,PRMSL")
                .onClick(null, 0);
        // Waits up to about ten seconds (400 passes of 25 ms) for any toast, idling the main
        // looper so a toast posted when the send ends can appear.
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        String mail = MiscStubServer.lastMail;
        // The sink records MAIL FROM then RCPT TO, each on its own line: the sender is the xgate
        // address from the preferences, the recipient is the address given to the listener.
        assertTrue(mail, mail.startsWith("MAIL FROM:<boat@xgate.example>\nRCPT TO:<query@saildocs.example>\n"));
        assertTrue(mail, mail.contains("Subject: GRIB request"));
        assertTrue(mail, mail.contains("send gfs:48N,40N,10W,0W|0.5,0.5|0,3..72|WIND,PRMSL"));
        assertEquals(SailGribApp.getAppContext().getString(R.string.ok_send_email_from_xgate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noXgateAddressSendsNothing() throws Exception {
        // xgate stays on but the address is empty, so the listener is expected to stop before
        // connecting.
        prefs.edit().putBoolean("xgate", true).putString("xgate_email_address", "").commit();
        new EmailSendListener(prefs, "query@saildocs.example", "GRIB request", "send gfs").onClick(null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SailGribApp.getAppContext().getString(R.string.error_send_email_from_xgate_x), ShadowToast.getTextOfLatestToast());
        // The short pause gives a send thread time to reach the sink before the test checks that
        // nothing arrived.
        Thread.sleep(200);
        assertNull(MiscStubServer.lastMail);
    }
}
