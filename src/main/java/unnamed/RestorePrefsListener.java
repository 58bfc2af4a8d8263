/*
 * Yes-button handler for the restore-settings dialog. It looks for sharedpreferences.txt in the
 * public Downloads folder. If the file is there, it loads the settings and ends the process; if
 * not, it shows a toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.SharedPreferencesBackup;

import java.io.File;

class RestorePrefsListener implements DialogInterface.OnClickListener {
    final ConfirmRestorePrefsClick owner;

    RestorePrefsListener(ConfirmRestorePrefsClick click){
        owner = click;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // The path is fixed, so the backup file must have exactly this name in Downloads.
        File from = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/sharedpreferences.txt");
        if (from.exists()) {
            SharedPreferencesBackup.loadSharedPreferencesFromFile(from);
            // The process is ended right after loading the settings; code after killProcess, such
            // as System.exit, may never run.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else {
            Toast.makeText(
                    SailGribApp.getAppContext(),
                    owner.fragment.getString(R.string.message_prefs_file_not_found),
                    Toast.LENGTH_LONG).show();
        }
    }
}
