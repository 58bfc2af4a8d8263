/*
 * Downloads a chart's image over HTTP into the external-storage download folder and then opens the
 * chart viewer. The constructor checks connectivity and either starts the ConnectToOtherGribServer
 * task or shows a network toast. The task hides the download button and streams the response to
 * disk. While streaming it publishes values that drive the progress bar and throttled toasts, and
 * it returns either the saved path or the HTTP status code as a string. On the UI thread that
 * string decides the outcome: a numeric code shows an error toast, and a path is saved to
 * preferences and the database before ViewWeatherChartActivity starts.
 */
package com.valtarel.weather_charts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

public class WeatherChartDownload {

    Logger logger = Logger.getLogger(WeatherChartDownload.class);
    final private static String TAG = WeatherChartDownload.class.getSimpleName();
    boolean debug = false;
    final DB_weather_charts db = new DB_weather_charts(false);
    /**
     * Milliseconds: 10 s to establish the connection, and 120 s of silence on a read before it
     * times out.
     */
    final int connectTimeout = 10000;
    final int readTimeout = 120000;
    /**
     * Folder under the external storage root; it has to exist already, since FileOutputStream does
     * not create directories.
     */
    final String downloadFolder = "download";
    Context context;
    SharedPreferences prefs;
    ProgressBar downloadSpinner;
    ProgressBar progressBar;
    Toast toast;
    Activity parentActivity;
    WeatherChart chart;
    String url;
    String file_name;

