/*
 * Re-posts itself on the given Handler once a second until BrinotorMobileServices reports a
 * logged-in user. It also stops when the wait counter kept on the activity reaches 180, or when
 * the map_style preference no longer parses to 7. On login it selects the owner's layerIndex layer
 * and commits display_seamarks as false. The counter is zeroed by BrinotorLoginClickListener
 * before the first post and is raised by one on each check.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.brinotor.android.nms.BrinotorMobileServices;
import com.valtarel.paid.MainActivity;

/**
 * Polls once a second for a Brinotor login and gives up after 180 checks, about three minutes.
 */
class BrinotorLoginPoller
        implements Runnable
{

    BrinotorLoginPoller(BrinotorLoginClickListener listener, Handler handler)
    {
        owner = listener;
        this.handler = handler;
    }

    public void run()
    {
        if (!BrinotorMobileServices.isBrinotorUserLoggedIn())
        {
            // Keep polling once a second while the Brinotor layer stays selected
            if (MainActivity.getBrinotorWaitSeconds(owner.activity) < 180 && Integer.parseInt(owner.preferences.getString("map_style", "0")) == 7)
            {
                MainActivity.incrementBrinotorWaitSeconds(owner.activity);
                Log.d(MainActivity.getTag(), "Waiting for the user to log in into Brinotor: " + MainActivity.getBrinotorWaitSeconds(owner.activity) + "sec elapsed");
                handler.postDelayed(this, 1000L);
                return;
            } else
            {
                // Reached on timeout, or when map_style holds any other number, including the
                // default "0". Nothing is re-posted, so polling ends here.
                Log.d(MainActivity.getTag(), "Giving up after 180 seconds or other layer selected. No longer waiting for the user to log in into Brinotor");
                return;
            }
        } else
        {
            Log.d(MainActivity.getTag(), "setTileSource - user is finally logged in - Brinotor charts selected");
            MainActivity.selectMapLayer(owner.activity, owner.layerIndex, false);
            // Seamarks are switched off through the activity's shared editor, and the commit on
            // the next line saves the change.
            MainActivity.getEditor(owner.activity).putBoolean("display_seamarks", false);
            MainActivity.getEditor(owner.activity).commit();
            return;
        }
    }

    final Handler handler;
    final BrinotorLoginClickListener owner;

}
