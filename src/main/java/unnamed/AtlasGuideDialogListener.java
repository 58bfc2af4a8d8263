/*
 * Dialog button handler that opens the guide file held by the given DownloadAtlasGuideFile,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.chart.DownloadAtlasGuideFile;

public class AtlasGuideDialogListener implements DialogInterface.OnClickListener
{
    final DownloadAtlasGuideFile guide;

    public AtlasGuideDialogListener(DownloadAtlasGuideFile g)
    {
        guide = g;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        DownloadAtlasGuideFile.openDownloadedFile(guide);
    }
}
