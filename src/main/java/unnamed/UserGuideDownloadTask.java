/*
 * Downloads the user guide PDF off the UI thread into the download folder of external storage,
 * using the user guide activity's progress bar and toasts to show progress and outcome.
 * onPreExecute shows the bar, and doInBackground fetches the file and stores the HTTP status in
 * the activity's counter field. Then onPostExecute or onCancelled hides the bar and reports
 * success or failure. The status reaches the UI steps only through counter.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.R;
import com.valtarel.paid.ShowHelpUserGuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UserGuideDownloadTask extends AsyncTask<String, String, String> {

    final ShowHelpUserGuideActivity activity;

    public UserGuideDownloadTask(ShowHelpUserGuideActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressBar.setVisibility(View.VISIBLE);

        Toast.makeText(activity.context, activity.context.getString(R.string.gribrequestget_progress), Toast.LENGTH_LONG).show();
    }

    @Override
    protected String doInBackground(String... urlArray) {

        String filename = activity.context.getString(R.string.PDF_userguide);
        // The file takes the name held in the PDF_userguide string and goes into the download
        // folder under the external storage root.
        String filepath = Environment.getExternalStorageDirectory()
                + "/download/" + filename;
        HttpURLConnection connection = null;

        try {

            // The server address is a setting (user_guide_download_url), so it can point at another host.
            URL url = new URL(PreferenceManager.getDefaultSharedPreferences(activity.context).getString("user_guide_download_url", "https://downloads.example/help/") + activity.context.getString(R.string.PDF_userguide));
            // The connection is wrapped by Firebase Performance instrumentation before use, and
            // the rest of this method treats it as a plain HttpURLConnection.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);

            // Connect timeout is 10 000 ms and read timeout 2 × 60 × 1000 = 120 000 ms; when
            // either expires, an IOException is thrown and the catch below handles it.
            connection.setConnectTimeout(1000 * 10); // timeout in milliseconds
            connection.setReadTimeout(2 * 60 * 1000);

            connection.setRequestProperty("connection", "close");

            // Resetting to 0 first means an exception before a status arrives leaves 0 rather than
            // a 200 from an earlier run.
            activity.counter = 0; // reset the counter
            activity.counter = connection.getResponseCode();


            // Only a 200 writes the file; a 404 is just logged and other codes do nothing, and in
            // both cases onPostExecute shows the failure toast because counter is not 200.
            if (activity.counter == HttpURLConnection.HTTP_OK) {

                // Opening the output throws FileNotFoundException, an IOException, when the folder
                // is missing, and the outer catch handles it.
                FileOutputStream f = new FileOutputStream(new File(filepath));
                try {
                    InputStream in = connection.getInputStream();
                    try {

                        // Copies in 1024-byte chunks until read returns -1 at end of stream; the
                        // nested finally blocks close the input and then the file, even if a write
                        // fails.
                        byte[] buffer = new byte[1024];
                        int len1;
                        while ((len1 = in.read(buffer)) > 0) {
                            f.write(buffer, 0, len1);
                        }
                    } finally {
                        in.close();
                    }
                } finally {
                    f.close();
                }

            } else if (activity.counter == HttpURLConnection.HTTP_NOT_FOUND) {
                ShowHelpUserGuideActivity.getLogger().debug("connected to SailGrib Server - mCode; " + activity.counter);
            }

        } catch (MalformedURLException e) {
            Log.e("com.sailgrib.SailGrib_GribRequestGet", "MalformedURLException: " + e.getMessage(), e);
			ShowHelpUserGuideActivity.getLogger().error("SailGrib_GribRequestGet doInBackground MalformedURLException: " + e.getMessage());
            // After cancel, onCancelled runs instead of onPostExecute and reports the failure.
            this.cancel(true);
        } catch (IOException e) {
            Log.e("com.sailgrib.SailGrib_GribRequestGet", "IOException: " + e.getMessage(), e);
            ShowHelpUserGuideActivity.getLogger().error("SailGrib_GribRequestGet doInBackground IOException: " + e.getMessage());
            this.cancel(true);
        }

        // Disconnect runs after the success path and after either catch, since neither catch
        // rethrows.
        if (connection != null)
            connection.disconnect();
        // This file name is the value onPostExecute appends to its success toast.
        return filename;
    }

    @Override
    protected void onProgressUpdate(String... values) {
    }

    @Override
    protected void onPostExecute(String filepath) {
        try {
            // Any status other than 200, including 404 and the reset value 0, counts as failure.
            if (activity.counter != HttpURLConnection.HTTP_OK) {
                Toast.makeText(activity.context, activity.context.getString(R.string.gribrequestget_http_fail), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity.context, activity.context.getString(R.string.help_user_guide_download_success) + "\n" + filepath, Toast.LENGTH_LONG).show();

            }
            // The null check keeps a missing progress bar from throwing; other null dereferences,
            // such as a null context, fall to the catch below.
            if (activity.progressBar != null)
                activity.progressBar.setVisibility(View.GONE);
        }
        catch(NullPointerException e) {

            Log.e("com.sailgrib.SailGrib_GribRequestGet","NullPointerException: " + e.getMessage(),e);
            ShowHelpUserGuideActivity.getLogger().error("SailGrib_GribRequestGet onPostExecute NullPointerException: " + e.getMessage());

        }


    }

    @Override
    protected void onCancelled(String result) {
        if (activity.progressBar != null)
            activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(activity.context, activity.context.getString(R.string.gribrequestget_http_fail), Toast.LENGTH_LONG).show();
    }



}
