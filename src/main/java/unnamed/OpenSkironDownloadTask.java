/*
 * Downloads the file whose URL the activity holds into a folder on external storage, shows
 * progress on the activity's bar, then records the saved name in shared preferences and finishes
 * the activity. onPreExecute finds and shows the bar, and doInBackground streams the file on a
 * worker thread and returns a result string. onProgressUpdate turns percent strings into toasts
 * and bar updates, and onPostExecute or onCancelled receive the result. The download name stored
 * in the background is the value handleResult compares against to detect success.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.OpenSkironActivity;
import com.valtarel.paid.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OpenSkironDownloadTask extends AsyncTask<String, String, String> {
    final OpenSkironActivity activity;
    /**
     * Time of the last progress toast; starting at 0 makes the first non-zero update always show a
     * toast.
     */
    long lastToastTime = 0;
    /**
     * Size in whole kilobytes, written on the worker thread and read by updateProgress for the
     * toast text; 0 when the length is unknown or under 1024 bytes.
     */
    private int totalKb;

    OpenSkironDownloadTask(OpenSkironActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The bar is looked up on the UI thread before the background work starts, because
        // updateProgress and handleResult later read it through the activity.
        OpenSkironActivity.setProgressBar(activity, (ProgressBar) OpenSkironActivity.getActivity(activity).findViewById(R.id.progress_bar));
        OpenSkironActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... aurl) {
        //this is the file directory that will be used to save the downloaded files.
        //This requires access to the phone's memory
        String fileDownloadName;
        // Keeps only the text after the last slash, so a URL ending in /dir/file.grb saves as
        // file.grb; with no slash, lastIndexOf gives -1 and the whole string is kept.
        fileDownloadName = OpenSkironActivity.getFileName(activity).substring(OpenSkironActivity.getFileName(activity).lastIndexOf("/") + 1);
        // This stored name is also the success value returned at the end and matched in
        // handleResult.
        OpenSkironActivity.setDownloadUrl(activity, fileDownloadName);

        String fileDirectory;

        // The directory we use to write the Open_... files
        fileDirectory = OpenSkironActivity.getPrefs(activity).getString("my_grib_directory", "");
        // An empty preference falls back to a folder named download under external storage.
        if (fileDirectory.length() == 0) {
            fileDirectory = "download";
        }
        String myPath2 = Environment.getExternalStorageDirectory() + "/" + fileDirectory + "/" + OpenSkironActivity.getDownloadUrl(activity);

        int count;
        HttpURLConnection conexion = null;

        InputStream is = null;
        OutputStream os = null;
        try {
            URL url = new URL(OpenSkironActivity.getFileName(activity));
            conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conexion.connect();

            // Any status other than 200 ends the task before a file is created, and the message
            // string it returns matches none of handleResult's cases.
            if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + conexion.getResponseCode() + " " + conexion.getResponseMessage();
            }

            // mostrar progreso
            int lenghtOfFile = conexion.getContentLength();
            // getContentLength returns -1 when the length is unknown, which divides to 0 here and
            // turns off progress reporting.
            totalKb = lenghtOfFile / 1024;

            is = conexion.getInputStream();
            os = new FileOutputStream(myPath2);

            byte data[] = new byte[4096];
            long total = 0;

            while ((count = is.read(data)) != -1) {
                // After a cancel the copy stops mid-stream; the finally block still closes both
                // streams and disconnects, and AsyncTask hands the result to onCancelled instead
                // of onPostExecute.
                if (isCancelled()) {
                    is.close();
                    return "null";
                }
                total += count;

                // Percent is total * 100 / length: a 2,097,152-byte file has totalKb 2048 and
                // reports 25 after 524,288 bytes. The guard keeps the division from running on a
                // zero or negative length.
                if (totalKb > 0) {
                    String progress = "" + (int) (total * 100 / lenghtOfFile);
                    publishProgress(progress);
                }
                os.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any failure, such as a missing folder or a bad URL, comes back as the exception's
            // text.
            return e.toString();
        } finally {
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
            } catch (IOException ignored) {
            }

            if (conexion != null)
                conexion.disconnect();
        }
        // Reached only when the whole stream was copied, returning the name that marks success.
        return OpenSkironActivity.getDownloadUrl(activity);
    }

    /**
     * Runs on the UI thread for each published percent string.
     */
    protected void updateProgress(String... progress) {
        long currentTimeMillis = System.currentTimeMillis();
        // Toasts appear at most once every 2000 ms and never for 0%; updates in between only move
        // the bar.
        long elapsedTimeMillis = currentTimeMillis - lastToastTime;

        //The following will display the message in a toast every 2 sec max
        if ((elapsedTimeMillis > 2000) && (Integer.parseInt(progress[0]) != 0))  //2 sec
        {
            String message;
            message = OpenSkironActivity.getContext(activity).getString(R.string.downloading);
            message += OpenSkironActivity.getDownloadUrl(activity) + " / ";
            message += totalKb + " kb";
            message += " / " + Integer.parseInt(progress[0]) + "%";
            Toast.makeText(OpenSkironActivity.getContext(activity), message, Toast.LENGTH_SHORT).show();
            lastToastTime = currentTimeMillis;
        }

        // The bar is made determinate with a 0 to 100 range on each update, so the percent maps
        // straight onto it.
        OpenSkironActivity.getProgressBar(activity).setIndeterminate(false);
        OpenSkironActivity.getProgressBar(activity).setMax(100);
        OpenSkironActivity.getProgressBar(activity).setProgress(Integer.parseInt(progress[0]));
    }

    protected void onProgressUpdate(String... progress) {
        updateProgress(progress);
    }

    protected void onCancelled(String result) {
        logCancellation(result);
    }

    protected void logCancellation(String result) {
        // Only logs; on cancel the progress bar stays visible and the activity is not finished.
        if (OpenSkironActivity.getLoaded(activity)) {
            Log.v(OpenSkironActivity.getTag(), "Download task was canceled");
        }
    }

    protected void onPostExecute(String result) {
        handleResult(result);
    }

    protected void handleResult(String result) {
        if (result.equalsIgnoreCase("null")) {
            activity.finish();
        }
        try {
            // The catch covers a bar that was never found in the layout, so the result is still
            // handled.
            OpenSkironActivity.getProgressBar(activity).setVisibility(View.GONE);
        } catch (NullPointerException e) {
            Log.e(OpenSkironActivity.getTag(), "IOException: " + e.getMessage(), e);
            OpenSkironActivity.getLogger(activity).error("ConnectToOtherGribServer onPostExecute IOException: " + e.getMessage());
        }

        // Check the result for errors.
        if (result.equals("400")) {
            // Only exact matches on these code strings show a long toast; exception text and HTTP
            // messages from doInBackground fall through with no message.
            Toast.makeText(OpenSkironActivity.getContext(activity), OpenSkironActivity.getContext(activity).getString(R.string.downloading), Toast.LENGTH_LONG).show();
        } else if (result.equals("401")) {
            Toast.makeText(OpenSkironActivity.getContext(activity), OpenSkironActivity.getContext(activity).getString(R.string.err401), Toast.LENGTH_LONG).show();
        } else if (result.equals("403")) {
            Toast.makeText(OpenSkironActivity.getContext(activity), OpenSkironActivity.getContext(activity).getString(R.string.err403), Toast.LENGTH_LONG).show();
        } else if (result.equals("415")) {
            Toast.makeText(OpenSkironActivity.getContext(activity), OpenSkironActivity.getContext(activity).getString(R.string.err415), Toast.LENGTH_LONG).show();
        } else if (result.equals("444")) {
            Toast.makeText(OpenSkironActivity.getContext(activity), OpenSkironActivity.getContext(activity).getString(R.string.err444), Toast.LENGTH_LONG).show();
        } else if (result.equals(OpenSkironActivity.getDownloadUrl(activity))) {
            // If no errors were found, save the file name in the caller's shared preferences
            SharedPreferences.Editor editor = OpenSkironActivity.getPrefs(activity).edit();
            // Saves a true flag and the file name under these keys; commit writes synchronously,
            // so both are stored before the activity closes below.
            editor.putBoolean("open_gc_grib_file", true);
            editor.putString("gc_grib_file_name", result);
            // Commit the edit to shared preferences!
            editor.commit();
        }
        // Every path ends here, so the activity closes after success, after an error toast or
        // after a failure.
        activity.finish();
    }
}
