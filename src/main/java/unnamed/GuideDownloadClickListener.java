/*
 * Each click on the guide download control creates a new guide file downloader for the purchase
 * activity and its application context, then starts fetching the guide file.
 */
package unnamed;

import android.view.View;

import com.valtarel.current_atlas.CurrentPackPurchaseActivity;
import com.valtarel.current_atlas.DownloadCurrentPackGuideFile;

public class GuideDownloadClickListener implements View.OnClickListener {

    final CurrentPackPurchaseActivity activity;

    public GuideDownloadClickListener(CurrentPackPurchaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {

        DownloadCurrentPackGuideFile df = new DownloadCurrentPackGuideFile(CurrentPackPurchaseActivity.getActivity(activity), CurrentPackPurchaseActivity.getAppContext(activity));
        df.getAtlasGuideFile();
    }
}
