/*
 * Dialog button handler whose onClick takes no action, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

public class PlaceholderClickListener
        implements android.content.DialogInterface.OnClickListener
{

    public PlaceholderClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }

    final MainActivity activity;
}
