/*
 * Yes-button handler for the clear-app-data dialog: it clears the app's data and then ends the
 * app.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.SettingsActivity;

class ClearAppDataListener implements DialogInterface.OnClickListener {
    final ConfirmClearAppDataClick owner;

    ClearAppDataListener(ConfirmClearAppDataClick click){
        owner = click;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        SailGribApp.getInstance().clearApplicationData();
        // The process is killed before finish and System.exit, so those later calls may never run.
        android.os.Process.killProcess(android.os.Process.myPid());
        SettingsActivity.getActivityInstance().finish();
        System.exit(0);
    }
}
