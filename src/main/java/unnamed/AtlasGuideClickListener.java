package unnamed;

import android.view.View;

import com.valtarel.chart.ChartDownloadPurchaseActivity;
import com.valtarel.chart.DownloadAtlasGuideFile;

/**
 * Listener class for clicks that download the atlas guide file.
 */
public class AtlasGuideClickListener implements View.OnClickListener {
    final ChartDownloadPurchaseActivity activity;

    public AtlasGuideClickListener(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Builds a new downloader on every click from the activity (which its dialogs need) and
        // context, then fetches the guide file.
        new DownloadAtlasGuideFile(activity,
                ChartDownloadPurchaseActivity.getContext(activity)).getAtlasGuideFile();
    }
}