    public WeatherChartDownload(Activity parent, Context context, WeatherChart chart,
                                String file_name) {
        this.setParent(parent);
        this.context = context;
        this.chart = chart;
        this.file_name = file_name;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Both views are looked up once here. onPreExecute swaps their visibility, and
        // updateProgress re-reads the progress bar from the activity.
        downloadSpinner = parent.findViewById(R.id.download_file);
        progressBar = parent.findViewById(R.id.progresss_bar);

        // The task starts only when a network is active or connecting; the empty array is the url
        // argument that downloadFile ignores.
        if (isOnline()) {
            // a network connection is available
            new ConnectToOtherGribServer(this)
                    .execute(new String[]{});


        } else {
            // no network connection
            toast = Toast.makeText(this.context, context. getString(R.string.network_disable_txt), Toast.LENGTH_LONG);
            toast.show();

        }

        if (debug) Log.v("othergr", "mURL:" + url);
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public Activity getParent() {
        return parentActivity;
    }

    public void setParent(Activity parent) {
        this.parentActivity = parent;
    }


    class ConnectToOtherGribServer extends AsyncTask {

        final WeatherChartDownload owner;
        /**
         * Time of the last progress toast; starting at 0 lets the first non-zero update show one.
         */
        long lastToastTime = 0;
        /**
         * Size in KB from Content-Length. It is written in the background and read by
         * updateProgress for the toast text.
         */
        private int totalKb;

        ConnectToOtherGribServer(WeatherChartDownload owner) {
            this.owner = owner;
        }

        @Override
        protected Object doInBackground(Object[] urls) {
            return downloadFile((String[]) urls);
        }

        @Override
        protected void onCancelled(Object result) {
            handleCancel((String) result);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[]) values);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show the progress bar instead of the download button
            downloadSpinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * The url argument is ignored; the address always comes from the chart. The file is
         * written to the external-storage download folder under owner.file_name, replacing any
         * file of that name. The path is returned on HTTP 200, else the response code. After cancel(true)
         * it reaches handleCancel instead of handleResult.
         */
        protected String downloadFile(String... url){
            // The owner's field, not the ignored argument, names the target file.
            String file_name = owner.file_name;
            String download_path = Environment.getExternalStorageDirectory()
                    + "/" + downloadFolder + "/" + file_name;
            OutputStreamWriter out = null;
            HttpURLConnection conn = null;
            try {
                owner.url = owner.chart.getUrl();
                //create url and connect
                URL conn_url = new URL(owner.url);
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(conn_url.openConnection());

                //set the connection method to GET
                conn.setRequestMethod("GET");

                //no request body is sent with GET
                conn.setDoOutput(false);

                //set timeouts
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);

                //and connect!
                conn.connect();

                //get the result from the other server
                int HttpResult = conn.getResponseCode();

                // only a successful response is saved to file
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    // A first value of 0 resets the bar without a toast, because updateProgress
                    // skips toasts for 0.
                    publishProgress(new String[]{"0"});
                    FileOutputStream f = new FileOutputStream(new File(download_path));
                    InputStream in = null;
                    try {
                        in = conn.getInputStream();

                        //get file length
                        long lengthOfFile = conn.getContentLength();
                        long totalRead = 0;
                        // Integer division: 2,097,152 bytes gives 2048 KB, and an unknown length
                        // of -1 gives 0. The KB count is also published as a progress value, ahead
                        // of the percentages.
                        totalKb = (int) (lengthOfFile/1024);
                        publishProgress(new String[]{"" + totalKb});
                        //create a buffer...
                        byte[] buffer = new byte[1024];
                        int len1;
                        // read() returns -1 at end of stream. Each pass takes up to 1 KB and publishes
                        // progress when the length is known.
                        while ((len1 = in.read(buffer)) > 0) {
                            totalRead += len1;
                            if (lengthOfFile > 0) {
                                // The percentage uses long arithmetic: after 1,048,576 of
                                // 2,097,152 bytes it publishes 50. With an unknown length nothing
                                // is published, and the bar keeps its last value.
                                publishProgress(new String[]{String.valueOf((int) ((totalRead * 100) / lengthOfFile))});
                                if (owner.debug)
                                    Log.v("othergr", "dowloading file:" + (int) ((totalRead * 100) / lengthOfFile)
                                        + "% done");
                            }
                            f.write(buffer, 0, len1);
                        }
                    } finally {
                        // Closed even when a read fails; that IOException then reaches the outer
                        // catch and cancels the task.
                        f.close();
                        if (in != null) {
                            in.close();
                        }
                    }
                } else {
                    // any other response: its code goes back to handleResult instead of the path
                    download_path = String.valueOf(HttpResult);
                }

            } catch (MalformedURLException e) {
                Log.e(TAG, "MalformedURLException: " + e.getMessage(), e);
                logger.error("ConnectToOtherGribServer doInBackground MalformedURLException: " + e.getMessage());
                // cancel(true) makes AsyncTask hand the returned value to onCancelled instead, so
                // handleResult is skipped.
                cancel(true);
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e.getMessage(), e);
                logger.error("ConnectToOtherGribServer doInBackground IOException: " + e.getMessage());
                cancel(true);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception", e);
                    cancel(true);
                }
            }
            // Reached after success and after either caught exception.
            if (conn != null) {
                conn.disconnect();
            }
            // Either the saved file's path or, for a non-200 response, the status code as text.
            return download_path;

        }


        /**
         * Updating progress bar
         * */
        protected void updateProgress(String... value) {

            // Runs on the UI thread for each publishProgress. A toast appears at most once per 2
            // seconds and never for 0. The first non-zero value is the KB count, say 2048, so the
            // first toast ends with " / 2048 kb". Every value, the KB count included, becomes the
            // bar's progress.
            long now = System.currentTimeMillis();
            owner.progressBar = owner.parentActivity.findViewById(R.id.progresss_bar);

            if ((now - lastToastTime > 2000) && (Integer.parseInt(value[0]) != 0)) {

                String toastText = owner.context.getString(R.string.file_downloading) + owner.file_name;
                toastText += " / " + totalKb + " kb";
                Toast.makeText(owner.context, toastText, Toast.LENGTH_SHORT).show();
                lastToastTime = now;

            }
            // setting progress percentage
            owner.progressBar.setProgress(Integer.parseInt(value[0]));

        }

        /**
         * Runs on the UI thread after cancel(true). The spinner and the progress bar are hidden.
         */
        protected void handleCancel(String result) {

            // onPreExecute already hid the download button and it is not shown again here, so both
            // controls stay hidden.
            owner.downloadSpinner.setVisibility(View.GONE);
            owner.progressBar.setVisibility(View.GONE);
            if (owner.toast != null) {
                owner.toast.cancel();
            }
            if (owner.debug) Log.v(TAG, "Download task was canceled");
            return;
        }

        protected void handleResult(String result) {

            // The NullPointerException catch covers a missing progress bar; the result is still
            // handled afterwards.
            try {
                owner.progressBar.setVisibility(View.GONE);
                if (owner.toast != null) {
                    owner.toast.cancel();
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "IOException: " + e.getMessage(), e);
                logger.error("ConnectToOtherGribServer onPostExecute IOException: " + e.getMessage());
            }

            // Status codes arrive as digit-only strings; 400 and 415 share the bad-request text.
            if (result.equals("400")) {
                //The server or client received a bad request - Error 400:
                Toast.makeText(owner.context,
                        owner.context.getString(R.string.grib_bad_request),
                        Toast.LENGTH_LONG).show();
                return;
            } else if (result.equals("401")) {
                // You don't have authorisation to view this page
                // - Error 401:
                Toast.makeText(owner.context,
                        owner.context.getString(R.string.grib_not_authorized),
                        Toast.LENGTH_LONG).show();
                return;
            } else if (result.equals("403")) {
                // You don't have permission to view this directory or
                // page - Error 403:
                Toast.makeText(owner.context,
                        owner.context.getString(R.string.grib_forbidden),
                        Toast.LENGTH_LONG).show();
                return;
            } else if (result.equals("415")) {
                // Error 415:
                Toast.makeText(owner.context,
                        owner.context.getString(R.string.grib_bad_request),
                        Toast.LENGTH_LONG).show();
                return;

            } else if (result.equals("444") || result.matches("\\d+")) {
                // Error 444:
                Toast.makeText(owner.context,
                        owner.context.getString(R.string.file_missing),
                        Toast.LENGTH_LONG).show();
                return;
            } else {

                // Success: the chart's file name and the saved path go to preferences for the
                // viewer, the path is recorded in the database, and the viewer starts with request
                // code 1.
                SharedPreferences.Editor editor = owner.prefs.edit();
                editor.putString("weather_chart_root_file_name", owner.chart.getFile_name());
                editor.putString("weather_chart_path", result);
                editor.commit();
                db.insertWeatherChartFile(result);
                if (owner.toast != null) {
                    owner.toast.cancel();
                }

                Intent resultsIntent = new Intent(owner.parentActivity, ViewWeatherChartActivity.class);
                owner.parentActivity.startActivityForResult(resultsIntent, 1);

                return;
            }

        }


    }
}
