/*
 * Dialog button handler that starts the Brinotor sign-in through
 * BrinotorMobileServices.brinotorUser and closes the dialog. It then resets the activity's wait
 * counter and schedules a BrinotorLoginPoller one second later on a new Handler. The poller reads
 * this listener's activity, preferences and layerIndex fields.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import com.brinotor.android.nms.BrinotorMobileServices;
import com.valtarel.paid.MainActivity;

public class BrinotorLoginClickListener
        implements android.content.DialogInterface.OnClickListener
{

    public BrinotorLoginClickListener(MainActivity activity, SharedPreferences preferences, int layerIndex)
    {
        this.activity = activity;
        this.preferences = preferences;
        this.layerIndex = layerIndex;
    }

    public void onClick(DialogInterface dialog, int i)
    {
        BrinotorMobileServices.brinotorUser();
        dialog.dismiss();
        // The counter must start at zero because the poller stops polling once it reaches 180.
        MainActivity.setBrinotorWaitSeconds(activity, 0);
        Handler handler = new Handler();
        handler.postDelayed(new BrinotorLoginPoller(this, handler), 1000L);
    }

    final MainActivity activity;
    final int layerIndex;
    final SharedPreferences preferences;
}
