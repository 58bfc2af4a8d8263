package unnamed;

import android.content.res.ColorStateList;

import com.valtarel.paid.MainActivity;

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
        MainActivity.getActionButton(activity).setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(0x7f060055)));
        MainActivity.getActionButton(activity).setSize(0);
    }

    final MainActivity activity;
}
