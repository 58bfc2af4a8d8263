/*
 * On zoom it updates the zoom label and moves the Brinotor view to the map center. It then
 * rebuilds each overlay whose conditions hold, refreshes the overlays and invalidates the map. On
 * scroll it only moves the Brinotor view, at most once per 50 ms, using lastScrollTime, the only
 * state this listener keeps. Both handlers return false.
 */
package unnamed;

import android.util.Log;

import com.brinotor.android.nms.model.NMSLocationCoordinate2D;
import com.valtarel.paid.DateSpinner;
import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

/**
 * Keeps the Brinotor view, tides, beacons and weather overlay in step with osmdroid scroll and
 * zoom.
 */
public class MapScrollZoomListener
        implements MapListener
{

    public MapScrollZoomListener(MainActivity activity)
    {
        this.activity = activity;
        // Starting at 0 lets the first scroll through, since any current time is far more than 50
        // ms past it.
        lastScrollTime = 0L;
    }

    public boolean onZoom(ZoomEvent event)
    {
        // The label shows the zoom as "z" followed by the level, for example "z12".
        activity.zoomLevelText.setText("z" + Integer.toString(activity.mapView.getZoomLevel()));
        Log.v(MainActivity.getTag(), "onZoom zoom Level: " + activity.mapView.getZoomLevel());
        NMSLocationCoordinate2D center = new NMSLocationCoordinate2D(activity.mapView.getMapCenter().getLatitude(), activity.mapView.getMapCenter().getLongitude());
        MainActivity.getBrinotorView(activity).moveToLocation(center, activity.mapView.getZoomLevel(), false);
        if (MainActivity.isTidesDisplayed(activity))
        {
            // Tides default to the current UTC time. The date spinner's selection replaces that
            // only when an any-time overlay exists and the spinner has a selected item. A
            // NullPointerException anywhere in this block is logged and swallowed, so the rest of
            // the zoom handling still runs.
            try
            {
                MutableDateTime time = new MutableDateTime(DateTimeZone.UTC);
                if (MainActivity.getAnyTimeOverlay(activity) != null && activity.dateSpinner != null && activity.dateSpinner.getItemAtPosition(activity.dateSpinner.getSelectedItemPosition()) != null)
                {
                    String date = activity.dateSpinner.getItemAtPosition(activity.dateSpinner.getSelectedItemPosition()).toString();
                    time = new MutableDateTime(DateSpinner.convertDateInStringToLong(date), DateTimeZone.UTC);
                }
                if (MainActivity.getTidesOverlay(activity) != null)
                {
                    MainActivity.getTidesOverlay(activity).updateTidesOverlay(time, MainActivity.getMapOverlays(activity));
                }
            }
            catch (NullPointerException e)
            {
                Log.e(MainActivity.getTag(), " " + e.getMessage());
            }
        }
        // Beacons are redrawn only when they are displayed, stateButtonBeacon is nonzero (its
        // default comes from a string resource) and the zoom is at least beacon_zoom_level_switch,
        // default 12. At zoom 11 with the default, they are left as they are.
        if (MainActivity.isBeaconsDisplayed(activity) && MainActivity.getSharedPrefs(activity).getInt("stateButtonBeacon", Integer.parseInt(activity.getString(R.string.state_button_beacon_default))) != 0 && activity.mapView.getZoomLevel() >= Integer.parseInt(MainActivity.getSharedPrefs(activity).getString("beacon_zoom_level_switch", "12")))
        {
            MainActivity.getBeaconOverlay(activity).drawBeacons(activity.mapView.getZoomLevel());
        }
        // The any-time overlay is rebuilt for the selected date only when a grib file is loaded,
        // runningWr is false and the overlay is not frozen.
        if (MainActivity.getAnyTimeOverlay(activity) != null && MainActivity.getGribFile(activity) != null && !MainActivity.getSharedPrefs(activity).getBoolean("runningWr", false) && !activity.freezeOverlay)
        {
            DateTime time = new DateTime(DateSpinner.convertDateInStringToLong(MainActivity.getSelectedDate(activity)));
            MainActivity.getAnyTimeOverlay(activity).CreateAnyTimeOverlay(time, activity.mapView, MainActivity.getMapOverlays(activity), MainActivity.getOverlayResources(activity), MainActivity.getOverlayPaint(activity), activity.route, MainActivity.getGribFile(activity), activity.overlayOptions, MainActivity.getWindSettings(activity), MainActivity.getCurrentSettings(activity));
        }
        // This runs on every zoom, whether or not an overlay above was rebuilt.
        MainActivity.updateOverlays(activity, 0, false);
        activity.mapView.invalidate();
        return false;
    }

    public boolean onScroll(ScrollEvent event)
    {
        // For events at T, T+30 and T+60 ms, the view moves at T and T+60 only. A skipped event
        // does not move lastScrollTime.
        long now = System.currentTimeMillis();
        // Ignore scroll events arriving less than 50 ms after the last handled one
        if (now - lastScrollTime < 50L)
        {
            if (MainActivity.isDebug(activity))
            {
                Log.d(MainActivity.getTag(), "MapListener - onScroll too close: ignored");
            }
        } else
        {
            NMSLocationCoordinate2D center = new NMSLocationCoordinate2D(activity.mapView.getMapCenter().getLatitude(), activity.mapView.getMapCenter().getLongitude());
            MainActivity.getBrinotorView(activity).moveToLocation(center, activity.mapView.getZoomLevel(), false);
            if (MainActivity.isDebug(activity))
            {
                Log.d(MainActivity.getTag(), "MapListener - onScroll : " + center.toString());
            }
            lastScrollTime = now;
        }
        return false;
    }

    final MainActivity activity;
    long lastScrollTime;
}
