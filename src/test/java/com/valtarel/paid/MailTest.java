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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import unnamed.EmailSendListener;

/**
 * J38 mail: with the XGate setting on, a GRIB request is sent by SMTP to the XGate port of this
 * machine (127.0.0.1:8025), here a small SMTP sink that records the envelope and the message.
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    private ServerSocket smtp;
    private Thread sink;
    private volatile String mailFrom;
    private volatile String rcptTo;
    private volatile String data;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        smtp = new ServerSocket(8025, 5, InetAddress.getByName("127.0.0.1"));
        sink = new Thread(() -> {
            try (Socket s = smtp.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
                out.write("220 sink\r\n");
                out.flush();
                String line;
                while ((line = in.readLine()) != null) {
                    String cmd = line.toUpperCase();
                    if (cmd.startsWith("EHLO") || cmd.startsWith("HELO")) out.write("250 sink\r\n");
                    else if (cmd.startsWith("MAIL FROM:")) { mailFrom = line.substring(10).trim(); out.write("250 ok\r\n"); }
                    else if (cmd.startsWith("RCPT TO:")) { rcptTo = line.substring(8).trim(); out.write("250 ok\r\n"); }
                    else if (cmd.startsWith("DATA")) {
                        out.write("354 go\r\n");
                        out.flush();
                        StringBuilder sb = new StringBuilder();
                        while ((line = in.readLine()) != null && !line.equals(".")) sb.append(line).append('\n');
                        data = sb.toString();
                        out.write("250 queued\r\n");
                    } else if (cmd.startsWith("QUIT")) { out.write("221 bye\r\n"); out.flush(); break; }
                    else out.write("250 ok\r\n");
                    out.flush();
                }
            } catch (Exception ignored) {
            }
        });
        sink.start();
        // the GRIB request screen's context, as startGribRequest sets it
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        set("activity", activity);
        set("context", SailGribApp.getAppContext());
        set("res", SailGribApp.getAppContext().getResources());
        prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
    }

    private static void set(String name, Object value) throws Exception {
        Field f = GribRequest.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @After
    public void tearDown() throws Exception {
        smtp.close();
        sink.join(2000);
    }

    @Test
    public void gribRequestGoesThroughTheXgateSmtpPort() throws Exception {
        prefs.edit().putBoolean("xgate", true).putString("xgate_email_address", "boat@xgate.example").commit();
        new EmailSendListener(prefs, "query@saildocs.example", "GRIB request", "send gfs:48N,40N,10W,0W|0.5,0.5|0,3..72|WIND,PRMSL")
                .onClick(null, 0);
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("<boat@xgate.example>", mailFrom);
        assertEquals("<query@saildocs.example>", rcptTo);
        assertTrue(data, data.contains("Subject: GRIB request"));
        assertTrue(data, data.contains("send gfs:48N,40N,10W,0W|0.5,0.5|0,3..72|WIND,PRMSL"));
        assertEquals(SailGribApp.getAppContext().getString(R.string.ok_send_email_from_xgate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noXgateAddressSendsNothing() throws Exception {
        prefs.edit().putBoolean("xgate", true).putString("xgate_email_address", "").commit();
        new EmailSendListener(prefs, "query@saildocs.example", "GRIB request", "send gfs").onClick(null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SailGribApp.getAppContext().getString(R.string.error_send_email_from_xgate_x), ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertNull(mailFrom);
    }
}
