/*
 * Keeps a map overlay of tide harbor markers in step with the visible map area. updateTidesOverlay
 * reads the display and search preferences and may recentre on a searched harbor. It then asks
 * DB_Tides for the harbors inside the current bounding box, attaches a single ItemizedIconOverlay
 * on first use, and starts a TidesOverlayLoadTask with the zoom level. The static accessors hand
 * this instance's private state and its calculateTide and getIcon methods to that task and to the
 * harbor gesture listener. calculateTide computes a harbor's tide at a given instant, either
 * straight from Tide for a principal harbor or, for a subharbor (negative id), by shifting the
 * principal harbor's high and low tides and interpolating. mapView is static, so each construction
 * replaces the map seen by every instance.
 */
package com.valtarel.tide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import unnamed.HarborOverlayGestureListener;
import unnamed.TideEntry;
import unnamed.TidesOverlayLoadTask;

/**
 * Shows a list of tide prediction harbors on a map.
 */
public class TidesOverlay {
    /**
     * Short class name used as the Android log tag, also handed out through getLogTag.
     */
    private static final String logTag = TidesOverlay.class.getSimpleName();

    /**
     * Set on each updateTidesOverlay call and returned by getCurrentTime.
     */
    private MutableDateTime currentTime;

    /**
     * Static and overwritten by each constructor call, so getMapView and every instance use the
     * most recently supplied map.
     */
    private static MapView mapView = null;
    /**
     * Created lazily on the first update and then reused; setHarborOverlay can replace it from
     * outside.
     */
    private ItemizedIconOverlay<OverlayItem> harborOverlay;

    /**
     * Result of the latest bounded harbor query, exposed through getHarbors.
     */
    private ArrayList<Harbor> harbors;
    /**
     * Written and read only through setTides and getTides.
     */
    private ArrayList<TideEntry> tides;

    /**
     * Zone for calculateTide's debug time format and for the DateTime objects built for adjusted
     * subharbor tides.
     */
    private DateTimeZone zone;
    private SharedPreferences prefs;

    /**
     * Refreshed from "show_tides" (default true) on each update and read through isShowTides.
     */
    private boolean showTides;
    /**
     * Gates all verbose Log output here, and is exposed through isDebug.
     */
    private boolean debug = false;


    // the Activity
    private Activity activity = null;
    private static Logger logger = Logger.getLogger(TidesOverlay.class);

    /**
     * Source of harbor positions, names, harmonic data and subharbor adjustment tables; opened
     * once per instance in the constructor.
     */
    public DB_Tides dbtides;
    private Context appContext;

    /**
     * Only stores the activity and map and opens the database; no overlay is attached until the
     * first updateTidesOverlay call.
     */
    public TidesOverlay(Activity ctx, MapView mv) {

        activity = ctx;
        mapView = mv;

        dbtides = new DB_Tides(activity);

        appContext = SailGribApp.getAppContext();

    }

