package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valtarel.paid.FileListActivity;
import com.valtarel.paid.MainActivity;

public class GribFileListClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public GribFileListClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the file list with request code MainActivity.REQUEST_FILE_LIST, which the result handler
     * matches. It also sets "run_wr_after_grib_download" to true; the map screen clears it when the
     * file list returns no file.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.getLogger().debug("Calling gribFilesActivity");
        Intent intent = new Intent(activity, FileListActivity.class);
        activity.startActivityForResult(intent, MainActivity.REQUEST_FILE_LIST);
        SharedPreferences.Editor editor = MainActivity.getPrefs(activity).edit();
        editor.putBoolean("run_wr_after_grib_download", true);
        editor.commit();
    }
}
