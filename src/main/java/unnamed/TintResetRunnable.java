package unnamed;

import android.content.res.ColorStateList;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

/**
 * Resets the action button's background tint from a color resource and sets its size value to 0.
 */
public class TintResetRunnable
        implements Runnable
{

    public TintResetRunnable(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public void run()
    {
        MainActivity.getActionButton(activity).setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.fab_tint_normal)));
        MainActivity.getActionButton(activity).setSize(0);
    }

    final MainActivity activity;
}
