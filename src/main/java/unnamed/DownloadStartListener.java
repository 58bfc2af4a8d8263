/*
 * Hands a WebView download request to the GRIB download task: it stores the URL on the activity,
 * starts the background task, then closes the activity.
 */
package unnamed;

import android.webkit.DownloadListener;

import com.valtarel.paid.MeteoConsultActivity;

public class DownloadStartListener implements DownloadListener
 {
    final MeteoConsultActivity activity;
    public DownloadStartListener(MeteoConsultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {

        // Must come before execute(), since the task reads the URL back from the activity instead
        // of receiving it as an argument.
        MeteoConsultActivity.setPendingUrl(activity, url);
        new MeteoConsultGribDownloadTask(activity).execute();
        activity.finish();
    }
}
