/*
 * On any dialog button, starts a PackGuideDownloadTask for the guide file given at construction.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.current_atlas.DownloadCurrentPackGuideFile;

public class GuideFileDownloadClickListener implements DialogInterface.OnClickListener {

    final DownloadCurrentPackGuideFile guideFile;

    public GuideFileDownloadClickListener(
        final DownloadCurrentPackGuideFile guideFile ) {
        this.guideFile = guideFile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        (new PackGuideDownloadTask( guideFile ))
            .execute();
    }
}
