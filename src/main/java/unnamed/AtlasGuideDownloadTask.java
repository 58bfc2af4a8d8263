/*
 * Downloads the atlas guide in the background and opens it when done. onPreExecute shows a
 * starting toast, and doInBackground runs downloadGuide. downloadGuide stores the HTTP response
 * code in the guide through setDownloadPct and writes the response body to the guide's file path.
 * onPostExecute reads that stored code back and shows either an error toast, or a completion toast
 * followed by opening the file. The stored code is the state that carries the outcome from the
 * worker thread to the result step. Progress and cancel callbacks forward to empty handlers.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.chart.DownloadAtlasGuideFile;
import com.valtarel.paid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AtlasGuideDownloadTask extends AsyncTask
{
    final DownloadAtlasGuideFile guide;

    public AtlasGuideDownloadTask(DownloadAtlasGuideFile g)
    {
        guide = g;
    }

    protected Object doInBackground(Object... params)
    {
        // The params are ignored, and downloadGuide returns an empty string on every path; that
        // string is appended to the completion toast.
        return this.downloadGuide();
    }

    protected void onProgressUpdate(Object[] progress)
    {
        this.handleProgress((String[]) progress);
    }

    protected void onPostExecute(Object result)
    {
        this.showDownloadResult((String) result);
    }

    protected void onCancelled(Object result)
    {
        this.handleCancel((String) result);
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
        Toast.makeText(DownloadAtlasGuideFile.getContext(guide), DownloadAtlasGuideFile.getContext(guide).getString(R.string.downloading_pdf), Toast.LENGTH_LONG).show();
    }

    protected String downloadGuide(String... params)
    {
        HttpURLConnection connection = null;

        try
        {
            // The last path segment of the address is read from the gribguide_ios string resource.
            String url = "http://help.chartnav.example/help/" + DownloadAtlasGuideFile.getContext(guide).getString(R.string.gribguide_ios);
	        URL urlObject = new URL(url);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObject.openConnection());
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            // Connecting times out after 10 seconds and each read after 120 seconds; a timeout
            // arrives as an IOException and is handled by the catch below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(120000);
            connection.setRequestProperty("connection", "close");
            // Resetting the stored value to 0 first means that a code from an earlier run is not
            // left in place if getResponseCode throws.
            DownloadAtlasGuideFile.setDownloadPct(guide, 0);
            DownloadAtlasGuideFile.setDownloadPct(guide, connection.getResponseCode());
            switch (DownloadAtlasGuideFile.getDownloadPct(guide))
            {
                case HttpURLConnection.HTTP_OK:
                    File guideFile = new File(DownloadAtlasGuideFile.getFilePath(guide));
                    FileOutputStream output = new FileOutputStream(guideFile);
                    // complete becomes true only after the input has been read to the end; if
                    // reading throws, the finally block deletes the partial file so that a
                    // truncated guide is not left behind.
                    boolean complete = false;
                    try
                    {
                        InputStream input = connection.getInputStream();
                        byte[] data = new byte[1024];

                        int count;
                        // read returns -1 at the end of the stream; the loop also stops when read
                        // returns 0.
                        while ((count = input.read(data)) > 0)
                        {
                            output.write(data, 0, count);
                        }
                        complete = true;
                    }
                    finally
                    {
                        output.close();
                        if (!complete)
                        {
                            guideFile.delete();
                        }
                    }
                    break;
                // A 404 is only logged. Like any other code that is not 200, it later produces the
                // error toast.
                case HttpURLConnection.HTTP_NOT_FOUND:
                    DownloadAtlasGuideFile.getLogger().debug("connected to ChartNav Server - mCode; " + DownloadAtlasGuideFile.getDownloadPct(guide));
                    break;
                default:
                    break;
            }
        }
        catch (MalformedURLException error)
        {
            Log.e(DownloadAtlasGuideFile.getTag(), "MalformedURLException: " + error.getMessage(), error);

            DownloadAtlasGuideFile.getLogger().error("SailGrib_GribRequestGet doInBackground MalformedURLException: " + error.getMessage());
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so no result
            // toast is shown after a URL or network failure.
            this.cancel(true);
        }
        catch (IOException error)
        {
            Log.e(DownloadAtlasGuideFile.getTag(), "IOException: " + error.getMessage(), error);

            DownloadAtlasGuideFile.getLogger().error("SailGrib_GribRequestGet doInBackground IOException: " + error.getMessage());
            this.cancel(true);
        }

        // Disconnect runs after both success and failure, because neither catch block returns.
        if (connection != null)
            connection.disconnect();
        return "";
    }

    protected void handleProgress(String... progress)
    {
    }

    protected void handleCancel(String result)
    {
    }

    protected void showDownloadResult(String result)
    {
        try
        {
            // 200 is HTTP_OK, the same code that selected the file-writing branch in
            // downloadGuide.
            if (DownloadAtlasGuideFile.getDownloadPct(guide) != 200)
            {
                Toast.makeText(DownloadAtlasGuideFile.getContext(guide), DownloadAtlasGuideFile.getContext(guide).getString(R.string.error_downloading_pdf), Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(DownloadAtlasGuideFile.getContext(guide), DownloadAtlasGuideFile.getContext(guide).getString(R.string.pdf_download_complete) + "\n" + result, Toast.LENGTH_LONG).show();
                DownloadAtlasGuideFile.openDownloadedFile(guide);
            }
        }
        catch (NullPointerException error)
        {
            // A NullPointerException raised while building the toasts or opening the file is
            // logged here instead of propagating.
            Log.e(DownloadAtlasGuideFile.getTag(), "NullPointerException: " + error.getMessage(), error);

            DownloadAtlasGuideFile.getLogger().error("SailGrib_GribRequestGet onPostExecute NullPointerException: " + error.getMessage());
        }
    }
}
