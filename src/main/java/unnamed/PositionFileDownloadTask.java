/*
 * Fetches a regatta position file from a position server and records the outcome in a
 * PositionFileDownloadV2 object, which holds the shared state: query, file path, file name, timer,
 * preferences and parsed file. onPreExecute builds the query on the UI thread before
 * doInBackground sends it, and AsyncTask guarantees that order. doInBackground writes a 200 body
 * to the file path, or stores the HTTP code as the downloader's file name, then returns that name.
 * handleResult then either logs the code or parses the file and sets a preference flag; a
 * cancelled task shows a toast instead.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.R;
import com.valtarel.vr.PositionFileDownloadV2;
import com.valtarel.vr.PositionFileReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PositionFileDownloadTask extends AsyncTask<String, String, String> {
    final PositionFileDownloadV2 downloader;

    /**
     * Response size in KB by integer division, for example 5,000,000 bytes gives 4882; a length of
     * -1 gives 0 because the division truncates toward zero.
     */
    private int fileLength;
    long downloadedBytes = 0;

    public PositionFileDownloadTask(PositionFileDownloadV2 downloader) {
        this.downloader = downloader;
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadPositionFile(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The hash input is the regatta list address, then the boat name, then a fixed suffix,
        // joined with no separator.
        String hash = PositionFileDownloadV2.MD5_Hash(PositionFileDownloadV2.getRegattaListAddressOf(downloader) + PositionFileDownloadV2.getBoatNameOf(downloader) + "REQUEST_AUTH_SALT");
        // This first call replaces any earlier value of the field, so each run starts a new query;
        // the next two calls append to it, giving request_auth=HASH&race=ADDRESS&boat=NAME.
        PositionFileDownloadV2.setServerUrlOf(downloader, "request_auth=" + hash);

        PositionFileDownloadV2.setServerUrlOf(downloader, PositionFileDownloadV2.getServerUrlOf(downloader) + "&race=" + PositionFileDownloadV2.getRegattaListAddressOf(downloader));
        PositionFileDownloadV2.setServerUrlOf(downloader, PositionFileDownloadV2.getServerUrlOf(downloader) + "&boat=" + PositionFileDownloadV2.getBoatNameOf(downloader));


        // Logging here and below happens only when isEnabledOf is true.
        if (PositionFileDownloadV2.isEnabledOf(downloader)) {
            Log.v(PositionFileDownloadV2.getTag(), "mParams=" + PositionFileDownloadV2.getServerUrlOf(downloader));
        }
    }

    /**
     * AsyncTask calls this on the UI thread only when the task was not cancelled; otherwise
     * onCancelled runs.
     */
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    /**
     * updateProgress is empty, so the values published during the copy are dropped.
     */
    protected void onProgressUpdate(String... progress) {
        updateProgress(progress);
    }

    protected String downloadPositionFile(String... sUrl) {
        int bytesRead;

        // writer for posting url
        OutputStreamWriter wr = null;
        HttpURLConnection con = null;

        try {
            // The default URL is used only when the preference is missing; the query is not
            // appended to it but written to the request body below.
            URL url = new URL(PositionFileDownloadV2.getPrefsOf(downloader).getString("vr_position_server_url", "http://position-server.example/cgi-bin/get_position.pl?"));

            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            // set up get method
            con.setRequestMethod("GET");
            // put params
            con.setDoOutput(true);
            // Connecting may take up to 10 seconds and each read up to 120 seconds before an
            // IOException ends the run through the catch below.
            con.setConnectTimeout(10000);
            con.setReadTimeout(120000);//<---- this set to two minutes
            con.setRequestProperty("connection", "close");

            //send the GET data
            wr = new OutputStreamWriter(con.getOutputStream());

            // Sends the query built in onPreExecute; flush pushes it out before the response code
            // is requested.
            wr.write(PositionFileDownloadV2.getServerUrlOf(downloader));

            wr.flush();
            //retrieve the response from server
            int responseCode = con.getResponseCode();

            /*
             * cancel the timer
             */
            if (PositionFileDownloadV2.getTimerOf(downloader) != null) {
                // The timer is cancelled and cleared after any response code, but not when an
                // exception occurs before this point.
                PositionFileDownloadV2.getTimerOf(downloader).cancel();
                PositionFileDownloadV2.setTimer(downloader, null);
            }
            switch (responseCode) {
                // On 200 the file name field is left as it was, so the returned name marks success
                // unless it equals one of the error codes.
                case HttpURLConnection.HTTP_OK:
                    // Progress goes out as 0, then the size in KB, then percentages, all on the
                    // same channel.
                    publishProgress("0");
                    FileOutputStream fos = new FileOutputStream(new File(PositionFileDownloadV2.getFilePathOf(downloader)));
                    InputStream is = con.getInputStream();

                    fileLength = (int) (con.getContentLength() / 1024L);
                    PositionFileDownloadV2.getLogger().debug("connected to WindRoute Server - ip: " + PositionFileDownloadV2.getIPAddress(true) + " - mCode; " + responseCode + " / FileLength: " + fileLength);

                    if (PositionFileDownloadV2.isEnabledOf(downloader)) {
                        Log.d(PositionFileDownloadV2.getTag(), "connected to WindRoute Server - ip: " + PositionFileDownloadV2.getIPAddress(true) + " - mCode; " + responseCode + " / FileLength: " + fileLength);
                    }
                    long total = 0;

                    publishProgress("" + fileLength);
                    /* reading and writing */
                    byte[] data = new byte[1024];
                    // The percentage uses long arithmetic so total * 100 cannot overflow; for
                    // example 512 bytes of 2048 gives 25. The loop ends when read returns 0 or -1.
                    while ((bytesRead = is.read(data)) > 0) {
                        total += bytesRead;
                        publishProgress("" + (int) ((total * 100) / con.getContentLength()));
                        fos.write(data, 0, bytesRead);
                    }
                    fos.close();
                    break;
                // Each listed error code is stored as the file name, so handleResult receives the
                // code string instead of a name.
                case 444:
                    PositionFileDownloadV2.setFileNameOf(downloader, "444");
                    PositionFileDownloadV2.getLogger().debug("connected to WindRoute Server - ip: " + PositionFileDownloadV2.getIPAddress(true) + " - mCode; " + responseCode);
                    break;
                case 401:
                    PositionFileDownloadV2.setFileNameOf(downloader, "401");
                    PositionFileDownloadV2.getLogger().debug("connected to WindRoute Server - ip: " + PositionFileDownloadV2.getIPAddress(true) + " - mCode; " + responseCode);
                    break;
                case 400:
                    PositionFileDownloadV2.setFileNameOf(downloader, "400");
                    PositionFileDownloadV2.getLogger().debug("connected to WindRoute Server - ip: " + PositionFileDownloadV2.getIPAddress(true) + " - mCode; " + responseCode);
                    break;
                case 403:
                    PositionFileDownloadV2.setFileNameOf(downloader, "403");
                    PositionFileDownloadV2.getLogger().debug("connected to WindRoute Server - ip: " + PositionFileDownloadV2.getIPAddress(true) + " - mCode; " + responseCode);
                    break;
                case 415:
                    PositionFileDownloadV2.setFileNameOf(downloader, "415");
                    PositionFileDownloadV2.getLogger().debug("connected to WindRoute Server - ip: " + PositionFileDownloadV2.getIPAddress(true) + " - mCode; " + responseCode);
                    break;
                case 500:
                    PositionFileDownloadV2.setFileNameOf(downloader, "500");
                    PositionFileDownloadV2.getLogger().debug("connected to WindRoute Server - ip: " + PositionFileDownloadV2.getIPAddress(true) + " - mCode; " + responseCode);
                    break;
                // An unlisted code leaves the file name unchanged, so handleResult takes the
                // success branch and tries to parse.
                default:
                    PositionFileDownloadV2.getLogger().debug("connected to WindRoute Server - unknown mCode; " + responseCode);
                    break;
            }
        } catch (MalformedURLException e) {
            Log.e(PositionFileDownloadV2.getTag(), "MalformedURLException " + e.getMessage(), e);
            PositionFileDownloadV2.getLogger().error("WindRoute_GribRequestGet doInBackground MalformedURLException " + e.getMessage());
            // cancel(true) marks the task cancelled, so onCancelled shows its toast instead of
            // handleResult running.
            cancel(true);

        } catch (IOException e) {
            Log.e(PositionFileDownloadV2.getTag(), "IOException: " + e.getMessage(), e);
            PositionFileDownloadV2.getLogger().error("WindRoute_GribRequestGet doInBackground IOException " + e.getMessage());
            cancel(true);

        } finally {
            try {
                // Any exception from closing the writer is logged and also cancels the task.
                wr.close();// close the output stream writer
                if (PositionFileDownloadV2.isEnabledOf(downloader)) {
                    Log.v(PositionFileDownloadV2.getTag(), "Writer closed");
                }

            } catch (Exception e) {
                Log.e(PositionFileDownloadV2.getTag(), "Exception " + e.getMessage());
                cancel(true);
            }
        }

        // Disconnect runs after the finally block and before the name is read back.
        con.disconnect();
        if (PositionFileDownloadV2.isEnabledOf(downloader)) {
            Log.v(PositionFileDownloadV2.getTag(), "Disconnected from grib server");
        }

        return PositionFileDownloadV2.getFileNameOf(downloader);
    }

    /**
     * Shows a long toast from the downloader's context; the result argument is not used.
     */
    protected void onCancelled(String result) {
        Toast.makeText(PositionFileDownloadV2.getContextOf(downloader), PositionFileDownloadV2.getContextOf(downloader).getString(R.string.position_download_cancelled),
                Toast.LENGTH_LONG).show();
        if (PositionFileDownloadV2.isEnabledOf(downloader)) {
            Log.v(PositionFileDownloadV2.getTag(), "Position download task was canceled");
        }
    }

    protected void handleResult(String result) {
        // Known error codes are only logged; no preference or file is changed.
        if (result.equals("400")) {
            Log.e(PositionFileDownloadV2.getTag(), "error 400 while downloding position file");

        } else if (result.equals("401")) {
            Log.e(PositionFileDownloadV2.getTag(), "error 401 while downloding position file");

        } else if (result.equals("403")) {
            Log.e(PositionFileDownloadV2.getTag(), "error 403 while downloding position file");

        } else if (result.equals("415")) {
            Log.e(PositionFileDownloadV2.getTag(), "error 415 while downloding position file");

        } else if (result.equals("444")) {
            Log.e(PositionFileDownloadV2.getTag(), "error 444 while downloding position file");

        } else if (result.equals("500")) {
            Log.e(PositionFileDownloadV2.getTag(), "error 500 while downloding position file");

        } else {
            // succesful download
            PositionFileReader mPositionFileReader = new PositionFileReader();
            // The reader's position file is stored on the downloader; a null value means nothing
            // was parsed, and only a warning is logged.
            PositionFileDownloadV2.setPositionFileOf(downloader, mPositionFileReader.getPositionFile());
            if (PositionFileDownloadV2.getPositionFileOf(downloader) != null) {
                SharedPreferences.Editor prefsEditor =PositionFileDownloadV2. getPrefsOf(downloader).edit();
                // commit writes the flag synchronously before the log line and file cleanup below.
                prefsEditor.putBoolean("positionFileDownloaded", true);
                prefsEditor.commit();

                Log.v(PositionFileDownloadV2.getTag(), "Position File downloaded and parsed for "
                        + PositionFileDownloadV2.getPositionFileOf(downloader).getPseudo() + " at " + PositionFileDownloadV2.getPositionFileOf(downloader).getPosition().getDateGMT());

                // delete pos file
                if (!PositionFileDownloadV2.isEnabledOf(downloader)) {
                    File posFile = new File(PositionFileDownloadV2.getFilePathOf(downloader));
                    if (posFile.exists()) {
                        // noinspection ResultOfMethodCallIgnored
                        posFile.delete();
                    }
                }
            } else {
                Log.w(PositionFileDownloadV2.getTag(), "Position File is null");
            }
        }
    }

    /**
     * Receives each published value and does nothing with it.
     */
    protected void updateProgress(String... progress) {
    }
}
