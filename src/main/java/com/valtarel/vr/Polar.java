package com.valtarel.vr;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.SailGribApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One VR sail polar: the VR sail code (1 jib, 2 spinnaker, 4 genoa, 8 solent, 16 code_0,
 * 32 heavy_gennaker, 64 light_gennaker) and its sail name. The polar of a race's boat is kept as
 * sailgrib/polar_vr/&lt;race&gt;/&lt;sail name&gt;.pol, where paid.Polar and polar.Boat read it.
 * (Not com.valtarel.paid.Polar, which reads polar files.)
 */
public class Polar {
    private static final String TAG = Polar.class.getSimpleName();
    /**
     * The polar server; the preference vr_polar_server_url replaces it (placeholder host).
     */
    static final String POLAR_SERVER_URL = "http://gribserver.example/cgi-bin/get_polar_s3.pl?";
    static final String POLAR_VR_DIRECTORY = "/sailgrib/polar_vr";

    private final int id;
    private final String sailName;

    public Polar(int id, String sailName) {
        this.id = id;
        this.sailName = sailName;
    }

    public int getId() {
        return id;
    }

    public String getSailName() {
        return sailName;
    }

    /**
     * The file this polar is kept in for the given race (boat) name.
     */
    public File getPolarFile(String raceName) {
        return new File(Environment.getExternalStorageDirectory() + POLAR_VR_DIRECTORY + "/" + raceName, sailName + ".pol");
    }

    /**
     * Starts the download of this sail's polar for the race into sailgrib/polar_vr/&lt;race&gt;/. Returns
     * true when the download was started (it runs in the background), false for an empty name or
     * a folder that cannot be made.
     */
    public boolean downloadPolarFromSG(String raceName) {
        if (raceName == null || raceName.trim().length() == 0 || sailName == null || sailName.length() == 0) {
            return false;
        }
        final File polarFile = getPolarFile(raceName.trim());
        File folder = polarFile.getParentFile();
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "cannot make " + folder);
            return false;
        }
        final String body;
        try {
            body = "request_auth=YOUR_REQUEST_AUTH&race=" + URLEncoder.encode(raceName.trim(), "UTF-8")
                    + "&sail=" + URLEncoder.encode(sailName, "UTF-8") + "&sail_id=" + id;
        } catch (IOException e) {
            return false;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download(body, polarFile);
            }
        });
        return true;
    }

    /**
     * Downloads this sail's polar with the VR account given (user name, password) into
     * sailgrib/polar_vr/&lt;sail name&gt;.pol. Runs in the caller's thread; true when a polar was
     * written.
     */
    public boolean downloadPolarFromVR(String userName, String password) {
        File polarFile = new File(Environment.getExternalStorageDirectory() + POLAR_VR_DIRECTORY, sailName + ".pol");
        polarFile.getParentFile().mkdirs();
        try {
            String body = "request_auth=YOUR_REQUEST_AUTH&user=" + URLEncoder.encode(String.valueOf(userName), "UTF-8")
                    + "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8")
                    + "&sail=" + URLEncoder.encode(sailName, "UTF-8") + "&sail_id=" + id;
            return download(body, polarFile);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * POSTs the body to the polar server and writes a 200 answer to the file. An empty answer
     * (polar unknown) writes nothing.
     */
    private static boolean download(String body, File polarFile) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        HttpURLConnection con = null;
        try {
            URL url = new URL(prefs.getString("vr_polar_server_url", POLAR_SERVER_URL));
            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setConnectTimeout(10000);
            con.setReadTimeout(120000);
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(body);
            wr.close();
            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "polar server answered " + code + " for " + polarFile);
                return false;
            }
            InputStream is = con.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            File tmp = new File(polarFile.getPath() + ".part");
            FileOutputStream fos = new FileOutputStream(tmp);
            long total = 0;
            boolean complete = false;
            try {
                while ((n = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, n);
                    total += n;
                }
                complete = true;
            } finally {
                try {
                    fos.close();
                } finally {
                    if (!complete) tmp.delete();
                }
            }
            is.close();
            if (total == 0) {
                tmp.delete();
                return false;
            }
            return tmp.renameTo(polarFile);
        } catch (IOException e) {
            Log.e(TAG, "polar download failed: " + e.getMessage());
            return false;
        } finally {
            if (con != null) con.disconnect();
        }
    }
}
