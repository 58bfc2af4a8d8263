/*
 * Handles a CanReachSailGribServerAsync dialog button by doing nothing. Choosing it leaves
 * preferences and activity state untouched, unlike WifiSettingsListener.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.SailGrib_GribRequestGet;

public class IgnoreDialogListener implements  DialogInterface.OnClickListener
{
    final SailGrib_GribRequestGet.CanReachSailGribServerAsync task;

    public IgnoreDialogListener(final SailGrib_GribRequestGet.CanReachSailGribServerAsync task)
    {
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
    }
}
