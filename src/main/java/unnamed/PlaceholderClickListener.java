package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

public class PlaceholderClickListener
        implements android.content.DialogInterface.OnClickListener
{

    public PlaceholderClickListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    /**
     * Empty handler. The AlertDialog dismisses itself after any button click.
     */
    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final MainActivity activity;
}
