package unnamed;

import android.os.Looper;

import com.valtarel.current_atlas.DB_Current_atlas;

/**
 * Starts the import task from a Runnable. AsyncTask.execute must be called on the UI thread.
 */
public class AtlasImportStarter implements Runnable {

    final DB_Current_atlas atlas;

    public AtlasImportStarter(final DB_Current_atlas atlas) {
        this.atlas = atlas;
    }

    @Override
    public void run() {
        // populateCurrent schedules this on its executor's thread: hand on to the UI thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.atlas.activity.runOnUiThread(this);
            return;
        }
        new CurrentAtlasInsertTask(this.atlas).execute(new Integer[0]);
    }
}