    public void updateTidesOverlay(MutableDateTime currentDate, MainActivity mainActivity) {

        // Kept so the background task can read the time for which tides are wanted.
        currentTime = currentDate;

        // Show / Hide tides pref
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        showTides = prefs.getBoolean("show_tides",true);

        // A harbor search leaves a one-shot request in preferences; both keys are reset below
        // whether or not an id was given, so later updates do not recentre again.
        if (prefs.getBoolean("harbor_search_flag", false) == true) {
            // Id 0 means no harbor was chosen, and the map is left where it is.
            int harborId = prefs.getInt("harbor_search_id", 0);

            // center on this harbor and zoom enough to load harbor list
            if (harborId != 0) {
                double search_harbor_latitude = dbtides.getHarborLatitude(harborId);
                double search_harbor_longitude = dbtides.getHarborLongitude(harborId);
                GeoPoint harborPoint = new GeoPoint(search_harbor_latitude, search_harbor_longitude);

                IMapController mapViewController = mapView.getController();
                // Zoom 10 is above the level-8 threshold below at which subharbors are included in
                // the harbor query.
                mapViewController.setZoom(10);
                mapViewController.animateTo(harborPoint);
            }

            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("harbor_search_flag", false);
            edit.putInt("harbor_search_id", 0);
            // commit writes the reset synchronously, before the harbor query runs.
            edit.commit();

        }


        // The E6 values are integer microdegrees, so dividing by 1E6 gives degrees: 48500000
        // becomes 48.5.
        BoundingBoxE6 bbox = mapView.getBoundingBoxE6();
        double topLat = bbox.getLatNorthE6()/1E6;
        double rightLon = bbox.getLonEastE6()/1E6;
        double bottomLat = bbox.getLatSouthE6()/1E6;
        double leftLon = bbox.getLonWestE6()/1E6;

        final GeoPoint center = (GeoPoint) mapView.getMapCenter();

        // if map is not totally loaded
        // use an area of 10 degrees around the map center
        if (topLat == center.getLatitude()) {
            topLat = center.getLatitude() + 10;
            bottomLat = center.getLatitude() - 10;
            rightLon = center.getLongitude() + 10;
            leftLon = center.getLongitude() - 10;
        }

        if (mapView.getZoomLevel() >= 8) {
            //we get also the subharbors when zoom level is big enough
            harbors = dbtides.getBoundedHarbourList(topLat, bottomLat, rightLon, leftLon, true);
        } else {
            harbors = dbtides.getBoundedHarbourList(topLat, bottomLat, rightLon, leftLon, false);
        }

        // safety net
        if(mapView.getZoomLevel() >= 8 && harbors.size() > 50) {
            harbors = dbtides.getBoundedHarbourList(topLat, bottomLat, rightLon, leftLon, false);
        }

        //Debug
        if (debug) {
            Log.v("SailGrib_tides", " ============== Creating new tides overlay ===============");
            Log.v("SailGrib_tides", "Zoom Level :  " + mapView.getZoomLevel());
            Log.v("SailGrib_tides", "HarborList size :  " + harbors.size());
            NumberFormat latLonFormat = new DecimalFormat("#0.00");
            Log.v("SailGrib_tides", "topLat :  " + latLonFormat.format(topLat));
            Log.v("SailGrib_tides", "bottomLat :  " + latLonFormat.format(bottomLat));
            Log.v("SailGrib_tides", "topLon :  " + latLonFormat.format(rightLon));
            Log.v("SailGrib_tides", "bottomLon :  " + latLonFormat.format(leftLon));
        }

        // Only the first call builds and attaches the overlay; later calls reuse it, and
        // removeOverlayItems empties it while leaving it on the map.
        if (harborOverlay == null) {
            ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
            harborOverlay = new ItemizedIconOverlay<OverlayItem>(items,
                    new HarborOverlayGestureListener(this), this.appContext);
            mapView.getOverlays().add(harborOverlay);
        }

        // calculate current tides in background
        new TidesOverlayLoadTask(TidesOverlay.this).execute(mapView.getZoomLevel());

    }

    /**
     * Empties the markers but keeps the overlay attached; a NullPointerException thrown by
     * removeAllItems is logged and swallowed, so callers never see it.
     */
    public void removeOverlayItems() {
        if (harborOverlay != null) {
            try {
                harborOverlay.removeAllItems();
            } catch (NullPointerException e) {
                Log.e(logTag, "NullPointerException: " + e.getMessage());
            }
        }
    }

