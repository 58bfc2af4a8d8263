/*
 * Downloads a help guide with an HTTP GET to a local file path supplied by the owning object, and
 * reports the start and the outcome by toasts. The HTTP status code is stored in the owner's
 * progress field during the background work and read again in onPostExecute, which opens the PDF
 * only when it is 200. A partial file is deleted if copying the body stops early.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.current_atlas.DownloadCurrentPackGuideFile;
import com.valtarel.paid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PackGuideDownloadTask extends AsyncTask<String, String, String> {

    final DownloadCurrentPackGuideFile owner;

    public PackGuideDownloadTask(DownloadCurrentPackGuideFile owner) {
        this.owner = owner;
    }

    @Override
    protected String doInBackground(String ... param) {
        HttpURLConnection connection = null;
        try {
            // The file name comes from a string resource, and the connection is wrapped for
            // performance monitoring before use.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL("http://guides.example/help/"
                    + DownloadCurrentPackGuideFile.getContext(owner).getString(R.string.current_help_file_name)).openConnection());
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            // Connecting may take up to 10 seconds and each read up to 2 minutes before a timeout
            // exception ends the task.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(120000);
            connection.setRequestProperty("connection", "close");
            // Progress is reset to 0 first, so a stale code from an earlier run never counts as
            // success.
            DownloadCurrentPackGuideFile.setProgress(owner, 0);
            DownloadCurrentPackGuideFile.setProgress(owner, connection.getResponseCode());
            int responseCode = DownloadCurrentPackGuideFile.getProgress(owner);
            if (responseCode == 200) {
                // write the guide to its local file
                File guideFile = new File(DownloadCurrentPackGuideFile.getFilePath(owner));
                // Opening the stream creates or truncates the file before any byte is read.
                FileOutputStream out = new FileOutputStream(guideFile);
                boolean complete = false;
                try {
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int read;
                    // read returns -1 at the end of the stream, which ends the copy.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    complete = true;
                } finally {
                    out.close();
                    // If the copy threw, the half-written file is removed and the exception
                    // reaches the IOException handler.
                    if (!complete) {
                        guideFile.delete();
                    }
                }
            } else if (responseCode == 404) {
                // A 404 is only logged; no file is written, and the failure toast follows.
                DownloadCurrentPackGuideFile.getLog().debug("connected to Forecast Server - mCode; " + DownloadCurrentPackGuideFile.getProgress(owner));
            }
        } catch (MalformedURLException e) {
            Log.e(DownloadCurrentPackGuideFile.getTag(), "MalformedURLException: " + e.getMessage(), e);
            DownloadCurrentPackGuideFile.getLog().error("SailGrib_GribRequestGet doInBackground MalformedURLException: " + e.getMessage());
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so these
            // errors show no result toast.
            cancel(true);
        } catch (IOException e) {
            Log.e(DownloadCurrentPackGuideFile.getTag(), "IOException: " + e.getMessage(), e);
            DownloadCurrentPackGuideFile.getLog().error("SailGrib_GribRequestGet doInBackground IOException: " + e.getMessage());
            cancel(true);
        }
        if (connection != null) {
            connection.disconnect();
        }
        // The empty result is appended after a line break in the success toast.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (DownloadCurrentPackGuideFile.getProgress(owner) != 200) {
                Toast.makeText(DownloadCurrentPackGuideFile.getContext(owner), DownloadCurrentPackGuideFile.getContext(owner).getString(R.string.current_failed_downloading_help_file), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(DownloadCurrentPackGuideFile.getContext(owner), DownloadCurrentPackGuideFile.getContext(owner).getString(R.string.current_finished_downloading_help_file) + "\n" + result, Toast.LENGTH_LONG).show();
                DownloadCurrentPackGuideFile.openPdf(owner);
            }
        } catch (NullPointerException e) {
            Log.e(DownloadCurrentPackGuideFile.getTag(), "NullPointerException: " + e.getMessage(), e);
            DownloadCurrentPackGuideFile.getLog().error("SailGrib_GribRequestGet onPostExecute NullPointerException: " + e.getMessage());
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
    }


    @Override
    protected void onCancelled(String result) {
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before the download begins.
        Toast.makeText(DownloadCurrentPackGuideFile.getContext(owner), DownloadCurrentPackGuideFile.getContext(owner).getString(R.string.vr_start), Toast.LENGTH_LONG).show();
    }



}
