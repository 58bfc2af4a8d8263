package unnamed;

import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

/**
 * Resets the action button's background tint from a color resource and sets its size to normal.
 */
public class TintResetRunnable
        implements Runnable
{

    public TintResetRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        MainActivity.getActionButton(activity).setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.fab_tint_normal)));
        MainActivity.getActionButton(activity).setSize(FloatingActionButton.SIZE_NORMAL);
    }

    final MainActivity activity;
}
