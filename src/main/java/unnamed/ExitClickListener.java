/*
 * Handles a dialog's exit button by sending the app to the home screen, with extra steps when
 * ExternalDataService is running. If the service runs and the in_navigation preference is true, it
 * only shows a confirmation dialog whose buttons go to ExitDialogNegativeListener and
 * ExitDialogPositiveListener. If the service runs without navigation, it fully stops the service
 * before going home.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

public class ExitClickListener
        implements android.content.DialogInterface.OnClickListener
{

    public ExitClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int i)
    {
        if (MainActivity.isServiceRunning(activity, ExternalDataService.class))
        {
            if (MainActivity.getSharedPrefs(activity).getBoolean("in_navigation", false))
            {
                String message = activity.getString(R.string.exit_dialog_message);
                // The alternate text replaces the default message only when
                // useAlternateExitMessage returns true; the title and both buttons stay the same
                // either way.
                if (MainActivity.useAlternateExitMessage(activity))
                {
                    message = activity.getString(R.string.exit_dialog_message_alternate);
                }
                (new AlertDialog.Builder(MainActivity.getContext(activity))).setTitle(activity.getString(R.string.exit_dialog_title)).setMessage(message).setNegativeButton(activity.getString(R.string.exit_dialog_negative), new ExitDialogNegativeListener(this)).setPositiveButton(activity.getString(R.string.exit_dialog_positive), new ExitDialogPositiveListener(this)).show();
            } else
            {
                Log.d(MainActivity.getTag(), "Exiting the app - fullStopExternalDataService");
                // Here the service is stopped without asking, because no navigation is in
                // progress.
                MainActivity.fullStopExternalDataService(activity);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // Launching the home screen only moves the app to the
                // background and does not finish this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } else
        {
            // With the service not running, going home is the whole exit and nothing is stopped.
            Log.d(MainActivity.getTag(), "Exiting the app");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    final MainActivity activity;
}
