/*
 * Runs the activity's map sync steps in a fixed order. It first moves the Brinotor view to the
 * osmdroid centre and zoom. Next it updates the tides overlay and rebuilds the any-time overlay
 * when their conditions hold. Last it writes the zoom label. All state is read from the activity,
 * and setText means the task must run on the UI thread.
 */
package unnamed;

import android.util.Log;

import com.brinotor.android.nms.model.NMSLocationCoordinate2D;
import com.valtarel.paid.DateSpinner;
import com.valtarel.paid.MainActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

/**
 * Pushes the osmdroid centre and zoom to the Brinotor view, then refreshes tides, the any-time
 * overlay and the zoom label. These are the same steps MapTouchListener runs on ACTION_UP, without
 * saving the centre.
 */
public class MapCenterUpdater implements Runnable {
    final MainActivity activity;

    public MapCenterUpdater(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        NMSLocationCoordinate2D c = new NMSLocationCoordinate2D(activity.mapView.getMapCenter().getLatitude(), activity.mapView.getMapCenter().getLongitude());
        MainActivity.getBrinotorView(activity).moveToLocation(
                c,
                activity.mapView.getZoomLevel(), false);
        if (MainActivity.isDebugEnabled(this.activity))
            Log.d(MainActivity.getTag(), "TouchListener - MotionEvent.ACTION_UP  : " + c.toString());


        if (MainActivity.isShowTides(this.activity)) {
            // A NullPointerException anywhere in this block is only logged, so the any-time
            // overlay and the zoom label below still update.
            try {
                // ------------ SHOW TIDE ON CHART
                MutableDateTime tideDate = new MutableDateTime(DateTimeZone.UTC);
                // The tide time defaults to now in UTC. The spinner's selected entry replaces it
                // only when a GRIB is loaded and the spinner has a non-null selected item.
                if (MainActivity.getGrib(this.activity) != null && this.activity.dateSpinner != null && this.activity.dateSpinner.getItemAtPosition(this.activity.dateSpinner.getSelectedItemPosition()) != null) {
                    String fromDateString = this.activity.dateSpinner.getItemAtPosition(this.activity.dateSpinner.getSelectedItemPosition()).toString();
                    tideDate = new MutableDateTime(DateSpinner.convertDateInStringToLong(fromDateString), DateTimeZone.UTC);

                }
                if (MainActivity.getTidesOverlay(this.activity) != null) {
                    MainActivity.getTidesOverlay(this.activity).updateTidesOverlay(tideDate, MainActivity.getModel(this.activity));
                }
            } catch (NullPointerException e) {
                Log.e(MainActivity.getTag(), " " + e.getMessage());
            }

        }
        // Needs both a GRIB and a WR result, and is skipped while the runningWr preference is true
        // or skipAnyTimeUpdate is set.
        if (MainActivity.getGrib(this.activity) != null && MainActivity.getWrResult(this.activity) != null &&
                !MainActivity.getPrefs(this.activity).getBoolean("runningWr", false) && !this.activity.skipAnyTimeUpdate) {
            // This time comes from getSelectedDate rather than the spinner item used for tides.
            // The DateTime is built in the default zone, not UTC, though the instant is the same.
            DateTime dt = new DateTime(DateSpinner.convertDateInStringToLong(MainActivity.getSelectedDate(this.activity)));
            MainActivity.getGrib(this.activity).CreateAnyTimeOverlay(dt, this.activity.mapView, MainActivity.getModel(this.activity), MainActivity.getAnyTimeLayer(this.activity), MainActivity.getAnyTimeStyle(this.activity), this.activity.route, MainActivity.getWrResult(this.activity), this.activity.anyTimeColors, MainActivity.getAnyTimeFlags(this.activity), MainActivity.getAnyTimeScale(this.activity));
        }

        // For example, zoom 12 gives the label "z12".
        this.activity.zoomLevelText.setText("z" + Integer.toString(this.activity.mapView.getZoomLevel()));

    }
}
