/*
 * Fetches a file from the URL held by the Other_GribDownload object into a folder on external
 * storage and reports progress and outcome in its UI. doInBackground opens the connection with
 * timeouts and, for a 200 reply, streams the body while publishing percent strings. Known HTTP
 * error codes become the result string, while other codes and exceptions cancel the task.
 * updateProgress swaps the first progress bar for a download bar. handleResult hides that bar and
 * either shows an error toast or saves the file name to shared preferences, and logCancellation
 * hides the first bar after a cancel.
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
import com.valtarel.paid.Other_GribDownload;
import com.valtarel.paid.R;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class OtherGribDownloadTask extends AsyncTask<String, String, String> {
    final Other_GribDownload download;
    /**
     * Time of the last toast; 0 lets the first non-zero update show one at once.
     */
    long lastToastTime = 0;
    /**
     * Kilobytes from the content length, set on the worker thread and used in the toast text.
     */
    private int totalKb;

    public OtherGribDownloadTask(Other_GribDownload download) {
        this.download = download;
    }

    @Override
    protected void onPreExecute() {
        // Nothing is prepared here; the bars are switched on the first progress update instead.
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... aurl) {
        //this is the file directory that will be used to save the downloaded files.
        //This requires access to the phone's memory
        String fileDirectory;
        String fileDownloadName;
        // The target name is both the saved file's name and the result returned on success.
        fileDownloadName = Other_GribDownload.getTargetName(download);

        fileDirectory = Other_GribDownload.getPreferences(download).getString("my_grib_directory", "");
        // An empty preference falls back to a folder named download.
        if (fileDirectory.length() == 0) {
            fileDirectory = "download";
        }
        String myPath1 = Environment.getExternalStorageDirectory() + "/" + fileDirectory + "/" + fileDownloadName;

        HttpURLConnection conn = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url2 = new URL(Other_GribDownload.getUrl(download));
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url2.openConnection());
            conn.setRequestMethod("GET");

            // Connecting may wait 10 seconds and each read 2 minutes before a timeout IOException,
            // which the catch below turns into a cancel.
            conn.setConnectTimeout(10000); //set the connection timeout as 10 seconds
            conn.setReadTimeout(120000); //set read time out as 2 minutes

            // getResponseCode opens the connection itself, so no separate connect call is made.
            switch (conn.getResponseCode()) {
                // A 200 reply first publishes 0, which updateProgress treats as the signal to swap
                // bars, then creates the file and copies the body.
                case HttpURLConnection.HTTP_OK: {
                    // publish progress of 0
                    publishProgress("0");
                    fileOutputStream = new FileOutputStream(new File(myPath1));

                    InputStream inputStream = conn.getInputStream();
                    long filesize = conn.getContentLength();
                    // A length of -1, meaning unknown, gives 0 kb here and fails the filesize > 0
                    // check below, so no percent is published.
                    totalKb = (int) (filesize / 1024);
                    long downloadedSize = 0;
                    String progress;
                    progress = "" + totalKb;
                    publishProgress(progress);

                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;

                    // read returns -1 at end of stream, which ends the loop; up to 1024 bytes are
                    // read per pass.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        downloadedSize += bufferLength;
                        //put the progress of downloading to the progress dialog
                        if (filesize > 0) {
                            // The percent uses long arithmetic before the int cast: 300,000 of
                            // 1,200,000 bytes gives 30,000,000 / 1,200,000 = 25.
                            progress = String.valueOf((int) ((downloadedSize * 100) / filesize));
                            publishProgress(progress);
                            if (Other_GribDownload.isDebug(download))
                                Log.v("othergr", "dowloading file:" + (int) ((downloadedSize * 100) / filesize) + "% done");
                        }
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }

                    //GRIB file is downloaded

                    fileOutputStream.close();
                    // Clearing the reference after a successful close means the IOException
                    // handler deletes the file only when writing or closing failed.
                    fileOutputStream = null;
                    break;
                }
                case HttpURLConnection.HTTP_FORBIDDEN: {
                    // Each error code replaces the file name as the result, so handleResult's
                    // string checks can tell it apart from a success.
                    fileDownloadName = "403";
                    break;
                }
                case HttpURLConnection.HTTP_UNAUTHORIZED: {
                    fileDownloadName = "401";
                    break;
                }
                case HttpURLConnection.HTTP_BAD_REQUEST: {
                    fileDownloadName = "400";
                    break;
                }
                case HttpURLConnection.HTTP_UNSUPPORTED_TYPE: {
                    fileDownloadName = "415";
                    break;
                }
                case 444: {
                    fileDownloadName = "444";
                    break;
                }
                case HttpURLConnection.HTTP_INTERNAL_ERROR: {
                    fileDownloadName = "500";
                    break;
                }
                default: {
                    // Any other status cancels the task, so onCancelled receives the unchanged
                    // target name and handleResult is not called.
                    cancel(true);
                    break;
                }
            }        // End of switch
        } catch (MalformedURLException e) {
            // A malformed URL fails before any file exists, so only logging and the cancel are
            // needed.
            Log.e(Other_GribDownload.getTag(), "MalformedURLException: " + e.getMessage(), e);
            Other_GribDownload.getLogger(download).error("ConnectToOtherGribServer doInBackground MalformedURLException: " + e.getMessage());
            cancel(true);
        } catch (IOException e) {
            Log.e(Other_GribDownload.getTag(), "IOException: " + e.getMessage(), e);
            Other_GribDownload.getLogger(download).error("ConnectToOtherGribServer doInBackground IOException: " + e.getMessage());
            // A partly written file is closed and deleted, so no truncated file is left under the
            // target name.
            if (fileOutputStream != null) {
                IOUtils.closeQuietly(fileOutputStream);
                new File(myPath1).delete();
            }
            cancel(true);
        }
        // Disconnect runs after both the normal path and the caught-exception paths.
        if (conn != null)
            conn.disconnect();
        if (Other_GribDownload.isDebug(download))
            Log.v(Other_GribDownload.getTag(), "Disconnected from grib server");
        // Returns the target name on success or after a cancel, or an error code string.
        return fileDownloadName;
    }

    /**
     * Runs on the UI thread for each published string; every value is parsed as an int.
     */
    protected void updateProgress(String... progress) {
        long currentTimeMillis = System.currentTimeMillis();
        // The download bar is looked up again on each update and stored on the download object.
        long elapsedTimeMillis = currentTimeMillis - lastToastTime;

        // Get the download progress bar.
        Other_GribDownload.setDownloadBar(download, (ProgressBar) Other_GribDownload.getParent2(download).findViewById(R.id.progress_bar));

        // If this is the first loop, display download progress bar
        if (Integer.parseInt(progress[0]) == 0) {
            // A value of 0 marks the start of the transfer: the bar from getProgressBar is hidden
            // and the download bar is shown.
            Other_GribDownload.getProgressBar(download).setVisibility(View.GONE);
            Other_GribDownload.getDownloadBar(download).setVisibility(View.VISIBLE);
        }


        //The following will display the message in a toast every 2 sec max
        if ((elapsedTimeMillis > 2000) && (Integer.parseInt(progress[0]) != 0))  //2 sec
        {
            // Toasts appear at most every 2000 ms and never for 0, naming the target file and its
            // size.
            String message;
            message = Other_GribDownload.getContext(download).getString(R.string.downloading);
            message += Other_GribDownload.getTargetName(download) + " / ";
            message += totalKb + " kb";
            Toast.makeText(Other_GribDownload.getContext(download), message, Toast.LENGTH_SHORT).show();
            lastToastTime = currentTimeMillis;
        }
        // Every update, including 0, is mirrored on the download bar.
        Other_GribDownload.getDownloadBar(download).setProgress(Integer.parseInt(progress[0]));
    }

    protected void onProgressUpdate(String... progress) {
        updateProgress(progress);
    }

    protected void onCancelled(String result) {
        logCancellation(result);
    }

    protected void logCancellation(String result) {
        // On cancel only the first progress bar is hidden, and nothing is saved.
        Other_GribDownload.getProgressBar(download).setVisibility(View.GONE);
        if (Other_GribDownload.isDebug(download))
            Log.v(Other_GribDownload.getTag(), "Download task was canceled");
    }

    protected void onPostExecute(String result) {
        handleResult(result);
    }

    protected void handleResult(String result) {
        try {
            // A download bar that was never set throws here; the catch logs it so the result is
            // still checked.
            Other_GribDownload.getDownloadBar(download).setVisibility(View.GONE);
        } catch (NullPointerException e) {
            Log.e(Other_GribDownload.getTag(), "IOException: " + e.getMessage(), e);
            Other_GribDownload.getLogger(download).error("ConnectToOtherGribServer onPostExecute IOException: " + e.getMessage());
        }

        // Check the result for errors.
        if (result.equals("400")) {
            // Only exact code strings show a toast with their own resource; 500 is only logged.
            Toast.makeText(Other_GribDownload.getContext(download), Other_GribDownload.getContext(download).getString(R.string.downloading), Toast.LENGTH_LONG).show();
        } else if (result.equals("401")) {
            Toast.makeText(Other_GribDownload.getContext(download), Other_GribDownload.getContext(download).getString(R.string.err401), Toast.LENGTH_LONG).show();
        } else if (result.equals("403")) {
            Toast.makeText(Other_GribDownload.getContext(download), Other_GribDownload.getContext(download).getString(R.string.err403), Toast.LENGTH_LONG).show();
        } else if (result.equals("415")) {
            Toast.makeText(Other_GribDownload.getContext(download), Other_GribDownload.getContext(download).getString(R.string.err415), Toast.LENGTH_LONG).show();
        } else if (result.equals("444")) {
            Toast.makeText(Other_GribDownload.getContext(download), Other_GribDownload.getContext(download).getString(R.string.err444), Toast.LENGTH_LONG).show();
        } else if (result.equals("500")) {
            Other_GribDownload.getLogger(download).error("ConnectToOtherGribServer onPostExecute server returned 500");
        } else {
            // Create a new shared preference object to communicate with the Open_... class
            SharedPreferences.Editor editor = Other_GribDownload.getPreferences(download).edit();
            // Any other result is taken as a downloaded file name and stored with a true flag, and
            // commit writes synchronously. Unlike OpenSkironDownloadTask, no activity is finished
            // here.
            editor.putBoolean("open_gc_grib_file", true);
            editor.putString("gc_grib_file_name", result);
            // Commit the edit!
            editor.commit();
        }
    }
}
