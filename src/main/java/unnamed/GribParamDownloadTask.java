/*
 * Downloads the GRIB parameter table in the background, streams the response into the download's
 * parameter file path and publishes progress as it goes. A listed non-OK status is recorded by
 * setting the download's file name to that code, and the file name is what the background step
 * returns. URL or connection failures cancel the task, which sends the result to onCancelled and
 * the handleCancel hook instead of onPostExecute. On normal completion the temp file in the
 * download directory is renamed to the final file name. Subclasses observe progress and
 * cancellation through two empty hooks.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.util.GribParamFileDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GribParamDownloadTask extends AsyncTask<String, String, String> {

    final GribParamFileDownload download;
    /**
     * Response Content-Length cast to int. It is -1 when the server sends no length, and it is
     * used only in the completion log.
     */
    private int downloadedSize;



    public GribParamDownloadTask(GribParamFileDownload download) {
        this.download = download;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... f_url) {
        HttpURLConnection urlConnection = null;
        OutputStreamWriter out = null;

        try {
            // Joins the server base from ServerUrl.of with the parameter table script path.
            URL url = new URL(com.valtarel.util.ServerUrl.of("http://gribserver.example") + "/cgi-bin/get_gribparamtable.pl?");
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);

            //timeout of 10s
            urlConnection.setConnectTimeout(10000);
            // Read timeout of 120 s for slow transfers; a timeout arrives as an IOException and
            // cancels the task.
            urlConnection.setReadTimeout(120000);

            //ask the server to close the connection after the response
            urlConnection.setRequestProperty("connection", "close");


            //trigger connection
            out = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            out.write("request_auth=REQUEST_AUTH_PLACEHOLDER");

            // The body is flushed before getResponseCode, which blocks until the status line
            // arrives.
            out.flush();
            int mCode = urlConnection.getResponseCode();
            switch(mCode) {
                // Progress values come in order: "0", then the Content-Length in bytes, then
                // percentages, so a handler must tell the size apart from a percentage.
                case HttpURLConnection.HTTP_OK:
                    //request was good
                    publishProgress("0");

                    // try-with-resources closes the file and the response stream even if reading
                    // fails; the IOException then goes to the outer catch.
                    try (FileOutputStream fileOutput = new FileOutputStream(new File(GribParamFileDownload.getParamFilePath(download)))) {

                    //Get the Stream
                    try (InputStream inputStream = urlConnection.getInputStream()) {
                    //this is the total size of the file
                    long totalSize = urlConnection.getContentLength();
                    //variable to store total downloaded bytes
                    long total = 0;
                    //create buffer
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;

                    //this is the size in bytes
                    this.downloadedSize = (int) totalSize;
                    //triggers a call of onProgressUpdate
                    publishProgress("" + this.downloadedSize);
                    //read stream and save to file

                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        total += bufferLength;

                        //total*100 could get vulnerable to long overflow for HUGE files,
                        // shouldn't be a problem right now
                        if (totalSize > 0) {
                            // Percent of Content-Length read so far: 1024 of 4096 bytes gives 25.
                            // Skipped when the length is unknown (-1), so no percentages are sent
                            // in that case.
                            publishProgress(String.valueOf((int) ((total * 100) / totalSize)));
                        }
                        fileOutput.write(buffer, 0, bufferLength);
                    }

                    fileOutput.close();
                    }
                    }

                break;

                case HttpURLConnection.HTTP_UNSUPPORTED_TYPE: //error in request
                    // Each listed error status stores its code as the file name, which
                    // doInBackground returns and the rename then uses as the destination name.
                    GribParamFileDownload.setFileName(download, "415");
                    Log.d(GribParamFileDownload.getLogTag(download), "connected to ExampleCo Server - ip: " + GribParamFileDownload.getIPAddress(true) + " - mCode; " + mCode);
                    break;

                case HttpURLConnection.HTTP_UNAUTHORIZED: //error in request
                    GribParamFileDownload.setFileName(download, "401");
                    Log.d(GribParamFileDownload.getLogTag(download), "connected to ExampleCo Server - ip: " + GribParamFileDownload.getIPAddress(true) + " - mCode; " + mCode);
                    break;

                case HttpURLConnection.HTTP_BAD_REQUEST: //error in request
                    GribParamFileDownload.setFileName(download, "400");
                    Log.d(GribParamFileDownload.getLogTag(download), "connected to ExampleCo Server - ip: " + GribParamFileDownload.getIPAddress(true) + " - mCode; " + mCode);
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    GribParamFileDownload.setFileName(download, "500");
                    Log.d(GribParamFileDownload.getLogTag(download), "connected to ExampleCo Server - ip: " + GribParamFileDownload.getIPAddress(true) + " - mCode; " + mCode);
                    break;
                case 444:
                    GribParamFileDownload.setFileName(download, "444");
                    Log.d(GribParamFileDownload.getLogTag(download), "connected to ExampleCo Server - ip: " + GribParamFileDownload.getIPAddress(true) + " - mCode; " + mCode);
                    break;

                case HttpURLConnection.HTTP_FORBIDDEN:
                    GribParamFileDownload.setFileName(download, "403");
                    Log.d(GribParamFileDownload.getLogTag(download), "connected to ExampleCo Server - ip: " + GribParamFileDownload.getIPAddress(true) + " - mCode; " + mCode);
                    break;

                default:
                    // Other codes leave the file name unchanged.
                    Log.d(GribParamFileDownload.getLogTag(download), "connected to ExampleCo Server - unknown mCode; " + mCode);
                    break;
            }

        } catch (MalformedURLException e) {
            Log.e(GribParamFileDownload.getLogTag(download), "MalformedURLException: " + e.getMessage(), e);
            // cancel(true) makes AsyncTask call onCancelled with this method's return value
            // instead of onPostExecute; the method still runs to its return.
            cancel(true);
        } catch (IOException e) {
            Log.e(GribParamFileDownload.getLogTag(download), "IOException: failed to connect to http://gribserver.example/cgi-bin/ after 10000ms");
            cancel(true);
        } finally {
            // The request writer is closed here on every path, and a failure while closing also
            // cancels the task.
            if (out != null) {
                try{
                    out.close();
                }
                catch(Exception e){
                    Log.e(GribParamFileDownload.getLogTag(download), "Exception", e);
                    cancel(true);
                }
            }
        }
        // Releases the connection after the streams are closed.
        if (urlConnection != null)
            urlConnection.disconnect();

        // The file name on success, or the status code set above on a listed error.
        return GribParamFileDownload.getFileName(download);
    }

    /**
     * Updating progress bar
     */
    protected void onProgressUpdate(String... progress) {
        // Runs on the UI thread and forwards each batch to the overridable hook.
        handleProgress(progress);
    }

    /**
     * After completing background task
     * **/
    @Override
    protected void onPostExecute(String result) {
        // Only reached when the task was not cancelled.
        this.renameDownloadedFile(result);
    }

    protected void onCancelled(String result) {
        this.handleCancel(result);
    }

    /**
     * Moves the temp file in the download directory under external storage to the final file name,
     * but only if it exists and holds more than 10 bytes, so an empty or tiny response is not
     * moved. A failed rename is not logged and leaves the temp file where it is.
     */
    protected void renameDownloadedFile(String result) {
        Log.d(GribParamFileDownload.getLogTag(download), "Downloaded grib parameter table file of size: "+downloadedSize+"b");
        File objsrc = new File(Environment.getExternalStorageDirectory() + GribParamFileDownload.getDownloadDir(this.download) + "/" + GribParamFileDownload.getTempFileName(this.download));
        File objdest = new File(Environment.getExternalStorageDirectory() + GribParamFileDownload.getDownloadDir(this.download) + "/" + GribParamFileDownload.getFileName(this.download));
        if(objsrc.exists()&&objsrc.length()>10) {
            if(objsrc.renameTo(objdest)) Log.d(GribParamFileDownload.getLogTag(download), "Replaced grib parameter table file");
        }
    }

    /**
     * Empty by default; subclasses override it to show progress.
     */
    protected void handleProgress(String... progress) {}

    /**
     * Empty by default; subclasses override it to react to cancellation.
     */
    protected void handleCancel(String result) {}

}
