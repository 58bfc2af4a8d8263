/*
 * Keeps the time of the last ACTION_DOWN in lastDownTime and does its work on ACTION_UP. Every
 * other action, such as ACTION_MOVE, only reaches the final return. On lift it first runs the same
 * steps as MapCenterUpdater. It then stores the centre as floats in the activity's preferences and
 * calls refreshMapState, and only after that checks for a short tap.
 */
package unnamed;

import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.brinotor.android.nms.BrinotorMobileServices;
import com.brinotor.android.nms.model.NMSLocationCoordinate2D;
import com.valtarel.paid.DateSpinner;
import com.valtarel.paid.MainActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

/**
 * Map touch listener. When the finger lifts it syncs the Brinotor view, refreshes overlays, saves
 * the centre, and on a short tap may look up chart objects. It always returns false, so the map
 * view still receives every event for panning and zooming.
 */
public class MapTouchListener implements View.OnTouchListener {
    /**
     * Time in ms of the latest ACTION_DOWN. It stays 0 until the first press, so an ACTION_UP with
     * no earlier ACTION_DOWN measures from the epoch and never counts as a tap.
     */
    long lastDownTime;
    final MainActivity activity;

    public MapTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        final int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            // The lift position is captured here for the chart-object lookup at the end.
            Point screenPoint = new Point((int) event.getX(), (int) event.getY());

            //reset the map center when the user lifts the finger from the screen
            NMSLocationCoordinate2D c = new NMSLocationCoordinate2D(activity.mapView.getMapCenter().getLatitude(), activity.mapView.getMapCenter().getLongitude());
            MainActivity.getBrinotorView(this.activity).moveToLocation(
                    c,
                    activity.mapView.getZoomLevel(), false);
            if (MainActivity.isDebugEnabled(this.activity))
                Log.d(MainActivity.getTag(), "TouchListener - MotionEvent.ACTION_UP  : " + c.toString());


            if (MainActivity.isShowTides(this.activity)) {
                // Only a NullPointerException is caught and logged, so the later steps still run.
                try {
                    // ------------ SHOW TIDE ON CHART
                    MutableDateTime tideDate = new MutableDateTime(DateTimeZone.UTC);
                    // The tide time stays at now in UTC unless a GRIB is loaded and the spinner
                    // has a selected entry.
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
            // Needs a GRIB and a WR result, and is skipped while runningWr is true or
            // skipAnyTimeUpdate is set.
            if (MainActivity.getGrib(this.activity) != null && MainActivity.getWrResult(this.activity) != null &&
                    !MainActivity.getPrefs(this.activity).getBoolean("runningWr", false) && !this.activity.skipAnyTimeUpdate) {
                DateTime dt = new DateTime(DateSpinner.convertDateInStringToLong(MainActivity.getSelectedDate(this.activity)));
                MainActivity.getGrib(this.activity).CreateAnyTimeOverlay(dt, this.activity.mapView, MainActivity.getModel(this.activity), MainActivity.getAnyTimeLayer(this.activity), MainActivity.getAnyTimeStyle(this.activity), this.activity.route, MainActivity.getWrResult(this.activity), this.activity.anyTimeColors, MainActivity.getAnyTimeFlags(this.activity), MainActivity.getAnyTimeScale(this.activity));
            }

            this.activity.zoomLevelText.setText("z" + Integer.toString(this.activity.mapView.getZoomLevel()));


            //saving map settings
            MainActivity.getEditor(this.activity).putFloat("map_center_latitude", (float) activity.mapView.getMapCenter().getLatitude());
            MainActivity.getEditor(this.activity).putFloat("map_center_longitude", (float) activity.mapView.getMapCenter().getLongitude());
            MainActivity.getEditor(this.activity).commit();
            MainActivity.refreshMapState(this.activity, 0, false);

            // map_style is a string preference parsed here. A non-numeric value would throw
            // NumberFormatException out of onTouch.
            int xMapStyle = Integer.parseInt(MainActivity.getPrefs(this.activity).getString("map_style", "0"));

            //a short tap on a zoomed in Brinotor chart
            if (((System.currentTimeMillis() - lastDownTime) < 125) && (activity.mapView.getZoomLevel() >= 11)) {
                if (MainActivity.getPrefs(this.activity).getBoolean("brinotor_object_details", true)) {

                    // The lookup also needs brinotor_object_details, which defaults to true, and a
                    // map_style of exactly 7 or 8.
                    if (xMapStyle == 7 || xMapStyle == 8) {
                        //we check for Brinotor Objects under the screen point
                        BrinotorMobileServices.geoObjectsAtPoint(screenPoint);
                    }

                }
            }

        } else if (action == MotionEvent.ACTION_DOWN) {
            lastDownTime = System.currentTimeMillis();
        }

        return false;
    }
}
