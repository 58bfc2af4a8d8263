/*
 * Dialog button handler that finishes the activity it was given, whichever dialog or button
 * triggered it.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

public class FinishActivityClickListener
        implements android.content.DialogInterface.OnClickListener
{

    public FinishActivityClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int i)
    {
        activity.finish();
    }

    final MainActivity activity;
}
