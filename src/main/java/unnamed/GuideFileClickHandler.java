package unnamed;

import android.content.DialogInterface;

import com.valtarel.current_atlas.DownloadCurrentPackGuideFile;

public class GuideFileClickHandler implements DialogInterface.OnClickListener {

    final DownloadCurrentPackGuideFile guideFile;

    /**
     * Constructor for the dialog provides final members to be populated for operations
     * @param guideFile pointer to the calling object
     */
    public GuideFileClickHandler(
        final DownloadCurrentPackGuideFile guideFile ) {
        this.guideFile = guideFile;
    }

    /**
     * Ignores which button was pressed. Any click opens the guide through openPdf on the
     * given guide file.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadCurrentPackGuideFile.openPdf( guideFile );
    }
}
