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

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * J37 Great Circle account: the login screen saves the account, the account file is fetched from
 * a local account server (HTTP authentication, then e-mail and password) and its validity,
 * subscription and models are read.
 */
@RunWith(RobolectricTestRunner.class)
public class GreatCircleAccountTest {

    private HttpServer server;
    private SharedPreferences prefs;
    private final long validUntil = System.currentTimeMillis() / 1000 + 30L * 86400;

    private static void answer(HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
        ex.close();
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/user_account_get.php", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String expected = "Basic " + Base64.getEncoder().encodeToString("YOUR_USERNAME:YOUR_PASSWORD".getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(auth)) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"accounts\"");
                answer(ex, 401, "");
                return;
            }
            Map<String, String> q = new HashMap<>();
            for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
                String[] p = kv.split("=", 2);
                q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
            boolean known = "sailor@boat.example".equals(q.get("email")) && "pw1".equals(q.get("password"));
            String models = "yes".equals(q.get("include_models"))
                    ? "<source name=\"GFS\" resolution=\"0.25\"><steps step_from=\"0\" step_to=\"240\" step_dt=\"3\"/><variables>PRMSL UGRD VGRD</variables>"
                    + "<area model_name=\"GFS\" top_lat=\"60\" bottom_lat=\"20\" left_lon=\"-80\" right_lon=\"10\"/></source>"
                    + "<source name=\"GEFS\" resolution=\"1\"></source>" : "";
            answer(ex, 200, "<?xml version=\"1.0\"?><account validity=\"" + (known ? validUntil : 0) + "\" subscription=\""
                    + (known ? "yearly" : "") + "\">" + (known ? models : "") + "</account>");
        });
        server.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        prefs.edit().putString("great_circle_account_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app/user_account_get.php?").commit();
        new File(Environment.getExternalStorageDirectory(), "sailgrib").mkdirs();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void login(String email, String password) throws Exception {
        prefs.edit().remove("great_circle_account_update").commit();
        GreatCircle_LoginActivity a = Robolectric.buildActivity(GreatCircle_LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.gribfetcher_login__edit_text_email)).setText(email);
        ((EditText) a.findViewById(R.id.gribfetcher_login_edit_text_password)).setText(password);
        ((Button) a.findViewById(R.id.greatCircle_login_button)).performClick();
        assertTrue(a.isFinishing());
        for (int i = 0; i < 400 && !prefs.contains("great_circle_account_update"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(prefs.contains("great_circle_account_update"));
    }

    @Test
    public void loginFetchesTheAccountAndItsModels() throws Exception {
        login("sailor@boat.example", "pw1");
        assertEquals("sailor@boat.example", prefs.getString("great_circle_email", ""));
        assertEquals(Long.toString(validUntil), prefs.getString("great_circle_validity", ""));
        assertEquals("yearly", prefs.getString("great_circle_subscription", ""));

        String path = new File(Environment.getExternalStorageDirectory(), "sailgrib/greatcircle/gc_user_account.xml").getPath();
        assertTrue(GreatCircle_Verify_User_Account.isUserAccountValid(path));
        // ensemble models are not offered
        assertArrayEquals(new CharSequence[]{"GFS"}, GreatCircle_Verify_User_Account.getUserAccountModels(path));
        assertTrue(GreatCircle_Verify_User_Account.getUserAccountModelCheck(path, "GFS"));
        assertEquals(60.0, GreatCircle_Verify_User_Account.getmodelLimit(path, "GFS", "top_lat"), 1e-9);
        assertEquals(0.25, GreatCircle_Verify_User_Account.getmodelResolution(path, "GFS"), 1e-9);
    }

    @Test
    public void unknownAccountIsStoredAsNotValid() throws Exception {
        login("sailor@boat.example", "nope");
        assertEquals("0", prefs.getString("great_circle_validity", ""));
        String path = new File(Environment.getExternalStorageDirectory(), "sailgrib/greatcircle/gc_user_account.xml").getPath();
        assertFalse(GreatCircle_Verify_User_Account.isUserAccountValid(path));
    }
}
