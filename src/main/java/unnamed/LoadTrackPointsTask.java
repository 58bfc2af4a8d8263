/*
 * Reloads the recorded track into the path overlay. On a background thread it reads stored
 * locations, converts each to integer microdegrees in the overlay's temporary point list, then
 * swaps a copy of that list in as the overlay's points. When done, the map view is invalidated on
 * the UI thread so the new track is drawn.
 */
package unnamed;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.paid.DB_track;
import com.valtarel.paid.MyPathOverlay;
import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class LoadTrackPointsTask extends AsyncTask<Integer, Void, Void> {
    final MyPathOverlay overlay;

    public LoadTrackPointsTask(MyPathOverlay overlay) {
        super();
        this.overlay = overlay;
    }

    @Override
    protected Void doInBackground(Integer... trackOlderThan) {
        return loadPoints(trackOlderThan);
    }

    @Override
    protected void onPostExecute(Void result) {
        onLoadFinished(result);
    }

    protected Void loadPoints(Integer... trackOlderThan) {
        int latitude_i;
        int longitude_i;
        DateTime dateTime;

        ArrayList<Location> locList = new ArrayList<Location>();

        DB_track mDbhelper =  new DB_track(SailGribApp.getAppContext());
        // The temp list and point index are reset first so a second load does not append to the
        // points from an earlier one.
        MyPathOverlay.setTempPoints(overlay, new ArrayList<>());
        MyPathOverlay.setPointIndex(overlay, 0);

        // Only the first execute argument is read; the list it returns replaces the empty one
        // built above.
        locList = DB_track.getLocations(trackOlderThan[0]);

        for (int i=0; i<locList.size(); i++) {
            // Degrees are scaled by 1E6 and truncated toward zero, e.g. 43.1234567 becomes
            // 43123456.
            latitude_i =  (int) (locList.get(i).getLatitude()*1E6);
            longitude_i = (int) (locList.get(i).getLongitude()*1E6);
            overlay.addTempPoint(latitude_i, longitude_i);

            dateTime = new DateTime(locList.get(i).getTime());

        }

        // Recording is switched off while the points list is cleared and replaced by the copy, and
        // switched back on only after the swap.
        MyPathOverlay.setRecording(overlay, false);
        MyPathOverlay.getPoints(overlay).clear();
        MyPathOverlay.setPoints(overlay, new ArrayList<>(MyPathOverlay.getTempPoints(overlay)));
        MyPathOverlay.setRecording(overlay, true);

        Log.d(MyPathOverlay.getTag(), "Loaded "+locList.size()+" points in pathOverlay");
        return null;
    }

    /**
     * Runs on the UI thread via onPostExecute, which is where invalidating the map view has to
     * happen.
     */
    protected void onLoadFinished(Void result) {
        super.onPostExecute(null);
        MyPathOverlay.getMapView(overlay).invalidate();
    }

}
