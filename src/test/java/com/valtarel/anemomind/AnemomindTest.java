package com.valtarel.anemomind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.NetworkConnectivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * J35 Anemomind: the saved account logs in by itself, the boats of the account fill the spinner
 * with the saved boat chosen, and a queued log file is uploaded and moved to sent/.
 */
@RunWith(RobolectricTestRunner.class)
public class AnemomindTest {

    private HttpServer server;
    private SharedPreferences prefs;
    private final List<String> uploads = new ArrayList<>();

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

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

    private static boolean authorised(HttpExchange ex) {
        return "Bearer tok-me@boat.org".equals(ex.getRequestHeaders().getFirst("Authorization"));
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/auth/local", ex -> {
            try {
                JSONObject login = new JSONObject(read(ex.getRequestBody()));
                if ("secret1".equals(login.getString("password"))) {
                    answer(ex, 200, "{\"token\":\"tok-" + login.getString("email") + "\",\"user\":{\"_id\":\"u1\"}}");
                } else {
                    answer(ex, 401, "");
                }
            } catch (Exception e) {
                answer(ex, 400, "");
            }
        });
        server.createContext("/api/boats", ex -> answer(ex, authorised(ex) ? 200 : 401,
                authorised(ex) ? "[{\"_id\":\"b1\",\"name\":\"Alpha\"},{\"_id\":\"b2\",\"name\":\"Bravo\"}]" : ""));
        server.createContext("/api/users/me", ex -> answer(ex, authorised(ex) ? 200 : 401, authorised(ex) ? "{}" : ""));
        server.createContext("/api/files/", ex -> {
            String body = read(ex.getRequestBody());
            synchronized (uploads) {
                uploads.add(ex.getRequestURI().getPath() + "\n" + body);
            }
            answer(ex, authorised(ex) && body.contains("name=\"uploaded_file\"") ? 201 : 401, "");
        });
        server.start();

        Context context = SailGribApp.getAppContext();
        Field f = NetworkConnectivity.class.getDeclaredField("appContext");
        f.setAccessible(true);
        f.set(null, context);
        // a validated internet connection
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("anemomind_server_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void savedAccountLogsInPicksItsBoatAndUploadsALog() throws Exception {
        prefs.edit().putString("anemomind_user_account", "me@boat.org")
                .putString("anemomind_user_password", Base64.encodeToString("secret1".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT))
                .putString("anemomind_boat_name", "Bravo").commit();
        final AnemomindLoginActivity a = Robolectric.buildActivity(AnemomindLoginActivity.class).setup().get();
        idleUntil(() -> "b2".equals(prefs.getString("anemomind_boat_id", "")));
        assertEquals("tok-me@boat.org", prefs.getString("anemomind_token", ""));
        assertEquals("u1", prefs.getString("anemomind_user_id", ""));
        assertEquals("b2", prefs.getString("anemomind_boat_id", ""));
        Spinner boats = a.findViewById(R.id.boat_spinner);
        assertEquals(2, boats.getAdapter().getCount());
        assertEquals("Bravo", boats.getSelectedItem());
        assertEquals(View.GONE, a.findViewById(R.id.sign_in_button).getVisibility());

        // choosing the other boat stores it
        boats.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b1", prefs.getString("anemomind_boat_id", ""));
        assertEquals("Alpha", prefs.getString("anemomind_boat_name", ""));

        // a log file waiting in datalog/ is sent to the boat's files and moved to sent/datalog/
        File sd = Environment.getExternalStorageDirectory();
        File log = new File(sd, "sailgrib/anemomind/datalog/log1.csv");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "time,lat,lon\n1,46.5,-1.2\n".getBytes(StandardCharsets.UTF_8));
        prefs.edit().putBoolean("anemomind_activate_datalog", true).commit();
        new AnemomindUtil().syncDataWithAnemomind(prefs.getString("anemomind_token", ""), false);
        final File sent = new File(sd, "sailgrib/anemomind/sent/datalog/log1.csv");
        idleUntil(sent::exists);
        assertTrue(sent.exists());
        assertFalse(log.exists());
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0), uploads.get(0).startsWith("/api/files/b1\n") && uploads.get(0).contains("1,46.5,-1.2"));
    }

    @Test
    public void wrongPasswordLeavesNoTokenAndUnsentFilesStay() throws Exception {
        prefs.edit().putString("anemomind_user_account", "me@boat.org")
                .putString("anemomind_user_password", Base64.encodeToString("wrong12".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)).commit();
        final AnemomindLoginActivity a = Robolectric.buildActivity(AnemomindLoginActivity.class).setup().get();
        idleUntil(() -> a.findViewById(R.id.sign_in_button).getVisibility() == View.VISIBLE && a.loginTask == null);
        assertEquals("", prefs.getString("anemomind_token", ""));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sign_in_button).getVisibility());

        // a photo the server refuses stays queued with its content
        File sd = Environment.getExternalStorageDirectory();
        File photo = new File(sd, "sailgrib/anemomind/photo/p1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        prefs.edit().putBoolean("anemomind_activate_photo", true).putString("anemomind_boat_id", "b1").commit();
        new AnemomindUtil().syncDataWithAnemomind("bad-token", false);
        final File syncLog = new File(sd, "sailgrib/anemomind/anemomindlog.txt");
        idleUntil(() -> syncLog.exists() && new String(Files.readAllBytes(syncLog.toPath()), StandardCharsets.UTF_8).contains("p1.jpg"));
        assertTrue(photo.exists());
        assertEquals(4, photo.length());
    }
}
