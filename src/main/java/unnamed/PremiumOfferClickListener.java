/*
 * Dialog button handler that closes its dialog and shows the activity's purchase fragment. The
 * AcquireFragment is created on first use and kept on the activity, so later clicks reuse the same
 * instance. It is shown with the tag "dialog" only when isAcquireFragmentShown is false, so it is
 * not shown twice.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.valtarel.paid.MainActivity;
import com.valtarel.skulist.AcquireFragment;

public class PremiumOfferClickListener
        implements android.content.DialogInterface.OnClickListener
{

    public PremiumOfferClickListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        Log.d(MainActivity.getTag(), "Offer to subscribe or purchase Premium");
        if (MainActivity.getAcquireFragment(activity) == null)
        {
            MainActivity.setAcquireFragment(activity, new AcquireFragment());
        }
        if (!activity.isAcquireFragmentShown())
        {
            MainActivity.getAcquireFragment(activity).show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    final MainActivity activity;
}
