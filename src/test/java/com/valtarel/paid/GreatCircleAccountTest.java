/*
 * Checks the Great Circle login against MiscStubServer, an HTTP server started on a free port
 * before each test. setUp points the account URL preference at it and creates the sailgrib folder.
 * login() clears the update marker, fills in and submits the login screen, waits until the marker
 * is written again and returns the latest toast. Each test seeds MiscStubServer.ACCOUNTS with a
 * password, subscription and validity in seconds. It then checks the saved preferences and what
 * GreatCircle_Verify_User_Account reads from the account file at path.
 */
package com.valtarel.paid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.MiscStubServer;

/**
 * Great Circle account: the login screen saves the account, the account file is fetched from
 * the account stand-in (MiscStubServer: HTTP authentication, then e-mail and password) and its
 * validity, subscription and models are read; without a subscription the account is not valid.
 */
@RunWith(RobolectricTestRunner.class)
public class GreatCircleAccountTest {

    private HttpServer server;
    private SharedPreferences prefs;
    /**
     * The account file the verify methods read in every check.
     */
    private final String path = new File(Environment.getExternalStorageDirectory(), "sailgrib/greatcircle/gc_user_account.xml").getPath();

    @Before
    public void setUp() throws Exception {
        server = MiscStubServer.startHttp(0);
        prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        // The port is read from the server, since it was bound to port 0.
        prefs.edit().putString("great_circle_account_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app/user_account_get.php?").commit();
        new File(Environment.getExternalStorageDirectory(), "sailgrib").mkdirs();
    }

    @After
    public void tearDown() {
        // Stops with no delay for open exchanges.
        server.stop(0);
    }

    private String login(String email, String password) throws Exception {
        // Removing the marker makes the wait below wait for this login's result and not for an
        // earlier one.
        prefs.edit().remove("great_circle_account_update").commit();
        GreatCircle_LoginActivity a = Robolectric.buildActivity(GreatCircle_LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.gribfetcher_login__edit_text_email)).setText(email);
        ((EditText) a.findViewById(R.id.gribfetcher_login_edit_text_password)).setText(password);
        ((Button) a.findViewById(R.id.greatCircle_login_button)).performClick();
        // The activity finishes at once on the click; the account fetch completes afterwards.
        assertTrue(a.isFinishing());
        // At most 400 passes of running the looper and sleeping 25 ms, so at least 10 s of real
        // time.
        for (int i = 0; i < 400 && !prefs.contains("great_circle_account_update"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(prefs.contains("great_circle_account_update"));
        // Callers compare this toast against the status strings.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginFetchesTheSubscriptionATestSetAndItsModels() throws Exception {
        // Validity in seconds: now plus 30 × 86400 = 2,592,000 s, about a month ahead.
        long validUntil = System.currentTimeMillis() / 1000 + 30L * 86400;
        MiscStubServer.ACCOUNTS.put("sailor@boat.example", new String[]{"pw1", "yearly", Long.toString(validUntil)});
        assertTrue(login("sailor@boat.example", "pw1").startsWith(SailGribApp.getAppContext().getString(R.string.great_circle_subscription_valid_until)));
        assertEquals("sailor@boat.example", prefs.getString("great_circle_email", ""));
        assertEquals(Long.toString(validUntil), prefs.getString("great_circle_validity", ""));
        assertEquals("yearly", prefs.getString("great_circle_subscription", ""));

        // A current subscription makes the file valid, and GFS can be checked and has limits and a
        // resolution.
        assertTrue(GreatCircle_Verify_User_Account.isUserAccountValid(path));
        // ensemble models are not offered
        assertArrayEquals(new CharSequence[]{"GFS"}, GreatCircle_Verify_User_Account.getUserAccountModels(path));
        assertTrue(GreatCircle_Verify_User_Account.getUserAccountModelCheck(path, "GFS"));
        assertEquals(90.0, GreatCircle_Verify_User_Account.getmodelLimit(path, "GFS", "top_lat"), 1e-9);
        assertEquals(0.25, GreatCircle_Verify_User_Account.getmodelResolution(path, "GFS"), 1e-9);
    }

    @Test
    public void noSubscriptionShowsExpiredAndAWrongPasswordIsRefused() throws Exception {
        // This login runs before the test seeds ACCOUNTS; the expected result is the expired
        // message, validity "0" and an empty subscription.
        assertTrue(login("sailor@boat.example", "pw1").startsWith(SailGribApp.getAppContext().getString(R.string.great_circle_subscription_expired_on)));
        assertEquals("0", prefs.getString("great_circle_validity", ""));
        assertEquals("", prefs.getString("great_circle_subscription", ""));
        assertFalse(GreatCircle_Verify_User_Account.isUserAccountValid(path));
        // no model may be asked for
        assertFalse(GreatCircle_Verify_User_Account.getUserAccountModelCheck(path, "GFS"));

        // Now a valid account exists, but the wrong password gives the not-found message and
        // validity "-1".
        MiscStubServer.ACCOUNTS.put("sailor@boat.example", new String[]{"pw1", "yearly", Long.toString(System.currentTimeMillis() / 1000 + 86400)});
        assertEquals(SailGribApp.getAppContext().getString(R.string.great_circle_account_not_found), login("sailor@boat.example", "nope"));
        assertEquals("-1", prefs.getString("great_circle_validity", ""));
        assertFalse(GreatCircle_Verify_User_Account.isUserAccountValid(path));
    }
}
