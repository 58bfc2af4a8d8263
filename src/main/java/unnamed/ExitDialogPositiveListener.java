/*
 * Works only through the owner's activity: it stops the service first, then sends a home intent so
 * the launcher comes to the front while the app keeps running in the background.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.valtarel.paid.MainActivity;

/**
 * Exit while navigating, confirmed: stops the external data service and goes to the home screen.
 */
public class ExitDialogPositiveListener implements DialogInterface.OnClickListener {
    final ExitClickListener owner;

    public ExitDialogPositiveListener(ExitClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(MainActivity.getTag(), "Exiting the app while navigating - fullStopExternalDataService");
        MainActivity.fullStopExternalDataService(owner.activity);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK is needed so the launcher starts as its own task rather than on
        // top of this app's back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        owner.activity.startActivity(intent);
    }
}
