/*
 * When the WebView starts a download, stores the URL in the activity's file-name slot and starts
 * an OpenSkironDownloadTask, which reads that URL back as its source.
 */
package unnamed;

import android.webkit.DownloadListener;

import com.valtarel.paid.OpenSkironActivity;

public class GribDownloadListener implements DownloadListener {
    final OpenSkironActivity activity;

    public GribDownloadListener(OpenSkironActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        //Dowload the file here
        OpenSkironActivity.setFileName(activity, url);
        new OpenSkironDownloadTask(activity).execute();
    }
}
