/*
 * Dialog button handler with an empty onClick, for buttons that should trigger nothing beyond the
 * dialog's own handling.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

public class IgnoreClickListener
        implements android.content.DialogInterface.OnClickListener
{

    public IgnoreClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int i)
    {
    }

    final MainActivity activity;
}
