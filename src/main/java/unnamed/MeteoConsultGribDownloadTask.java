/*
 * Downloads a GRIB file in the background from the URL stored on MeteoConsultActivity into the
 * user's GRIB directory on external storage. doInBackground names the file by the current UTC
 * time, streams the response body to disk and returns one of three things: that name, the HTTP
 * status code as text, or an exception's text. onPostExecute tells these apart by string
 * comparison. The pending URL and file name are kept on the activity, so the URL must be set
 * before execute(), and both phases read the same name.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.MeteoConsultActivity;
import com.valtarel.paid.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class MeteoConsultGribDownloadTask extends AsyncTask<String, String, String>  {
    final MeteoConsultActivity activity;
    MeteoConsultGribDownloadTask(MeteoConsultActivity activity) {
        this.activity = activity;
    }

    /**
     * Time of the last progress toast; onProgressUpdate uses it to show at most one toast every 2
     * seconds.
     */
    long lastToastMillis = 0;
    /**
     * File size in whole kilobytes from Content-Length. It is 0 when the size is below 1 KB or
     * unknown, which turns progress toasts off.
     */
    private int progressKb;




    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    // Downloads the GRIB file in the background
    @Override
    protected String doInBackground(String... sUrl)  {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        // The name has one-second resolution, so two downloads started in the same second get the
        // same name, and the second overwrites the first file.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
        simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        MeteoConsultActivity.setPendingFileName(activity, "MeteoConsult_" + simpleDate.format(calendar.getTime()) + ".grb");
        // An empty or missing my_grib_directory falls back to the "download" folder under external
        // storage.
        String downloadPath = MeteoConsultActivity.getPreferences(activity).getString("my_grib_directory", "");

        if (downloadPath.length() == 0) {
            downloadPath = "download";
        }

        // The target directory is not created here. If it is missing, FileOutputStream fails and
        // the exception text becomes the result, which is not stored as a file to open.
        String fileName = Environment.getExternalStorageDirectory() + "/" +
                downloadPath + "/" + MeteoConsultActivity.getPendingFileName(activity);

        try {
            URL url = new URL(MeteoConsultActivity.getPendingUrl(activity));
            // Firebase Performance Monitoring's instrument() wraps the connection so the request
            // is measured; the result is cast back to HttpURLConnection to read the status.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            connection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Returned as a plain number string such as "403"; onPostExecute matches these
                // strings, so a code without a branch there produces no message.
                return Integer.toString(connection.getResponseCode());
            }

            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            // Integer division: -1 / 1024 is 0, so an unknown length gives 0, and 2,500,000 bytes
            // gives 2441.
            progressKb = fileLength / 1024;

            // download the file

            input = connection.getInputStream();
            output = new FileOutputStream(fileName);
            byte data[] = new byte[4096];
            int count;
            // read() returns -1 only at end of stream; each pass writes count bytes, which can be
            // fewer than the 4096-byte buffer.
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    // Returning null after a cancel means AsyncTask calls onCancelled instead of
                    // onPostExecute; the output stream is still closed in finally.
                    input.close();
                    return null;
                }

                if (progressKb > 0) {
                    // The value published is the total size, not the bytes received so far, so
                    // each toast shows the full size.
                    publishProgress(Integer.toString(progressKb));
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any exception, for example a MalformedURLException from a bad pending URL, becomes
            // its toString() text as the task result.
            return e.toString();
        } finally {
            // Streams are closed before disconnecting. Close errors are swallowed so they cannot
            // replace the result already chosen.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        // Reached only after the whole body was written; onPostExecute compares against this exact
        // name.
        return MeteoConsultActivity.getPendingFileName(activity);
    }

    // Display the downloading progress
    @Override
    protected void onProgressUpdate(String... progress) {
        long nowMillis = System.currentTimeMillis();
        int p = Integer.parseInt(progress[0]);
        // A value of 0 never shows a toast; otherwise toasts come at most every 2000 ms. Example:
        // updates at 0, 1.5 and 2.5 s show toasts at 0 and 2.5 s.
        if (((nowMillis - lastToastMillis) > 2000) && (Integer.parseInt(progress[0]) != 0)) {
            String text = MeteoConsultActivity.getContext(activity).getString(R.string.mc_downloading) +
                    MeteoConsultActivity.getPendingFileName(activity) + " / ";
            text += progressKb + " kb";
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(MeteoConsultActivity.getContext(activity), text, duration);
            toast.show();
            lastToastMillis = nowMillis;
        }
    }

    // Cancel download
    @Override
    protected void onCancelled(String filename) {
        // Only logs, and only while the activity reports a download in progress.
        if (MeteoConsultActivity.isDownloading(activity)) {
            Log.v(MeteoConsultActivity.getTag(), "Download task was canceled");
        }
    }

    // Show download results
    @Override
    protected void onPostExecute(String filename) {
        // Results "444", "401", "403", "400" and "415" each show a long toast. Only the name of the
        // downloaded file is stored as the file to open; other codes and error texts are not.
        Context context = MeteoConsultActivity.getContext(activity);
        // The only null result comes from the cancel path, which goes to onCancelled, so filename
        // is never null here.
        if (filename.equals("444")) {
            CharSequence text2 = context.getString(R.string.mc_grib_444_code);
            int duration2 = Toast.LENGTH_LONG;
            Toast toast2 = Toast.makeText(context, text2, duration2);
            toast2.show();
        }
        else if (filename.equals("401")) {
            CharSequence text2 = context.getString(R.string.mc_grib_cannot_download);
            int duration2 = Toast.LENGTH_LONG;
            Toast toast2 = Toast.makeText(context, text2, duration2);
            toast2.show();
        }
        else if (filename.equals("403")) {
            CharSequence text2 = context.getString(R.string.mc_grib_expired);
            int duration2 = Toast.LENGTH_LONG;
            Toast toast2 = Toast.makeText(context, text2, duration2);
            toast2.show();
        }
        else if (filename.equals("400")) {
            CharSequence text2 = context.getString(R.string.mc_downloading);
            int duration2 = Toast.LENGTH_LONG;
            Toast toast2 = Toast.makeText(context, text2, duration2);
            toast2.show();
        }
        else if (filename.equals("415")) {
            CharSequence text2 = context.getString(R.string.mc_grib_bad_token);
            int duration2 = Toast.LENGTH_LONG;
            Toast toast2 = Toast.makeText(context, text2, duration2);
            toast2.show();
        }
        else if (filename.equals(MeteoConsultActivity.getPendingFileName(activity))) {
            SharedPreferences.Editor prefsEditor = MeteoConsultActivity.getPreferences(activity).edit();
            prefsEditor.putBoolean("open_gc_grib_file", true);
            prefsEditor.putString("gc_grib_file_name", filename);
            // commit() writes both keys together and synchronously.
            prefsEditor.commit();
        }
    }
}
