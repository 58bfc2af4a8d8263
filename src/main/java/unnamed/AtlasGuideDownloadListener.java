/*
 * Dialog button handler that starts a new AtlasGuideDownloadTask for the given guide on each
 * click, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.chart.DownloadAtlasGuideFile;

public class AtlasGuideDownloadListener implements DialogInterface.OnClickListener
{
    final DownloadAtlasGuideFile guide;

    public AtlasGuideDownloadListener(DownloadAtlasGuideFile g)
    {
        guide = g;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        new AtlasGuideDownloadTask(guide).execute(new String[0]);
    }
}
