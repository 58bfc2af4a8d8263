/*
 * Background task that downloads the chart list from the chart server into a temp file. It sends
 * the request parameters, streams an HTTP 200 body to disk while publishing progress, and maps the
 * listed error codes to a result name. On the UI thread it moves the temp file over the chart list
 * only if the file is over 10 bytes, then builds a new ChartInventory. The result is the chart
 * list file name held by ChartListFileDownload.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.chart.ChartInventory;
import com.valtarel.chart.ChartListFileDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ChartListDownloadTask extends AsyncTask<String, String, String> {

    final ChartListFileDownload download;
    /**
     * Content length reported by the server, or the number of bytes read when the length is
     * unknown; only used in the finish log.
     */
    private int fileSize;

    public ChartListDownloadTask(ChartListFileDownload fileDownload) {
        this.download = fileDownload;
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel, which downloadFile requests on
     * any I/O error.
     */
    protected void onCancelled(String result) {
        onDownloadCancelled(result);
    }

    protected void onPostExecute(String result) {
        onDownloadFinished(result);
    }

    protected void onProgressUpdate(String[] values) {
        onDownloadProgress(values);
    }

    /**
     * Runs on the worker thread; params are not read, since the URL and body come from the
     * download object.
     */
    protected String doInBackground(String[] params) {
        return downloadFile(params);
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns whatever name ChartListFileDownload holds after the attempt: set to the status code
     * text for the listed errors, unchanged for HTTP 200 and other codes.
     */
    protected String downloadFile(String[] params) {
        int responseCode;
        OutputStreamWriter wr = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(ChartListFileDownload.getServerUrl(download));
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            // 10 s to connect and 120 s between reads; a timeout ends up in the IOException
            // branch.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(120000);
            connection.setRequestProperty("connection", "close");

            // The request parameters are written to the request body and flushed before the
            // response code is read.
            wr = new OutputStreamWriter(connection.getOutputStream());
            wr.write(ChartListFileDownload.getRequestParams(download));
            wr.flush();

            responseCode = connection.getResponseCode();

            // check for response code
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    // Progress values mix kinds: "0" first, then the file size in bytes, then
                    // percentages.
                    publishProgress("0");

                    FileOutputStream output = new FileOutputStream(new File(ChartListFileDownload.getTempFilePath(download)));
                    try {
                        InputStream input = connection.getInputStream();

                        long total = 0;
                        int count;

                        // getContentLength returns -1 when the server sends no length, which
                        // disables percentage progress below.
                        long lenghtOfFile = connection.getContentLength();
                        fileSize = (int) (lenghtOfFile/1);

                        publishProgress("" + fileSize);

                        byte data[] = new byte[1024];

                        // read returns -1 at end of stream, which ends the loop.
                        while ((count=input.read(data)) > 0)
                        {
                            total += count;

                            if (lenghtOfFile > 0) {
                                // Example: with a 4096-byte file, after the first 1024-byte read
                                // the value is 1024*100/4096 = 25.
                                publishProgress(""+	(int)((total*100)/lenghtOfFile));
                            }

                            output.write(data, 0, count);
                        }

                        // Without a known length the size falls back to the bytes actually
                        // written.
                        if (lenghtOfFile <= 0) {
                            fileSize = (int) total;
                        }
                    } finally {
                        // The output file is closed even when a read or write throws; the
                        // exception still reaches the IOException handler.
                        output.close();
                    }

                    break;

                // 444 is not a standard HTTP code but is handled like the listed errors.
                case 444:
                    ChartListFileDownload.setChartListFileName(download, "444");

                    Log.d(ChartListFileDownload.LOG_TAG, "connected to Chart Server - ip: " + ChartListFileDownload.getIPAddress(true) + " - mCode; " + responseCode);

                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    ChartListFileDownload.setChartListFileName(download, "400");

                    Log.d(ChartListFileDownload.LOG_TAG, "connected to Chart Server - ip: " + ChartListFileDownload.getIPAddress(true) + " - mCode; " + responseCode);

                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    ChartListFileDownload.setChartListFileName(download, "401");

                    Log.d(ChartListFileDownload.LOG_TAG, "connected to Chart Server - ip: " + ChartListFileDownload.getIPAddress(true) + " - mCode; " + responseCode);

                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    ChartListFileDownload.setChartListFileName(download, "403");

                    Log.d(ChartListFileDownload.LOG_TAG, "connected to Chart Server - ip: " + ChartListFileDownload.getIPAddress(true) + " - mCode; " + responseCode);

                    break;
                case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
                    ChartListFileDownload.setChartListFileName(download, "415");

                    Log.d(ChartListFileDownload.LOG_TAG, "connected to Chart Server - ip: " + ChartListFileDownload.getIPAddress(true) + " - mCode; " + responseCode);

                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    ChartListFileDownload.setChartListFileName(download, "500");

                    Log.d(ChartListFileDownload.LOG_TAG, "connected to Chart Server - ip: " + ChartListFileDownload.getIPAddress(true) + " - mCode; " + responseCode);

                    break;
                // Other codes leave the file name unchanged and write nothing.
                default:
                    Log.d(ChartListFileDownload.LOG_TAG, "connected to Chart Server - unknown mCode; " + responseCode);

                    break;
            }

        } catch (MalformedURLException e) {
            Log.e(ChartListFileDownload.LOG_TAG, "MalformedURLException: " + e.getMessage(), e);
            // cancel(true) makes AsyncTask route the result to onCancelled instead of
            // onPostExecute.
            cancel(true);
        } catch (IOException e) {
            Log.e(ChartListFileDownload.LOG_TAG, "IOException: " + e.getMessage(), e);
            cancel(true);
        } finally {
            // Runs on every path, so the writer is closed and the connection released even after
            // an error.
            if (wr != null) {
                try {
                    wr.close();
                } catch (Exception e) {
                    Log.e(ChartListFileDownload.LOG_TAG, "Exception", e);
                    cancel(true);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ChartListFileDownload.getChartListFileName(download);
    }

    protected void onDownloadCancelled(String result) {

    }

    /**
     * Runs on the UI thread after a download that was not cancelled, whatever the response code.
     */
    protected void onDownloadFinished(String result) {
        Log.d(ChartListFileDownload.LOG_TAG, "Downloaded chartlist.csv file of size: " + fileSize + "b");

        File downloadedFile = new File(ChartListFileDownload.getTempFilePath(download));
        File destinationFile = new File(ChartListFileDownload.getChartListPath(download));
        // Any file over 10 bytes at the temp path passes; a missing or smaller file leaves the
        // current chart list in place.
        if (downloadedFile.exists() && downloadedFile.length() > 10)
        {
            // renameTo returning false is ignored apart from the missing log line.
            if(downloadedFile.renameTo(destinationFile))
            {
                Log.d(ChartListFileDownload.LOG_TAG, "Replaced chartlist.csv file");
            }
        }
        // A ChartInventory is built whether or not the list was replaced; the instance is not
        // kept, so only its constructor's effects matter here.
        new ChartInventory(true);
    }

    protected void onDownloadProgress(String[] values) {

    }
}
