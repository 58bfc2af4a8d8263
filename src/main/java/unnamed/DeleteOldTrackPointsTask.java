/*
 * Deletes track points older than a given number of days from the track database on a background
 * thread; the first argument to execute is that day count. The post-execute step only forwards to
 * the base AsyncTask, so nothing on screen is refreshed.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.paid.DB_track;
import com.valtarel.paid.MyPathOverlay;
import com.valtarel.paid.SailGribApp;

public class DeleteOldTrackPointsTask extends AsyncTask<Integer, Void, Void> {
    final MyPathOverlay overlay;

    public DeleteOldTrackPointsTask(MyPathOverlay overlay) {
        super();
        this.overlay = overlay;
    }

    @Override
    protected Void doInBackground(Integer... trackOlderThan) {
        return deleteOldPoints(trackOlderThan);
    }

    @Override
    protected void onPostExecute(Void result) {
        onTaskFinished(result);
    }

    protected Void deleteOldPoints(Integer... trackOlderThan) {
        DB_track mDbhelper =  new DB_track(SailGribApp.getAppContext());
        // Only the first argument is read; executing with no argument throws
        // ArrayIndexOutOfBoundsException here.
        mDbhelper.deletePreviousDays(trackOlderThan[0]);
        Log.d(MyPathOverlay.getTag(), "Removed points older than "+trackOlderThan[0]+" days in the track db");
        return null;
    }

    protected void onTaskFinished(Void result) {
        super.onPostExecute(null);
    }
}