    //get the correct icon for the harbor
    private Drawable getIcon(TideEntry te) {
        // harbordown is the fallback whenever a branch below matches no threshold, such as index 2
        // with minHeight 120.
        Drawable icon = this.appContext.getResources().getDrawable(R.drawable.harbordown);

        // Index -1 gives harborlt and 1 gives harborht; 2 and -2 choose by minHeight in steps of
        // 10; any other index also gives harborlt.
        switch(te.index){
            case -1 :
                icon = this.appContext.getResources().getDrawable(R.drawable.harborlt);
                break;
            case 1 :
                icon = this.appContext.getResources().getDrawable(R.drawable.harborht);
                break;
            case 2 :
                // The first threshold at or above minHeight wins: 35 picks harborlup40, and 95
                // picks harbornup.
                if (te.minHeight <=10)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborlup10);
                else if (te.minHeight <= 20)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborlup20);
                else if (te.minHeight <= 30)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborlup30);
                else if (te.minHeight <= 40)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborlup40);
                else if (te.minHeight <= 50)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborlup50);
                else if (te.minHeight <= 60)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborlup60);
                else if (te.minHeight <= 70)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborlup70);
                else if (te.minHeight <= 80)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborlup80);
                else if (te.minHeight <= 90)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborlup90);
                else if (te.minHeight <= 100)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harbornup);
                break;
            case -2 :
                // Same steps as case 2 using the "down" drawables: 35 picks harborldown40, and 100
                // picks harbordown.
                if (te.minHeight <=10)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborldown10);
                else if(te.minHeight <=20)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborldown20);
                else if(te.minHeight <=30)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborldown30);
                else if(te.minHeight <=40)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborldown40);
                else if(te.minHeight <=50)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborldown50);
                else if(te.minHeight <=60)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborldown60);
                else if(te.minHeight <=70)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborldown70);
                else if(te.minHeight <=80)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborldown80);
                else if(te.minHeight <=90)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harborldown90);
                else if(te.minHeight <=100)
                    icon = this.appContext.getResources().getDrawable(R.drawable.harbordown);
                break;
            default :
                icon = this.appContext.getResources().getDrawable(R.drawable.harborlt);
                break;
        }
        return icon;
    }

    // calculate current height for harbor id
    private TideEntry calculateTide(int harborId, MutableDateTime now) {

        // Subharbor time and height corrections, filled in for each high or low tide in the loop
        // below.
        double adj_dh = 0.0,  adj_dtideTIME = 0.0;
        double mLatitude = dbtides.getHarborLatitude(harborId);
        double mLongitude = dbtides.getHarborLongitude(harborId);

        if(debug) {
            Log.d("SailGrib_tides", "======== Tide for " + harborId + " ========");
            Log.d("SailGrib_tides",  "mLatitude :  " + mLatitude);
            Log.d("SailGrib_tides", "mLongitude : " + mLongitude);
        }

        // Only used to print the time in the debug log.
        DateTimeFormatter datePattern = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm ZZ").withZone(this.zone);

        // find if it's a subharbor
        Sub_HarborRec mSubHarborRec = new Sub_HarborRec();

        boolean subharbor;
        // subharbor if id negative
        if(harborId < 0) {
            subharbor = true;
        } else {
            subharbor = false;
        }

        int HarborId;
        if (subharbor) {
            mSubHarborRec.setId(harborId);
            mSubHarborRec.setName(dbtides.getSubHarborName(harborId));
            // HarborId (capitalised) is always the principal harbor whose harmonics are used, and
            // harborId is the id that was asked for.
            HarborId = dbtides.getPrincipalHarborId(harborId);
        } else {
            HarborId = harborId;
        }
        // get main harbor rec
        HarborRec mHarborRec = new HarborRec();

        mHarborRec.setId(HarborId);
        mHarborRec.setName(dbtides.getHarborName(HarborId));
        mHarborRec.setLatitude(dbtides.getHarborLatitude(HarborId));
        mHarborRec.setLongitude(dbtides.getHarborLongitude(HarborId));
        mHarborRec.setTZ(dbtides.getHarborTZ(HarborId));
        mHarborRec.setZ0(dbtides.getHarborZ0(HarborId));
        mHarborRec.setHarmonicParameters(dbtides.getHarborHarmonicParameters(HarborId));


        // Called before any Tide calculation below, and with the principal harbor's id even when a
        // subharbor was asked for.
        Tide.init_calHeight(dbtides, HarborId);
        ArrayList<TideEntry> tidesArray = new ArrayList<TideEntry>();
        TideEntry tide = new TideEntry();

        // harbor
        if (subharbor == false) {
            // Principal harbor: height computed directly at the requested instant.
            tide = Tide.calHeight(now.getMillis());
        } else {
            //subharbor
            // get the adjustment parameters to calculate subharbor
            double[][] PHparam = dbtides.getPrincipalHarborAdjustmentParameters(HarborId);
            double[][] SHparam = dbtides.getSubHarborAdjustmentParameters(harborId);

            // get tides for current day
            tidesArray = Tide.calHLTides(now.toDateTime().withTimeAtStartOfDay().getMillis(), true);

            // adjust the tide according to the subharbor parameters
            ArrayList<TideEntry> tides = new ArrayList<TideEntry>();
            for (TideEntry tideToAdj : tidesArray) {
                // The time correction is a fraction of a day, turned into milliseconds below:
                // 0.0208 days is 0.0208 * 86400000 = 1797120 ms, about 30 minutes.
                adj_dtideTIME = Tide.adjustTime(tideToAdj.index, tideToAdj.time, PHparam, SHparam);
                adj_dh = Tide.adjustHeight(tideToAdj.index, tideToAdj.height, PHparam, SHparam);
                TideEntry t = new TideEntry();
                t.index = tideToAdj.index;
                // Each extreme keeps its index (tide type) and is shifted by the subharbor's
                // height correction.
                t.height = tideToAdj.height + adj_dh;
                long timeInMillis = tideToAdj.time.getMillis() + (long) (adj_dtideTIME * 24 * 60 * 60 * 1000);
                t.time = new DateTime(timeInMillis, this.zone);
                tides.add(t);
            }
            //we have to do one more interpolation
            tide = Tide.calHeightInterpol(now.getMillis(), tides);
        }

        if(debug) {
            if (subharbor == false) {
                Log.d("SailGrib_tides", "Harbor Id: " + HarborId);
                Log.d("SailGrib_tides", "Name : " + mHarborRec.getName());
            } else {
                Log.d("SailGrib_tides", "Harbor Id: " + harborId);
                Log.d("SailGrib_tides", "Name : " + mSubHarborRec.getName());
            }
            Log.d("SailGrib_tides", "Time : " + datePattern.print(now));
            Log.d("SailGrib_tides", "Height : " + tide.height + " | " + Tide.getHLTypeString(tide.index));
            Log.d("SailGrib_tides", "Pct : " + tide.minHeight);
            Log.d("SailGrib_tides", "Prev height : " + tide.maxHeight);
            Log.d("SailGrib_tides", "Next height: " + tide.range);
        }

        return tide;
    }

    // Accessors for TidesOverlayLoadTask and the harbor tap listeners
    public static Context getContext(TidesOverlay overlay) {
        // The application context captured in the constructor, not the activity.
        return overlay.appContext;
    }

    /**
     * Null until updateTidesOverlay has run once.
     */
    public static MutableDateTime getCurrentTime(TidesOverlay overlay) {
        return overlay.currentTime;
    }

    /**
     * Null until the first updateTidesOverlay call creates the overlay.
     */
    public static ItemizedIconOverlay<OverlayItem> getHarborOverlay(TidesOverlay overlay) {
        return overlay.harborOverlay;
    }

    public static void setHarborOverlay(TidesOverlay overlay, ItemizedIconOverlay<OverlayItem> harborOverlay) {
        overlay.harborOverlay = harborOverlay;
    }

    /**
     * Null until the first updateTidesOverlay call has queried the database.
     */
    public static ArrayList<Harbor> getHarbors(TidesOverlay overlay) {
        return overlay.harbors;
    }

    public static ArrayList<TideEntry> getTides(TidesOverlay overlay) {
        return overlay.tides;
    }

    public static void setTides(TidesOverlay overlay, ArrayList<TideEntry> tides) {
        overlay.tides = tides;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Static, so this returns the map given to the most recently constructed instance.
     */
    public static MapView getMapView() {
        return mapView;
    }

    public static boolean isDebug(TidesOverlay overlay) {
        return overlay.debug;
    }

    public static boolean isShowTides(TidesOverlay overlay) {
        return overlay.showTides;
    }

    /**
     * Delegates to calculateTide: a negative id is handled as a subharbor, any other as a
     * principal harbor.
     */
    public static TideEntry getTide(TidesOverlay overlay, int harborId, MutableDateTime now) {
        return overlay.calculateTide(harborId, now);
    }

    /**
     * Delegates to getIcon, which picks the drawable from the entry's index and minHeight.
     */
    public static Drawable createTideMarker(TidesOverlay overlay, TideEntry te) {
        return overlay.getIcon(te);
    }

}
